/*
 * Gates the app behind device verification. If a stored flag is already set, onCreate forwards at
 * once to MainActivityNew or Start, depending on the login flag; otherwise it shows a form with
 * two buttons. The first runs GetVerification: it asks a SOAP service for a server address, sends
 * a "request app verification code" line there over ClientSocket, and reveals the
 * code-confirmation layout when the reply starts with "true". The second sends the entered code
 * and the device ID to that same address, and on a "true" reply stores the flag and opens the main
 * screen. mIpAddress carries the address from the first step to the second.
 */
package base.newui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import base.CommonVariables;
import base.mainactivities.MainActivityNew;
import base.signup.Start;

import com.eurosofttech.mycar.R;
import com.support.parser.SoapHelper;
import com.support.socket.ClientSocket;

import org.ksoap2.serialization.PropertyInfo;

public class Verification extends Activity implements View.OnClickListener {
    /**
     * The request constants are joined with "=" into one line, e.g. "request authorize app
     * verification code=48213=<device id>".
     */
    private static final String REQUEST_VERIFICATION_CODE = "request app verification code";
    private static final String REQUEST_AUTHORIZE_CODE = "request authorize app verification code";
    private static final String REQUEST_SEPERATOR = "=";
    public static final String KEY_VERIFICATION_CONFIRMED = "keyVerficationConfirmed";
    /**
     * Set only by a successful GetVerification; until then the authorize request is sent with this
     * empty address.
     */
    private String mIpAddress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isVerified = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(KEY_VERIFICATION_CONFIRMED, false);
        if(isVerified) {
            // "IsUserlogin" is the flag AuthorizeCode sets after registering, so a verified but
            // unregistered device goes to Start.
            boolean isUserLogin = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("IsUserlogin", false);
            Intent intent = new Intent(Verification.this, isUserLogin ? MainActivityNew.class : Start.class);
            startActivity(intent);
            // Finishing keeps Verification off the back stack, so Back from the next screen does
            // not return to this form.
            finish();
        } else {
            setContentView(com.eurosofttech.mycar.R.layout.clientverification);
            findViewById(com.eurosofttech.mycar.R.id.imgSendMobileNumber).setOnClickListener(this);
            findViewById(com.eurosofttech.mycar.R.id.imgSendVerificationCode).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons read the same field: it holds the phone number for the first step and the
        // received code for the second.
        TextView txtValue = (TextView) findViewById(com.eurosofttech.mycar.R.id.txtValidationCode);
        String number = txtValue.getText().toString();

        switch (v.getId()) {
            case com.eurosofttech.mycar.R.id.imgSendMobileNumber:
                new GetVerification().execute(number);
                break;

            case com.eurosofttech.mycar.R.id.imgSendVerificationCode:
                String code = number;
                // Only the code step checks for empty input; an empty phone number reaches
                // GetVerification, whose doInBackground returns null for it.
                if( code.isEmpty() == false ) {
                    StringBuilder stringBuilder = new StringBuilder();
                    String deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    stringBuilder.append(REQUEST_AUTHORIZE_CODE)
                            .append(REQUEST_SEPERATOR).append(code).append(REQUEST_SEPERATOR)
                            .append(deviceid);

                    // The socket exchange runs in the background; the reply is handled on the main thread.
                    new ClientSocket.Exchange() {
                        @Override
                        protected void onPostExecute(String response) {
                            if (response != null && response.startsWith("true")) {
                                // commit writes synchronously before the activity finishes, so the
                                // next launch takes the verified branch in onCreate.
                                PreferenceManager.getDefaultSharedPreferences(Verification.this).edit().putBoolean(KEY_VERIFICATION_CONFIRMED, true).commit();
                                Toast.makeText(Verification.this, "Account Verified", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(Verification.this, MainActivityNew.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(Verification.this, "Invalid response code, Please try again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute(stringBuilder.toString(), mIpAddress);
                } else {
                    Toast.makeText(this, "Please enter verification code", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Runs the phone-number step off the main thread and returns {number, server address, socket
     * reply}, or null on any failure.
     */
    private class GetVerification extends AsyncTask<String, Void, String[]> {
        private static final String METHOD_NAME = "GetRegistrationInfo";
        private static final String SOAP_ACTION = "http://tempuri.org/GetRegistrationInfo";
        /**
         * hashKey is sent as the client id followed by this constant.
         */
        private static final String HASH_KEY = "HASH_KEY_PLACEHOLDER";
        private ProgressDialog mProgress;
        public GetVerification() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A failure creating or showing the dialog is only logged; the task still runs and
            // onPostExecute checks for null before dismissing.
            try {
                mProgress = new ProgressDialog(Verification.this);
                mProgress.setTitle("Sending Phone Number");
                mProgress.setMessage("Please Wait");
                mProgress.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            // A null result or an empty address means the SOAP lookup failed; doInBackground
            // otherwise always builds three slots, so result[2] exists below.
            if(result == null || result.length < 2 || (result[1] == null || result[1].isEmpty())) {
                Toast.makeText(Verification.this, "Error connecting to server, Please check your internet connection or try again later", Toast.LENGTH_SHORT).show();
            } else {
                mIpAddress = result[1];

                // The code was asked for in the background.
                String response = result[2];
                // startsWith accepts any reply beginning with "true", e.g. "true\r"; other replies
                // leave the confirmation layout hidden without a message.
                if (response != null && response.startsWith("true")) {
                    View confirm = findViewById(com.eurosofttech.mycar.R.id.layValidationCodeConfirm);
                    confirm.setVisibility(View.VISIBLE);
                }
            }

            if (mProgress != null) {
                mProgress.dismiss();
            }
        }

        @Override
        protected String[] doInBackground(String... params) {
            // Stays null, and null is returned, when no number is given, the number is empty, or
            // the SOAP or socket call throws.
            String ipaddress = null;
            if( params != null && params.length > 0 ) {
                String number = params[0];
                if( number != null && !number.isEmpty() ) {
                    try {
                        ipaddress = new SoapHelper.Builder(2).setMethodName(METHOD_NAME).setSoapAction(SOAP_ACTION)
                                .addProperty("defaultClientId", CommonVariables.clientid, PropertyInfo.INTEGER_CLASS)
                                .addProperty("hashKey", (String.valueOf(CommonVariables.clientid) + HASH_KEY), PropertyInfo.STRING_CLASS).getResponse();
                        // The reply slot stays null when the service returns no address;
                        // onPostExecute then reports a connection error.
                        String [] response = {number, ipaddress, null};
                        if (ipaddress != null && !ipaddress.isEmpty()) {
                            // For example "Android - 10" on a device running Android 10.
                            String deviceinfo = "Android - "+Build.VERSION.RELEASE;
                            String deviceid = Settings.Secure.getString(Verification.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append(REQUEST_VERIFICATION_CODE)
                                    .append(REQUEST_SEPERATOR).append(number).append(REQUEST_SEPERATOR)
                                    .append(deviceid).append(REQUEST_SEPERATOR)
                                    .append(deviceinfo);

                            // ClientSocket.process blocks until the server answers, which is why
                            // it runs here and not in onPostExecute.
                            response[2] = ClientSocket.process(stringBuilder.toString(), ipaddress);
                        }
                        return response;
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }
    }
}
