/*
 * Robolectric tests of the booking screen reached through BookingScreen, each opened from a home
 * map at Baker Street. Drop-off, via and pickup are set by dragging the map or through the address
 * picker, then the labels, route, mileage, fare, favourite stars and the booking sent on confirm
 * are checked. Expected fares are rebuilt from the shown mileage with saloonFare, so they follow
 * whatever distance the screen reports. StandIns is started and reset before each test, and
 * confirm reads the last booking recorded there.
 */
package base.newui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.mainactivities.BookingsActivity;
import base.mainactivities.InfoActivity;
import base.miscactivities.NewBookingDetails;
import base.miscutilities.AddressModel;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.eurosofttech.mycar.R;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import standin.StandIns;

import static base.newui.HomeScreen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragment2Test {
    private static final String PALACE = "Buckingham Palace, The Mall, London SW1A 1AA, UK";
    private static final String DOWNING = "10 Downing Street, London SW1A 2AA, UK";
    private static final String MUSEUM = "British Museum, Great Russell Street, London WC1B 3DG, UK";

    private BookingScreen s;

    @Before
    public void setUp() {
        // Run before every test, so a booking reference or state from an earlier test is not seen;
        // withoutUserName relies on lastBookingRef being null afterwards.
        StandIns.start();
        StandIns.reset();
    }

    private String text(int id) {
        return s.text(id).getText().toString();
    }

    /** The mileage panel's text, once the route is drawn. */
    private String milage() {
        // The mileage panel is a fragment tagged keyMilage whose view is a TextView, added once a
        // route is drawn.
        until(() -> s.activity.getSupportFragmentManager().findFragmentByTag("keyMilage") != null);
        return ((TextView) s.activity.getSupportFragmentManager().findFragmentByTag("keyMilage").getView())
                .getText().toString();
    }

    private static double miles(String milage) {
        // For "Your estimated journey time is 7 mins and total journey is 1.85 miles." the split
        // on "journey is " leaves "1.85 miles.", and dropping " miles." gives 1.85; "journey time
        // is" does not match the split text.
        return Double.parseDouble(milage.split("journey is ")[1].replace(" miles.", ""));
    }

    /** The office's saloon tariff: 3.00 + 2.00 a mile, 6.00 at least. */
    private static String saloonFare(double miles) {
        // Rounded to pence, then floored at 6: 2.5 miles gives 3 + 5 = 8, "Fares: £ 8.00"; 1 mile
        // gives 5, raised to "Fares: £ 6.00".
        return String.format(Locale.UK, "Fares: £ %.2f", Math.round(Math.max(6, 3 + 2 * miles) * 100) / 100.0);
    }

    private int star(boolean drop) {
        // Reads the resource the drop or pickup star was drawn from; the tests show bc_favstar for
        // a saved favourite and bc_favstar2 for one not saved.
        return shadowOf((drop ? s.screen.Dfave_icon : s.screen.fav_icon).getDrawable()).getCreatedFromResId();
    }

    /** The picker the screen opened last, and what it was opened for. */
    private String pickerShownFor() {
        // Returns the ShowFor argument of the first NewBookingDetails in the fragment list, or
        // null when no picker is open.
        for (Fragment f : s.activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewBookingDetails) {
                return f.getArguments().getString("ShowFor");
            }
        }
        return null;
    }

    private Map<String, String> confirm() {
        s.click(R.id.imgGetQuote);
        // The booking list becoming the current fragment marks that the booking went through.
        until(() -> s.current() instanceof BookingsActivity);
        return StandIns.booking(StandIns.lastBookingRef());
    }

    private static AlertDialog fareError() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null unless the newest dialog is the fare error, so a wait can tell it apart from any
        // other dialog.
        return d != null && "Error in fetching fares!".equals(String.valueOf(shadowOf(d).getTitle())) ? d : null;
    }

    @Test
    public void draggedMapCentreBecomesDropOffAndDoneTakesItThenMenuGoesHome() {
        s = BookingScreen.open();
        assertEquals("221B Baker Street", text(R.id.txtPickupAddress));
        assertEquals("SET DROPOFF LOCATION", text(R.id.pickLocation));
        // Dragging while no drop-off is set makes the map centre the drop-off, split into a bold
        // name and the rest of the address.
        s.map.dragTo(new LatLng(51.5014, -0.1419));
        until(() -> s.text(R.id.txtFinalDestination).getTag() != null);
        assertEquals("BUCKINGHAM PALACE", text(R.id.txtFinalDestination));
        assertEquals(" THE MALL, LONDON SW1A 1AA, UK", text(R.id.subtxtDropAddress));
        // The palace is not saved, so the drop star shows the unsaved image.
        assertEquals(R.drawable.bc_favstar2, star(true));
        s.click(R.id.doneDropoff);
        assertTrue(milage().startsWith("Your estimated journey time is "));
        assertEquals(1, s.map.getPolylines().size());
        assertEquals(View.GONE, s.text(R.id.doneDropoff).getVisibility());
        assertEquals(View.VISIBLE, s.text(R.id.imgGetQuote).getVisibility());
        // Once the route is done, a drag back to the pickup's point leaves the drop-off as it was.
        s.map.dragTo(new LatLng(51.5238, -0.1586));
        until(() -> true);
        assertEquals("BUCKINGHAM PALACE", text(R.id.txtFinalDestination));

        // A cleared drop-off has no route, so a drag offers a new one, and Done prices it again.
        String first = milage();
        String firstFare = s.fare();
        s.click(R.id.btnCancelFinalDestination);
        s.map.dragTo(new LatLng(51.5194, -0.127));
        until(() -> s.text(R.id.txtFinalDestination).getTag() != null);
        assertEquals("BRITISH MUSEUM", text(R.id.txtFinalDestination));
        assertEquals(View.VISIBLE, s.text(R.id.doneDropoff).getVisibility());
        assertEquals(View.GONE, s.text(R.id.imgGetQuote).getVisibility());
        s.click(R.id.doneDropoff);
        // Waits for the panel to differ from the first route, since the old text can still show
        // right after Done.
        until(() -> !milage().equals(first));
        assertEquals(1, s.map.getPolylines().size());
        String fare = saloonFare(miles(milage()));
        // The museum route must price differently, or the check below could pass on the old fare.
        assertFalse(fare.equals(firstFare));
        until(() -> s.fare().equals(fare));
        // The booking holds the bare amount, so the label's prefix is added back to compare.
        assertEquals(fare, "Fares: £ " + confirm().get("fareRate"));

        // The next booking screen, opened from the drawer, takes a dragged drop-off again.
        ((ListView) s.activity.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
        s.enter(null);
        s.map.dragTo(new LatLng(51.5014, -0.1419));
        until(() -> s.text(R.id.txtFinalDestination).getTag() != null);
        assertEquals("BUCKINGHAM PALACE", text(R.id.txtFinalDestination));
        s.click(R.id.doneDropoff);
        s.fare();

        AddressModel from = (AddressModel) s.text(R.id.txtPickupAddress).getTag();
        s.click(R.id.menu_btn);
        until(() -> s.current() instanceof HomeFragment);
        // Going home through the menu hands the current pickup back as pickDetail and clears the
        // route flag.
        assertEquals(from, s.current().getArguments().getParcelable("pickDetail"));
        assertFalse(HomeFragment2.isrouteComplete);
    }

    @Test
    public void dropOffAndViaFromListPickupHeaderAndCancelButtons() {
        s = BookingScreen.open();
        s.click(R.id.header_addresses_dropoff);
        assertEquals("Drop", pickerShownFor());
        s.pick(PALACE, 51.5014, -0.1419);
        assertEquals("BUCKINGHAM PALACE", text(R.id.txtFinalDestination));
        double direct = miles(milage());
        s.click(R.id.btnVia);
        // A via is chosen with the same picker mode as the drop-off.
        assertEquals("Drop", pickerShownFor());
        s.pick(MUSEUM, 51.5194, -0.127);
        assertEquals(1, ((ListView) s.screen.getView().findViewById(R.id.viaListView)).getCount());
        // The museum detour must add more than a mile to the direct run, showing the via is in the
        // route.
        assertTrue(miles(milage()) > direct + 1);

        s.click(R.id.header_addresses_pickup);
        assertEquals("Pickup", pickerShownFor());
        s.pick(DOWNING, 51.5034, -0.1276);
        assertEquals("10 DOWNING STREET", text(R.id.txtPickupAddress));
        // Cancelling the drop-off clears its tag and text and asks for a drop-off; cancelling the
        // pickup then asks for a pickup.
        s.click(R.id.btnCancelFinalDestination);
        assertNull(s.text(R.id.txtFinalDestination).getTag());
        assertEquals("", text(R.id.txtFinalDestination));
        assertEquals("SET DROPOFF LOCATION", text(R.id.pickLocation));
        s.click(R.id.btnCancelPickup);
        assertNull(s.text(R.id.txtPickupAddress).getTag());
        assertEquals("", text(R.id.txtPickupAddress));
        assertEquals("SET PICKUP LOCATION", text(R.id.pickLocation));
    }

    @Test
    public void routeMileageAndFareThenPickLaterIsBookedForTheChosenTime() {
        s = BookingScreen.open();
        s.click(R.id.header_addresses_dropoff);
        s.pick(PALACE, 51.5014, -0.1419);
        String milage = milage();
        // Minutes are whole and miles carry two decimals, the form miles() and saloonFare rely on.
        assertTrue(milage, milage.matches("Your estimated journey time is \\d+ mins and total journey is \\d+\\.\\d\\d miles\\."));
        assertEquals(saloonFare(miles(milage)), s.fare());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 9);
        tomorrow.set(Calendar.MINUTE, 30);
        s.pickLater(tomorrow);
        // Switching to a later pickup keeps the same price.
        assertEquals(saloonFare(miles(milage)), s.fare());
        Map<String, String> booking = confirm();
        // The booking stores the chosen day as dd/MM/yyyy and the time as HH:mm, here 09:30.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(tomorrow.getTime()), booking.get("pickupDate"));
        assertEquals("09:30", booking.get("pickupTime"));
        assertEquals("SALOON CAR", booking.get("vehicleName"));
    }

    @Test
    public void confirmWithCashSendsStoresAndListsTheBookingWithItsVia() throws Exception {
        s = BookingScreen.open();
        s.click(R.id.header_addresses_dropoff);
        s.pick(PALACE, 51.5014, -0.1419);
        String direct = milage();
        s.click(R.id.btnVia);
        s.pick(MUSEUM, 51.5194, -0.127);
        until(() -> !milage().equals(direct));
        String fare = saloonFare(miles(milage()));
        assertEquals(fare, s.fare());
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 2);
        s.pickLater(later);
        // Setting a later time, then tapping book-now again, must bring back the same fare.
        s.fare();
        s.click(R.id.pickasap);
        assertEquals(fare, s.fare());
        s.click(R.id.cashLyt);
        Map<String, String> booking = confirm();
        assertEquals("221B Baker Street, London NW1 6XE, UK", booking.get("fromAddress"));
        assertEquals(PALACE, booking.get("toAddress"));
        // The via list is sent as one string, each address followed by ">>>".
        assertEquals(MUSEUM + ">>>", booking.get("viaAddress"));
        assertEquals("cash", booking.get("PaymentType"));
        assertEquals(fare, "Fares: £ " + booking.get("fareRate"));
        assertEquals("Ann Smith", booking.get("customerName"));
        long asap = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US)
                .parse(booking.get("pickupDate") + " " + booking.get("pickupTime")).getTime();
        // A book-now pickup is about ten minutes ahead: 600000 ms is 10 minutes, and up to 120000
        // ms, 2 minutes, of drift is allowed.
        assertTrue(Math.abs(asap - System.currentTimeMillis() - 600000) < 120000);

        // The confirmed booking is also stored locally as active, with status Waiting and its via
        // points as a list.
        BookingDetailsModel stored = new DatabaseOperations(new DatabaseHelper(s.activity)).getActiveBookings().get(0);
        assertEquals(StandIns.lastBookingRef(), stored.getRefrenceNo());
        assertEquals("Waiting", stored.getStatus());
        assertEquals(Arrays.asList(MUSEUM), stored.getViaPoints());
        until(() -> ((ListView) s.current().getView().findViewById(R.id.expandableListView1)).getCount() == 1);
    }

    @Test
    public void favouriteStarsAndInfo() {
        // The palace is saved before the screen opens, so its star already shows as saved when the
        // map is dragged there.
        new DatabaseOperations(new DatabaseHelper(RuntimeEnvironment.getApplication()))
                .insertFavAdress(PALACE, "", "51.5014", "-0.1419");
        s = BookingScreen.open();
        DatabaseOperations db = new DatabaseOperations(new DatabaseHelper(s.activity));
        s.click(R.id.header_addresses_pickup);
        s.pick(DOWNING, 51.5034, -0.1276);
        s.click(R.id.markFav);
        assertEquals(R.drawable.bc_favstar, star(false));
        // A new favourite is added after those already saved.
        assertEquals(Arrays.asList(PALACE, DOWNING), db.getFavAdressNames());

        s.map.dragTo(new LatLng(51.5014, -0.1419));
        until(() -> s.text(R.id.txtFinalDestination).getTag() != null);
        assertEquals(R.drawable.bc_favstar, star(true));
        s.click(R.id.markFavDrop);
        // Removing a saved favourite needs the confirm dialog's positive button; saving it again
        // puts it at the end of the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> true);
        assertEquals(R.drawable.bc_favstar2, star(true));
        assertEquals(Arrays.asList(DOWNING), db.getFavAdressNames());
        s.click(R.id.markFavDrop);
        assertEquals(R.drawable.bc_favstar, star(true));
        assertEquals(Arrays.asList(DOWNING, PALACE), db.getFavAdressNames());

        s.click(R.id.imgInfo);
        // A second tap on info leaves one InfoActivity, checked by counting fragments of that
        // type.
        s.click(R.id.imgInfo);
        int infos = 0;
        for (Fragment f : s.activity.getSupportFragmentManager().getFragments()) {
            infos += f instanceof InfoActivity ? 1 : 0;
        }
        assertEquals(1, infos);
    }

    @Test
    public void screenOpenedByBookLaterBooksForThatTime() {
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 3);
        later.set(Calendar.HOUR_OF_DAY, 18);
        later.set(Calendar.MINUTE, 45);
        // Opening through book-later carries the chosen time into the booking without any later
        // tap.
        s = BookingScreen.open(later);
        s.click(R.id.header_addresses_dropoff);
        s.pick(PALACE, 51.5014, -0.1419);
        s.fare();
        Map<String, String> booking = confirm();
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(later.getTime()), booking.get("pickupDate"));
        assertEquals("18:45", booking.get("pickupTime"));
    }

    @Test
    public void listAndConfirmRefusals() {
        s = BookingScreen.open();
        // With the pickup cleared, drop-off, via and quote taps are refused by toast and no picker
        // opens.
        s.click(R.id.btnCancelPickup);
        s.click(R.id.header_addresses_dropoff);
        assertEquals("Please set pickup address first.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        s.click(R.id.btnVia);
        assertEquals("Please set pickup address first.", ShadowToast.getTextOfLatestToast());
        assertNull(pickerShownFor());
        s.click(R.id.imgGetQuote);
        assertEquals("Please select pickup and dropoff points", ShadowToast.getTextOfLatestToast());

        s.click(R.id.header_addresses_pickup);
        s.pick("221B Baker Street, London NW1 6XE, UK", 51.5238, -0.1586);
        s.click(R.id.header_addresses_dropoff);
        // A drop-off almost at the pickup's point is refused, and the drop-off stays unset.
        s.pick("Baker Street, London NW1 6XE, UK", 51.5242, -0.1586);
        assertEquals("Place already added, Please choose different place.", ShadowToast.getTextOfLatestToast());
        assertNull(s.text(R.id.txtFinalDestination).getTag());
        s.click(R.id.header_addresses_dropoff);
        s.pick(PALACE, 51.5014, -0.1419);
        String[][] vias = {{MUSEUM, "51.5194", "-0.127"}, {"Harrods, 87-135 Brompton Road, London SW1X 7XL, UK", "51.4994", "-0.1632"},
                {"Selfridges, 400 Oxford Street, London W1A 1AB, UK", "51.5144", "-0.1527"},
                {"The Savoy Hotel, Strand, London WC2R 0EZ, UK", "51.5104", "-0.1204"}};
        // Four vias are offered; the fourth is refused with a toast and the list keeps three.
        for (String[] via : vias) {
            s.click(R.id.btnVia);
            s.pick(via[0], Double.parseDouble(via[1]), Double.parseDouble(via[2]));
        }
        assertEquals("Maximum Via Points Added", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ((ListView) s.screen.getView().findViewById(R.id.viaListView)).getCount());
    }

    @Test
    public void withoutUserNameDetailsAreAskedAndNothingIsBooked() {
        s = BookingScreen.open();
        s.click(R.id.header_addresses_dropoff);
        s.pick(PALACE, 51.5014, -0.1419);
        s.fare();
        SharedPrefrenceHelper prefs = new SharedPrefrenceHelper(s.activity);
        SettingsModel user = prefs.getSettingModel();
        // The name is cleared only after the fare is shown, so the refusal comes from the quote
        // tap and not from pricing.
        user.setName("");
        prefs.putSettingModel(user);
        s.click(R.id.imgGetQuote);
        assertEquals("Please enter user details", ShadowToast.getTextOfLatestToast());
        s.click(R.id.pickasap);
        // Book-now then asks for user details in a dialog instead of booking.
        assertEquals(s.activity.getString(R.string.user_details_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        until(() -> true);
        assertNull(StandIns.lastBookingRef());
        assertTrue(s.current() instanceof HomeFragment2);
    }

    @Test
    public void aSavedVehicleTypeIsPricedByBookNow() {
        s = BookingScreen.open();
        // A stored vehicle type must be priced as the saloon tariff, with no fare error when
        // book-now is tapped.
        new SharedPrefrenceHelper(s.activity).putVal("keySettingsVehicleType", "SALOON CAR");
        s.click(R.id.header_addresses_dropoff);
        s.pick(PALACE, 51.5014, -0.1419);
        String fare = saloonFare(miles(milage()));
        assertEquals(fare, s.fare());
        s.click(R.id.pickasap);
        assertEquals(fare, s.fare());
        assertNull(fareError());
    }

    @Test
    public void fareErrorOffersRetryOrBackHomeWithThePickup() {
        s = BookingScreen.open();
        s.click(R.id.header_addresses_dropoff);
        s.pick(PALACE, 51.5014, -0.1419);
        s.fare();
        s.click(R.id.btnVia);
        // A via at an address the fare lookup cannot price brings up the fare error dialog.
        s.pick("Unit 9, Nowhere Yard, London", 51.52, -0.13);
        until(() -> fareError() != null);
        AlertDialog first = fareError();
        // The positive button retries, which fails again with a toast and a new dialog; the
        // negative one goes home with the pickup as pickDetail.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> fareError() != null && fareError() != first);
        assertEquals("Problems in getting fare. Please check your internet connection", ShadowToast.getTextOfLatestToast());
        AddressModel from = (AddressModel) s.text(R.id.txtPickupAddress).getTag();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        until(() -> s.current() instanceof HomeFragment);
        assertEquals(from, s.current().getArguments().getParcelable("pickDetail"));
    }

    @Test
    public void addressSplittingRules() throws Exception {
        // getFilteredAddress splits an address in two, each part ending in a space; a one-word
        // address gives an empty first part.
        assertEquals(Arrays.asList("1 High St ", "London AB1 2CD "),
                Arrays.asList(HomeFragment2.getFilteredAddress("1 High St London AB1 2CD")));
        assertEquals(Arrays.asList("10 Downing St ", "SW1A 2AA "),
                Arrays.asList(HomeFragment2.getFilteredAddress("10 Downing St SW1A 2AA")));
        assertEquals(Arrays.asList("", "Heathrow "), Arrays.asList(HomeFragment2.getFilteredAddress("Heathrow")));
        HomeFragment2 screen = new HomeFragment2();
        assertEquals("AB1 2CD", screen.getPostalCodeFromAddress("10 High St AB1 2CD"));
        // A postcode is returned when it ends the address; one followed by ", UK", or none at all,
        // gives null.
        assertNull(screen.getPostalCodeFromAddress("221B Baker Street, London NW1 6XE, UK"));
        assertNull(screen.getPostalCodeFromAddress("1 High Street London"));
    }
}
