/*
 * Runs the sign-in screen: it prefills the user name, checks that both fields are filled, looks
 * the entered user up in the local database and then signs in through a SOAP call made on a
 * background task. A reply of "true" copies the user's name, email and mobile number into the
 * stored settings model, marks the user as logged in in the default shared preferences and opens
 * the main activity; any other reply shows a toast. A second path sends the credentials as one
 * line over a socket to a stored address and reports the reply to a Handler, which saves the same
 * details on success. Back navigation returns to the start screen.
 */
package base.signup;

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
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import base.CommonVariables;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.mainactivities.MainActivityNew;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.eurosofttech.mycar.R;
import com.support.parser.SoapHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class Login extends AppCompatActivity {

	EditText edEmail, edSetPassword;
	Button login;
	String Name, Email, Password;
	ProgressDialog pdLoading;
	/**
	 * Replaced twice: first with every stored user so the name can be prefilled, then in the click
	 * handler with the matches for the entered name and password.
	 */
	List<UserModel> usermodel = new ArrayList<>();
	SharedPreferences sp;
	ProgressDialog mDialog;

	String NAMESPACE = "http://tempuri.org/";
	String METHOD_NAME = "GetRegistrationInfo";
	String URL = "http://taxi-service.example/Service1.asmx?";
	BufferedReader socketReadStream = null;
	/**
	 * Index of the matching user whose mobile number, address and email are read after a local
	 * lookup; it stays 0, so the first match is used.
	 */
	int userid = 0;
	Context mContext = this;
	String METHOD_NAME_SignIn = "SigninAppUser";
	DatabaseOperations operations;
	SettingsModel model;

	public void iniViews() {
		login = (Button) findViewById(R.id.login);
		edEmail = (EditText) findViewById(R.id.edEmail);
		edSetPassword = (EditText) findViewById(R.id.edSetPassword);

		pdLoading = new ProgressDialog(this);

		login.setOnClickListener(new ButtonClickListner(login));
		sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Must run after sp is set, because the fallback branch below reads the last login name
		// from it.
		usermodel = new DatabaseOperations(new DatabaseHelper(
				getApplicationContext())).getUsers();

		// Prefill the user name from the only stored user, or from the last login
		if (usermodel != null && usermodel.size() == 1) {
			edEmail.setText(usermodel.get(0).getname());
		} else {
			if (!sp.getString("Userlogin", "").equals("")) {
				String name = sp.getString("Userlogin", "");
				edEmail.setText(name);
			}
		}

	}

	/**
	 * Leaves this screen for the start screen and finishes it, so back navigation does not return
	 * here.
	 */
	public void goBack(View v) {
		startActivity(new Intent(mContext, Start.class));
		finish();
	}

	String SOAP_ACTION = "http://tempuri.org/GetRegistrationInfo";

	/**
	 * Port used together with the stored address from the local user record when opening the
	 * socket.
	 */
	int REDIRECTED_SERVERPORT = 1101;

	String MobileNo, deviceid, deviceinfo, ValidationCode,
			varificationip, response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		iniViews();
	}

	/**
	 * Verifies the user against the verification server over a plain socket
	 * and reports the outcome to {@link #handle}.
	 */
	public void requestappverification() {
		// Fetches the device's ANDROID_ID only once; later calls reuse the cached value.
		if (deviceid == null || deviceid.equals("")) {
			deviceid = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		deviceinfo = "Android" + " - " + Build.VERSION.RELEASE;

		// The socket work runs off the main thread, and its results come back only as Handler
		// messages, because the views and toasts must be touched on the main thread.
		Thread socketthread = new Thread() {
			public void run() {
				try (Socket clientsocket = new Socket()) {
					// Connection attempts give up after 5 seconds, and each read waits at most 20
					// seconds; a timeout raises an exception and ends in message 1.
					clientsocket.connect(new InetSocketAddress(varificationip,
							REDIRECTED_SERVERPORT), 5000);
					clientsocket.setSoTimeout(20000);

					DatabaseOperations operations = new DatabaseOperations(
							new DatabaseHelper(getApplicationContext()));

					// The phone number is read again from the local database for this name and
					// password instead of reusing the value set by the click handler.
					MobileNo = operations.getPhoneNoByUser(Name, Password);
					String stringToSend = "SigninAppUser("
							+ CommonVariables.clientid + "{" + MobileNo + ","
							+ Name + "," + Password + "}"
							+ CommonVariables.clientid + "4321orue)";

					DataOutputStream dos = new DataOutputStream(
							clientsocket.getOutputStream());
					dos.write(stringToSend.getBytes());
					socketReadStream = new BufferedReader(
							new InputStreamReader(clientsocket.getInputStream()));

					// Only the first line of the reply is read. An exact "true" means verified
					// (message 3), and any other line means not verified (message 2).
					String line = socketReadStream.readLine();
					Log.i("socket result", line);

					if (line.equals("true")) {
						dos.close();
						clientsocket.close();

						Message alertMessage = new Message();
						alertMessage.what = 3;
						handle.sendMessage(alertMessage);
					} else {
						dos.close();
						clientsocket.close();

						Message alertMessage = new Message();
						alertMessage.what = 2;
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
		socketthread.start();
	}

	private class ButtonClickListner implements View.OnClickListener {

		private View view;

		private ButtonClickListner(View view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// Switches on the view passed to the constructor rather than the clicked one, so this
			// listener acts only for the login button it was built with.
			switch (view.getId()) {
			case R.id.login:
				boolean validation = true;
				String problem = "";
				try {
					if (deviceid == null || deviceid.equals("")) {
						deviceid = Settings.Secure.getString(
								getApplicationContext().getContentResolver(),
								Settings.Secure.ANDROID_ID);
					}
					Name = edEmail.getText().toString();
					Password = edSetPassword.getText().toString();
					// The local lookup happens before validation. When it finds no match,
					// MobileNo, the address and Email keep their earlier values.
					usermodel = new DatabaseOperations(new DatabaseHelper(
							getApplicationContext())).LoginUser(Name, Password);
					if (usermodel.size() > 0) {
						MobileNo = usermodel.get(userid).getmobileno();
						varificationip = usermodel.get(userid).getip();
						Email = usermodel.get(userid).getEmail();
					}
					// Both checks always run, so both empty fields get an error mark. When both
					// are empty, the toast shows the password message because it is set last.
					if (Name.equals("")) {
						problem = "Please Write User Name";
						validation = false;
						edEmail.setError("User Name is missing");
					}
					if (Password.equals("")) {
						problem = "Please Write Password";
						validation = false;
						edSetPassword.setError("Password is missing");
					}
					if (validation) {
						new UserSignIn().execute();
					} else
						Toast.makeText(getApplicationContext(), problem, Toast.LENGTH_LONG)
								.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Takes no parameters: doInBackground reads Name, Password and MobileNo from the activity
	 * fields set by the click handler.
	 */
	public class UserSignIn extends AsyncTask<String[], Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it
				// whatever the result.
				mDialog = new ProgressDialog(mContext);
				mDialog.setTitle("SignIn");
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
			// A null result means the SOAP call threw an exception, and the else branch tells this
			// apart from a false reply by showing a connection message.
			if (result != null && result.equals("true")) {
				// Use the stored user details, or the entered ones if none are stored
				ArrayList<String> userDetailList = new ArrayList<>();
				operations = new DatabaseOperations(new DatabaseHelper(mContext));
				userDetailList.addAll(operations.getUser(Name));

				// The fallback list follows the same order the code below reads: index 0 is the
				// name, 1 the email and 2 the mobile number.
				if (userDetailList.size() == 0) {
					userDetailList.add(Name);
					userDetailList.add(Email);
					userDetailList.add(MobileNo);
				}

				model = new SharedPrefrenceHelper(mContext).getSettingModel();
				model.setName(String.valueOf(userDetailList.get(0)));
				model.setEmail(userDetailList.get(1));
				model.setMobile(userDetailList.get(2));
				new SharedPrefrenceHelper(mContext).putSettingModel(model);

				// Userlogin is read back by iniViews to prefill the name on the next visit, unless
				// exactly one user is stored.
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("Userlogin", Name);
				edit.putBoolean("IsUserlogin", true);
				edit.commit();
				mContext.startActivity(new Intent(mContext,
						MainActivityNew.class));
				finish();
			} else {
				Toast.makeText(mContext, result == null
						? "Connection Failed, Please check fields or internet connection"
						: "User name or Password is incorrect", Toast.LENGTH_SHORT).show();
			}
			// Runs after both branches, so the dialog is dismissed even after finish() has been
			// called on success.
			if (mDialog != null)
				mDialog.dismiss();
		}

		@Override
		protected String doInBackground(String[]... params) {

			deviceinfo = "Android" + " - " + Build.VERSION.RELEASE;

			// Name and password go through JSONObject.quote, which escapes quotes and backslashes.
			// The phone number is only wrapped in quotes, so for name ab, password x and phone 123
			// the result is {PhoneNo:"123",UserName:"ab",Passwrd:"x"}.
			String jsonString = "{" + "PhoneNo" + ":" + "\"" + MobileNo + "\","
					+ "UserName" + ":" + JSONObject.quote(Name) + "," + "Passwrd" + ":"
					+ JSONObject.quote(Password) + "}";

			SoapHelper.Builder builder = new SoapHelper.Builder(2);
			builder.setMethodName(METHOD_NAME_SignIn, true);
			builder.addProperty("defaultClientId", CommonVariables.clientid,
					PropertyInfo.LONG_CLASS);
			builder.addProperty("jsonString", jsonString,
					PropertyInfo.STRING_CLASS);
			builder.addProperty("uniqueValue", CommonVariables.clientid
					+ "4321orue", PropertyInfo.STRING_CLASS);
			// Stays null when getResponse throws, and onPostExecute treats null as a connection
			// failure.
			String response = null;
			try {
				response = builder.getResponse();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}
	}

	// Handles the results of requestappverification: 1 failed, 2 not verified, 3 verified
	Handler handle = new Handler() {
		// Runs on the thread that created the activity, because the Handler is built without a
		// looper in a field initializer.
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
			} else {
				if (msg.what == 2) {
					try {
						pdLoading.dismiss();
						Toast.makeText(getApplicationContext(), "Not Verify", Toast.LENGTH_LONG)
								.show();
						// A failed verification clears the logged-in flag but leaves the stored
						// user name unchanged.
						SharedPreferences.Editor edit = sp.edit();
						edit.putBoolean("IsUserlogin", false);
						edit.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					if (msg.what == 3) {
						try {
							pdLoading.dismiss();
							Toast.makeText(getApplicationContext(),
									"  Verify", Toast.LENGTH_LONG).show();

							SharedPreferences.Editor edit = sp.edit();
							edit.putString("Userlogin", Name);
							edit.putBoolean("IsUserlogin", true);
							edit.commit();

							// The saved values come from fields set earlier by the click handler,
							// and the mobile number is the one the socket thread read again.
							SettingsModel model = new SharedPrefrenceHelper(
									Login.this).getSettingModel();
							model.setName(Name);
							model.setMobile(MobileNo.toString());
							model.setEmail(Email);
							new SharedPrefrenceHelper(Login.this)
									.putSettingModel(model);
							startActivity(new Intent(Login.this,
									MainActivityNew.class));
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The SDK string is parsed as a number, and only the first press of back, not key repeats,
		// goes to onBackPressed; other keys go to the default handling.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) > 5 && keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Log.d("CDA", "onKeyDown Called");
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(mContext, Start.class));
		finish();
	}
}
