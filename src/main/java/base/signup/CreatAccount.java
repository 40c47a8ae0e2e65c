/*
 * Collects sign-up details from a form, checks them, and sends them to a SOAP service through the
 * UserSignUp task. A non-empty reply saves name, email and mobile into the shared settings model
 * and opens AuthorizeCode with the entered details. A second path, requestappverification, sends
 * the same details over a plain socket on a worker thread and reports the result to the Handler as
 * a message code; the Handler then dismisses pdLoading and either shows a toast or moves to
 * another screen. The fields FullName, MobileNo, Email, Password and deviceid are shared state:
 * the click handler writes them and the background code and Handler read them, so a click must
 * come first.
 */
package base.signup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import base.CommonVariables;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.eurosofttech.mycar.R;
import com.support.parser.SoapHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class CreatAccount extends Activity {

	ProgressDialog pdLoading;
	private DatabaseOperations mDatabaseOperations;
	private DatabaseHelper mDatabaseHelper;
	/**
	 * These hold whatever the last sign-up click stored, and the task, socket thread and Handler
	 * all read them later.
	 */
	String deviceid, FullName, MobileNo, Email, Password, ConfirmPassword;
	String deviceinfo, varificationip, ValidationCode, response;
	/**
	 * Port used with the verification host in requestappverification; the connect call waits at
	 * most 5000 ms.
	 */
	int REDIRECTED_SERVERPORT = 1101;
	Activity context = this;
	Button btnsigup;
	EditText edFullName, edMobileNo, edEmail, edSetPassword, edConfirmPassword;
	SharedPreferences sp;
	ProgressDialog mDialog;
	String SOAP_ACTION = "http://tempuri.org/GetRegistrationInfo";
	String NAMESPACE = "http://tempuri.org/";
	String METHOD_NAME = "GetRegistrationInfo";
	String URL = "http://service.example/Service1.asmx?";

	SettingsModel model;

	/**
	 * Must run after setContentView, since findViewById looks up views in the create_account
	 * layout; the pdLoading made here is the dialog the Handler dismisses.
	 */
	public void iniViews() {

		btnsigup = (Button) findViewById(R.id.btnsigup);
		edEmail = (EditText) findViewById(R.id.edEmail);
		edSetPassword = (EditText) findViewById(R.id.edSetPassword);
		edConfirmPassword = (EditText) findViewById(R.id.edConfirmPassword);

		edFullName = (EditText) findViewById(R.id.edFullName);
		edMobileNo = (EditText) findViewById(R.id.edMobileNo);

		pdLoading = new ProgressDialog(this);

		btnsigup.setOnClickListener(new ButtonClickListner(btnsigup));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setFinishOnTouchOutside exists only from API 11, hence the version check.
		if (Build.VERSION.SDK_INT >= 11)
			setFinishOnTouchOutside(false);
		setContentView(R.layout.create_account);

		mDatabaseHelper = new DatabaseHelper(getApplicationContext());
		mDatabaseOperations = new DatabaseOperations(mDatabaseHelper);

		iniViews();

	}

	private class ButtonClickListner implements View.OnClickListener {

		private View view;

		private ButtonClickListner(View view) {
			this.view = view;
		}

		/**
		 * Every check runs even after one fails, so each bad field shows its own error at once.
		 * For example, an empty email with mismatched passwords sets errors on all three fields,
		 * and no request is sent.
		 */
		public void onClick(View v) {
			// Uses the id of the view captured at construction, which is btnsigup, rather than the
			// clicked v.
			int id = view.getId();

			try {
				if (id == R.id.btnsigup) {
					boolean validation = true;
					// The device id is looked up once and then reused on later clicks.
					if (deviceid == null || deviceid.equals(""))
						deviceid = Settings.Secure.getString(
								getApplicationContext().getContentResolver(),
								Settings.Secure.ANDROID_ID);

					FullName = edFullName.getText().toString();
					MobileNo = edMobileNo.getText().toString();

					Email = edEmail.getText().toString();
					if (Email.equals("")) {
						validation = false;
						edEmail.setError("Email is missing");
					}
					 

					if (edSetPassword.getText().toString().equals("")) {
						validation = false;
						edSetPassword.setError("Password is missing");
					}
					if (edConfirmPassword.getText().toString().equals("")) {
						validation = false;
						edConfirmPassword.setError("Password is missing");
					}

					// Compares trimmed text, so "abc " and "abc" match; Password then stores the
					// untrimmed set-password text.
					if (!edConfirmPassword.getText().toString().trim()
							.equals(edSetPassword.getText().toString().trim())) {
						validation = false;
						edConfirmPassword.setError("Password Not match");
						edSetPassword.setError("Password Not match");
					} else {
						Password = edSetPassword.getText().toString();
					}
					if (FullName.equals("")) {
						validation = false;
						edFullName.setError("Name is missing");
					}
					if (MobileNo.equals("")) {
						validation = false;
						edMobileNo.setError("Mobile Number is missing");
					}

					if (validation) {
						// When Login returns true for this name, no request is sent and the user
						// is asked for another name.
						if (mDatabaseOperations.Login(FullName)) {
							Toast.makeText(CreatAccount.this,
									"Please try Different User Name",
									Toast.LENGTH_LONG).show();
						} else {
							// A new task is created on each click because an AsyncTask instance
							// can run only once.
							new UserSignUp().execute();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Opens Start and finishes this screen so it does not stay on the back stack.
	 */
	public void goBack(View v) {
		startActivity(new Intent(mContext, Start.class));
		finish();
	}

	public void requestappverification() {
		if (deviceid == null || deviceid.equals(""))
			deviceid = Settings.Secure.getString(super.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		// Built here because the worker thread reads deviceinfo when it assembles its payload.
		deviceinfo = "Android - " + Build.VERSION.RELEASE;
		Thread thread = new Thread() {
			public void run() {
				try (Socket clientsocket = new Socket()) {
					varificationip = "verify.example";
					clientsocket.connect(new InetSocketAddress(varificationip,
							REDIRECTED_SERVERPORT), 5000);
					// readLine below waits at most 20 seconds; a timeout throws and reaches the
					// catch, which posts code 1.
					clientsocket.setSoTimeout(20000);
					String stringToSend = "SignupAppUser("
							+ CommonVariables.clientid + "{" + MobileNo + ","
							+ deviceid + "," + deviceinfo + "," + FullName
							+ "," + Email + "," + Password
							+ " \"SendSMS\":\"0\"}" + CommonVariables.clientid
							+ "UNIQUE_VALUE_SUFFIX)";
					DataOutputStream dos = new DataOutputStream(
							clientsocket.getOutputStream());
					dos.write(stringToSend.getBytes());
					socketReadStream = new BufferedReader(
							new InputStreamReader(clientsocket.getInputStream()));
					// If the stream ends before a full line arrives, line is null and the
					// following calls throw, so this also ends in the catch with code 1.
					String line = socketReadStream.readLine();
					Log.e("socket result", line);
					// Only an exact "true" reply posts 13; any other text posts 14.
					if (!line.equals("true")) {
						dos.close();
						clientsocket.close();
						Message alertMessage = new Message();
						alertMessage.what = 14;
						handle.sendMessage(alertMessage);
					} else {
						dos.close();
						clientsocket.close();
						Message alertMessage = new Message();
						alertMessage.what = 13;
						handle.sendMessage(alertMessage);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message alertMessage = new Message();
					alertMessage.what = 1;
					handle.sendMessage(alertMessage);
				}
			}
		};
		thread.start();
	}

	BufferedReader socketReadStream = null;
	Context mContext = this;

	public class UserSignUp extends AsyncTask<String[], Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {

				// Not cancelable, so the user waits for onPostExecute, which dismisses it on both
				// the success and the failure branch.
				mDialog = new ProgressDialog(mContext);
				mDialog.setTitle("SignUp");
				mDialog.setMessage("Please wait..");
				mDialog.setCancelable(false);
				mDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// null means getResponse threw and the exception was swallowed in doInBackground; an
			// empty reply also counts as failure. Any other text counts as success without being
			// parsed.
			if (result != null && !result.isEmpty()) {

				// Read-modify-write: other settings in the stored model are kept, and only name,
				// email and mobile are replaced.
				model = new SharedPrefrenceHelper(mContext).getSettingModel();
				model.setName(FullName);
				model.setEmail(Email);
				model.setMobile(MobileNo);
				new SharedPrefrenceHelper(mContext).putSettingModel(model);
				sp = PreferenceManager.getDefaultSharedPreferences(mContext);
				varificationip = "verify.example";

				startActivity(new Intent(CreatAccount.this,
						AuthorizeCode.class).putExtra("MobileNo", MobileNo)
						.putExtra("Name", FullName)
						.putExtra("Email", Email)
						.putExtra("Password", Password)
						.putExtra("ip", varificationip));
				finish();
			} else {
				Toast.makeText(
						mContext,
						"Problems in getting data. Please check your internet connection",
						Toast.LENGTH_SHORT).show();
			}
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}

		@Override
		protected String doInBackground(String[]... params) {
			deviceinfo = "Android - " + Build.VERSION.RELEASE;

			// Only UserName and Passwrd go through JSONObject.quote, which adds the quotes and
			// escapes. For example, Ann "A" becomes "Ann \"A\"". The other values are placed
			// between literal quotes as typed, and the keys are unquoted.
			String jsonString = "{PhoneNo:\"" + MobileNo + "\",UniqueId:\""
					+ deviceid + "\",DeviceInfo:\"" + deviceinfo
					+ "\",UserName:" + JSONObject.quote(FullName) + ",Email:\"" + Email
					+ "\",Passwrd:" + JSONObject.quote(Password)
					+ ",SendSMS:\"0\"}";
			// The call carries three properties: client id as a long, the JSON text, and a unique
			// value formed from client id plus a fixed suffix.
			SoapHelper.Builder builder = new SoapHelper.Builder(2).setMethodName(
					METHOD_NAME_SignUp, true)
					.addProperty("defaultClientId", CommonVariables.clientid,
							PropertyInfo.LONG_CLASS)
					.addProperty("jsonString", jsonString,
							PropertyInfo.STRING_CLASS)
					.addProperty("uniqueValue", CommonVariables.clientid +
							"UNIQUE_VALUE_SUFFIX", PropertyInfo.STRING_CLASS);

			String response = null;
			try {
				response = builder.getResponse();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return response;
		}
	}

	String METHOD_NAME_SignUp = "SignupAppUser";
	// Handles the results posted by the verification thread
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				try {

					pdLoading.dismiss();
					Toast.makeText(
							getApplicationContext(),
							"Connection Failed, Please check fields or internet connection",
							Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 2) {
				try {

					pdLoading.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 4) {
				try {

					pdLoading.dismiss();
					DatabaseHelper db = new DatabaseHelper(
							getApplicationContext());
					DatabaseOperations operations = new DatabaseOperations(db);
					// Code 4 stores the account locally with status "1" and the current
					// ValidationCode before opening Login.
					operations.INSERTAccount(FullName, "1", ValidationCode,
							varificationip, Email, MobileNo, Password);
					startActivity(new Intent(CreatAccount.this, Login.class));
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 3) {
				try {

					pdLoading.dismiss();
					Toast.makeText(getApplicationContext(),
							"Please Resend Verification Code", Toast.LENGTH_LONG)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 14) {
				try {

					pdLoading.dismiss();
					Toast.makeText(getApplicationContext(),
							"something went wrong ", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 13) {
				try {
					pdLoading.dismiss();

					// Reloads Password from the set-password field, so the value passed on is the
					// current field text.
					Password = edSetPassword.getText().toString();

					startActivity(new Intent(CreatAccount.this,
							AuthorizeCode.class)
							.putExtra("MobileNo", MobileNo)
							.putExtra("Name", FullName)
							.putExtra("Email", Email)
							.putExtra("Password", Password)
							.putExtra("ip", varificationip));
					finish();
				} catch (Exception e) {
				}
			}
		}
	};

}
