/*
 * Drives the booking rows of the bookings screen inside MainActivityNew: long-press cancel on
 * current rows, tap-to-delete and the long-press menu on history rows, rebooking through the date
 * and time picker, and the car image per row. Each test stores bookings and opens the activity. It
 * then acts on rows and checks the dialogs, the toasts, the StandIns server records and the
 * device's stored copies.
 */
package base.adapters;

import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TimePicker;

import base.mainactivities.MainActivityNew;
import base.miscactivities.JobTracking;
import base.miscactivities.PickupDateTime;
import base.miscutilities.BookingDetailsModel;
import base.newui.HomeFragment;

import com.eurosofttech.mycar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StandIns;

import static base.mainactivities.MyBookings.*;
import static base.newui.HomeScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainBookingsAdapterTest {

    @Before
    public void setUp() {
        StandIns.start();
        // reset runs before every test so bookings from an earlier test do not leak in.
        StandIns.reset();
    }

    /**
     * Presses the positive button of the dialog shown last, so a dialog must be on screen.
     */
    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The drawable resource id the row's car image was created from, for comparing with R.drawable
     * ids.
     */
    private static int image(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.car_img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void longPressCancelsAfterAskingOrSaysItCannot() throws Exception {
        String done = store(trip("SALOON CAR", "12.75"), "Waiting");
        String ref = store(trip("SALOON CAR", "12.75"), "Waiting");
        MainActivityNew a = open();

        // Both bookings are Waiting; the test relies on row 0 being ref, the one stored last,
        // which after the confirmed cancel leaves the list and shows as Cancelled under History.
        holdAndLift(a, 0);
        assertEquals("Are you sure you want to cancel this booking??",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        yes();
        until(() -> list(a).getCount() == 1);
        assertNull(shown(a, JobTracking.class));
        assertEquals("Cancelled", StandIns.booking(ref).get("status"));
        screen(a).getView().findViewById(R.id.HistoryTab).performClick();
        assertEquals("Cancelled", text(row(a, 0), R.id.C_Status));

        // The office finished the other booking before the device heard of it.
        StandIns.setBookingStatus(done, "Completed");
        screen(a).getView().findViewById(R.id.currTab).performClick();
        // Only done is left; the office already has it as Completed, so the cancel is refused and
        // the device keeps its own Waiting status.
        row(a, 0).performLongClick();
        yes();
        until(() -> "Unable to cancel booking now, try again later.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Waiting", stored(done).getStatus());
    }

    @Test
    public void historyTapDeletesLongPressMenuAndRebook() throws Exception {
        store(trip("ESTATE CAR", "9.25"), "Completed");
        String past = store(trip("SALOON CAR", "12.75"), "Completed");
        MainActivityNew a = open();
        screen(a).getView().findViewById(R.id.HistoryTab).performClick();

        // Row 0 on History is past, the booking stored last; menu item 2 adds it to favourites.
        row(a, 0).performLongClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Booking View", menu.getTitle());
        menu.clickOnItem(2);
        assertEquals("Booking added to favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(past, db().getFavouriteBookings().get(0).getRefrenceNo());

        row(a, 0).findViewById(R.id.C_rebook).performClick();
        until(() -> shown(a, PickupDateTime.class) != null && shown(a, PickupDateTime.class).getView() != null);
        // DatePicker months start at 0, so month 0 is sent as 01; hour 9 and minute 45 come out as
        // 09:45.
        View picker = shown(a, PickupDateTime.class).getView();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2027, 0, 15);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentHour(9);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentMinute(45);
        picker.findViewById(R.id.btnOk).performClick();
        // The rebooked trip gets a reference of its own, different from past.
        until(() -> !past.equals(StandIns.lastBookingRef()));
        String again = StandIns.lastBookingRef();
        Map<String, String> sent = StandIns.booking(again);
        assertEquals("15/01/2027 09:45", sent.get("pickupDate") + " " + sent.get("pickupTime"));
        until(() -> stored(again) != null);
        BookingDetailsModel kept = stored(again);
        // The rebooked copy starts over as Waiting, so it is not on History and row 0 is still
        // past.
        assertEquals("15/01/2027 09:45 Waiting", kept.getPickUpDate() + " " + kept.getPickUpTime() + " " + kept.getStatus());

        row(a, 0).performClick();
        assertEquals("Are you sure you want to delete this booking??",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        yes();
        // Deleting removes past from the device store and from the list, leaving the estate
        // booking as the only history row.
        until(() -> stored(past) == null && list(a).getCount() == 1);

        row(a, 0).performLongClick();
        // Menu item 3 rebooks from the home screen: HomeFragment takes the content frame with the
        // argument again set to true.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        until(() -> a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content_frame).getArguments().getBoolean("again"));
    }

    @Test
    public void rowImageFollowsTheVehicle() throws Exception {
        // Stored in this order, the rows come out reversed; MPV and 8 Seater both map to the MPV
        // image, estate and executive to their own.
        store(trip("EXECUTIVE CAR", "40.25"), "Waiting");
        store(trip("ESTATE CAR", "14.25"), "Waiting");
        store(trip("MPV", "16.25"), "Waiting");
        store(trip("8 Seater", "30.25"), "Waiting");
        MainActivityNew a = open();
        assertEquals(R.drawable.bc_mpv_s, image(drawn(a, 0)));
        assertEquals(R.drawable.bc_mpv_s, image(drawn(a, 1)));
        assertEquals(R.drawable.bc_estate_s, image(drawn(a, 2)));
        assertEquals(R.drawable.bc_executive_s, image(drawn(a, 3)));
    }
}
