/*
 * Drives the home screen through HomeScreen, which starts the main activity at a fixed device
 * location and waits for its background work, then checks what a user sees and what is sent or
 * stored. Each test begins from StandIns.start and reset. It then works the map, the vehicle
 * strip, the pickup, dropoff and via pickers, favourites, quotes and bookings. It asserts on view
 * text, icons, map markers and polylines, toasts, local database rows, shared preferences and the
 * requests StandIns records. Asynchronous steps are followed by until, which idles the main looper
 * until a condition holds or 20 s pass.
 */
package base.newui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.mainactivities.BookingsActivity;
import base.mainactivities.InfoActivity;
import base.miscactivities.DoorNo;
import base.miscactivities.PickupDateTime;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.eurosofttech.mycar.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandIns;

import static base.newui.HomeScreen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Full pickup text for the location HomeScreen.start puts the device at; the screen shows it
     * split at its first comma.
     */
    private static final String BAKER_STREET = "221B Baker Street, London NW1 6XE, UK";
    private static final String SAVOY = "The Savoy Hotel, Strand, London WC2R 0EZ, UK";

    @Before
    public void setUp() {
        StandIns.start();
        StandIns.reset();
    }

    /**
     * Reads the drawable resource an ImageView was built from, so icon states such as the filled
     * and empty star compare by resource id; the view must be an ImageView or the cast fails.
     */
    private static int icon(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * LatLng equality is exact, so callers must pass the same coordinates the marker was created
     * with.
     */
    private static boolean hasMarkerAt(GoogleMap map, double lat, double lon) {
        return map.getMarkers().stream().anyMatch(m -> m.getPosition().equals(new LatLng(lat, lon)));
    }

    /**
     * Counts via rows through the adapter rather than child views, so rows not yet laid out still
     * count.
     */
    private static int vias(HomeScreen s) {
        return ((ListView) s.view(R.id.viaListView)).getAdapter().getCount();
    }

    @Test
    public void mapCentreBecomesThePickupWithStarAndNearbyDriversAfterEachDrag() {
        // Saving the device's own location as a favourite before start makes the first pickup a
        // favourite, which is why the filled star is expected.
        new DatabaseOperations(new DatabaseHelper(RuntimeEnvironment.getApplication()))
                .insertFavAdress(BAKER_STREET, "", "51.5238", "-0.1586");
        // Driver 104 sits 0.0004 degrees of latitude, about 45 m, north of the point the map is
        // dragged to, close enough for a one-minute ETA.
        StandIns.moveDriver("104", 51.1719, -0.1636);
        HomeScreen s = HomeScreen.start();
        // The pickup is split at its first comma: the part before it is the title, and the rest,
        // keeping its leading space, is the subtitle.
        assertEquals("221B Baker Street", s.text(R.id.txtPickupAddress));
        assertEquals(" London NW1 6XE, UK", s.text(R.id.subtxtPickupAddress));
        assertEquals(R.drawable.bc_favstar, icon(s.view(R.id.markFav)));

        GoogleMap map = s.map();
        map.dragTo(new LatLng(51.1715, -0.1636));
        // The driver marker appearing shows the lookups for the new centre have finished, so the
        // address checks after it do not race them.
        until(() -> hasMarkerAt(map, 51.1719, -0.1636));
        assertEquals("Horley High Street", s.text(R.id.txtPickupAddress));
        assertEquals(" Horley RH6 7BB, UK", s.text(R.id.subtxtPickupAddress));
        // The dragged-to address is not a favourite, so the star goes back to the empty icon.
        assertEquals(R.drawable.bc_star, icon(s.view(R.id.markFav)));
        // The ETA puts number and unit on two lines and uses the singular for one minute; the next
        // test expects the plural for three.
        assertEquals("1\nmin", s.text(R.id.ETA_txt));
    }

    @Test
    public void firstOpeningShowsTheSyncedVehiclesAndATapSelectsOneAndItsDrivers() {
        // Driver 301 is about 45 m from the device, yet its marker must stay hidden until the
        // third vehicle is tapped, so drivers shown depend on the selected vehicle.
        StandIns.moveDriver("301", 51.5242, -0.1586);
        HomeScreen s = HomeScreen.start();
        GoogleMap map = s.map();
        // Without choosing Home again: the first vehicle's nearest driver, at Paddington.
        assertTrue(hasMarkerAt(map, 51.5154, -0.1755));
        assertEquals("3\nmins", s.text(R.id.ETA_txt));
        RecyclerView strip = s.view(R.id.carsview);
        String[] names = {"SALOON", "ESTATE", "MPV", "EXECUTIVE", "8 SEATER", "WHEELCHAIR", "COACH"};
        // The first vehicle starts selected with its _s icon, while every other row shows its _un
        // icon.
        int[] icons = {R.drawable.bc_saloon_s, R.drawable.bc_estate_un, R.drawable.bc_mpv_un, R.drawable.bc_executive_un,
                R.drawable.bc_van_un, R.drawable.bc_wheelchair_un, R.drawable.bc_coach_un};
        assertEquals(names.length, strip.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            RecyclerView.ViewHolder row = strip.findViewHolderForAdapterPosition(i);
            assertEquals(names[i], HomeScreen.text(row.itemView, R.id.carname));
            assertEquals(names[i], icons[i], icon(row.itemView.findViewById(R.id.carimage)));
        }
        assertTrue(!hasMarkerAt(map, 51.5242, -0.1586));

        // Tapping the third row brings driver 301 onto the map and shortens the ETA to one minute.
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        until(() -> hasMarkerAt(map, 51.5242, -0.1586));
        assertEquals("1\nmin", s.text(R.id.ETA_txt));
        // Measuring and laying out the strip rebinds its rows, so the changed selection icon can
        // be read from the holder.
        strip.measure(0, 0);
        strip.layout(0, 0, 2000, 200);
        assertEquals(R.drawable.bc_mpv_s, icon(strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.carimage)));
    }

    @Test
    public void pickupAndDropoffFromTheListDrawTheRouteAndClear() {
        HomeScreen s = HomeScreen.start();
        GoogleMap map = s.map();
        // Clearing the pickup first shows that a dropoff is refused without one.
        s.click(R.id.btnCancelPickup);
        assertEquals("", s.text(R.id.txtPickupAddress));
        s.click(R.id.header_addresses_dropoff);
        assertEquals("Please set pickup address first.", ShadowToast.getTextOfLatestToast());

        // choose types the search text into the place list and taps the row whose text contains
        // the second string.
        s.choose(R.id.header_addresses_pickup, "Dorchester", "The Dorchester");
        assertEquals("The Dorchester", s.text(R.id.txtPickupAddress));
        s.choose(R.id.header_addresses_dropoff, "Savoy", "The Savoy");
        assertEquals(SAVOY, s.text(R.id.txtFinalDestination));
        // The mileage panel appears only once the route is computed, so the wait comes before both
        // the text check and the polyline count.
        until(() -> s.mileage() != null);
        // The pattern fixes the format: whole minutes and miles with exactly two decimals, e.g. 7
        // mins and 2.35 miles.
        assertTrue(s.mileage(), s.mileage().matches("Your estimated journey time is \\d+ mins and total journey is \\d+\\.\\d\\d miles\\."));
        assertEquals(1, map.getPolylines().size());

        // Cancelling the dropoff removes the mileage panel and the route line together.
        s.click(R.id.btnCancelFinalDestination);
        until(() -> s.mileage() == null);
        assertEquals("", s.text(R.id.txtFinalDestination));
        assertEquals(0, map.getPolylines().size());
        s.click(R.id.btnCancelPickup);
        // With both ends cleared, the pickup header goes back to its prompt.
        assertEquals("SET PICKUP LOCATION", s.text(R.id.pickLocation));
    }

    @Test
    public void setKeepsTheDoorNumberStarAddsAndRemovesTheFavouriteAndInfoOpensOnce() {
        HomeScreen s = HomeScreen.start();
        // With the pickup cleared, Set takes the device location and first asks for a door number.
        s.click(R.id.btnCancelPickup);
        s.click(R.id.set_asBtn);
        DoorNo door = s.shown(DoorNo.class);
        ((TextView) door.getDialog().findViewById(R.id.edDoorNo)).setText("12");
        door.getDialog().findViewById(R.id.btnOk).performClick();
        // The door number is put in front of the title with a space.
        until(() -> s.text(R.id.txtPickupAddress).equals("12 221B Baker Street"));

        ImageView star = s.view(R.id.markFav);
        DatabaseOperations db = new DatabaseOperations(new DatabaseHelper(s.activity));
        // The first tap stores the full address, not the split title, as the only favourite.
        star.performClick();
        assertEquals(Collections.singletonList(BAKER_STREET), db.getFavAdressNames());
        assertEquals(R.drawable.bc_favstar, icon(star));
        // The second tap asks for confirmation; only the positive button deletes the favourite and
        // empties the star.
        star.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> !confirm.isShowing());
        assertTrue(db.getFavAdressNames().isEmpty());
        assertEquals(R.drawable.bc_star, icon(star));

        s.click(R.id.imgInfo);
        s.shown(InfoActivity.class);
        // A second tap while the info screen is open must not add another copy; until(() -> true)
        // idles the looper once so any extra transaction commits before the count.
        s.click(R.id.imgInfo);
        until(() -> true);
        assertEquals(1, s.activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof InfoActivity).count());

        // Without a connection the dragged-to centre is not found, so no location is selected.
        shadowOf((ConnectivityManager) s.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        s.map().dragTo(new LatLng(51.1715, -0.1636));
        until(() -> s.text(R.id.subtxtPickupAddress).equals("Cannot find address. Please check internet connection."));
        // With no resolved address, a star tap is refused with a toast instead of saving a
        // favourite.
        star.performClick();
        assertEquals("Location is not selected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getQuoteAsksTheDetailsThenTheChosenFareIsBookedIntoMyBookings() {
        HomeScreen s = HomeScreen.start();
        // Asking for a quote without a dropoff is refused before any customer details are
        // requested.
        s.click(R.id.imgGetQuote);
        assertEquals("Please select pickup and dropoff points", ShadowToast.getTextOfLatestToast());
        s.choose(R.id.header_addresses_dropoff, "Savoy", "The Savoy");
        until(() -> s.mileage() != null);
        // The first quote with no saved details opens a popup for them; its positive button stores
        // all four in the settings model.
        s.click(R.id.imgGetQuote);
        AlertDialog popUp = ShadowAlertDialog.getLatestAlertDialog();
        String[] details = {"Ann Smith", "ann@example.com", "07700900456", "01234567890"};
        int[] boxes = {R.id.edName, R.id.edEmail, R.id.edMobile, R.id.edPhone};
        for (int i = 0; i < boxes.length; i++) {
            ((TextView) popUp.findViewById(boxes[i])).setText(details[i]);
        }
        popUp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> !popUp.isShowing());
        SettingsModel stored = new SharedPrefrenceHelper(s.activity).getSettingModel();
        assertEquals(Arrays.asList(details), Arrays.asList(stored.getName(), stored.getEmail(), stored.getMobile(), stored.getPhone()));

        // With details saved, the next quote goes straight to a list of seven fares, the same
        // count as the vehicle strip.
        s.click(R.id.imgGetQuote);
        until(() -> s.view(R.id.listFares) != null);
        ListView fares = s.view(R.id.listFares);
        assertEquals(7, fares.getAdapter().getCount());
        // Choosing row 1 opens the review screen for that fare's vehicle.
        fares.performItemClick(fares.getAdapter().getView(1, null, fares), 1, 1);
        until(() -> s.view(R.id.btnBook) != null);
        assertEquals("ESTATE CAR", s.text(R.id.txtReviewVehicle));
        s.click(R.id.btnBook);

        // Booking makes My Bookings the current fragment; the request StandIns received is then
        // read back by the last booking reference.
        until(() -> s.current() instanceof BookingsActivity);
        String ref = StandIns.lastBookingRef();
        Map<String, String> sent = StandIns.booking(ref);
        assertEquals(Arrays.asList(BAKER_STREET, SAVOY, "ESTATE CAR", "Ann Smith"), Arrays.asList(sent.get("fromAddress"),
                sent.get("toAddress"), sent.get("vehicleName"), sent.get("customerName")));
        List<BookingDetailsModel> kept = new DatabaseOperations(new DatabaseHelper(s.activity)).getActiveBookings();
        // The same reference is also kept locally as an active booking with status Waiting.
        assertEquals(ref + " Waiting", kept.get(0).getRefrenceNo() + " " + kept.get(0).getStatus());
        ListView bookings = s.view(R.id.expandableListView1);
        until(() -> bookings.getAdapter() != null);
        assertEquals(1, bookings.getAdapter().getCount());
        // The bookings list shows the pickup title at the start of the row's address.
        assertTrue(HomeScreen.text(bookings.getAdapter().getView(0, null, bookings), R.id.C_Address).startsWith("221B Baker Street"));
    }

    @Test
    public void aSavedVehicleTypeIsQuotedAloneForReview() {
        HomeScreen s = HomeScreen.start();
        // A saved name lets the quote pass the details popup the earlier quote test fills in, and
        // a saved vehicle type makes it go straight to review with no fares list.
        new SharedPrefrenceHelper(s.activity).putVal("keySettingsName", "Ann Smith");
        new SharedPrefrenceHelper(s.activity).putVal("keySettingsVehicleType", "MPV");
        s.choose(R.id.header_addresses_dropoff, "Savoy", "The Savoy");
        until(() -> s.mileage() != null);
        s.click(R.id.imgGetQuote);
        until(() -> s.view(R.id.btnBook) != null);
        assertEquals("MPV", s.text(R.id.txtReviewVehicle));
    }

    @Test
    public void bookNowAndLaterOpenTheBookingScreenWithThePickupVehicleAndTime() {
        HomeScreen s = HomeScreen.start();
        new SharedPrefrenceHelper(s.activity).putVal("keySettingsName", "Ann Smith");
        ((RecyclerView) s.view(R.id.carsview)).findViewHolderForAdapterPosition(2).itemView.performClick();
        s.click(R.id.btnCancelPickup);
        s.click(R.id.pickasap);
        assertEquals("Please select pickup points", ShadowToast.getTextOfLatestToast());
        s.choose(R.id.header_addresses_pickup, "Dorchester", "The Dorchester");
        s.click(R.id.pickasap);
        HomeFragment2 now = s.shown(HomeFragment2.class);
        // pickDetail's toString is the full pickup text.
        assertEquals("The Dorchester, 53 Park Lane, London W1K 1QA, UK", now.getArguments().getParcelable("pickDetail").toString());
        assertEquals("MPV", now.getArguments().getString("carname"));

        ListView drawer = s.view(R.id.left_drawer);
        // The drawer's first item returns to the home screen, where the pickup is the device
        // location again.
        drawer.performItemClick(drawer.getChildAt(0), 0, 0);
        until(() -> s.home() != null && s.text(R.id.txtPickupAddress).equals("221B Baker Street"));
        s.click(R.id.picklater);
        PickupDateTime when = s.shown(PickupDateTime.class);
        ((DatePicker) when.getDialog().findViewById(R.id.datePicker)).updateDate(2031, 0, 15);
        TimePicker time = (TimePicker) when.getDialog().findViewById(R.id.timePicker);
        time.setCurrentHour(14);
        time.setCurrentMinute(30);
        when.getDialog().findViewById(R.id.btnOk).performClick();
        HomeFragment2 later = s.shown(HomeFragment2.class);
        assertEquals(BAKER_STREET, later.getArguments().getParcelable("pickDetail").toString());
        assertEquals("15/01/2031 14:30", later.getArguments().getString("pickdate") + " " + later.getArguments().getString("picktime"));
    }

    @Test
    public void postcodeIsTheLastTwoWordsWhenEachMixesLettersAndDigits() throws Exception {
        HomeFragment home = HomeScreen.start().home();
        // Traced cases: when the last two words both mix letters and digits, they are returned as
        // written, keeping their case; when the last word has no digit, only one such word exists,
        // or a word is all digits, the result is null.
        assertEquals("AB1 2CD", home.getPostalCodeFromAddress("10 High Street, London AB1 2CD"));
        assertEquals("Sw1a 1aa", home.getPostalCodeFromAddress("Flat 3 Sw1a 1aa"));
        assertNull(home.getPostalCodeFromAddress(BAKER_STREET));
        assertNull(home.getPostalCodeFromAddress("53 Park Lane W1K"));
        assertNull(home.getPostalCodeFromAddress("Unit 12345 AB1"));
        assertNull(home.getPostalCodeFromAddress("Road 123 456"));
    }

    @Test
    public void aPlaceWithin100MetresOfAnotherIsRefusedAndAtMostThreeViasAreAdded() {
        HomeScreen s = HomeScreen.start();
        s.choose(R.id.header_addresses_pickup, "Watford General", "Watford General Hospital");
        s.choose(R.id.header_addresses_dropoff, "Atria", "Atria Watford");
        // Watford High Street is 135 m from Atria Watford; the stadium 40 m from the hospital.
        s.choose(R.id.btnVia, "Watford High", "Watford High Street");
        // The stadium is refused for being near the hospital pickup, so only the first via is
        // kept.
        s.choose(R.id.btnVia, "Vicarage Road", "Vicarage Road Stadium");
        assertEquals("Place already added, Please choose different place.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, vias(s));
        s.choose(R.id.btnVia, "Cassiobury", "Cassiobury Park");
        s.choose(R.id.btnVia, "Warner", "Warner Bros");
        assertEquals(3, vias(s));
        // A fourth via is refused once three are listed, whatever the place.
        s.choose(R.id.btnVia, "Savoy", "The Savoy");
        assertEquals("Maximum Via Points Added", ShadowToast.getTextOfLatestToast());
        assertEquals(3, vias(s));
    }

    @Test
    public void quoteSendsTheJourneyViasPickupTimeAndTheRouteMiles() throws Exception {
        HomeScreen s = HomeScreen.start();
        new SharedPrefrenceHelper(s.activity).putVal("keySettingsName", "Ann Smith");
        s.choose(R.id.header_addresses_dropoff, "Savoy", "The Savoy");
        until(() -> s.mileage() != null);
        // The direct-route text is kept so the wait below can tell when the via has changed the
        // route.
        String direct = s.mileage();
        // The via's first letter, W, is also in its postcode: it must reach the directions as it is.
        s.choose(R.id.btnVia, "Watford General", "Watford General Hospital");
        until(() -> s.mileage() != null && !s.mileage().equals(direct));
        Matcher shown = Pattern.compile("total journey is (\\d+\\.\\d\\d) miles\\.$").matcher(s.mileage());
        assertTrue(shown.find());
        // The miles shown are also saved under KEY_Miles and sent unchanged in the fare request.
        assertEquals(shown.group(1), PreferenceManager.getDefaultSharedPreferences(s.activity).getString("KEY_Miles", ""));
        // The pickup time must be about ten minutes ahead: the lower bound is now, truncated to
        // the minute, plus nine minutes; the upper is now plus eleven. At 12:00:40, for example,
        // it must fall between 12:09:00 and 12:11:40, which allows for a time formatted to the
        // minute.
        long earliest = (System.currentTimeMillis() / 60000 + 9) * 60000;
        s.click(R.id.imgGetQuote);
        until(() -> StandIns.lastRequest("GetAllFaresFromDispatch") != null);
        long latest = System.currentTimeMillis() + 11 * 60000;

        // bookingInformation is a JSON string; its Via array holds the one via with its type.
        JSONObject sent = new JSONObject(StandIns.lastRequest("GetAllFaresFromDispatch").get("bookingInformation"));
        JSONObject via = sent.getJSONArray("Via").getJSONObject(0);
        assertEquals(Arrays.asList(BAKER_STREET, "Address", SAVOY, "Address", shown.group(1)), Arrays.asList(
                sent.getString("FromAddress"), sent.getString("FromType"), sent.getString("ToAddress"),
                sent.getString("ToType"), sent.getString("Miles")));
        assertEquals("Watford General Hospital, Vicarage Road, Watford WD18 0HB, UK Address",
                via.getString("Viaaddress") + " " + via.getString("Viatype"));
        long pickup = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).parse(sent.getString("PickupDateTime")).getTime();
        assertTrue(sent.getString("PickupDateTime"), pickup >= earliest && pickup <= latest);
    }
}
