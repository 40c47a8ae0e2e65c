/*
 * Checks the sign-up code screen, started with the same extras CreatAccount passes on. Each test
 * first asks for a resend so StandIns holds a code for MOBILE, then enters a code. The right code
 * stores the account locally and with StandIns, marks the user logged in and opens the main
 * screen. A longer or different code shows a toast and leaves no user and no login.
 */
package base.signup;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.mainactivities.MainActivityNew;
import base.newui.Verification;

import com.eurosofttech.mycar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthorizeCodeTest {
    private static final String MOBILE = "07700900456";

    private AuthorizeCode activity;

    @Before
    public void setUp() {
        StandIns.start();
        StandIns.reset();
        // As CreatAccount hands the new account on
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorizeCode.class)
                .putExtra("MobileNo", MOBILE).putExtra("Name", "Ann Smith")
                .putExtra("Email", "ann@example.com").putExtra("Password", "secret1")
                .putExtra("ip", "verify.example");
        activity = Robolectric.buildActivity(AuthorizeCode.class, intent).setup().get();
    }

    /**
     * The resend finishes asynchronously, so this waits for the first toast and then requires it
     * to be the success message.
     */
    private void resend() {
        activity.findViewById(R.id.btnresend).performClick();
        Waits.until(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Code sent successfully", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Toasts are counted before the tap so the wait ends on a new toast or a started activity,
     * whichever outcome comes.
     */
    private void confirm(String code) {
        int toasts = ShadowToast.shownToastCount();
        ((EditText) activity.findViewById(R.id.userInput)).setText(code);
        activity.findViewById(R.id.btnok).performClick();
        Waits.until(() -> ShadowToast.shownToastCount() > toasts
                || shadowOf(activity).peekNextStartedActivity() != null);
    }

    private DatabaseOperations db() {
        return new DatabaseOperations(new DatabaseHelper(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void issuedCodeStoresAccountLogsInAndOpensMain() {
        resend();
        // The code issued for the number is read back from StandIns, as a user would read it from
        // a text.
        confirm(StandIns.lastCode(MOBILE));
        assertEquals(MainActivityNew.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MOBILE, db().getPhoneNoByUser("Ann Smith", "secret1"));
        assertNotNull(StandIns.account("Ann Smith"));
        // Login is recorded as the user name under Userlogin plus the IsUserlogin flag.
        assertEquals("Ann Smith", PreferenceManager.getDefaultSharedPreferences(activity).getString("Userlogin", ""));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("IsUserlogin", false));
    }

    @Test
    public void aSignedUpUserOnAVerifiedDeviceGetsMainAtTheNextStart() {
        resend();
        confirm(StandIns.lastCode(MOBILE));
        // Once a logged-in user's device is marked verified, the launcher opens the main screen
        // directly rather than Start, unlike verifiedDeviceHandsOnToStart, which has no login.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(Verification.KEY_VERIFICATION_CONFIRMED, true).commit();
        Verification launcher = Robolectric.buildActivity(Verification.class).setup().get();
        assertEquals(MainActivityNew.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longOrWrongCodeIsRefused() {
        resend();
        String code = StandIns.lastCode(MOBILE);
        // A longer code and a same-length wrong code get different messages, so length is judged
        // apart from the value.
        confirm(code + "0");
        assertEquals("Re-enter Code", ShadowToast.getTextOfLatestToast());
        // Same-length wrong code, built by adding one modulo 10000, as in VerificationTest.
        confirm(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        assertEquals("Please Resend Verification Code", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(db().getUsers().isEmpty());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("IsUserlogin", false));
    }
}
