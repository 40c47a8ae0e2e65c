/*
 * Checks MainActivityNew's start-up paths under Robolectric: a plain launch onto the home map
 * whose drawer leads to each screen, a launch with the bookingfrag extra that opens My Bookings,
 * and a launch with no network. HomeScreen supplies the launch, view lookup and current-screen
 * helpers, and until waits for each asynchronous result before it is checked.
 */
package base.mainactivities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.newui.HomeFragment;
import base.newui.HomeScreen;

import com.eurosofttech.mycar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.StandIns;

import static base.newui.HomeScreen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityNewTest {

    @Before
    public void setUp() {
        StandIns.start();
        StandIns.reset();
    }

    /** The shown screen's menu button opens the drawer, whose entry at position shows that screen. */
    private static void viaDrawer(HomeScreen s, int position, Class<?> screen) {
        DrawerLayout drawer = s.view(R.id.drawer_layout);
        s.click(R.id.menu_btn);
        // Frames are paused: the test moves the drawer's slide on as drawing would.
        until(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        ListView entries = s.view(R.id.left_drawer);
        // The same value serves as position and row id, as the drawer entries are addressed only
        // by position.
        entries.performItemClick(entries.getChildAt(position), position, position);
        // Matching by type means the wait ends only once the chosen screen has replaced the one
        // before it.
        until(() -> screen.isInstance(s.current()));
    }

    @Test
    public void opensOnTheHomeMapSyncsVehiclesAndKeyAndTheDrawerLeadsToEachScreen() {
        HomeScreen s = HomeScreen.start();
        assertTrue(s.current() instanceof HomeFragment);
        // Seven vehicle names must be stored after start-up, so the launch has synced vehicles
        // into the database.
        assertEquals(7, new DatabaseOperations(new DatabaseHelper(s.activity)).getAllVehiclesNames().length);
        // The default value is the empty string, so the wait ends only when a key has been stored
        // under googlemapkey.
        until(() -> !PreferenceManager.getDefaultSharedPreferences(s.activity).getString("googlemapkey", "").isEmpty());

        ListView entries = s.view(R.id.left_drawer);
        // The first three entries, in this order, match the positions used below: 0 Home, 1 My
        // Bookings, 2 Favourites.
        assertEquals(Arrays.asList("Home", "My Bookings", "Favourites"), Arrays.asList(entries.getAdapter().getItem(0),
                entries.getAdapter().getItem(1), entries.getAdapter().getItem(2)));
        viaDrawer(s, 1, BookingsActivity.class);
        viaDrawer(s, 2, FavouritiesActivity.class);
        // Going back to Home last proves it can be shown again after the other two screens.
        viaDrawer(s, 0, HomeFragment.class);
    }

    @Test
    public void withBookingfragItOpensOnMyBookings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivityNew.class).putExtra("bookingfrag", true);
        MainActivityNew activity = HomeScreen.launch(intent);
        // Checked at once and again after the sync toast, so finishing the sync must not replace
        // the fragment tagged current.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("current") instanceof BookingsActivity);
        until(() -> "Application Synced Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("current") instanceof BookingsActivity);
    }

    @Test
    public void withNoConnectionAndNoVehiclesTheAlertClosesIt() {
        // No route to any server: every connection goes through a proxy whose name does not resolve.
        System.setProperty("http.proxyHost", "offline.invalid");
        try {
            MainActivityNew activity = HomeScreen.launch(null);
            until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Please check your internet connection and try later", shadowOf(alert).getTitle());
            // The activity stays open while the alert is up and finishes only once its positive
            // button is pressed.
            assertFalse(activity.isFinishing());
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            until(activity::isFinishing);
        } finally {
            // Cleared in finally so the unresolvable proxy is not left for later tests in the same
            // JVM, even if an assertion above fails.
            System.clearProperty("http.proxyHost");
        }
    }
}
