/*
 * Follows the job tracking screen that opens when the current booking in My Bookings is tapped.
 * Each test stores a booking with store and opens My Bookings, then changes booking or driver data
 * through StandIns and lets looper time go with pass so the screen picks up the change, waiting
 * with until for the view to show it. The map is taken from the SupportMapFragment the activity
 * holds, and alerts counts every dialog shown with a title, so a test can prove an alert appeared
 * only once.
 */
package base.miscactivities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import base.mainactivities.MainActivityNew;

import com.eurosofttech.mycar.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.StandIns;

import static base.mainactivities.MyBookings.*;
import static base.newui.HomeScreen.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JobTrackingTest {

    /**
     * Set by track before any test reads the view or map; the map arrives later, through the
     * getMapAsync callback.
     */
    private MainActivityNew a;
    private View view;
    private GoogleMap map;

    @Before
    public void setUp() {
        StandIns.start();
        StandIns.reset();
    }

    /** Taps the current booking in My Bookings and waits for the tracking screen's map. */
    private void track() {
        a = open();
        row(a, 0).performClick();
        until(() -> tracking() != null && tracking().getView() != null);
        view = tracking().getView();
        // getMapAsync hands the map to a callback rather than returning it, so the next line waits
        // until the field is set.
        shown(a, SupportMapFragment.class).getMapAsync(m -> map = m);
        until(() -> map != null);
    }

    private JobTracking tracking() {
        return shown(a, JobTracking.class);
    }

    /** The status shown in the driver panel once it reads the text, with its colour. */
    private void shows(String status, int colour) {
        // Two seconds of looper time run first so work due in that window happens, then the colour
        // is checked only once the text matches.
        pass(2);
        until(() -> text(view, R.id.status2).equals(status));
        assertEquals(ContextCompat.getColor(a, colour), ((TextView) view.findViewById(R.id.status2)).getCurrentTextColor());
    }

    private long alerts(String title) {
        // Looks at every dialog shown so far, not only the latest, so a count of 1 proves the same
        // alert was not raised twice.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && title.equals(shadowOf((AlertDialog) d).getTitle().toString())).count();
    }

    @Test
    public void tracksTheDriverUntilTheJobIsCompleted() throws Exception {
        String ref = store(trip("SALOON CAR", "12.75"), "Waiting");
        track();
        until(() -> text(view, R.id.textViewDistance).startsWith("ETA : "));
        // Distance text reads "ETA : " then the minutes and miles separated by a comma, with a
        // single route drawn as one polyline.
        assertEquals("ETA : 4 mins,1.5 miles", text(view, R.id.textViewDistance));
        assertEquals(1, map.getPolylines().size());
        until(() -> text(view, R.id.JT_jstatus).equals("Waiting"));
        StandIns.setBookingStatus(ref, "Confirmed");
        pass(20);
        until(() -> text(view, R.id.JT_jstatus).equals("Confirmed"));

        StandIns.setDriverPhoto("101", "http://taxi-service.example/photos/101.jpg");
        StandIns.assignDriver(ref, "101");
        ImageView photo = (ImageView) view.findViewById(R.id.driver_Image);
        // Kept so the wait below ends only when a different drawable has been set on the photo
        // view.
        Drawable before = photo.getDrawable();
        pass(20);
        until(() -> text(view, R.id.JT_dname).equals("Alan Baker"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.drv_info_lyt).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.b_info_lyt).getVisibility());
        until(() -> photo.getDrawable() != before);
        assertEquals(R.drawable.bc_driver_img, shadowOf(photo.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, photo.getVisibility());

        StandIns.moveDriver("101", 51.52, -0.155);
        pass(2);
        until(() -> {
            List<Marker> markers = map.getMarkers();
            // The driver's marker is expected to be the last one added, so only the last marker's
            // position is compared with the moved location.
            return markers.get(markers.size() - 1).getPosition().equals(new LatLng(51.52, -0.155));
        });
        until(() -> text(view, R.id.textViewDistance).equals("ETA : 1 min,0.4 miles"));

        StandIns.setDriverStatus("101", "arrived");
        shows("arrived", R.color.pink_textcolor);
        // Shown twice in a row for the same status, yet the count below must stay at 1: a repeated
        // arrived status raises no second Driver Arrived alert.
        shows("arrived", R.color.pink_textcolor);
        assertEquals(1, alerts("Driver Arrived"));
        // The new status is also written to the stored booking, not only shown.
        assertEquals("arrived", stored(ref).getStatus());
        StandIns.setDriverStatus("101", "PassengerOnBoard");
        // Longer driver statuses are shown shortened: PassengerOnBoard as POB, SoonToClear as STC,
        // completed as COMPLETED.
        shows("POB", R.color.red_textcolor);
        StandIns.setDriverStatus("101", "SoonToClear");
        shows("STC", R.color.stc_color);
        StandIns.setDriverStatus("101", "completed");
        shows("COMPLETED", R.color.Green_textcolor);
        pass(2);
        until(() -> alerts("Job Completed") == 1);
        assertEquals("COMPLETED", stored(ref).getStatus());
        // The negative button of the Job Completed alert closes the tracking screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        until(() -> tracking() == null);
    }

    @Test
    public void refreshAsksAtOnceAndAnAvailableDriverEndsTheJob() throws Exception {
        String ref = store(trip("SALOON CAR", "12.75"), "Waiting");
        track();
        until(() -> text(view, R.id.JT_jstatus).equals("Waiting"));
        StandIns.assignDriver(ref, "101");
        view.findViewById(R.id.btnRefresh1).performClick();
        // No pass before this wait: the refresh button asks at once instead of waiting for the
        // next timed round.
        until(() -> text(view, R.id.JT_dname).equals("Alan Baker"));
        shows("onroute", R.color.Yellow_textcolor);
        View spinner = view.findViewById(R.id.progressBar1);
        // The spinner hides when the reply is in and shows again after two seconds, when the next
        // request starts.
        until(() -> spinner.getVisibility() == View.GONE);
        pass(2);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // An available driver is shown as COMPLETED, ending the job the same way completed does.
        StandIns.setDriverStatus("101", "available");
        shows("COMPLETED", R.color.Green_textcolor);
        pass(2);
        until(() -> alerts("Job Completed") == 1);
    }

    @Test
    public void refreshBeforeTheMapIsReadyLeavesTheMapToStart() throws Exception {
        store(trip("SALOON CAR", "12.75"), "Waiting");
        a = open();
        row(a, 0).performClick();
        // Running pending transactions gives the tracking view at once, before any map exists;
        // refresh pressed then must still bring the status in.
        a.getSupportFragmentManager().executePendingTransactions();
        view = tracking().getView();
        view.findViewById(R.id.btnRefresh1).performClick();
        until(() -> text(view, R.id.JT_jstatus).equals("Waiting"));
    }
}
