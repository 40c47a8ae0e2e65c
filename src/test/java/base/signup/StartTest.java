/*
 * Robolectric test of the Start screen's two ways on. Sign Up opens CreatAccount and finishes
 * Start. The login button is invisible, yet clicking it still opens Login.
 */
package base.signup;

import android.view.View;

import java.util.ArrayList;

import com.eurosofttech.mycar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        StandIns.start();
        StandIns.reset();
    }

    @Test
    public void signUpOpensCreateAccountAndHiddenLoginOpensLogin() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        View login = start.findViewById(R.id.btnlogin);
        // performClick runs the click listener even on an invisible view, and the second half of
        // this test relies on that.
        assertEquals(View.INVISIBLE, login.getVisibility());
        ArrayList<View> signUp = new ArrayList<>();
        // The Sign Up view is found by its text, not by an id.
        start.getWindow().getDecorView().findViewsWithText(signUp, "Sign Up", View.FIND_VIEWS_WITH_TEXT);
        signUp.get(0).performClick();
        assertEquals(CreatAccount.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());

        // A fresh activity is built because the first one is already finishing.
        start = Robolectric.buildActivity(Start.class).setup().get();
        start.findViewById(R.id.btnlogin).performClick();
        assertEquals(Login.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
