package base.mainactivities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import base.newui.HomeScreen;

import com.eurosofttech.mycar.R;

import static base.mainactivities.MyBookings.until;

/** Reaches Favourites as a user does (the main screen, then its drawer) and waits for the app's work. */
public final class FavouritesScreen {

    private FavouritesScreen() {
    }

    /**
     * Waits for the drawer's three entries before tapping the third (index 2), since getChildAt
     * returns null until the rows are laid out. It also waits for the bookings page, so callers
     * can reach either pager page.
     */
    public static MainActivityNew open() {
        MainActivityNew activity = HomeScreen.launch(null);
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        until(() -> drawer.getChildCount() == 3);
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        until(() -> find(activity, FavouritiesActivity.class) != null
                && find(activity, FavouritiesActivity.FavouriteBookingFragment.class) != null);
        return activity;
    }

    /** The added fragment of this type whose view is on screen, or null; the pages of a screen's pager too. */
    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    /**
     * Searches depth-first through child fragment managers and returns the first match in manager
     * order. Fragments being removed, or whose view is detached from the window, are skipped along
     * with their children.
     */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // A null list is read as no fragments.
        if (fm.getFragments() == null) {
            return null;
        }
        for (Fragment f : fm.getFragments()) {
            if (f != null && f.isAdded() && !f.isRemoving() && f.getView() != null && f.getView().isAttachedToWindow()) {
                // A fragment of the wanted type is returned without searching its own children.
                T found = type.isInstance(f) ? type.cast(f) : find(f.getChildFragmentManager(), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
