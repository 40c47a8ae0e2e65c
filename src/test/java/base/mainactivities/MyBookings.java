package base.mainactivities;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscutilities.BookingDetailsModel;
import base.newui.HomeScreen;
import base.newui.ReviewBooking;

import com.eurosofttech.mycar.R;
import com.support.parser.SoapHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandIns;

/** Shared steps of the My Bookings and tracking tests. */
public final class MyBookings {

    private MyBookings() {
    }

    /** As HomeScreen.until, but lets no time pass when the condition already holds. */
    public static void until(BooleanSupplier condition) {
        // Skipping the wait keeps the clock still, so scheduled polls cannot run and change what
        // the test sees next.
        if (!condition.getAsBoolean()) {
            HomeScreen.until(condition);
        }
    }

    /**
     * Moves the main looper clock on by that many seconds, running every task due within it.
     */
    public static void pass(long seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** The main screen; bookingfrag (as the status notification sets it) opens My Bookings. */
    public static MainActivityNew open() {
        return HomeScreen.launch(new Intent().putExtra("bookingfrag", true));
    }

    /**
     * Only car and fare vary. Route, date, time, journey type and payment are fixed, so tests can
     * compare stored rows.
     */
    public static BookingDetailsModel trip(String car, String fare) {
        BookingDetailsModel m = new BookingDetailsModel();
        m.setFromAddress("221B Baker Street, London NW1 6XE, UK");
        m.setPickupLat("51.5238");
        m.setPickupLon("-0.1586");
        m.settoAddress("The Dorchester, 53 Park Lane, London W1K 1QA, UK");
        m.setDropLat("51.5073");
        m.setDropLon("-0.1524");
        m.setPickUpDate("12/12/2026");
        m.setPickUpTime("10:30");
        m.setJournyType(1);
        m.setCar(car);
        m.setOneWayFare(fare);
        m.setPaymentType("Cash");
        return m;
    }

    /** Books the trip with the app's review screen (Book), which then shows My Bookings. */
    public static String bookThroughApp(MainActivityNew a, BookingDetailsModel trip) {
        ReviewBooking review = new ReviewBooking();
        Bundle args = new Bundle();
        args.putSerializable(ReviewBooking.KEY_REVIEW_BUNDLE, trip);
        review.setArguments(args);
        // Added over everything with a back stack entry, so Back removes it.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, review).addToBackStack(null).commit();
        until(() -> review.getView() != null);
        review.getView().findViewById(R.id.btnBook).performClick();
        // The booking counts as done once My Bookings lists at least one row.
        until(() -> list(a) != null && list(a).getCount() > 0);
        return StandIns.lastBookingRef();
    }

    /** Sends the trip to the office and stores its reference on the device, as the app does. */
    public static String store(BookingDetailsModel m, String status) throws Exception {
        // Only three properties are sent; the reply is taken as the booking reference.
        String ref = new SoapHelper.Builder(1).setMethodName("SaveBookingAndPaymentVerification", true)
                .addProperty("fromAddress", m.getFromAddress(), String.class)
                .addProperty("vehicleName", m.getCar(), String.class)
                .addProperty("fareRate", m.getOneWayFare(), String.class).getResponse();
        // insertBooking is positional. The reply's reference ties this device row to the status
        // set next, so device and office start out agreeing.
        db().insertBooking(ref, m.getPickUpDate(), m.getPickUpTime(), "", "", "" + m.getJournyType(), "", "", "",
                "", m.getFromAddress(), m.gettoAddress(), m.getCusomerName(), "", "", m.getCar(), m.getPaymentType(),
                status, m.getOneWayFare(), m.getReturnFare(), "Address", "Address", m.getDropLat(), m.getDropLon(),
                m.getPickupLat(), m.getPickupLon(), new ArrayList<String>(), "", "1", "1", "0");
        StandIns.setBookingStatus(ref, status);
        return ref;
    }

    public static DatabaseOperations db() {
        return new DatabaseOperations(new DatabaseHelper(RuntimeEnvironment.getApplication()));
    }

    /** The stored booking with this reference, current or past. */
    public static BookingDetailsModel stored(String ref) {
        // Active bookings are searched before history and the first match wins; null means none. A
        // stored row with a null reference would throw here.
        ArrayList<BookingDetailsModel> all = db().getActiveBookings();
        all.addAll(db().getHistoryBookings());
        for (BookingDetailsModel b : all) {
            if (b.getRefrenceNo().equals(ref)) {
                return b;
            }
        }
        return null;
    }

    /** The fragment of this type that the activity holds, or null. */
    public static <T extends Fragment> T shown(MainActivityNew a, Class<T> type) {
        // Unlike FavouritesScreen.find, this checks neither visibility nor child managers, so a
        // held but hidden fragment still counts.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    public static BookingsActivity screen(MainActivityNew a) {
        // Also null while the content frame holds another screen.
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return f instanceof BookingsActivity ? (BookingsActivity) f : null;
    }

    public static ListView list(MainActivityNew a) {
        BookingsActivity s = screen(a);
        return s == null || s.getView() == null ? null : (ListView) s.getView().findViewById(R.id.expandableListView1);
    }

    /** The i-th row on screen, once the list has laid it out. */
    public static View row(MainActivityNew a, int i) {
        until(() -> list(a) != null && list(a).getChildAt(i) != null);
        return list(a).getChildAt(i);
    }

    /** The i-th row as the list's adapter draws it, also when it is off screen. */
    public static View drawn(MainActivityNew a, int i) {
        until(() -> list(a) != null && list(a).getCount() > i);
        // A null convertView makes the adapter build a fresh row that is never attached to the
        // list.
        return list(a).getAdapter().getView(i, null, list(a));
    }

    /** A finger held on the i-th row past the long-press time, then lifted. */
    public static void holdAndLift(MainActivityNew a, int i) {
        View v = row(a, i);
        // The same down time in both events makes them one gesture.
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Ten 100 ms steps hold for one second, past the long-press timeout. Stepping runs tasks
        // posted during the hold in time order.
        for (int step = 0; step < 10; step++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
        // This repeats until the held row survives the lift, so a list redrawn on every hold would
        // never return.
        if (v.getParent() == null) {
            // The screen's first poll redrew the list under the finger: hold the new row.
            holdAndLift(a, i);
        }
    }
}
