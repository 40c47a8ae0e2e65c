/*
 * Robolectric tests of signing in on the Login screen. setUp adds one account to StandIns and
 * inserts the same account into the app database before building the activity. logIn types a
 * password, clicks login and waits for either a new toast or a started screen. Each test then
 * checks which screen opened, the latest toast, and the settings saved in shared preferences.
 */
package base.signup;

import android.widget.EditText;

import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.mainactivities.MainActivityNew;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.eurosofttech.mycar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Login activity;

    @Before
    public void setUp() {
        StandIns.start();
        StandIns.reset();
        StandIns.addAccount("Ann Smith", "secret1", "07700900456", "ann@example.com");
        new DatabaseOperations(new DatabaseHelper(RuntimeEnvironment.getApplication())).INSERTAccount(
                "Ann Smith", "1", "1234", "verify.example", "ann@example.com", "07700900456", "secret1");
        // setup() takes the activity through create, start and resume, so its fields are already
        // filled when a test begins.
        activity = Robolectric.buildActivity(Login.class).setup().get();
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    private void logIn(String password) {
        // The toast count is taken before the click so the wait ends only on a new toast.
        // emptyNameOrPasswordShowsErrorAndSendsNothing logs in twice, and without this count the
        // first toast would end the second wait at once.
        int toasts = ShadowToast.shownToastCount();
        field(R.id.edSetPassword).setText(password);
        activity.findViewById(R.id.login).performClick();
        Waits.until(() -> ShadowToast.shownToastCount() > toasts
                || shadowOf(activity).peekNextStartedActivity() != null);
    }

    @Test
    public void storedUserWithPasswordLogsInAndOpensMain() {
        // Login fills the name field from the stored account, so the tests type only the password.
        assertEquals("Ann Smith", field(R.id.edEmail).getText().toString());
        logIn("secret1");
        assertEquals(MainActivityNew.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A successful login saves the account's name, email and mobile into the settings model in
        // shared preferences.
        SettingsModel model = new SharedPrefrenceHelper(activity).getSettingModel();
        assertEquals("Ann Smith", model.getName());
        assertEquals("ann@example.com", model.getEmail());
        assertEquals("07700900456", model.getMobile());
    }

    @Test
    public void wrongPasswordIsRefused() {
        logIn("secret2");
        assertEquals("User name or Password is incorrect", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A refused login leaves the saved name as the empty string.
        assertEquals("", new SharedPrefrenceHelper(activity).getSettingModel().getName());
    }

    @Test
    public void emptyNameOrPasswordShowsErrorAndSendsNothing() {
        field(R.id.edEmail).setText("");
        logIn("secret1");
        assertEquals("Please Write User Name", ShadowToast.getTextOfLatestToast());
        assertEquals("User Name is missing", String.valueOf(field(R.id.edEmail).getError()));
        field(R.id.edEmail).setText("Ann Smith");
        // The name is restored first, so this attempt fails only on the empty password.
        logIn("");
        assertEquals("Please Write Password", ShadowToast.getTextOfLatestToast());
        assertEquals("Password is missing", String.valueOf(field(R.id.edSetPassword).getError()));
        // No dialog and no started screen show that an empty field stops the attempt before
        // anything is sent.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
