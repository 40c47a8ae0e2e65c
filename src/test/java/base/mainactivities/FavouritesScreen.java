package base.mainactivities;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.eurosofttech.mycar.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Reaches Favourites as a user does (the main screen, then its drawer) and waits for the app's work. */
public final class FavouritesScreen {

    private FavouritesScreen() {
    }

    public static MainActivityNew open() throws Exception {
        // The home map's spinner animates without end; with frames at their own times idling ends.
        ShadowChoreographer.setPaused(true);
        MainActivityNew activity = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        waitFor(() -> drawer.getChildCount() == 3);
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        waitFor(() -> find(activity, FavouritiesActivity.class) != null
                && find(activity, FavouritiesActivity.FavouriteBookingFragment.class) != null);
        return activity;
    }

    /** Lets time pass on the main thread (20 ms steps) and real threads run until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** The added fragment of this type whose view is on screen, or null. */
    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded() && !f.isRemoving() && f.getView() != null && f.getView().isAttachedToWindow()) {
                return type.cast(f);
            }
        }
        return null;
    }
}
