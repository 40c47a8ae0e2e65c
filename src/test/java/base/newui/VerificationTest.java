/*
 * Checks the phone verification screen. Sending a number reveals the code entry, and the code
 * StandIns issued for that number marks the device verified and opens the main screen. An empty or
 * altered code is refused, and an already verified device is handed on at launch. The verified
 * state is read from the default shared preferences under Verification.KEY_VERIFICATION_CONFIRMED.
 */
package base.newui;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import base.mainactivities.MainActivityNew;
import base.signup.Start;
import base.signup.Waits;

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
public class VerificationTest {
    private static final String NUMBER = "07700900123";

    private Verification activity;
    private TextView box;

    @Before
    public void setUp() {
        StandIns.start();
        StandIns.reset();
    }

    /**
     * Starts the screen, checks the code entry is hidden, sends NUMBER through the same text box
     * and waits for the confirmation layout; the box is reused for the code afterwards.
     */
    private void sendNumber() {
        activity = Robolectric.buildActivity(Verification.class).setup().get();
        box = (TextView) activity.findViewById(R.id.txtValidationCode);
        assertEquals(View.GONE, activity.findViewById(R.id.layValidationCodeConfirm).getVisibility());
        box.setText(NUMBER);
        activity.findViewById(R.id.imgSendMobileNumber).performClick();
        Waits.until(() -> activity.findViewById(R.id.layValidationCodeConfirm).isShown());
    }

    /**
     * False when the flag was never written.
     */
    private boolean verified() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean(Verification.KEY_VERIFICATION_CONFIRMED, false);
    }

    @Test
    public void numberThenIssuedCodeVerifiesDeviceAndOpensMain() {
        sendNumber();
        String code = StandIns.lastCode(NUMBER);
        assertNotNull(code);
        box.setText(code);
        activity.findViewById(R.id.imgSendVerificationCode).performClick();
        // No toast may appear straight after the tap; the success toast arrives only after the
        // wait.
        assertNull(ShadowToast.getTextOfLatestToast());
        Waits.until(() -> "Account Verified".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(verified());
        assertEquals(MainActivityNew.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyOrWrongCodeIsRefused() {
        sendNumber();
        box.setText("");
        activity.findViewById(R.id.imgSendVerificationCode).performClick();
        assertEquals("Please enter verification code", ShadowToast.getTextOfLatestToast());
        // Adding one modulo 10000 and padding to four digits gives a code of the same length that
        // always differs, e.g. 9999 becomes 0000.
        String wrong = String.format("%04d", (Integer.parseInt(StandIns.lastCode(NUMBER)) + 1) % 10000);
        box.setText(wrong);
        activity.findViewById(R.id.imgSendVerificationCode).performClick();
        Waits.until(() -> "Invalid response code, Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verified());
        // A refused code must not start any activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void verifiedDeviceHandsOnToStart() {
        // commit writes the flag synchronously, so it is in place before the activity is built and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Verification.KEY_VERIFICATION_CONFIRMED, true).commit();
        Verification launcher = Robolectric.buildActivity(Verification.class).setup().get();
        assertEquals(Start.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // The launcher finishes itself once it has handed on to Start.
        assertTrue(launcher.isFinishing());
    }
}
