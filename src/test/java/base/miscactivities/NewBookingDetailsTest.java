/*
 * Tests the NewBookingDetails address picker, added over the Favourites screen the way its callers
 * add it: with ShowFor and ActivityString arguments and a listener that keeps the returned Intent.
 * rows reads the adapter's items rather than the laid-out children, so it sees rows not yet drawn,
 * and prefixes "hidden:" when the list is not visible. returned waits until the listener has fired
 * and the picker has left the screen, then joins the named extras with semicolons. The last test
 * reads ExpandableListDataPump directly to check the group data behind the picker.
 */
package base.miscactivities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.eurosofttech.mycar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.mainactivities.FavouritesScreen;
import base.mainactivities.MainActivityNew;
import base.miscutilities.ExpandableListDataPump;
import base.miscutilities.LocAndField;
import standin.StandIns;

import static base.mainactivities.FavouritesScreen.find;
import static base.mainactivities.MyBookings.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewBookingDetailsTest {

    private static final String DOWNING = "10 Downing Street, London SW1A 2AA, UK";
    private static final String BAKER = "221B Baker Street, London NW1 6XE, UK";

    private final Context app = RuntimeEnvironment.getApplication();
    private final DatabaseOperations db = new DatabaseOperations(new DatabaseHelper(app));
    private MainActivityNew activity;
    /**
     * Null until the picker's listener hands back the chosen entry.
     */
    private Intent result;

    @Before
    public void setUp() {
        StandIns.start();
        StandIns.reset();
    }

    /** Opens the picker over Favourites as its callers do: arguments, listener, added on top. */
    private View open(String what, String showFor) throws Exception {
        activity = FavouritesScreen.open();
        final NewBookingDetails picker = new NewBookingDetails();
        Bundle args = new Bundle();
        args.putString("ShowFor", showFor);
        args.putString("ActivityString", what);
        picker.setArguments(args);
        picker.setOnSetListener(data -> result = data);
        // Added to android.R.id.content with a back-stack entry, so it sits above Favourites and
        // find no longer sees it once it closes.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, picker, null).addToBackStack(null).commit();
        until(() -> picker.getView() != null);
        return picker.getView();
    }

    /** Types letter by letter, as a user does. */
    private static void type(View picker, String text) {
        EditText box = (EditText) picker.findViewById(R.id.txtSearch);
        // Each character is appended on its own so the box's text change listeners fire once per
        // letter, as they would when a user types.
        for (char c : text.toCharArray()) {
            box.append(String.valueOf(c));
        }
    }

    private static String rows(View picker) {
        ListView list = (ListView) picker.findViewById(R.id.listViewAddresses);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((LocAndField) list.getAdapter().getItem(i)).getField());
        }
        // An empty hidden list gives "hidden:", and two rows shown give "A|B".
        return (list.getVisibility() == View.VISIBLE ? "" : "hidden:") + String.join("|", rows);
    }

    private void tapRow(View picker, int position) throws Exception {
        ListView list = (ListView) picker.findViewById(R.id.listViewAddresses);
        // A row can be tapped only once it is laid out, that is when the list has more children
        // than the position.
        until(() -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * A missing extra comes out as null, because StringBuilder appends a null String as the text
     * null.
     */
    private String returned(String... keys) throws Exception {
        until(() -> result != null && find(activity, NewBookingDetails.class) == null);
        StringBuilder out = new StringBuilder();
        for (String key : keys) {
            out.append(result.getStringExtra(key)).append(';');
        }
        return out.toString();
    }

    @Test
    public void threeLettersSearchTheOfficeFewerShowTheGroups() throws Exception {
        View picker = open("Address", "Pickup");
        View groups = picker.findViewById(R.id.expandableListView);
        // Three letters are enough to search, so the result list shows and the groups are gone.
        type(picker, "wem");
        until(() -> rows(picker).equals("Wembley Stadium, Wembley HA9 0WS, UK"));
        assertEquals(View.GONE, groups.getVisibility());
        int toasts = ShadowToast.shownToastCount();
        // With three or more letters the search button raises no toast, so the toast count stays
        // the same.
        picker.findViewById(R.id.addressSearchButn).performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());

        ((EditText) picker.findViewById(R.id.txtSearch)).setText("we");
        // Below three letters the groups come back and the result list is hidden.
        assertEquals(View.VISIBLE, groups.getVisibility());
        assertTrue(rows(picker).startsWith("hidden:"));
        picker.findViewById(R.id.addressSearchButn).performClick();
        assertEquals("Please enter minimum 3 letters", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReplyForOlderTextIsDropped() throws Exception {
        View picker = open("Address", "Pickup");
        type(picker, "baker street");
        // One second passes after typing so the search for this text goes out before it is
        // replaced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) picker.findViewById(R.id.txtSearch)).setText("wembley");
        // The reply for "baker street" comes back while the new text waits its second.
        for (int i = 0; i < 40; i++) {
            // Real sleeps give work off the main thread time to reply, while 40 rounds of 20 ms
            // advance only 800 ms of looper time, under the second the new text waits.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Nothing is shown, so the late reply for the old text was not put in the list.
        assertEquals("hidden:", rows(picker));
        until(() -> rows(picker).equals("Wembley Stadium, Wembley HA9 0WS, UK"));
    }

    @Test
    public void stationsAreSearchedAmongTheAppsOwn() throws Exception {
        View picker = open("Stations", "Pickup");
        assertEquals("Search Stations", ((TextView) picker.findViewById(R.id.txtSearch)).getHint().toString());
        // Before anything is typed all 17 stations are listed.
        assertEquals(17, rows(picker).split("\\|").length);
        type(picker, "wat");
        until(() -> rows(picker).equals("London Waterloo Station, Waterloo Road, London SE1 8SW, UK"
                + "|Watford Junction Station, Station Road, Watford WD17 1EU, UK"));
        // Row 1 of the two filtered rows is the Watford station, whose coordinates come back with
        // it.
        tapRow(picker, 1);
        assertEquals("Watford Junction Station, Station Road, Watford WD17 1EU, UK;51.6637;-0.3961;",
                returned("result", "lat", "lon"));
    }

    @Test
    public void anAddressWithoutCoordinatesIsGeocodedFromItsText() throws Exception {
        // The reply for this address carries no coordinates, so the latitude and longitude
        // returned below must be found from the address text.
        StandIns.answerWithoutCoordinates(DOWNING);
        View picker = open("Address", "Pickup");
        type(picker, "downing");
        until(() -> rows(picker).equals(DOWNING));
        tapRow(picker, 0);
        assertEquals(DOWNING + ";51.5034;-0.1276;", returned("result", "lat", "lon"));
    }

    @Test
    public void anAirportPickupAsksTheFlight() throws Exception {
        View picker = open("Airports", "Pickup");
        // Airports have no search box; ten fixed rows are listed instead.
        assertEquals(View.GONE, picker.findViewById(R.id.txtSearch).getVisibility());
        assertTrue(rows(picker).startsWith("Heathrow Airport Terminal 2"));
        assertEquals(10, rows(picker).split("\\|").length);
        // Row 1 is Terminal 3; choosing an airport as pickup opens FlightNo before anything is
        // returned.
        tapRow(picker, 1);
        until(() -> find(activity, FlightNo.class) != null);
        View flight = find(activity, FlightNo.class).getView();
        ((EditText) flight.findViewById(R.id.edFlightNo)).setText("BA2490");
        ((EditText) flight.findViewById(R.id.edComingFrom)).setText("Madrid");
        flight.findViewById(R.id.btnOk).performClick();
        // The flight number, origin and address type come back as extras alongside the address.
        assertEquals("Heathrow Airport Terminal 3, Inner Ring East, Hounslow TW6 1QG, UK;51.471;-0.4563;"
                + "BA2490;Madrid;Airports;", returned("result", "lat", "lon", "keyFlightNo", "keyComingFrom", "keyAddressType"));
        assertNull(find(activity, FlightNo.class));
    }

    @Test
    public void aFavouriteComesBackWithItsDoor() throws Exception {
        // The door value Flat 2 is expected back under keyDoorNumber when this favourite is
        // chosen.
        db.insertFavAdress(BAKER, "Flat 2", "51.5238", "-0.1586");
        View picker = open("Favourites", "Drop");
        assertEquals(BAKER, rows(picker));
        tapRow(picker, 0);
        assertEquals(BAKER + ";51.5238;-0.1586;Flat 2;", returned("result", "lat", "lon", "keyDoorNumber"));
    }

    @Test
    public void nearbyGroupLooksUpPlacesNearTheDevice() throws Exception {
        // Location permission and a last known GPS fix are both set before opening, so the Nearby
        // group has a place to search around.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.514);
        here.setLongitude(-0.1401);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        View picker = open("Address", "Drop");
        ExpandableListView groups = (ExpandableListView) picker.findViewById(R.id.expandableListView);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        // Group 2 holds the nearby places; clicking it expands it and starts the lookup, filled in
        // asynchronously.
        assertEquals("Nearby Locations", adapter.getGroup(2));
        groups.performItemClick(groups.getChildAt(2), 2, 2);
        until(() -> adapter.getChildrenCount(2) > 0);
        assertEquals("Hamleys", ((LocAndField) adapter.getChild(2, 0)).getField());
        // With groups 0 and 1 collapsed and group 2 open, flat position 3 is that group's first
        // child; scrolling it to the top makes it child 0 of the view.
        groups.setSelection(3);
        until(() -> groups.getFirstVisiblePosition() == 3);
        groups.performItemClick(groups.getChildAt(0), 3, 0);
        // The returned text is longer than the row's field Hamleys, with the street address added.
        assertEquals("Hamleys 188-196 Regent Street, London;51.5128;-0.14;", returned("result", "lat", "lon"));
    }

    @Test
    public void groupsAreAirportsFavouritesNearbyAndSavedPickupsAndDropOffs() {
        db.insertFavAdress(BAKER, "", "51.5238", "-0.1586");
        booking("R1", "Completed", DOWNING, BAKER);
        booking("R2", "Waiting", BAKER, "Wembley Stadium, Wembley HA9 0WS, UK");
        TreeMap<String, List<LocAndField>> data = new ExpandableListDataPump(app).getData();
        // TreeMap sorts its keys alphabetically, which gives this group order.
        assertEquals("[Airports, Favourite Locations, Nearby Locations, Saved Locations]", data.keySet().toString());
        assertEquals(10, data.get("Airports").size());
        assertEquals(BAKER, data.get("Favourite Locations").get(0).getField());
        // No location is set in this test, so the Nearby group stays empty.
        assertTrue(data.get("Nearby Locations").isEmpty());
        List<String> saved = new ArrayList<>();
        for (LocAndField f : data.get("Saved Locations")) {
            saved.add(f.getField() + " " + f.getLat());
        }
        // Each booking gives its pickup then its drop-off, with latitude 1 for a pickup and 2 for
        // a drop-off: R1 gives Downing 1 and Baker 2, R2 gives Baker 1 and Wembley 2, and the
        // repeated Baker address is kept twice.
        assertEquals("[" + DOWNING + " 1, " + BAKER + " 2, " + BAKER + " 1, Wembley Stadium, Wembley HA9 0WS, UK 2]",
                saved.toString());
    }

    private void booking(String ref, String status, String from, String to) {
        // Drop-off latitude 2 and pickup latitude 1 act as markers, so the saved-locations check
        // can tell which side each entry came from.
        db.insertBooking(ref, "01/01/2030", "10:00", "", "", "1", "", "", "", "", from, to, "Ann", "0777", "",
                "Saloon", "Cash", status, "12.50", "0", "Address", "Address", "2", "0", "1", "0", null, "", "1", "0", "0");
    }
}
