/*
 * Finishes sign-up by checking the code sent to the user's phone. Registration details and the
 * server address arrive as intent extras; each button starts a background thread that opens a TCP
 * socket to that address on port 1101, writes one "="-separated request and reads one reply line.
 * The threads never touch views: they post a numeric code to handle, which dismisses the progress
 * dialog and shows a toast, or on code 4 saves the account locally, sets the login preferences and
 * opens MainActivityNew. The codes are 1 for a failed connection, 2 for no reply, 3 for a rejected
 * code, 4 for an accepted code, 13 for a resend accepted and 14 for a resend refused.
 */
package base.signup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.mainactivities.MainActivityNew;

import com.eurosofttech.mycar.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

public class AuthorizeCode extends Activity {
	EditText input;
	String Password;
	String ConfirmPassword;
	String FullName;
	String MobileNo;
	String Email;
	Button yes;
	ProgressDialog pdLoading;
	String ValidationCode;
	TextView tvtxt;
	 String deviceid;
	String deviceinfo;
	/**
	 * Server address from the "ip" extra; both request threads connect to it.
	 */
	String varificationip;
	/**
	 * Replaced by each request thread with a reader over its own socket.
	 */
	BufferedReader socketReadStream = null;
     Button btnRes=null;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authorize_code);
		
		Intent intent = getIntent();
	
		
		  
	   try
		{
		   Email = intent.getStringExtra("Email");
		   Password = intent.getStringExtra("Password");
		   FullName = intent.getStringExtra("Name");
		   MobileNo = intent.getStringExtra("MobileNo");
		   varificationip = intent.getStringExtra("ip");
		}
	   catch(Exception e)
	   {
		   e.printStackTrace();
	   }
		
		 

		
		 yes = (Button) findViewById(R.id.btnok);
		 pdLoading = new ProgressDialog(this);
		input = (EditText) findViewById(R.id.userInput);
		tvtxt = (TextView) findViewById(R.id.tvmobile);
		// Places the cursor after any text already in the field.
		input.setSelection(input.getText().toString().length());
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
		btnRes=(Button)findViewById(R.id.btnresend);
		btnRes.setOnClickListener(new View.OnClickListener() {
			
		@Override
		public void onClick(View v) {
		         
			   requestappverification();
			}
		});
        tvtxt.setText("We have send you a verification code on your number "+MobileNo);
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			ValidationCode = input.getEditableText().toString().trim();
				
			
				if(ValidationCode.length()<5)
				{
                    	pdLoading.setMessage("Validating Code....");
					    pdLoading.show();
				verificationafterregistration();
				}
				else
				{
					
					Toast.makeText(getApplicationContext(), "Re-enter Code", Toast.LENGTH_LONG).show();
				}

				
				
			}
		});
		

	}

	/**
	 * Created on the main thread with the activity, so handleMessage runs there and may update the
	 * dialog and start activities.
	 */
	Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 1 comes from the catch block of either thread, including connect and read
			// timeouts.
			if (msg.what == 1) {
				try {
					pdLoading.dismiss();
					Toast.makeText(getApplicationContext(), "Connection Failed, Please check fields or internet connection", Toast.LENGTH_LONG).show();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(msg.what==2){
				// Code 2: the authorize request got no reply line before the connection ended.
				try
				{
					pdLoading.dismiss();
					Toast.makeText(getApplicationContext(), "Try Again", Toast.LENGTH_LONG).show();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			 else if (msg.what == 4) {
				  try
					{
					 pdLoading.dismiss();
					       
						Context context = getApplicationContext();
						DatabaseHelper dbHelper = new DatabaseHelper(context);
						DatabaseOperations operations = new DatabaseOperations(dbHelper);
						// The account row is stored with the entered code and server address next
						// to the registration details.
						operations.INSERTAccount(FullName,"1",ValidationCode,varificationip,Email,MobileNo,Password);
						// Store the account, mark the user as logged in and go to the main screen
				         sp = PreferenceManager.getDefaultSharedPreferences(AuthorizeCode.this);
				         SharedPreferences.Editor edit = sp.edit();
		                  edit.putString("Userlogin", FullName);
		                  // With this flag set, Verification sends later launches straight to
		                  // MainActivityNew.
		                  edit.putBoolean("IsUserlogin", true);
		                    edit.commit();
		                    Intent i= new Intent(AuthorizeCode.this,MainActivityNew.class);
							startActivity(i);
							finish();
						
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
			}
			else if (msg.what == 3) 
			{
				// Code 3: the server answered the authorize request with something other than
				// exactly "true".
				try
				{   pdLoading.dismiss();
					Toast.makeText(getApplicationContext(), "Please Resend Verification Code", Toast.LENGTH_LONG).show();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (msg.what == 13) 
			{
				// Code 13: the resend request was answered with "true".
				try
				{   pdLoading.dismiss();
					Toast.makeText(getApplicationContext(), "Code sent successfully", Toast.LENGTH_LONG).show();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (msg.what == 14) 
			{
				// Code 14: the resend request was answered with anything else.
				try
				{   pdLoading.dismiss();
					Toast.makeText(getApplicationContext(), "please try again", Toast.LENGTH_LONG).show();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	};

	public void requestappverification()
	{
	   // The device ID is looked up once and reused by both request types.
	   if(deviceid==null || deviceid.equals("")){
	     deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	     }
			deviceinfo = "Android - "+Build.VERSION.RELEASE;
		
					new Thread() {
					public void run() {
						// Try-with-resources closes the socket on every path; the explicit closes
						// in the branches come first, and a second close has no effect.
						try (Socket clientsocket = new Socket()) {
							
							InetSocketAddress sa = new InetSocketAddress(varificationip, 1101);
							// Connecting may take at most 5 seconds and each read at most 20; a
							// timeout throws into the catch block and posts code 1.
							clientsocket.connect(sa, 5000);
							clientsocket.setSoTimeout(20000);
							
							Message msg;
							
							// E.g. "request app verification code=<mobile>=<device id>=Android -
							// 10"; the server's reply is read up to the first line break.
							String stringToSend = "request app verification code=" +MobileNo+ "="+deviceid+"="+deviceinfo;
							DataOutputStream dos = new DataOutputStream(clientsocket.getOutputStream());
							dos.write(stringToSend.getBytes());
							socketReadStream = new BufferedReader(new InputStreamReader(clientsocket.getInputStream()));
							String result = socketReadStream.readLine();
							Log.i("socket result", result);

							
						// Only an exact "true" counts as success here, unlike Verification, which
						// accepts any reply starting with "true".
						if(!result.equals("true"))
						{
		                   
							
							dos.close();
							clientsocket.close();
							msg = new Message();
							msg.what = 14;
							handle.sendMessage(msg);
						}
						else
						{
							dos.close();
							clientsocket.close();
							msg = new Message();
							msg.what = 13;
							handle.sendMessage(msg);
						}
								 		
					

						} catch (Exception e) {
							e.printStackTrace();

							Message msg = new Message();
							msg.what = 1;
							handle.sendMessage(msg);

						}

					}
				}

				.start();

		}

	/**
	 * Sends the entered code together with all registration details and reports the verdict
	 * through handle; pdLoading is expected to be dismissed by the handler.
	 */
	public void verificationafterregistration() {

		try {
			 if(deviceid==null || deviceid.equals("")){
			     deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			     }
					deviceinfo = "Android - "+Build.VERSION.RELEASE;
				
			
					// Replaces the message set by the OK button; the same dialog stays up until a
					// handler branch dismisses it.
					pdLoading.setMessage("Getting Code....");
					pdLoading.show();
			new Thread() {
				public void run() {
					try (Socket clientsocket = new Socket()) {
						InetSocketAddress sa = new InetSocketAddress(varificationip, 1101);
						clientsocket.connect(sa, 5000);
						clientsocket.setSoTimeout(20000);
						
						Message msg;
						
						// The fields go in this order, e.g. "request authorize user app
						// code=<code>=<mobile>=<name>=<email>=<password>".
						String stringToSend = "request authorize user app code=" + ValidationCode+"="+MobileNo+"="+FullName+"="+Email+"="+Password;
						DataOutputStream dos = new DataOutputStream(clientsocket.getOutputStream());
						dos.write(stringToSend.getBytes());
						socketReadStream = new BufferedReader(new InputStreamReader(clientsocket.getInputStream()));
						String result = socketReadStream.readLine();
						Log.i("socket result", String.valueOf(result));

						
					// A null reply means the stream ended without a line, which is reported as
					// code 2 rather than as a rejected code.
					if(result!=null)
					{
                       
						if(result.equals("true"))
						{
							
							dos.close();
							clientsocket.close();
							msg = new Message();
							msg.what = 4;
							handle.sendMessage(msg);
						}
						else
						{
							
							dos.close();
							clientsocket.close();
							msg = new Message();
							msg.what = 3;
							handle.sendMessage(msg);
						}
					}
						else
						{
							msg = new Message();
							msg.what = 2;
							handle.sendMessage(msg);
						}
						// Covers the null-reply branch, which has no close of its own; for the
						// other branches the socket is already closed and this has no effect.
						dos.close();
						clientsocket.close();				 		
						

					} catch (Exception e) {
						e.printStackTrace();

						Message msg = new Message();
						msg.what = 1;
						handle.sendMessage(msg);

					}

				}
			}

			.start();
					
				

		} catch (Exception e) {
			// Only the setup on the calling thread is covered here; exceptions in the request
			// thread are caught inside run and posted as code 1.
			e.printStackTrace();
		}

	}

	
}
