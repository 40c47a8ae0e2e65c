package base.signup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;

import com.eurosofttech.mycar.BuildConfig;
import com.eurosofttech.mycar.R;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry screen where a new user can create an account or log in with an
 * existing account. The log-in button is shown only for some flavours.
 */
public class Start extends Activity {
    Context mContext = this;
    List<UserModel> usermodel = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialised only for the manorcar flavour, before the layout is set.
        if(BuildConfig.FLAVOR.equals("manorcar")){
        FacebookSdk.sdkInitialize(mContext);
            if (mContext != null)
                AppEventsLogger.activateApp(mContext, "FACEBOOK_APP_ID");
        }
        setContentView(R.layout.start);
        usermodel = new DatabaseOperations(new DatabaseHelper(
                getApplicationContext())).getUsers();

        // Log-in is shown only for manorcar, atlascars and Aceskyline. Aceskyline is compared
        // ignoring case. INVISIBLE keeps the button's space in the layout.
        if (!BuildConfig.FLAVOR.equals("manorcar")
                && !BuildConfig.FLAVOR.equals("atlascars")
                && !BuildConfig.FLAVOR.equalsIgnoreCase("Aceskyline")) {
            findViewById(R.id.btnlogin).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.btnlogin).setVisibility(View.VISIBLE);
        }

    }

    /**
     * This method helps to direct to Login intent
     *
     * @param v
     */
    public void btnLogin(View v) {
        // manorcar uses the social media screens for both log-in and sign-up.
        if(BuildConfig.FLAVOR.equals("manorcar")){
            Intent intent = new Intent(mContext, SocialMediaLogin.class);
            startActivity(intent);
        }else {
            Intent intent = new Intent(mContext, Login.class);
            startActivity(intent);
        }
        // This screen finishes because Login's back handling starts a fresh Start, which keeps one
        // copy on the stack.
        finish();

    }

    /**
     * This method helps to direct to Signup intent
     *
     * @param v
     */
    public void btnsignup(View v) {
        if(BuildConfig.FLAVOR.equals("manorcar")){
            Intent intent = new Intent(mContext, SocialMediaCreateAccount.class);
            startActivity(intent);
        }else {
            Intent intent = new Intent(mContext, CreatAccount.class);
            startActivity(intent);
        }
        finish();
    }
}
