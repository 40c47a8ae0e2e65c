/*
 * Builds grouped location lists for an expandable list view. The Context constructor loads
 * airports, favourite addresses and past and active bookings from the local databases into fields,
 * and getData later turns them into a map from group title to entries. Each booking supplies two
 * entries, its pickup and its drop-off.
 */
package base.miscutilities;

import android.content.Context;

import base.databaseoperations.AddressesDatabase;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ExpandableListDataPump {
    DatabaseOperations databaseOperations;
    ArrayList<LocAndField> savedLocations;
    ArrayList<LocAndField> favouritesList;
    ArrayList<LocAndField> nearbyList;
    ArrayList<LocAndField> airports;
    ArrayList<BookingDetailsModel> bookingDetailsModels;
    ArrayList<BookingDetailsModel> bookingDetailsModelsActive;

    public ExpandableListDataPump(){

    }

    Context context;
    /**
     * Each list is loaded once, here, from its own database object. getData only reads these
     * fields, so it depends on this constructor having run.
     */
    public ExpandableListDataPump(Context context){
    this.context=context;
        airports=new AddressesDatabase(context).getAirports();
        favouritesList=new DatabaseOperations(new DatabaseHelper(context)).getFavAdress();
        bookingDetailsModels =  new DatabaseOperations(new DatabaseHelper(context)).getHistoryBookings();
        bookingDetailsModelsActive = new DatabaseOperations(new DatabaseHelper(context)).getActiveBookings();

    }
    /**
     * Builds a fresh map on every call, so no group list is shared between calls except the
     * favourites and airport lists, which are put in as they are.
     */
    public TreeMap<String, List<LocAndField>> getData() {
        TreeMap<String, List<LocAndField>> expandableListDetails = new TreeMap<>();
        List<LocAndField> savedList=new ArrayList<>();
        LocAndField bookingObj;
        LocAndField bookingObj2;

        // Each history booking adds its pickup entry and then its drop-off entry, so 3 bookings
        // give 6 entries in that order.
        for (int i=0;i<bookingDetailsModels.size();i++){
            bookingObj = new LocAndField();
            bookingObj.setField(bookingDetailsModels.get(i).getFromAddress());
            bookingObj.setDoorNo(bookingDetailsModels.get(i).getFromAddressDoorNO());
            bookingObj.setLat(bookingDetailsModels.get(i).getPickupLat());
            bookingObj.setLon(bookingDetailsModels.get(i).getPickupLon());
            bookingObj2 = new LocAndField();
            bookingObj2.setField(bookingDetailsModels.get(i).gettoAddress());
            bookingObj2.setDoorNo(bookingDetailsModels.get(i).gettoAddressDoorNO());
            bookingObj2.setLat(bookingDetailsModels.get(i).getDropLat());
            bookingObj2.setLon(bookingDetailsModels.get(i).getDropLon());
            savedList.add(bookingObj);
            savedList.add(bookingObj2);
        }

        // Active bookings are added after all history entries, in the same pickup-then-drop-off
        // pattern.
        for (int i=0;i<bookingDetailsModelsActive.size();i++){
            bookingObj = new LocAndField();
            bookingObj.setField(bookingDetailsModelsActive.get(i).getFromAddress());
            bookingObj.setDoorNo(bookingDetailsModelsActive.get(i).getFromAddressDoorNO());
            bookingObj.setLat(bookingDetailsModelsActive.get(i).getPickupLat());
            bookingObj.setLon(bookingDetailsModelsActive.get(i).getPickupLon());
            bookingObj2 = new LocAndField();
            bookingObj2.setField(bookingDetailsModelsActive.get(i).gettoAddress());
            bookingObj2.setDoorNo(bookingDetailsModelsActive.get(i).gettoAddressDoorNO());
            bookingObj2.setLat(bookingDetailsModelsActive.get(i).getDropLat());
            bookingObj2.setLon(bookingDetailsModelsActive.get(i).getDropLon());
            savedList.add(bookingObj);
            savedList.add(bookingObj2);
        }

        // TreeMap sorts keys alphabetically, so groups iterate as Airports, Favourite Locations,
        // Nearby Locations, Saved Locations, whatever order they are put in.
        expandableListDetails.put("Saved Locations", savedList);

        expandableListDetails.put("Favourite Locations", favouritesList);

        // The Nearby group is always present but always empty.
        expandableListDetails.put("Nearby Locations", new ArrayList<>());

        expandableListDetails.put("Airports", airports);
        return expandableListDetails;
    }
}
