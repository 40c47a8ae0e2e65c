/*
 * Shows live tracking of one booked job. The booking passed in the arguments fills the header, and
 * the route from pickup through drop and any via points is drawn once the map is ready. onMapReady
 * then starts a polling loop in which the fragment itself is the Runnable posted to
 * mUpdateHandler. A SOAP GetStatus call supplies the status and the driver's id, name and IP. Once
 * the IP is known and the job is active, a socket request every 2 s returns the driver's position,
 * which moves the marker, refreshes the ETA and loads the driver photo; otherwise polling runs
 * every 20 s, and a completed job ends it.
 */
package base.miscactivities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import base.CommonVariables;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.GetGoogleDirections;
import base.newui.HomeFragment2;

import com.eurosofttech.mycar.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pkmmte.view.CircularImageView;
import com.support.parser.SoapHelper;
import com.support.socket.ClientSocket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements Runnable so that run() can be posted to, and removed from, mUpdateHandler as the
 * polling step.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class JobTracking extends Fragment implements View.OnClickListener,
		OnMapReadyCallback, Runnable {

	/**
	 * Created in onMapReady, so it stays null until the map is ready; onDestroy removes any
	 * pending run() from it.
	 */
	private Handler mUpdateHandler;
	/**
	 * Created on the first parsed socket reply; later replies only move it, so the map is cleared
	 * at most once.
	 */
	private Marker mDriverMarker;
	/**
	 * Set after the arrival alert is shown, so it appears at most once for each fragment instance.
	 */
	private boolean isMessageShown;
	/**
	 * Base URL for the directions request built in AsyncTaskDirection, which appends the origin,
	 * destination and key parameters to it.
	 */
	private final String URL = "https://maps.googleapis.com/maps/api/directions/json?";

	private GoogleMap mMap;
	private ProgressBar mProgressBar;

	private BookingDetailsModel mBookingDetails;

	/**
	 * Id, name and IP come only from a four-part GetStatusWeb reply; mDriverStatus is also
	 * overwritten by a bare web reply and by each socket reply.
	 */
	private String mDriverStatus, mDriverId, mDriverName, mDriverIp;
	private static final String Available = "available";
	private static final String COMPLETED = "Completed";
	private static final String ARRIVED = "arrived";
	private static final String ONROUTE = "onroute";
	private static final String POB = "PassengerOnBoard";
	private static final String STC = "SoonToClear";

	/**
	 * TextView declaration.
	 */
	TextView textViewDistance, pickup, subPickup, btnRefresh;
	ImageView imgBack;
	ImageView CarImg;
	/**
	 * TextView declaration.
	 */
	TextView Car_Name;
	/**
	 * TextView declaration.
	 */
	TextView txt_payment;
	/**
	 * LinearLayout container.
	 */
	LinearLayout bookingLyt, drv_Lyt;
	/**
	 * ImageView container.
	 */
	CircularImageView drivercallImage, driverImage;
	/**
	 * TextView declaration.
	 */
	TextView lugauge_txt;
	/**
	 * TextView declaration.
	 */
	TextView fare_txt;

	static int[] selectedcars = { R.drawable.bc_saloon_s,
			R.drawable.bc_estate_s, R.drawable.bc_mpv_s, R.drawable.bc_mpv_s };

	/**
	 * The driver's last coordinates as text, set from a socket reply before AsyncTaskDirection
	 * reads them as its destination.
	 */
	String lat, lon;

	private SupportMapFragment mMapFragment;

	/**
	 * Makes GetStatusWeb call run() directly only after its first full reply, so socket polling
	 * starts at once instead of after the 20 s wait.
	 */
	private boolean IsFirstExecute = false;

	/**
	 * Needs the "keyReviewBundle" argument. Without arguments it pops itself off the back stack
	 * and returns the bare layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View ret = inflater.inflate(R.layout.activity_job_tracking, container,
				false);

		if (getArguments() != null) {

			mBookingDetails = (BookingDetailsModel) getArguments()
					.getSerializable("keyReviewBundle");
			/** Assigning the values to the controls. **/
			ret.findViewById(R.id.imgBack).setOnClickListener(this);
			pickup = (TextView) ret.findViewById(R.id.txtPickupAddress);
			subPickup = (TextView) ret.findViewById(R.id.subtxtPickupAddress);
			txt_payment = (TextView) ret.findViewById(R.id.paymenttype);
			lugauge_txt = (TextView) ret.findViewById(R.id.car_space_detail);
			Car_Name = (TextView) ret.findViewById(R.id.carName);
			CarImg = (ImageView) ret.findViewById(R.id.car_img);

			// The check for "CAR" is case-sensitive. "SALOON CAR" becomes "SALOON" and matches
			// Saloon, while "Saloon Car" is kept as it is, matches no name and gets the executive
			// image.
			if (mBookingDetails.getCar().contains("CAR")) {
				Car_Name.setText(mBookingDetails.getCar().replace(" CAR", ""));
			} else {
				Car_Name.setText(mBookingDetails.getCar());
			}
			if (getResources() != null) {
				if (Car_Name.getText().toString().equalsIgnoreCase("Saloon")) {
					CarImg.setImageDrawable(getResources().getDrawable(
							R.drawable.bc_saloon_s));
				} else if (Car_Name.getText().toString()
						.equalsIgnoreCase("Estate")) {
					CarImg.setImageDrawable(getResources().getDrawable(
							R.drawable.bc_estate_s));
				} else if (Car_Name.getText().toString()
						.equalsIgnoreCase("MPV")
						|| Car_Name.getText().toString()
								.equalsIgnoreCase("6 Seater")
						|| Car_Name.getText().toString()
								.equalsIgnoreCase("7 Seater")
						|| Car_Name.getText().toString()
								.equalsIgnoreCase("8 Seater")) {
					CarImg.setImageDrawable(getResources().getDrawable(
							R.drawable.bc_mpv_s));
				} else {
					CarImg.setImageDrawable(getResources().getDrawable(
							R.drawable.bc_executive_s));
				}

			}
			bookingLyt = (LinearLayout) ret.findViewById(R.id.b_info_lyt);
			drv_Lyt = (LinearLayout) ret.findViewById(R.id.drv_info_lyt);
			driverImage = (CircularImageView) ret.findViewById(R.id.driver_Image);

			// Elements 0 and 1 of the result are used, so the split must yield at least two
			// entries.
			String[] Addresse = HomeFragment2
					.getFilteredAddress(mBookingDetails.gettoAddress());
			pickup.setText(Addresse[0]);
			subPickup.setText(Addresse[1]);
			mProgressBar = (ProgressBar) ret.findViewById(R.id.progressBar1);
			mProgressBar.setVisibility(View.VISIBLE);
			textViewDistance = (TextView) ret.findViewById(R.id.textViewDistance);
			btnRefresh = (TextView) ret.findViewById(R.id.btnRefresh1);
			fare_txt = (TextView) ret.findViewById(R.id.fare_txt);

			btnRefresh.setOnClickListener(this);

			mMapFragment = new SupportMapFragment();

			// Passengers, luggage and hand luggage are joined with dashes, so 3, 2 and 1 show as
			// "3-2-1".
			lugauge_txt.setText(mBookingDetails.getPassengers() + "-"
					+ mBookingDetails.getluggages()
					+ "-" + mBookingDetails.getHandluggages());

			fare_txt.setText("£ " + mBookingDetails.getOneWayFare());

			// The map fragment is added to R.id.map, and getMapAsync later calls onMapReady, which
			// starts the polling.
			getFragmentManager().beginTransaction()
					.add(R.id.map, mMapFragment, null).commit();

			mMapFragment.getMapAsync(this);

			imgBack = (ImageView) ret.findViewById(R.id.imgBack);

			// Consuming every touch keeps taps from reaching views lying under this fragment's
			// root.
			ret.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

		} else {
			dismiss();
		}

		return ret;
	}

	private void dismiss() {
		getFragmentManager().popBackStack();
	}

	/**
	 * Shows the status in both JT_jstatus and status2 and stores it under the booking reference.
	 * Completed and available are both shown and stored as "COMPLETED". PassengerOnBoard and
	 * SoonToClear are shown as POB and STC, but the original string is stored. The second chain
	 * only colours arrived and onroute, whose text is set by the plain else branch.
	 */
	private void updateStatus(String status) {
		if (getView() != null && mBookingDetails != null) {
			if (status.toLowerCase().equalsIgnoreCase(COMPLETED)
					|| status.toLowerCase().equalsIgnoreCase(Available)) {
				status = "COMPLETED";
				((TextView) getView().findViewById(R.id.JT_jstatus))
						.setTextColor(ContextCompat.getColor(getActivity(), R.color.Green_textcolor));
				((TextView) getView().findViewById(R.id.status2))
						.setTextColor(ContextCompat.getColor(getActivity(), R.color.Green_textcolor));
				((TextView) getView().findViewById(R.id.JT_jstatus))
						.setText("COMPLETED");
				((TextView) getView().findViewById(R.id.status2))
						.setText("COMPLETED");
			} else if (status.toLowerCase()
					.equalsIgnoreCase(POB)) {
				((TextView) getView().findViewById(R.id.JT_jstatus))
						.setText("POB");
				((TextView) getView().findViewById(R.id.status2))
						.setText("POB");
				((TextView) getView().findViewById(R.id.JT_jstatus))
						.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_textcolor));
				((TextView) getView().findViewById(R.id.status2))
						.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_textcolor));
			} else if (status.toLowerCase()
					.equalsIgnoreCase(STC)) {
				((TextView) getView().findViewById(R.id.JT_jstatus))
						.setText("STC");
				((TextView) getView().findViewById(R.id.status2))
						.setText("STC");
				((TextView) getView().findViewById(R.id.JT_jstatus))
						.setTextColor(ContextCompat.getColor(getActivity(), R.color.stc_color));
				((TextView) getView().findViewById(R.id.status2))
						.setTextColor(ContextCompat.getColor(getActivity(), R.color.stc_color));
			} else {
				((TextView) getView().findViewById(R.id.JT_jstatus))
						.setText(status);
				((TextView) getView().findViewById(R.id.status2))
						.setText(status);
			}
			if (status.toLowerCase().equalsIgnoreCase(ARRIVED)) {
				((TextView) getView().findViewById(R.id.JT_jstatus))
						.setTextColor(ContextCompat.getColor(getActivity(), R.color.pink_textcolor));
				((TextView) getView().findViewById(R.id.status2))
						.setTextColor(ContextCompat.getColor(getActivity(), R.color.pink_textcolor));
			} else if (status.toLowerCase().equalsIgnoreCase(ONROUTE)) {
				((TextView) getView().findViewById(R.id.JT_jstatus))
						.setTextColor(ContextCompat.getColor(getActivity(), R.color.Yellow_textcolor));
				((TextView) getView().findViewById(R.id.status2))
						.setTextColor(ContextCompat.getColor(getActivity(), R.color.Yellow_textcolor));
			}
			// Runs on every call, so repeated polls write the same status again.
			DatabaseOperations mDatabaseOperations = new DatabaseOperations(
					new DatabaseHelper(getActivity()));
			// Storing the booking status into the DataBase.
			mDatabaseOperations.UpdateBookingStatus(status,
					mBookingDetails.getRefrenceNo());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the posted callbacks stops the polling loop once the fragment is destroyed.
		if (mUpdateHandler != null) {
			mUpdateHandler.removeCallbacks(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgBack) {
			// A "true" string under the argument key "false" shows the booking list before this
			// fragment is popped.
			if ("true".equals(getArguments().getString("false"))) {
				CommonVariables.AppMainActivity.ShowBookingList();
				dismiss();
			} else {
				dismiss();
			}
		}

		if (v.getId() == R.id.btnRefresh1) {
			// mUpdateHandler is set only once the map is ready (which needs arguments), so a
			// refresh neither starts polling for an empty fragment nor before onMapReady does.
			if (mUpdateHandler != null) {
				run();
			}
		}
	}

	/**
	 * Route points are ordered as pickup, then drop, then the via points. A NullPointerException,
	 * for example from missing booking fields, is only logged, and in that case polling never
	 * starts.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		try {
			mProgressBar.setVisibility(View.GONE);
			ArrayList<String> routePoints = new ArrayList<String>();
			routePoints.add(mBookingDetails.getPickupLat() + ","
					+ mBookingDetails.getPickupLon());
			routePoints.add(mBookingDetails.getDropLat() + ","
					+ mBookingDetails.getDropLon());

			if (mBookingDetails.getViaPoints() != null
					&& !mBookingDetails.getViaPoints().isEmpty()) {
				for (String via : mBookingDetails.getViaPoints()) {
					routePoints.add(via);
				}
			}
			// The list is copied into an array because execute takes a varargs String array.
			String[] paramsString = new String[routePoints.size()];
			for (int i = 0; i < routePoints.size(); i++) {
				paramsString[i] = routePoints.get(i);
			}
			mMap = googleMap;

			GetGoogleDirections direction = new GetGoogleDirections(getActivity(), mMap, true);
			direction.setMilageListener(new GetGoogleDirections.GoogleDirectionsMilageCallback() {
				@Override
				public void setMilage(String text) {
					if (text != null) {
						try {
							// Depends on fixed word positions in text: words 5 and 6 become the
							// duration and word 11 the miles. A shorter or non-numeric text
							// throws, is logged and leaves the label unchanged. The format turns
							// 3.46 into "3.5 miles" and 12.0 into "12 miles".
							String[] parts = text.split(" ");
							String duration = parts[5] + " " + parts[6];
							Double miles = Double.parseDouble(parts[11]);
							textViewDistance
									.setText("ETA : " + duration + "," + new DecimalFormat("##.# miles").format(miles));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			direction.execute(paramsString);
			// The first run() is posted immediately; with no status known yet, it goes straight to
			// the web status fetch.
			mUpdateHandler = new Handler();
			mUpdateHandler.post(this);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each call first cancels any pending post, so a refresh click never doubles the loop. An
	 * active job with a known IP uses the socket and reposts every 2 s. A completed or available
	 * job shows a dialog and does not repost, which ends polling. Every other case falls through
	 * to the 20 s web path.
	 */
	@Override
	public void run() {
		/**  Cancel any pending refresh before requesting again.**/
		if (mUpdateHandler != null) {
			mUpdateHandler.removeCallbacks(this);
		}
		if (mDriverStatus != null && !mDriverStatus.isEmpty()) {
			if (mDriverStatus != null && !mDriverStatus.equals("Waiting")
					&& !mDriverStatus.equalsIgnoreCase(COMPLETED)
					&& !mDriverStatus.equalsIgnoreCase(Available)) {
				if (mDriverIp != null && !mDriverIp.isEmpty()) {
                    /**  Show the progress bar while requesting the driver location.**/
					if (mProgressBar != null) {
						mProgressBar.setVisibility(View.VISIBLE);
					}

					// Request fields are joined with '=', for example "request app tracking="
					// followed by id, name and reference.
					String stringToSend = "request app tracking=" + mDriverId
							+ "=" + mDriverName + "="
							+ mBookingDetails.getRefrenceNo();
					// The socket exchange runs in the background, so the main thread does not wait
					// for the driver. The reply is handled on the main thread, and only while this
					// fragment is still added, so a destroyed fragment stops polling.
					new ClientSocket.Exchange() {
						@Override
						protected void onPostExecute(String response) {
							if (!isAdded()) {
								return;
							}
							/**  Hide the progress bar once the response arrives.**/
							if (mProgressBar != null) {
								mProgressBar.setVisibility(View.GONE);
							}
							if (response != null && !response.isEmpty()
									&& response.contains("=")) {
								// The reply is split on '=' into latitude, longitude, status,
								// location name and an optional image URL. "51.5=-0.1=onroute=loc"
								// gives a status of onroute and no image.
								String[] splitted = response.split("=");
								if (splitted != null && splitted.length >= 4) {
									lat = splitted[0];
									lon = splitted[1];
									String status = splitted[2];
									String LocName = splitted[3];

									String driverImg = "";

									if (splitted.length >= 5) {
										driverImg = splitted[4];
									}
									mDriverStatus = status;

									updateStatus(status);
									try {
										double latD = Double.parseDouble(lat);
										double lonD = Double.parseDouble(lon);

										// The first valid reply clears everything already on mMap,
										// including any route drawn earlier, then adds the pickup
										// pin and the driver marker with the location name as its
										// snippet.
										if (mDriverMarker == null && mMap != null) {

											mMap.clear();

											LatLng position = new LatLng(latD, lonD);
											LatLng Pickposition = new LatLng(
													Double.parseDouble(mBookingDetails
															.getPickupLat()),
													Double.parseDouble(mBookingDetails
															.getPickupLon()));

											mMap.addMarker(new MarkerOptions()
													.position(Pickposition)
													.icon(BitmapDescriptorFactory
															.fromResource(R.drawable.bc_passengerpin)));
											mDriverMarker = mMap.addMarker(new MarkerOptions()
															.position(position)
															.icon(BitmapDescriptorFactory
																	.fromResource(R.drawable.avcar))
															.title("Driver No:" + mDriverName)
															.snippet(LocName));

											mDriverMarker.showInfoWindow();
										}

										if (mDriverMarker != null) {
											mDriverMarker.setPosition(new LatLng(latD, lonD));
											// Recentres the camera on the driver at zoom 12 after
											// every reply.
											CameraUpdate update = CameraUpdateFactory
													.newLatLngZoom(new LatLng(latD, lonD),
															12);
											mMap.animateCamera(update);
											if (mDriverStatus.equalsIgnoreCase(ARRIVED)
													&& !isMessageShown) {
												new AlertDialog.Builder(getActivity())
														.setMessage("Driver has arrived enjoy your journey.")
														.setTitle("Driver Arrived")
														.setPositiveButton("OK", null)
														.show();
												isMessageShown = true;
											}

											// The ETA is recomputed, and the photo downloaded
											// again when given, on every reply, which is every 2
											// s.
											new AsyncTaskDirection()
													.execute();
											if (driverImg != null
													&& driverImg.length() > 0) {
												driverImage.setVisibility(View.VISIBLE);
												new DownloadImage()
														.execute(driverImg);
											}
										}
									} catch (NumberFormatException e1) {
										e1.printStackTrace();
									}
								}
							}

							// The faster 2 s rate applies only while the driver is active and its IP
							// known. It is scheduled even when the socket reply was empty or
							// unparsable, so a failed reply is simply retried.
							mUpdateHandler.postDelayed(JobTracking.this, 2000);
						}
					}.execute(stringToSend, mDriverIp);
					return;
				}
			} else if (mDriverStatus.equals(ARRIVED)
					|| mDriverStatus.equals(POB)) {
				if (!isMessageShown) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							getActivity());

					alertDialogBuilder.setTitle("Driver Arrived");
					alertDialogBuilder
							.setMessage("Driver has arrived enjoy your journey.");
					alertDialogBuilder.setNegativeButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dismiss();
								}
							});

					alertDialogBuilder.show();
					isMessageShown = true;
				}
			} else if (mDriverStatus.equalsIgnoreCase(COMPLETED)
					|| mDriverStatus.equalsIgnoreCase(Available)) {
				// A finished job posts nothing again, so polling stops here; pressing OK leaves
				// the screen.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						getActivity());
				alertDialogBuilder.setTitle("Job Completed");
				alertDialogBuilder.setMessage("Your booking has been completed.");
				alertDialogBuilder.setNegativeButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dismiss();
							}
						});
				alertDialogBuilder.show();
				return;
			}
		}
			// This is reached when no status or no driver IP is known yet, or after the ARRIVED/POB
			// alert branch.
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
			// The web status is fetched only while no status or no driver IP is known, or the job
			// has not started moving.
			if (mDriverStatus == null || mDriverIp == null || mDriverIp.isEmpty() ||
					mDriverStatus.equalsIgnoreCase(ONROUTE) ||
					mDriverStatus.equalsIgnoreCase(ARRIVED) ||
					mDriverStatus.equalsIgnoreCase("Waiting")) {
				new GetStatusWeb().execute();
			}

			// 20,000 ms. Active jobs with a known IP returned earlier, so this slower rate applies
			// only while waiting for status or an IP.
			mUpdateHandler.postDelayed(this, 1000 * 20);


	}

	/**
	 * Draws the source, stretched to fill it, into a new 100x100 bitmap clipped to a circle
	 * centred at (49.5, 49.5) with radius 50. Pixels outside the circle stay transparent.
	 */
	public static Bitmap getRoundedRectBitmap(Bitmap scaleBitmapImage) {

		Bitmap sourceBitmap = scaleBitmapImage;
		int targetWidth = 100;
		int targetHeight = 100;
		Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,
				targetHeight, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(targetBitmap);
		Path path = new Path();
		path.addCircle(((float) targetWidth - 1) / 2,
				((float) targetHeight - 1) / 2,
				(Math.min(((float) targetWidth),
						((float) targetHeight)) / 2),
				Path.Direction.CCW);

		canvas.clipPath(path);
		canvas.drawBitmap(
				sourceBitmap,
				new Rect(0, 0, sourceBitmap.getWidth(),
						sourceBitmap.getHeight()), new Rect(0, 0,
						targetWidth, targetHeight), null);

		return targetBitmap;
	}

	/**
	 * Downloads the photo at the given URL. Data that cannot be decoded falls back to the bundled
	 * driver image; a network or URL error returns null, which onPostExecute also replaces with
	 * that image.
	 */
	private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... URLs) {
			Bitmap conv_bm = null;
			try {
				String url1 = URLs[0];
				URL url;
				url = new URL(url1);
				InputStream in = url.openConnection().getInputStream();
				Bitmap bmp = BitmapFactory
						.decodeStream(in);
				in.close();
				if (bmp == null) {

					conv_bm = BitmapFactory.decodeResource(
							getResources(), R.drawable.bc_driver_img);
				} else {
					// Scaling to 100x100 first means the rounding step draws the image 1:1, so
					// only the clip changes it.
					conv_bm = Bitmap.createScaledBitmap(bmp, 100, 100, true);
					conv_bm = getRoundedRectBitmap(conv_bm);
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return conv_bm;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// set image of your imageview

			if (result == null) {
				if (getActivity() != null && getResources() != null) {
					driverImage
							.setImageDrawable(getResources()
									.getDrawable(
											R.drawable.bc_driver_img));
				}
			}
			else if (getActivity() != null
					&& result.equals("null")) {
				if (getResources() != null) {
					driverImage.setImageDrawable(getResources().getDrawable(R.drawable.bc_driver_img));
				}
			} else {
				if (getActivity() != null && getResources() != null) {
					driverImage.setImageBitmap(result);
				}
			}
		}
	}

	/**
	 * Fetches the driving distance and duration between the pickup point and the driver.
	 */
	private class AsyncTaskDirection extends AsyncTask<Void, Void, Void> {
		Double miles;
		String distance, duration;
		
		@Override
		protected Void doInBackground(Void... params) {

			// Pickup latitude and the driver coordinates go through Double.parseDouble, so each
			// must be numeric text.
			String uri = new StringBuilder()
					.append(URL)
					.append("origin=")
					.append(Double.parseDouble(mBookingDetails.getPickupLat()))
					.append(",").append(mBookingDetails.getPickupLon())
					.append("&destination=")
					.append(Double.parseDouble(lat)).append(",")
					.append(Double.parseDouble(lon)).toString()
					+ "&sensor=true&mode=driving&key="
					+ CommonVariables.GOOGLE_API_KEY;
			/** Retrieving the route from the Google Directions service. **/
			InputStream iStream = null;
			HttpURLConnection urlConnection = null;
			try {
				URL url = new URL(uri);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.connect();

				iStream = urlConnection.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						iStream));
				StringBuffer sb = new StringBuffer();
				String line = "";
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				String data = sb.toString();
				JSONObject jsonObject;

				jsonObject = new JSONObject(data);
				// Distance
				JSONArray routesArray = jsonObject.getJSONArray("routes");
				// Only the first leg of the first route is read; an empty "routes" array throws,
				// and the error is swallowed.
				JSONObject route = routesArray.getJSONObject(0);

				JSONArray legs = route.getJSONArray("legs");

				JSONObject leg = legs.getJSONObject(0);

				JSONObject distanceObj = leg.getJSONObject("distance");
				JSONObject durationObject = leg.getJSONObject("duration");
				this.distance = distanceObj.getString("value");
				duration = durationObject.getString("text");

				// Converts the distance in metres to miles: 4828 m / 1609 gives about 3.0, shown
				// as "3 miles".
				miles = Double.valueOf(distance) / 1609;
				br.close();
			} catch (Exception e) {
			} finally {
				try {
					if (iStream != null) {
						iStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// isAdded stops a late reply from touching views after the fragment has been removed.
			if (miles != null && isAdded()) {
				textViewDistance
						.setText("ETA : " + duration + ","
								+ new DecimalFormat("##.# miles")
										.format(miles)
						);
			}
		}
	}

	/**
	 * Calls GetStatus for this booking. The reply is either "status,id,name,ip" with at least four
	 * comma parts, or a bare status.
	 */
	public class GetStatusWeb extends AsyncTask<Void, Void, String> {
		private static final String METHOD_NAME = "GetStatus";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.GONE);
			}
			if (result != null && !result.isEmpty()) {
				if (result.contains(",")) {
					String[] parsedResponse = result.split(",");
					if (parsedResponse != null && parsedResponse.length >= 4) {
						mDriverStatus = parsedResponse[0];
						mDriverId = parsedResponse[1];
						mDriverName = parsedResponse[2];
						mDriverIp = parsedResponse[3];
						// A full reply swaps the booking panel for the driver panel and records
						// the driver details that run() needs for socket polling.
						if (getView() != null) {
							((TextView) getView().findViewById(R.id.JT_dname)).setText(mDriverName);
							if (bookingLyt.getVisibility() == View.VISIBLE) {
								bookingLyt.setVisibility(View.GONE);
							}
							if (drv_Lyt.getVisibility() == View.GONE) {
								drv_Lyt.setVisibility(View.VISIBLE);
							}
							((TextView) getView().findViewById(R.id.JT_dname)).setText(mDriverName);
							updateStatus(mDriverStatus);
							if (!IsFirstExecute) {
								IsFirstExecute = true;
								run();
							}
						}
					}
				} else {
					// A reply without commas updates only the status; the driver fields keep their
					// earlier values.
					mDriverStatus = result;
					updateStatus(mDriverStatus);
				}
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = null;
			try {
				// The client id and booking reference are sent as integers with an empty hashKey.
				// Any caught exception returns null, so onPostExecute only hides the progress bar.
				response = new SoapHelper.Builder(2).setMethodName(METHOD_NAME, true)
						.addProperty("defaultClientId", CommonVariables.localid, PropertyInfo.INTEGER_CLASS)
						.addProperty("refNo", mBookingDetails.getRefrenceNo(), PropertyInfo.INTEGER_CLASS)
						.addProperty("hashKey", "", PropertyInfo.STRING_CLASS)
						.getResponse();
			} catch (IOException | XmlPullParserException | NullPointerException e) {
				e.printStackTrace();
			}
			return response;
		}
	}

}
