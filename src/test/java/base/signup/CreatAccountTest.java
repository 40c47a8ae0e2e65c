/*
 * Checks the sign-up form. A complete form sends the account to StandIns and opens AuthorizeCode
 * with the entered details plus an ip extra. An empty name, mobile or email, empty passwords or
 * mismatched passwords set an error on the field and send nothing. A user name already stored in
 * the local database is refused with a toast. fill enters one value per field in FIELDS order,
 * taps sign up and idles the looper.
 */
package base.signup;

import android.content.Intent;
import android.widget.EditText;

import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;

import com.eurosofttech.mycar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreatAccountTest {
    /**
     * FIELDS and VALUES match by index; the last two are the password and its confirmation, kept
     * equal.
     */
    private static final int[] FIELDS = {R.id.edFullName, R.id.edMobileNo, R.id.edEmail,
            R.id.edSetPassword, R.id.edConfirmPassword};
    private static final String[] VALUES = {"Ann Smith", "07700900456", "ann@example.com", "secret1", "secret1"};

    private CreatAccount activity;

    @Before
    public void setUp() {
        StandIns.start();
        StandIns.reset();
        activity = Robolectric.buildActivity(CreatAccount.class).setup().get();
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    /**
     * Errors from the previous fill are cleared so each check reads only the error set by this
     * tap; values needs at least five entries.
     */
    private void fill(String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            field(FIELDS[i]).setText(values[i]);
            field(FIELDS[i]).setError(null);
        }
        activity.findViewById(R.id.btnsigup).performClick();
        // Idling runs the click's posted work, so errors and toasts are in place when fill
        // returns.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void signUpSendsAccountAndOpensAuthorizeCode() {
        fill(VALUES);
        // Waits for either outcome, so a refusal fails on the assertions below rather than by
        // timing out.
        Waits.until(() -> shadowOf(activity).peekNextStartedActivity() != null
                || ShadowToast.shownToastCount() > 0);
        Map<String, String> sent = StandIns.account("Ann Smith");
        assertEquals("07700900456", sent.get("PhoneNo"));
        assertEquals("ann@example.com", sent.get("Email"));
        // The account map keeps its keys as sent, including Passwrd.
        assertEquals("secret1", sent.get("Passwrd"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthorizeCode.class.getName(), next.getComponent().getClassName());
        assertEquals("07700900456", next.getStringExtra("MobileNo"));
        assertEquals("Ann Smith", next.getStringExtra("Name"));
        assertEquals("ann@example.com", next.getStringExtra("Email"));
        assertEquals("secret1", next.getStringExtra("Password"));
        // The ip extra is not typed into the form, yet it must be passed on with the rest.
        assertEquals("verify.example", next.getStringExtra("ip"));
    }

    @Test
    public void missingFieldsAndMismatchShowErrorsAndSendNothing() {
        String[] errors = {"Name is missing", "Mobile Number is missing", "Email is missing"};
        // Each pass blanks one of the first three fields and expects that field's own message.
        for (int i = 0; i < errors.length; i++) {
            String[] values = VALUES.clone();
            values[i] = "";
            fill(values);
            assertEquals(errors[i], String.valueOf(field(FIELDS[i]).getError()));
        }
        // Empty passwords mark both password fields, and so does a mismatch.
        fill("Ann Smith", "07700900456", "ann@example.com", "", "");
        assertEquals("Password is missing", String.valueOf(field(R.id.edSetPassword).getError()));
        assertEquals("Password is missing", String.valueOf(field(R.id.edConfirmPassword).getError()));
        fill("Ann Smith", "07700900456", "ann@example.com", "secret1", "secret2");
        assertEquals("Password Not match", String.valueOf(field(R.id.edSetPassword).getError()));
        assertEquals("Password Not match", String.valueOf(field(R.id.edConfirmPassword).getError()));
        // No dialog, no account and no next screen follow from any of these refusals.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(StandIns.account("Ann Smith"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void userNameStoredOnDeviceIsRefused() {
        // A local account with the same user name is enough to refuse sign-up before anything is
        // sent.
        new DatabaseOperations(new DatabaseHelper(RuntimeEnvironment.getApplication()))
                .INSERTAccount("Ann Smith", "1", "1234", "verify.example", "a@example.com", "07700900999", "pw");
        fill(VALUES);
        assertEquals("Please try Different User Name", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(StandIns.account("Ann Smith"));
    }
}
