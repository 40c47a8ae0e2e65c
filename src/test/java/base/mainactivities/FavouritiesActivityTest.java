/*
 * Drives the Favourites screen of MainActivityNew under Robolectric, reaching it through the
 * drawer with FavouritesScreen.open and reading its two pager pages through find. Each test seeds
 * the app database through its own DatabaseOperations, acts on views as a user would, then checks
 * both what the lists show and what the database holds afterwards. MyBookings.until defers to
 * HomeScreen.until only when the condition is still false, so a check that already holds lets no
 * time pass.
 */
package base.mainactivities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eurosofttech.mycar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscactivities.NewBookingDetails;
import base.miscutilities.LocAndField;
import base.newui.HomeFragment;
import base.newui.ReviewBooking;
import standin.StandIns;

import static base.mainactivities.FavouritesScreen.find;
import static base.mainactivities.MyBookings.shown;
import static base.mainactivities.MyBookings.until;
import static base.newui.HomeScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouritiesActivityTest {

    private static final String DOWNING = "10 Downing Street, London SW1A 2AA, UK";
    private static final String BAKER = "221B Baker Street, London NW1 6XE, UK";

    /**
     * Built on the application context that the launched activity also gets, so rows inserted here
     * are the ones the screen lists; JUnit makes a fresh test instance for each test method.
     */
    private final DatabaseOperations db = new DatabaseOperations(new DatabaseHelper(RuntimeEnvironment.getApplication()));
    private MainActivityNew activity;

    @Before
    public void setUp() {
        StandIns.start();
        StandIns.reset();
    }

    /**
     * Each favourites page's root view is cast straight to ListView; if find returns null because
     * no fragment of that type is on screen, this throws NullPointerException.
     */
    private ListView page(Class<? extends Fragment> type) {
        return (ListView) find(activity, type).getView();
    }

    @Test
    public void addressesListedAddedThroughThePickerAndRemoved() throws Exception {
        // One stored address with an empty door field, so the address page should show exactly one
        // row holding only the address text.
        db.insertFavAdress(DOWNING, "", "51.5034", "-0.1276");
        activity = FavouritesScreen.open();
        ListView first = page(FavouritiesActivity.FavouriteAddressFragment.class);
        until(() -> first.getChildCount() == 1);
        assertEquals(DOWNING, ((TextView) first.getChildAt(0)).getText().toString());

        // Turned, the screen is built again from its saved state and the pager gets back its own pages.
        Bundle saved = new Bundle();
        ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(activity), "controller")).saveInstanceState(saved).pause().stop().destroy();
        // setup(saved) runs create through resume with the saved bundle, and the wait that follows
        // expects the address page to come back; the old activity's views are dead, so every view
        // below is looked up again on the new one.
        activity = Robolectric.buildActivity(MainActivityNew.class).setup(saved).get();
        until(() -> find(activity, FavouritiesActivity.FavouriteAddressFragment.class) != null);
        ListView list = page(FavouritiesActivity.FavouriteAddressFragment.class);
        // The add button opens the NewBookingDetails picker on top, which the next wait finds
        // among the on-screen fragments.
        activity.findViewById(R.id.btnAdd).performClick();
        until(() -> find(activity, NewBookingDetails.class) != null);
        View picker = find(activity, NewBookingDetails.class).getView();
        ((EditText) picker.findViewById(R.id.txtSearch)).setText("baker street");
        ListView rows = (ListView) picker.findViewById(R.id.listViewAddresses);
        // Exactly one match is expected for the typed text, so tapping position 0 picks it.
        until(() -> rows.getChildCount() == 1);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // Both conditions are needed: the new row shows only after the picker hands back its
        // choice, and the picker must have left the screen before the list is read.
        until(() -> list.getChildCount() == 2 && find(activity, NewBookingDetails.class) == null);
        assertEquals(BAKER, ((TextView) list.getChildAt(1)).getText().toString());
        // Index 1 is the newly added address, stored after the first one; joining field, latitude
        // and longitude with spaces checks all three in one assertion.
        LocAndField stored = db.getFavAdress().get(1);
        assertEquals(BAKER + " 51.5238 -0.1586", stored.getField() + " " + stored.getLat() + " " + stored.getLon());

        // Tapping a row asks for confirmation first; only the positive button removes it, so the
        // first address goes, the second shifts to index 0 and the stored count drops from 2 to 1.
        list.getChildAt(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove Item?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> list.getChildCount() == 1);
        assertEquals(BAKER, ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(1, db.getFavAdress().size());
    }

    @Test
    public void bookingsListedViewedBookedAgainAndRemoved() throws Exception {
        // insertFavourites takes its values by position: here pickup and drop-off addresses, car
        // Saloon, fare 12.50 and status Waiting, which the row is then expected to show.
        db.insertFavourites("R1", "", "", "", "", "1", "", "", "", "", DOWNING, BAKER, "Ann", "0777", "", "Saloon",
                "", "Waiting", "12.50", "0", "Address", "Address", "51.5238", "-0.1586", "51.5034", "-0.1276", null, "");
        activity = FavouritesScreen.open();
        // Bookings are the pager's second page, so its tab is tapped before the list is read.
        activity.findViewById(R.id.txtTabFavouriteBookings).performClick();
        ListView list = page(FavouritiesActivity.FavouriteBookingFragment.class);
        until(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Saloon \u00A312.50 " + DOWNING + " " + BAKER, text(row, R.id.txtCarName) + " "
                + text(row, R.id.txtFares) + " " + text(row, R.id.txtPickupAddress) + " " + text(row, R.id.txtDropoff));

        // Each pass reopens the row's menu because choosing an item closes it, and imgBack must
        // take ReviewBooking off the screen before the next pass, or find would return the old
        // one.
        for (int choice = 0; choice < 2; choice++) {
            list.getChildAt(0).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
            until(() -> find(activity, ReviewBooking.class) != null);
            View review = find(activity, ReviewBooking.class).getView();
            assertEquals(DOWNING, text(review, R.id.txtReviewPickup));
            // View Booking only shows it; Book Again offers to book it.
            assertEquals(choice == 1, review.findViewById(R.id.btnBook).getVisibility() == View.VISIBLE);
            review.findViewById(R.id.imgBack).performClick();
            until(() -> find(activity, ReviewBooking.class) == null);
        }

        list.getChildAt(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The third item of the same menu is Remove; choosing it empties both the list and the
        // stored favourite bookings.
        assertEquals("Remove", shadowOf(dialog).getItems()[2].toString());
        shadowOf(dialog).clickOnItem(2);
        until(() -> list.getChildCount() == 0);
        assertTrue(db.getFavouriteBookings().isEmpty());
    }

    @Test
    public void tabsSwitchPagesAndMenuOpensDrawer() throws Exception {
        activity = FavouritesScreen.open();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        View addresses = activity.findViewById(R.id.txtTabFavouriteAddress);
        View bookings = activity.findViewById(R.id.txtTabFavouriteBookings);
        // The selected tab and the pager page change together: addresses is page 0, bookings is
        // page 1.
        assertTrue(addresses.isSelected() && !bookings.isSelected() && pager.getCurrentItem() == 0);
        bookings.performClick();
        assertTrue(!addresses.isSelected() && bookings.isSelected() && pager.getCurrentItem() == 1);
        addresses.performClick();
        assertTrue(addresses.isSelected() && !bookings.isSelected() && pager.getCurrentItem() == 0);

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        activity.findViewById(R.id.menu_btn).performClick();
        // Nothing is drawn here, so the slide is stepped as each drawn frame would (computeScroll).
        until(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });

        // Home from the drawer: the favourites screen goes, and its pages with it.
        ListView items = (ListView) activity.findViewById(R.id.left_drawer);
        // Position 0 of the drawer is Home.
        items.performItemClick(items.getChildAt(0), 0, 0);
        until(() -> shown(activity, HomeFragment.class) != null);
        // shown looks through every fragment the manager holds, not just the ones on screen, so
        // null here means the address page was removed with its screen.
        assertNull(shown(activity, FavouritiesActivity.FavouriteAddressFragment.class));
    }
}
