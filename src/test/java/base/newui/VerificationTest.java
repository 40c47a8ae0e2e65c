package base.newui;

import android.view.View;
import android.widget.TextView;

import com.eurosofttech.mycar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VerificationTest {

    @Before
    public void setUp() {
        StandIns.start();
        StandIns.reset();
    }

    @Test
    public void launcherShowsMobileNumberAndSend() {
        Verification activity = Robolectric.buildActivity(Verification.class).setup().get();
        TextView number = (TextView) activity.findViewById(R.id.txtValidationCode);
        assertEquals(View.VISIBLE, number.getVisibility());
        assertTrue(activity.findViewById(R.id.imgSendMobileNumber).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.layValidationCodeConfirm).getVisibility());
    }
}
