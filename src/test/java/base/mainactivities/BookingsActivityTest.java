/*
 * Checks the bookings screen of MainActivityNew against the StandIns server. It covers what the
 * current and history tabs list and how the periodic poll and the refresh button copy status,
 * driver and fare changes into the rows and the device store. It also covers when a change plays a
 * tune and raises a notification. Tests change server records, call pass(15) for the poll and wait
 * on conditions with until before asserting.
 */
package base.mainactivities;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import base.miscutilities.BookingDetailsModel;

import com.eurosofttech.mycar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Collections;

import standin.StandIns;

import static base.mainactivities.MyBookings.*;
import static base.newui.HomeScreen.launch;
import static base.newui.HomeScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookingsActivityTest {

    @Before
    public void setUp() {
        StandIns.start();
        StandIns.reset();
    }

    @Test
    public void currentAndHistoryTabsListTheBookings() throws Exception {
        String past = store(trip("ESTATE CAR", "9.25"), "Completed");
        MainActivityNew a = open();
        View notFound = screen(a).getView().findViewById(R.id.notfound);
        // With only a Completed booking, the current tab has nothing to list and shows its
        // not-found view.
        until(() -> notFound.getVisibility() == View.VISIBLE);

        // bookThroughApp returns the new reference; the server record must carry the vehicle name
        // as picked.
        String ref = bookThroughApp(a, trip("SALOON CAR", "12.75"));
        assertEquals("SALOON CAR", StandIns.booking(ref).get("vehicleName"));
        View row = row(a, 0);
        assertEquals(1, list(a).getCount());
        // Each address is split over two text views, each part ending in a space.
        assertEquals("221B Baker Street, London NW1 ", text(row, R.id.C_Address));
        assertEquals("6XE, UK ", text(row, R.id.Sub_Address));
        assertEquals("The Dorchester, 53 Park Lane, London W1K ", text(row, R.id.C_drop));
        assertEquals("1QA, UK ", text(row, R.id.Sub_Address_drop));
        // SALOON CAR shows as SALOON, and the fare is prefixed by the pound sign and a space.
        assertEquals("SALOON", text(row, R.id.carName));
        assertEquals(R.drawable.bc_saloon_s, shadowOf(((ImageView) row.findViewById(R.id.car_img)).getDrawable()).getCreatedFromResId());
        assertEquals("\u00a3 12.75", text(row, R.id.fare_txt));
        assertEquals("12/12/2026 10:30", text(row, R.id.C_Time));
        // A new booking reads Confirming..., as does one stored as Waiting in the next test.
        assertEquals("Confirming...", text(row, R.id.C_Status));
        assertEquals("Ref : " + ref, text(row, R.id.C_refNO));

        screen(a).getView().findViewById(R.id.HistoryTab).performClick();
        assertEquals("Ref : " + past, text(row(a, 0), R.id.C_refNO));
        assertEquals("Completed", text(row(a, 0), R.id.C_Status));
        // History rows offer rebook.
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.C_rebook).getVisibility());
    }

    @Test
    public void pollAndRefreshUpdateStatusAndFare() throws Exception {
        String ref = store(trip("SALOON CAR", "12.75"), "Waiting");
        MainActivityNew a = open();
        BookingsActivity screen = screen(a);
        assertEquals("Confirming...", text(row(a, 0), R.id.C_Status));

        // With the app in the background, the 15 s poll finds the change, plays the tune and notifies.
        ActivityManager am = (ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE);
        // A process record for this package with background importance makes the app count as not
        // in front, the case in which a found change is notified.
        ActivityManager.RunningAppProcessInfo away = new ActivityManager.RunningAppProcessInfo(a.getPackageName(), 1, null);
        away.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(away));
        StandIns.setBookingStatus(ref, "Confirmed");
        StandIns.setBookingFare(ref, 15.25);
        pass(15);
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> !shadowOf(nm).getAllNotifications().isEmpty() && text(row(a, 0), R.id.C_Status).equals("Confirmed"));
        assertEquals("\u00a3 15.25", text(row(a, 0), R.id.fare_txt));
        assertEquals("15.25", stored(ref).getOneWayFare());
        assertNotEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(screen.mplay).getState());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Your booking " + ref + " is confirmed", shadowOf(n).getContentText());
        // The notification's content intent must launch an activity that shows the bookings
        // screen.
        assertNotNull(screen(launch(shadowOf(n.contentIntent).getSavedIntent())));

        // Refresh asks at once, behind its progress dialog.
        StandIns.assignDriver(ref, "101");
        StandIns.setBookingFare(ref, 16.75);
        // Driver 101 has no driver status set; the row is then expected to read ONROUTE, with the
        // new fare, once the refresh dialog closes.
        screen.getView().findViewById(R.id.btnRefresh).performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        until(() -> !dialog.isShowing() && text(row(a, 0), R.id.C_Status).equals("ONROUTE"));
        assertEquals("\u00a3 16.75", text(row(a, 0), R.id.fare_txt));
    }

    @Test
    public void changeFoundAfterLeavingIsStillNotified() throws Exception {
        String ref = store(trip("SALOON CAR", "12.75"), "Waiting");
        StandIns.setBookingStatus(ref, "Confirmed");
        MainActivityNew a = open();
        // The server already says Confirmed when the screen opens, so the first check updates the
        // stored status without any pass.
        until(() -> "Confirmed".equals(stored(ref).getStatus()));

        // The user goes on to Favourites; the poll already due still runs once and finds the change.
        ActivityManager am = (ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo away = new ActivityManager.RunningAppProcessInfo(a.getPackageName(), 1, null);
        away.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(away));
        StandIns.setBookingStatus(ref, "Cancelled");
        ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
        // Drawer position 2 with id 2 opens Favourites, replacing the bookings screen before the
        // poll is due.
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        pass(15);
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals("Your booking " + ref + " is cancelled", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
    }

    @Test
    public void pollStoresDriverOrBookingStatusAndTrimmedFare() throws Exception {
        String confirmed = store(trip("SALOON CAR", "20.25"), "Waiting");
        String declined = store(trip("SALOON CAR", "12.75"), "Waiting");
        String onBoard = store(trip("ESTATE CAR", "14.25"), "Waiting");
        BookingDetailsModel back = trip("MPV", "16.25");
        // Journey type 2 marks a booking with a return leg; its polled fare goes to the return
        // fare while the one-way fare stays as stored.
        back.setJournyType(2);
        String returning = store(back, "Waiting");
        StandIns.setBookingStatus(confirmed, "Confirmed");
        StandIns.assignDriver(declined, "102");
        // A driver who declined turns the booking Cancelled, which moves it to History.
        StandIns.setDriverStatus("102", "declined");
        StandIns.assignDriver(onBoard, "201");
        // Any other driver status, here PassengerOnBoard, is stored as the booking status.
        StandIns.setDriverStatus("201", "PassengerOnBoard");
        StandIns.setBookingFare(returning, 18.50);
        MainActivityNew a = open();

        // The server's 18.50 is stored as 18.5, and three bookings remain current.
        until(() -> "18.5".equals(stored(returning).getReturnFare()) && list(a).getCount() == 3);
        assertEquals("16.25", stored(returning).getOneWayFare());
        assertEquals("PassengerOnBoard", stored(onBoard).getStatus());
        assertEquals("Cancelled", stored(declined).getStatus());
        // Current rows come with the last stored first, so confirmed, stored first, is drawn at
        // index 2; Confirmed shows in green, Cancelled in red.
        TextView status = (TextView) drawn(a, 2).findViewById(R.id.C_Status);
        assertEquals("Confirmed", status.getText().toString());
        assertEquals(ContextCompat.getColor(a, R.color.Green_textcolor), status.getCurrentTextColor());
        screen(a).getView().findViewById(R.id.HistoryTab).performClick();
        status = (TextView) row(a, 0).findViewById(R.id.C_Status);
        assertEquals("Cancelled", status.getText().toString());
        assertEquals(ContextCompat.getColor(a, R.color.red_textcolor), status.getCurrentTextColor());
    }
}
