package base.newui;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import base.mainactivities.MainActivityNew;
import base.miscactivities.NewBookingDetails;
import base.miscutilities.LocAndField;

import com.eurosofttech.mycar.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The main screen as a user reaches it, with waits that let its background work finish. */
public final class HomeScreen {
    public final MainActivityNew activity;

    private HomeScreen(MainActivityNew activity) {
        this.activity = activity;
    }

    /** Lets time pass (frames paused) until the condition holds, at most 20 s. */
    public static void until(BooleanSupplier condition) {
        // The deadline is 20 s of wall time, checked after every 20 ms of looper idling and a 20
        // ms sleep that lets background threads post results.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting");
            }
            LockSupport.parkNanos(20000000);
        }
    }

    /**
     * Starts the main screen with this intent, or a plain one when null. Frames are paused: the home
     * map's spinner animates without end, and with frames at their own times idling ends.
     */
    public static MainActivityNew launch(Intent intent) {
        // Pausing is set before the build so the activity's first frames are already held.
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(MainActivityNew.class, intent).setup().get();
    }

    /** A new user's first opening, the device at 221B Baker Street; waits for the sync and the map with its drivers. */
    public static HomeScreen start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5238);
        here.setLongitude(-0.1586);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(here.getProvider(), here);
        // Static state lives on between tests, so the first vehicle is selected and the car name
        // cleared before each start.
        HomeFragment.selectedPos = 0;
        HomeFragment.setCarName("");
        HomeScreen s = new HomeScreen(launch(null));
        // The start is ready only after the sync toast, the home fragment's view and a shown ETA.
        // Any one of them alone can come first.
        until(() -> "Application Synced Successfully".equals(ShadowToast.getTextOfLatestToast())
                && s.home() != null && s.home().getView() != null && s.text(R.id.ETA_txt).length() > 0);
        return s;
    }

    public Fragment current() {
        return activity.getSupportFragmentManager().findFragmentByTag("current");
    }

    public HomeFragment home() {
        return current() instanceof HomeFragment ? (HomeFragment) current() : null;
    }

    public GoogleMap map() {
        // The map is handed over through a callback on the main looper, so the method waits for it
        // instead of returning null.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentByTag("mapFragment"))
                .getMapAsync(m -> map[0] = m);
        until(() -> map[0] != null);
        return map[0];
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    public String text(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    public void click(int id) {
        view(id).performClick();
    }

    /** The mileage panel's text, or null when there is none. */
    public String mileage() {
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag("keyMilage");
        return panel == null || panel.getView() == null ? null : ((TextView) panel.getView()).getText().toString();
    }

    /** Waits for the screen or dialog of that class to be shown, and returns it. */
    public <T extends Fragment> T shown(Class<T> type) {
        final Object[] found = new Object[1];
        until(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Later fragments in the list overwrite earlier matches, so the last one with a
                // view wins. Fragments without a view are not yet shown.
                found[0] = type.isInstance(f) && f.getView() != null ? f : found[0];
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** Taps the button that opens the place list, searches it and picks the row holding the text. */
    public void choose(int button, String search, String row) {
        click(button);
        View picker = shown(NewBookingDetails.class).getView();
        ((TextView) picker.findViewById(R.id.txtSearch)).setText(search);
        ListView list = (ListView) picker.findViewById(R.id.listViewAddresses);
        final int[] at = {-1};
        until(() -> {
            // The adapter can be null or empty until the search results arrive. The last row whose
            // field contains the text is picked.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                at[0] = ((LocAndField) list.getAdapter().getItem(i)).getField().contains(row) ? i : at[0];
            }
            return at[0] >= 0;
        });
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
        // Waits until the place list is removed from the screen, so the next step sees the chosen
        // place applied.
        until(() -> picker.getParent() == null);
    }
}
