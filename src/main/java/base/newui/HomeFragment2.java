/*
 * Runs the taxi booking home screen: a map whose centre is turned into a drop-off address, pickers
 * for the pickup, drop-off and via points, route drawing, fare quotes and booking submission.
 * Chosen addresses live as AddressModel tags on mFromText and mToText and as items in the via
 * adapter, and every later step reads them from there. Each address change clears the map; once
 * both ends are set, it runs GetGoogleDirections, whose mileage callback stores the journey miles
 * and starts GetQuote to fill the one-way fare. The static flags isChooseFromList and
 * isrouteComplete decide whether a finished camera move overwrites the drop-off with the map
 * centre. SaveBooking then hands a card fare to the PayPal payment screen, or posts the booking
 * over SOAP and records it in the local database.
 */
package base.newui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.CommonVariables;
import base.OnSetResult;
import base.adapters.ViaListViewAdapter;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.mainactivities.InfoActivity;
import base.mainactivities.MainActivityNew;
import base.miscactivities.BookingInformation;
import base.miscactivities.DoorNo;
import base.miscactivities.NewBookingDetails;
import base.miscactivities.PickupDateTime;
import base.miscactivities.ViaAddresses;
import base.miscutilities.AddressModel;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.GetGoogleDirections;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.miscutilities.VehicleModel;

import com.eurosofttech.mycar.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.support.google.GeocoderHelperClass;
import com.support.parser.DirectionsJSONParser;
import com.support.parser.SoapHelper;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements the map callbacks itself, and OnSetResult so that the NewBookingDetails address
 * picker can return its choice through setResult. The back-stack listener is registered only
 * between onResume and onPause.
 */
public class HomeFragment2 extends Fragment implements OnMapReadyCallback,
		GoogleMap.OnCameraMoveStartedListener,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraChangeListener,
		OnClickListener, OnSetResult, FragmentManager.OnBackStackChangedListener {

	private TextView mFromText;
	private TextView mFromSubText;
	/**
	 * Done button shown while a drop-off is being picked on the map. Tapping it sets
	 * isChooseFromList and rebuilds the route, and the mileage callback hides it once a route is
	 * complete.
	 */
	private TextView dropdone;
	public ImageView fav_icon;
	/**
	 * Star for the drop-off address. The map-centre geocode sets its image by whether the address
	 * string appears in the stored favourite names.
	 */
	public ImageView Dfave_icon;
	private TextView mToText;
	private TextView mtoSubText;
	JSONArray array;
	SupportMapFragment frag;
	private GoogleMap mMap;
	/**
	 * Main-thread handler that runs mCameraMoveCallback, posted by the camera-idle listener and at
	 * the end of every setCurrentLocation.
	 */
	private Handler mCameraHandler;
	/**
	 * Drives the BounceAnimation frames for clicked markers. mAnimation keeps the running one so
	 * that a new click can remove it first.
	 */
	private Handler mHandler2 = null;
	private Runnable mAnimation;
	// Reverse-geocodes the map centre into the drop-off address fields
	private Runnable mCameraMoveCallback = new Runnable() {
		@Override
		public void run() {
			try {
				// Skipped while isChooseFromList is true, so a route, or an address taken from a
				// list, is not replaced by whatever lies under the map centre.
				if (!isChooseFromList) {
					TextView view = (TextView) getView().findViewById(R.id.txtCurrentLocation);
					mToText.setText("Loading....");
					mtoSubText.setText("Getting Location...");
					// Without a geocoder or a network, the drop-off tag keeps its old value but
					// mCurrentLocation is cleared, so the set-as button and the star insert
					// branches do nothing until a later lookup succeeds.
					if (Geocoder.isPresent()
							&& ((MainActivityNew) getActivity()).isNetworkAvailable()) {
						CameraPosition position = mMap.getCameraPosition();
						// The helper is executed with the camera target's latitude and longitude
						// and calls back with a list of addresses, of which only the first is
						// used.
						new GeocoderHelperClass(getActivity())
								.setResultInterface(new GeocoderHelperClass.SetResult() {
									@Override
									public void onGetResult(List<Address> list) {
										String address = ViaListViewAdapter.getAddressAsString(list.get(0));
										if (address != null && !address.isEmpty()) {
											// The geocoded point becomes both mCurrentLocation and
											// the drop-off tag, so Done, Get Quote and the next
											// route rebuild all use it.
											mCurrentLocation = new AddressModel(list.get(0), "Address");
											mToText.setTag(mCurrentLocation);
											if (address != null && !address.equals("null") && !address.equals("")) {
												if (mToText.getVisibility() == View.GONE) {
													mToText.setVisibility(View.VISIBLE);
												}
												// The split is at the first comma only: "10 High St,
												// Town, AB1 2CD" shows "10 HIGH ST" on the main line
												// and " TOWN, AB1 2CD" on the sub line, with the
												// leading space kept.
												if (address.contains(",")) {
													String[] addresses = address.split(",", 2);
													mToText.setText(addresses[0].toUpperCase(Locale.US));
													if (addresses.length > 1 && addresses[1] != null
															&& !addresses[1].equals("")) {
														mtoSubText.setText(addresses[1]
																.toUpperCase(Locale.US));
														if (mtoSubText.getVisibility() == View.GONE) {
															mtoSubText.setVisibility(View.VISIBLE);
														}
													} else {
														mtoSubText.setVisibility(View.GONE);
													}
												} else {
													mToText.setText(address.toUpperCase(Locale.US));
													mtoSubText.setVisibility(View.GONE);
												}
												// Favourite names are read from the local database
												// and compared with the whole formatted address, so
												// the star lights only on an exact string match.
												// alreadInFav is shared with the pickup star.
												ArrayList<String> favlist = new DatabaseOperations(
														new DatabaseHelper(getActivity())).getFavAdressNames();
												// Checks for an activity before calling
												// getResources(), because the geocoder can answer
												// after the fragment has been detached, and
												// getResources() then throws.
												if (getActivity() != null
														&& getActivity().getResources() != null) {
													if (favlist.size() > 0 && favlist.contains(address)) {
														Dfave_icon.setImageDrawable(getResources()
																.getDrawable(R.drawable.bc_favstar));
														alreadInFav = true;
													} else {
														alreadInFav = false;
														Dfave_icon.setImageDrawable(getResources()
																.getDrawable(R.drawable.bc_favstar2));
													}
												}
											} else {
												mToText.setVisibility(View.GONE);
												mtoSubText.setText("Unable to find address. Please try again");
												if (mtoSubText.getVisibility() == View.GONE) {
													mtoSubText.setVisibility(View.VISIBLE);
												}
											}
										}
									}
								}).execute(position.target.latitude, position.target.longitude);
					} else {
						// Hides the main line and leaves only the explanation in the sub line.
						mToText.setVisibility(View.GONE);
						mtoSubText.setText("Cannot find address. Please check internet connection.");
						mCurrentLocation = null;
					}
				}
			} catch (Exception e) {
				// Any failure here, such as getView() returning null after the view is destroyed,
				// is only logged.
				e.printStackTrace();
			}
		}
	};
	private  ArrayList<LatLng>mDrivepoint;
	/**
	 * Stays true until the user drags the map or presses the my-location button. While it is true,
	 * the camera-idle listener posts no geocode, so the first automatic camera move does not fill
	 * the drop-off.
	 */
	public boolean firstLoad = true;
	String[]FOO=new String[100];
	 AllDriver data;
	 double fir;
	double firstdiv;
	JSONObject obj;
	/**
	 * Static, so every instance shares it. True means the addresses came from a list, the Done
	 * button or a finished route, and the map-centre geocode is then suppressed.
	 */
	public static boolean isChooseFromList = false;
	/**
	 * Set when a route's mileage arrives. While it is true, drags no longer clear
	 * isChooseFromList, so the drawn route and its addresses stay put.
	 */
	public static boolean isrouteComplete = false;

	private GoogleApiClient mGoogleClient;
	private TextView imggetqoute;
	/**
	 * The latest candidate address, from the geocoded map centre or from the picker's setResult.
	 * setCurrentLocation copies it into the slot chosen by mCurrentAddressType, and the stars and
	 * set-as button act on it.
	 */
	private AddressModel mCurrentLocation;
	/**
	 * Holds the via points. Its change notifier rebuilds the route, and getCount() is sized into
	 * every quote payload.
	 */
	private ViaListViewAdapter mViaListViewAdapter;
	private OnSetResult mListener;
	

	/**
	 * Passed as the type to the AddressModel that setResult builds; set to "Address" whenever the
	 * picker is opened.
	 */
	private String mAddressType = "Address";
	/**
	 * Prompt telling the user which location to set next, switched between the pickup and drop-off
	 * texts as the pickup tag is set or cleared.
	 */
	private TextView pickLoc;
	private TextView ETA_txt;

	/**
	 * Centre pin group, hidden by the mileage callback once a route is drawn.
	 */
	RelativeLayout marker_center_pin;

	/**
	 * Collects the booking: the car and date from the arguments, a default pickup date and time,
	 * the fare from GetQuote, and the customer and address fields filled in by SaveBooking.
	 */
	BookingDetailsModel bookingDetailsModel;
	/**
	 * Built from the environment and client id constants below and passed to PaymentActivity by
	 * onBuyPressed.
	 */
	private static PayPalConfiguration config = new PayPalConfiguration()
			.environment(HomeFragment2.CONFIG_ENVIRONMENT).clientId(HomeFragment2.CONFIG_CLIENT_ID);
	/**
	 * Decides where setCurrentLocation puts mCurrentLocation. ShowDialog, the set-as button and
	 * the pickup cancel button change it.
	 */
	private AddressLocationType mCurrentAddressType = AddressLocationType.Pickup;
	public static final String TAG_HOME_STACK="homeStack";
	public static final String TAG_INFO = "infofrag";

	private static final String TAG = "test";

	/**
	 * Intent extra keys. onDestroy writes the route into the activity's intent under these keys,
	 * and onCreateView reads it back when no arguments are given.
	 */
	public static final String KEY_FROM_LOCATION = "keyFromLocation";
	public static final String KEY_TO_LOCATION = "keyToLocation";
	public static final String KEY_VIA_LOCATION = "keyViaLocation";
	public static final String KEY_TIME = "keyTimeStatus";
	public static final String KEY_Driver_LOCATION = "Driverlocation";


	/**
	 * Pickup date and time last chosen or defaulted. onDestroy saves them as "date/time" under
	 * KEY_TIME.
	 */
	private String mPickupTime = "";
	private String mPickupDate = "";


	/**
	 * Keys read by setResult from the picker's result. The latitude and longitude arrive as
	 * strings and must parse as doubles, or the choice is dropped.
	 */
	public static final String KEY_RESULT_BOOKING = "result";
	public static final String KEY_RESULT_LATITUDE = "lat";
	public static final String KEY_RESULT_LONGITUDE = "lon";

	/**
	 * The miles figure that SetJourneyMileage cuts from the directions text. GetQuote sends it in
	 * every request, and it is "" until a route has produced one.
	 */
	private String journeyMiles = "";
	public ArrayList<String> latlng = new ArrayList<String>();

	/**
	 * Set only in onCreateView. Later picks change the text-view tags, not these fields, while the
	 * menu button, onMapReady and the no-fare path of SaveBooking read these fields.
	 */
	AddressModel from;
	AddressModel to = null;

	RecyclerView carlist;

	public static final String KEY_SELECTED_VEHICLE="selectedvehicle";
	public static String CurrSelectedCar="";
	private static final String KEY_MILAGE="keyMilage";
	/**
	 * Payment panels. Tapping cash highlights it and sets the payment type to "cash"; the card
	 * panel only becomes visible once GetQuote returns a fare.
	 */
	RelativeLayout cashLyt,cardLyt;
	TextView fare_txt;
	Context context;

	/**
	 * Request code for the PayPal PaymentActivity started by onBuyPressed.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;

	// PayPal configuration
	private static final String CONFIG_ENVIRONMENT = PayPalConfiguration.ENVIRONMENT_SANDBOX;
	private static final String CONFIG_CLIENT_ID = "";

	/**
	 * Static copies of the last autocomplete place, written in onActivityResult.
	 */
	public static String address;
	public static double lats;
	public static double lons;
	String latdriver;
	String longdriver;
	/**
	 * Pickup coordinates copied by Picklocation; drivelocation places the pickup marker there.
	 */
	double latpick;
	double longpick;
	String pickup;
	String eta;
	String locat;
	String result1;
	List<Timeset> beane;
	SoapHelper.Builder builder1;
	/**
	 * Cancelled in onDestroy when set.
	 */
	private AsyncTask<String[], Void, String> driveLoc;
	/**
	 * Leg distance and duration texts parsed by getdrive. The nearest driver's ETA is taken from
	 * its first entry.
	 */
	List path = new ArrayList<>();
	/**
	 * Drivers parsed by drivelocation, which appends to the list each time it runs and marks the
	 * first entry of each response as nearest.
	 */
	List<AllDriver> driverslist1 = new ArrayList<>();
	List<String> driverslist2 = new ArrayList<>();
	List<String> latlonglist = new ArrayList<>();
	String driverlat = "51.58844317474181";
	String driverlog = "0.4445352405309677";
	/**
	 * Static and shared by both stars: whichever star is tapped, it deletes or inserts according
	 * to this one flag.
	 */
	public static boolean alreadInFav=false;
	View locationButton;
	Handler handle= new Handler()

	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 30){

			}

		}
	};

	/**
	 * Casts the host to MainActivityNew, so any other host activity throws here. The handlers are
	 * created before the view so that the map listeners set up later can post to them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCameraHandler = new Handler();
		mGoogleClient = ((MainActivityNew)getActivity()).getGoogleClient();
		mHandler2 = new Handler();
	}
	
	/**
	 * Calls onBackStackChanged once to hide the keyboard, then listens for back-stack changes
	 * until onPause removes the listener again, so it is registered once per resume.
	 */
	@Override
	public void onResume() {
		super.onResume();	
		onBackStackChanged();
		getFragmentManager().addOnBackStackChangedListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getFragmentManager().removeOnBackStackChangedListener(this);
	}


	/**
	 * Inflates the layout, connects the clicks to onClick, fills the address tags from the
	 * arguments or the activity intent, and adds a new SupportMapFragment whose onMapReady
	 * continues the setup.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.new_home_activity2, container,
				false);

		// Each new view starts a fresh booking paid in cash, which matches what the cash panel
		// selects.
		bookingDetailsModel = new BookingDetailsModel();
		bookingDetailsModel.setPaymentType("cash");
		// A new screen has no route yet, whatever the last one had.
		isrouteComplete = false;

		ret.findViewById(R.id.header_addresses_dropoff).setOnClickListener(this);
		ret.findViewById(R.id.header_addresses_pickup).setOnClickListener(this);
		ret.findViewById(R.id.btnCancelPickup).setOnClickListener(this);
		ret.findViewById(R.id.btnCancelFinalDestination).setOnClickListener(this);
		dropdone=ret.findViewById(R.id.doneDropoff);
		dropdone.setOnClickListener(this);
		ret.findViewById(R.id.btnVia).setOnClickListener(this);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(),
				LinearLayoutManager.HORIZONTAL, false);
		context=getActivity();

		cashLyt=(RelativeLayout) ret.findViewById(R.id.cashLyt);
		fare_txt=(TextView) ret.findViewById(R.id.fare_txt);
		cardLyt=(RelativeLayout) ret.findViewById(R.id.cardLyt);

		// Only the background colours and the model's payment type change; the route and the fare
		// are untouched.
		cashLyt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cashLyt.setBackgroundColor(getResources().getColor(R.color.active));
				cardLyt.setBackgroundColor(getResources().getColor(R.color.deactive));
				bookingDetailsModel.setPaymentType("cash");
			}
		});

		ret.findViewById(R.id.set_asBtn).setOnClickListener(this);
		fav_icon = (ImageView) ret.findViewById(R.id.markFav);
		Dfave_icon= (ImageView) ret.findViewById(R.id.markFavDrop);
		fav_icon.setOnClickListener(this);
		Dfave_icon.setOnClickListener(this);
		ret.findViewById(R.id.menu_btn).setOnClickListener(this);
		ret.findViewById(R.id.imgInfo).setOnClickListener(this);
		imggetqoute = (TextView) ret.findViewById(R.id.imgGetQuote);
		imggetqoute.setOnClickListener(this);
		ret.findViewById(R.id.pickasap).setOnClickListener(this);
		ret.findViewById(R.id.picklater).setOnClickListener(this);
		mFromText = (TextView) ret.findViewById(R.id.txtPickupAddress);
		mFromSubText = (TextView) ret.findViewById(R.id.subtxtPickupAddress);
		mtoSubText = (TextView) ret.findViewById(R.id.subtxtDropAddress);
		// Selecting a text view lets it scroll as a marquee when the layout sets marquee
		// ellipsizing.
		mtoSubText.setSelected(true);
		mFromText.setSelected(true);
		mFromText.setSelected(true);
		mFromSubText.setSelected(true);
		mToText = (TextView) ret.findViewById(R.id.txtFinalDestination);
		pickLoc = (TextView) ret.findViewById(R.id.pickLocation);
		ETA_txt= (TextView) ret.findViewById(R.id.ETA_txt);
		marker_center_pin = (RelativeLayout) ret
				.findViewById(R.id.marker_center_pin);
		mViaListViewAdapter = new ViaListViewAdapter(getActivity(),
				android.R.layout.simple_list_item_1);
		((ListView) ret.findViewById(R.id.viaListView)).setAdapter(mViaListViewAdapter);
		// Adding or removing a via point rebuilds the route and its fares.
		mViaListViewAdapter.setNotifier(new ViaListViewAdapter.OnListChangeNotifier() {
			@Override
			public void onListChanged() {
				onAddressChangeListener();
			}
		});

		// Three sources, checked in order: a repeat booking (the "again" flag with from, to and
		// via models), a pickup handed over with an optional car name and date, or the extras
		// onDestroy left in the activity intent.
		ArrayList<AddressModel> via = null;
		if (getArguments() != null
				&& getArguments().getBoolean("again", false)) {
			from = getArguments().getParcelable("frommodel");
			to = getArguments().getParcelable("tomodel");
			if (getArguments().getParcelableArrayList("viamodellist") != null) {
				via = getArguments().getParcelableArrayList("viamodellist");
			}
		} else if (getArguments() != null && getArguments().getParcelable("pickDetail")!=null) {
			from = getArguments().getParcelable("pickDetail");
			if(getArguments().getString("carname")!=null && !getArguments().getString("carname").equals("")) {
				// The named vehicle must exist in the local database, because its luggage,
				// hand-luggage and passenger counts are copied into the booking.
				VehicleModel vehicleModel=new DatabaseOperations(new DatabaseHelper(getActivity())).getVehicleByName(getArguments().getString("carname"));
				bookingDetailsModel.setCar(getArguments().getString("carname"));
				bookingDetailsModel.setluggages(vehicleModel.getTotalLugages());
				bookingDetailsModel.setHandluggages(vehicleModel.getTotalHandLuggages());
				bookingDetailsModel.setPassengers(vehicleModel.getTotalPassengers());
			}else{
				// Without a car name, the booking defaults to Saloon.
				bookingDetailsModel.setCar("Saloon");
			}
			if(getArguments().getString("pickdate")!=null && !getArguments().getString("pickdate").equals("")) {
				bookingDetailsModel.setPickUpDate(getArguments().getString("pickdate"));
				bookingDetailsModel.setPickUpTime(getArguments().getString("picktime"));
			}
		}else {

			from = getActivity().getIntent().getParcelableExtra(
					KEY_FROM_LOCATION);
			to = getActivity().getIntent().getParcelableExtra(KEY_TO_LOCATION);
			via = getActivity().getIntent().getParcelableArrayListExtra(
					KEY_VIA_LOCATION);
			String time = getActivity().getIntent().getStringExtra(KEY_TIME);



		}
		// The pickup text is split like the map-centre address, at the first comma, or else by
		// getFilteredAddress into a street part and a trailing postcode part.
		if (from != null) {
			if (from.toString().contains(",")) {
				String[] addresses = from.toString().split(",", 2);
				mFromText.setText(addresses[0]);
				if (addresses.length > 1 && addresses[1] != null
						&& !addresses[1].equals("")) {
					mFromSubText.setText(addresses[1]
							.toUpperCase(Locale.US));
					if (mFromSubText.getVisibility() == View.GONE) {
						mFromSubText.setVisibility(View.VISIBLE);
					}
				} else {
					mFromSubText.setVisibility(View.GONE);
				}
			} else {
				String[] completePickAddress = getFilteredAddress(from
						.toString());
				// getFilteredAddress always returns two strings, so index 1 exists here.
				if (completePickAddress != null
						&& completePickAddress.length > 0)
					mFromSubText.setText(completePickAddress[1]);
				else
					mFromSubText.setText("");
				if (completePickAddress != null)
					mFromText.setText(completePickAddress[0]);
				else
					mFromText.setText(from.toString());
			}
			// A known pickup moves the prompt on to the drop-off.
			pickLoc.setText("SET DROPOFF LOCATION");
			mFromText.setTag(from);
		} else {
			pickLoc.setText("SET PICKUP LOCATION");
		}
		// The drop-off is shown as a single line, without the split used for the pickup.
		if (to != null) {
			mToText.setText(to.toString());
			mToText.setTag(to);
		}
		if (via!=null && !via.isEmpty())
			for (AddressModel model : via) 	mViaListViewAdapter.add(model);


		// A new map fragment is added each time the view is created. getMapAsync calls onMapReady
		// when the map is ready, and mMap is null until then.
		frag = SupportMapFragment.newInstance();

		getFragmentManager().beginTransaction()
				.add(R.id.map_container,frag,null)
				.commit();

		frag.getMapAsync(this);



		return ret;
	}
	
    /**
     * Converts dp to pixels, rounding to the nearest whole pixel: 10 dp at density 2.0 gives
     * (int)(20 + 0.5) = 20, and 1.3 dp at density 1.5 gives (int)(1.95 + 0.5) = 2. Any throwable,
     * such as a null context, gives 0.
     */
    public static int dip2px(Context context, float dpValue) {
        try {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        } catch (Throwable e) {
            return 0;
        }
    }
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}


	/**
	 * Handles every click registered in onCreateView, by view id.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public void onClick(View v) {

		// The pickup test is a separate if, so the else chain below is still checked afterwards,
		// but no branch of it matches the pickup id.
		if (v.getId() == R.id.header_addresses_pickup) {
			ShowDialog("Choose For Pickup",1);
		}
		// Done keeps the map-centre address that is already in the drop-off tag; setting the flag
		// first stops the next idle geocode from replacing it.
		if (v.getId() == R.id.doneDropoff) {
			isChooseFromList = true;
			onAddressChangeListener();
		}
		 else if (v.getId() == R.id.header_addresses_dropoff) {
			ShowDialog("Choose For Dropoff",2);
		} else if(v.getId()==R.id.btnVia){
			ShowDialog("Choose for Via",3);
		}else if (v.getId() == R.id.set_asBtn) {
				// With a pickup already set, the address under the map becomes the drop-off,
				// otherwise the pickup. DoorNo then asks for a door number before
				// setCurrentLocation stores it.
				if(mFromText.getTag()!=null){
					mCurrentAddressType=AddressLocationType.Dropoff;
				}else{
					mCurrentAddressType=AddressLocationType.Pickup;
				}
			if (mCurrentLocation != null) {
				DoorNo doorNo = new DoorNo();
				Bundle args = new Bundle();
				// The door dialog is seeded with the address text and returns the door under the
				// same key. A null door keeps the existing one.
				args.putString("keyDoorNumber", mCurrentLocation.toString());
				doorNo.setOnSetResultListener(new OnSetResult() {
					@Override
					public void setResult(Intent intent) {
						String doorString = intent
								.getStringExtra("keyDoorNumber");
						if (doorString != null) {
							mCurrentLocation.door = doorString;
						}
						setCurrentLocation();

					}
				});
				doorNo.show(getFragmentManager(), null);

			}
		} else if (v.getId() == R.id.btnCancelFinalDestination) {
			// Clearing the drop-off ends the route: map drags resume geocoding, and the Done
			// button comes back in place of Get Quote.
			isrouteComplete = false;
			dropdone.setVisibility(View.VISIBLE);
			imggetqoute.setVisibility(View.GONE);
			mToText.setTag(null);
			mToText.setText("");
			// matches("") is true only for the empty string, so both tests check for an empty
			// pickup text.
			if(mFromText.getText().toString().matches("") && mFromText.getText().toString().isEmpty()){
				pickLoc.setText("SET PICKUP LOCATION");
			}else{
				pickLoc.setText("SET DROPOFF LOCATION");
			}

			onAddressChangeListener();



		} else if(v.getId()==R.id.menu_btn){
			// Returns to HomeFragment, passing the from field (not the current pickup tag) as
			// pickDetail and replacing this screen without adding a back-stack entry.
			HomeFragment homeFragment=new HomeFragment();
			Bundle args = new Bundle();
			args.putParcelable("pickDetail", from);
			HomeFragment.isHomeVissibel=true;
			homeFragment.setArguments(args);
			isrouteComplete=false;


			getFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.enter,R.anim.exit)
					.replace(R.id.content_frame,homeFragment,"current")
					.commit();

		}
		else if(v.getId()==R.id.markFav)
		{

			// When alreadInFav is set, the user is asked before the favourite is deleted by the
			// first address line of mCurrentLocation as it stands when Yes is pressed. Otherwise
			// the point is inserted with that line, an empty second value, and its latitude and
			// longitude.
			if (alreadInFav) {


				new AlertDialog.Builder(getActivity())
						.setTitle("Are You want to delete this address from favorites?")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {

										DatabaseOperations mDb = new DatabaseOperations(
												new DatabaseHelper(getActivity()));

										mDb.DeleteFavouriteADD(mCurrentLocation.address.getAddressLine(0));
										fav_icon.setImageDrawable(getResources()
												.getDrawable(R.drawable.bc_favstar2));
										alreadInFav = false;
									}
								}).setNegativeButton("No", null).show();

			} else {
				if(mCurrentLocation!=null){
					DatabaseOperations mDb = new DatabaseOperations(new DatabaseHelper(getActivity()));
					mDb.insertFavAdress(mCurrentLocation.address.getAddressLine(0), "",
							String.valueOf(mCurrentLocation.address.getLatitude()), String.valueOf(mCurrentLocation.address.getLongitude()));

					fav_icon.setImageDrawable(getResources().getDrawable(
							R.drawable.bc_favstar));
					alreadInFav = true;
				}

			}
		}
		else if(v.getId()==R.id.markFavDrop)
		{

			// Same steps as the pickup star but updates Dfave_icon. Both stars act on
			// mCurrentLocation, not on their own field's tag.
			if (alreadInFav) {
				new AlertDialog.Builder(getActivity())
						.setTitle("Are You want to delete this address from favorites?")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {

										DatabaseOperations mDb = new DatabaseOperations(
												new DatabaseHelper(getActivity()));

										mDb.DeleteFavouriteADD(mCurrentLocation.address.getAddressLine(0));
										Dfave_icon.setImageDrawable(getResources()
												.getDrawable(R.drawable.bc_favstar2));
										alreadInFav = false;
									}
								}).setNegativeButton("No", null).show();

			} else {
				if(mCurrentLocation!=null){
					DatabaseOperations mDb = new DatabaseOperations(new DatabaseHelper(getActivity()));
					mDb.insertFavAdress(mCurrentLocation.address.getAddressLine(0), "",
							String.valueOf(mCurrentLocation.address.getLatitude()),String.valueOf(mCurrentLocation.address.getLongitude()));
					Dfave_icon.setImageDrawable(getResources().getDrawable(
							R.drawable.bc_favstar));
					alreadInFav = true;
				}
			}
		}
		else if (v.getId()==R.id.imgInfo){
			// The info screen is added only if none tagged TAG_INFO is present, so repeated taps
			// do not stack copies. It goes on the back stack, so Back removes it.
			if (getFragmentManager().findFragmentByTag(TAG_INFO)==null) {
				getFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.fall, R.anim.fall_below,R.anim.fall, R.anim.fall_below)
						.add(android.R.id.content, new InfoActivity(), TAG_INFO).addToBackStack(null).commit();
			}			
		}else if (v.getId() == R.id.btnCancelPickup) {
			// Only the pickup is cleared. The drop-off and the via list stay, and the rebuild then
			// shows the centre pin because no route can be drawn.
			mFromText.setTag(null);
			mFromText.setText("");
			pickLoc.setText("SET PICKUP LOCATION");
			mCurrentAddressType=AddressLocationType.Pickup;
			onAddressChangeListener();
		} else if (v.getId() == R.id.imgGetQuote) {
			// SaveBooking reads both tags without null checks, so they are checked here before it
			// is called.
			if (mFromText.getTag() == null || mToText.getTag() == null) {
				Toast.makeText(getActivity(),
						"Please select pickup and dropoff points",
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				SaveBooking();
			}
		} else if (v.getId() == R.id.pickasap) {
			// ASAP quotes a pickup ten minutes from now. The pattern from
			// CommonVariables.getDateFormat(3) must put a space between the date and the time,
			// because the split below relies on it.
			AddressModel from = ((AddressModel) mFromText.getTag());
			AddressModel to = ((AddressModel) mToText.getTag());
			if (from == null || to == null) {
				Toast.makeText(getActivity(),
						"Please select pickup and dropoff points",
						Toast.LENGTH_SHORT).show();
			} else {
				String format = CommonVariables.getDateFormat(3);

				SimpleDateFormat dateFormat = new SimpleDateFormat(format,
						Locale.US);
				// Ten minutes ahead is now + 10 * 60000 ms = now + 600000 ms.
				long ONE_MINUTE_IN_MILLIS = 60000;
				Calendar date = Calendar.getInstance();
				long t = date.getTimeInMillis();
				Date afterAddingTenMins = new Date(t + (10 * ONE_MINUTE_IN_MILLIS));
				String formattedDate = dateFormat.format(afterAddingTenMins);
				// Each via point is reduced to its text and type for the quote payload.
				ViaAddresses[] listofVia = new ViaAddresses[mViaListViewAdapter.getCount()];
				for (int i = 0; i < mViaListViewAdapter.getCount(); i++) {
					listofVia[i] = new ViaAddresses();
					listofVia[i].Viaaddress = mViaListViewAdapter.getItem(i)
							.toString();
					listofVia[i].Viatype = mViaListViewAdapter.getItem(i).type;
				}
				SharedPrefrenceHelper mHelper = new SharedPrefrenceHelper(
						getActivity());
				SettingsModel model = mHelper.getSettingModel();
				// A user with no saved name gets the details pop-up, and no quote is requested.
				if (model.getName() == null || model.getName().isEmpty()) {
					((MainActivityNew) getActivity())
							.showUserDetailsPopUp();
					return;
				}
				// Both ask GetQuote with the via list and the pickup time; only "Any Vehicle Type" or
				// none also stores that time for the booking.
				if (model.getVehicleType() != null
						&& !model.getVehicleType().isEmpty()
						&& !model.getVehicleType().equals("Any Vehicle Type")) {
					
					
					new GetQuote(false).execute(new Object[]{
							model.getVehicleType(), from.toString(),
							to.toString(), from.type, to.type, listofVia, formattedDate});
				} else {
					// With no space in the formatted date, nothing is requested and the pickup
					// time is not stored.
					if (formattedDate != null && formattedDate.contains(" ")) {
						String date_ = null;
						String time = null;
						String[] splittedDate = formattedDate.split(" ");
						if (splittedDate != null && splittedDate.length >= 2) {
							date_ = splittedDate[0];
							time = splittedDate[1];
						} else {
							return;
						}
						new GetQuote(true).execute(new Object[]{"", from.toString(),
								to.toString(), from.type, to.type, listofVia,
								date_ + " " + time});
						mPickupDate = date_;
						mPickupTime = time;
						bookingDetailsModel.setPickUpDate(date_);
						bookingDetailsModel.setPickUpTime(time);
					}

				}

			}

		} else if (v.getId() == R.id.picklater) {
			// The pickup and drop-off tags are read before the dialog opens, so the callback uses
			// them even if the tags change while the dialog is showing.
			final AddressModel from = ((AddressModel) mFromText.getTag());
			final AddressModel to = ((AddressModel) mToText.getTag());
			PickupDateTime timer = new PickupDateTime();
			timer.setOnSetResultListener(new OnSetResult() {
				@Override
				public void setResult(Intent intent) {
					// The date and time come back as separate extras and are joined with a space,
					// the same shape the ASAP path sends.
					String date_ = intent.getStringExtra("date");
					String time = intent.getStringExtra("time");
					if (from == null || to == null) {
						Toast.makeText(getActivity(),
								"Please select pickup and dropoff points",
								Toast.LENGTH_SHORT).show();
					} else {
						ViaAddresses[] listofVia = new ViaAddresses[mViaListViewAdapter
								.getCount()];
						for (int i = 0; i < mViaListViewAdapter.getCount(); i++) {
							listofVia[i] = new ViaAddresses();
							listofVia[i].Viaaddress = mViaListViewAdapter
									.getItem(i).toString();
							listofVia[i].Viatype = mViaListViewAdapter
									.getItem(i).type;
						}
						SharedPrefrenceHelper mHelper = new SharedPrefrenceHelper(
								getActivity());
						SettingsModel model = mHelper.getSettingModel();
						if (model.getName() == null
								|| model.getName().isEmpty()) {
							((MainActivityNew) getActivity())
									.showUserDetailsPopUp();
							return;
						}
						if (model.getVehicleType() != null
								&& !model.getVehicleType().isEmpty()
								&& !model.getVehicleType().equals(
										"Any Vehicle Type")) {
							new GetQuote(false).execute(new Object[]{
									model.getVehicleType(),
									from.toString(), to.toString(),
									from.type, to.type, listofVia,
									date_ + " " + time});
						} else {
							new GetQuote(true).execute(new Object[]{"",
									from.toString(), to.toString(),
									from.type, to.type, listofVia,
									date_ + " " + time});
							mPickupDate = date_;
							mPickupTime = time;
							bookingDetailsModel.setPickUpDate(date_);
							bookingDetailsModel.setPickUpTime(time);
						}

					}

				}
			});
			timer.show(getFragmentManager(), null);

		}

	}

	/**
	 * Shows the centre pin layout while an address is picked on the map and hides it while a route
	 * is drawn. getView() can be null once the view is gone, which is why the call is wrapped in
	 * the catch.
	 */
	private void toggleCenterMarker(boolean flag) {
		try {
			if (flag)
				getView().findViewById(R.id.center_markerlayout).setVisibility(
						View.VISIBLE);

			else
				getView().findViewById(R.id.center_markerlayout).setVisibility(
						View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Puts mCurrentLocation into the drop-off, pickup or via slot chosen by mCurrentAddressType,
	 * unless checkDuplicate finds it within 100 m of a point already set. It always ends by
	 * posting the map-centre geocode, which does nothing while isChooseFromList is true.
	 */
	private void setCurrentLocation() {
		if (mCurrentLocation != null && !checkDuplicate(mCurrentLocation)) {
			String[] filteredAddress = getFilteredAddress(mCurrentLocation
					.toString());
			String[] completeDropAddress;
			String[] completePickAddress;
			switch (mCurrentAddressType) {

			// The text is split as elsewhere and stored as the drop-off tag, then the route is
			// rebuilt. mMap must already be ready here.
			case Dropoff:
				if(mCurrentLocation.toString().contains(",")){
					String[] addresses = mCurrentLocation.toString().split(",",2);
					mToText.setText(addresses[0].toUpperCase(Locale.US));
					if (addresses.length > 1 && addresses[1] != null
							&& !addresses[1].equals("")) {
						mtoSubText.setText(addresses[1]
								.toUpperCase(Locale.US));
						if (mtoSubText.getVisibility() == View.GONE) {
							mtoSubText.setVisibility(View.VISIBLE);
						}
					} else {
						mtoSubText.setVisibility(View.GONE);
					}
				}else{
					completeDropAddress = getFilteredAddress(mCurrentLocation
							.toString());
					if (completeDropAddress != null
							&& completeDropAddress.length > 0)
						mtoSubText.setText(completeDropAddress[1]);
					else
						mtoSubText.setText("");
					if (completeDropAddress != null)
						mToText.setText(completeDropAddress[0]);
					else
						mToText.setText(mCurrentLocation.toString());
				}
				
				mToText.setTag(mCurrentLocation);
				onAddressChangeListener();
				break;
			case Pickup:
				// Setting a pickup clears the map, including any route, before Picklocation draws
				// the pickup marker and rebuilds the route.
				mMap.clear();
				if(mCurrentLocation.toString().contains(",")){
					String[] addresses = mCurrentLocation.toString().split(",",2);
					mFromText.setText(addresses[0].toUpperCase(Locale.US));
					if (addresses.length > 1 && addresses[1] != null
							&& !addresses[1].equals("")) {
						mFromSubText.setText(addresses[1]
								.toUpperCase(Locale.US));
						if (mFromSubText.getVisibility() == View.GONE) {
							mFromSubText.setVisibility(View.VISIBLE);
						}
					} else {
						mFromSubText.setVisibility(View.GONE);
					}
				}else{
					completePickAddress = getFilteredAddress(mCurrentLocation
							.toString());
					if (completePickAddress != null
							&& completePickAddress.length > 0)
						mFromSubText.setText(completePickAddress[1]);
					else
						mFromSubText.setText("");
					if (completePickAddress != null)
						mFromText.setText(completePickAddress[0]);
					else
						mFromText.setText(mCurrentLocation.toString());
				}
				mFromText.setTag(mCurrentLocation);
				pickLoc.setText("SET DROPOFF LOCATION");
				Picklocation();

				break;
			// At most three via points: an add is allowed only while the count is 0, 1 or 2.
			case Via:
				if (mViaListViewAdapter.getCount() <= 2) 
					mViaListViewAdapter.addAddress(mCurrentLocation);
				else
					Toast.makeText(getActivity(),
							"Maximum Via Points Added", Toast.LENGTH_SHORT)
							.show();
				break;

			}
		}
		mCameraHandler.post(mCameraMoveCallback);
		
	}

	/**
	 * Copies the pickup tag's coordinates into latpick and longpick and their string forms, starts
	 * drivelocation on the thread pool so that it does not queue behind other AsyncTasks, then
	 * rebuilds the route. With no pickup tag it throws, and onMapReady's catch then takes over.
	 */
	private void Picklocation() {
		AddressModel from = ((AddressModel) mFromText.getTag());
		String pickupLatLng=from.address.getLatitude()+","+from.address.getLongitude();

		latpick=from.address.getLatitude();
		latdriver=Double.toString(latpick);
		longpick=from.address.getLongitude();
		longdriver=Double.toString(longpick);
		pickup=pickupLatLng;
		firstdiv=from.address.getLatitude()+from.address.getLongitude();
		drivelocation driverLookup = new drivelocation();
		driverLookup.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[][]{});

		onAddressChangeListener();
	}

	/**
	 * Opens the address chooser for type 1 (pickup), 2 (drop-off) or 3 (via), and the type
	 * sets mCurrentAddressType. Drop-off and via are refused until a pickup is set.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void ShowDialog(String title, final int type) {
		
		final String[] ss = new String[] {
				"Search Address",
				"Airports",
				"Stations", "Current Location", "Favourites" };
		// args is attached before it is filled. The Bundle is the same object, so the values put
		// into it below still reach the fragment.
		Bundle args = new Bundle();

		NewBookingDetails bookingDetailsF = new NewBookingDetails();
		bookingDetailsF.setArguments(args);
		bookingDetailsF.setOnSetListener(this);
		switch (type){
			case 1:
				args.putString("ShowFor", "Pickup");
				mCurrentAddressType=AddressLocationType.Pickup;
				break;

			case 2:
				args.putString("ShowFor", "Drop");
				mCurrentAddressType=AddressLocationType.Dropoff;
				break;

			case 3:
				args.putString("ShowFor", "Drop");
				mCurrentAddressType=AddressLocationType.Via;
				break;
		}

		try {
			// mCurrentAddressType has already been switched above, even when the request is
			// refused here.
			if (mFromText.getTag() == null && type!=1) {
				Toast.makeText(getActivity(),
						"Please set pickup address first.",
						Toast.LENGTH_SHORT).show();
				return;
			}

				mAddressType = "Address";
				args.putString("ActivityString", "Address");
				// The picker is added over the whole content view and onto the back stack, so Back
				// closes it. It reports its choice through setResult.
				getFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.anim.fall, R.anim.fall_below,
								R.anim.fall, R.anim.fall_below)
						.add(android.R.id.content, bookingDetailsF, null)
						.addToBackStack(null).commit();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Geocodes a postcode with a UK locale and returns the first match. An empty result list makes
	 * get(0) throw IndexOutOfBoundsException to the caller.
	 */
	public Address getLatlngFromPostCode(String postcode) throws IOException {

		Geocoder gc = new Geocoder(getActivity(), Locale.UK);
		List<Address> addresses = gc.getFromLocationName(postcode, 1);
		if (addresses.get(0) != null) {
			return addresses.get(0);

		}
		return null;
	}

	/**
	 * Rebuilds everything that depends on the addresses: it clears the map, removes the old
	 * mileage box, and with both ends set asks for directions, whose callback shows the mileage
	 * and fetches fares. With either end missing, it only shows the centre pin.
	 */
	public void onAddressChangeListener() {
		// clear map
		try {
			mMap.clear();
			MilageFragment milage;
			milage = (MilageFragment) getFragmentManager().findFragmentByTag(KEY_MILAGE);
			if (milage != null) {
				// The previous mileage box is removed so that the new route's callback can add one
				// under the same tag.
				getFragmentManager().beginTransaction()
						.remove(milage)
						.setCustomAnimations(R.anim.pop_up, R.anim.pop_down)
						.commit();

			}
			AddressModel from = ((AddressModel) mFromText.getTag());
			AddressModel to = ((AddressModel) mToText.getTag());
			String[] params = null;
			// draw route if addresses are correct
			List<String> viaAddress = getViaAddresses();
			// params holds the origin, the destination, then one slot per via point, so two via
			// points give an array of length 4.
			if (viaAddress != null && viaAddress.size() > 0)
				params = new String[viaAddress.size() + 2];
			else
				params = new String[2];
			if (from != null && to != null) {
				toggleCenterMarker(false);
				String fromString = "";
				String toString = "";
				// Postcode tails are used only when both ends yield one. "10 High St AB1 2CD"
				// gives "AB1 2CD"; otherwise both ends fall back to "lat,lon" strings.
				String tempFrom = getPostalCodeFromAddress(from.toString());
				String tempTo = getPostalCodeFromAddress(to.toString());
				if (tempFrom != null && tempTo != null) {


					fromString = tempFrom;
					toString = tempTo;

				} else {
					fromString = from.address.getLatitude() + ","
							+ from.address.getLongitude();
					toString = to.address.getLatitude() + ","
							+ to.address.getLongitude();
				}

				// Started with the map for each rebuild; it draws driver markers, the route line
				// and the camera bounds from a directions response.
				getdrive d=new getdrive(getActivity(),mMap,false);
				d.execute(new String[][]{});

				// A "0,0" coordinate means there is no usable position, so the address text is
				// sent instead.
				if (fromString.equals("0,0")) {
					fromString = getPostCode(from.toString());
				}
				if (toString.equals("0,0")) {
					toString = getPostCode(to.toString());
				}
				params[0] = fromString;
				params[1] = toString;
				// A via point whose text yields no postcode is sent as its full text.
				if (viaAddress != null) {
					for (int i = 0; i < viaAddress.size(); i++) {
						try {
							String viaString = getPostalCodeFromAddress(viaAddress
									.get(i));
							if (viaString != null) {
								params[i + 2] = viaString;
							} else
								params[i + 2] = viaAddress.get(i).toString();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Draws the route on mMap and reports the mileage text through the listener below.
				GetGoogleDirections direction = new GetGoogleDirections( getActivity(),mMap,false);
				direction
						.setMilageListener(new GetGoogleDirections.GoogleDirectionsMilageCallback() {

							@Override
							public void setMilage(String text) {
								MilageFragment milage;
								milage = new MilageFragment();
								Bundle args = new Bundle();
								args.putString("keyMilageText", text);
								milage.setArguments(args);
								getFragmentManager()
										.beginTransaction()
										.add(R.id.containerMilage,
												milage, KEY_MILAGE)
										.setCustomAnimations(R.anim.pop_up,
												R.anim.pop_down).commit();
								isChooseFromList = true;
								isrouteComplete = true;

								marker_center_pin.setVisibility(View.GONE);
								dropdone.setVisibility(View.GONE);

								imggetqoute.setVisibility(View.VISIBLE);
								SetJourneyMileage(text);
								// A pickup time already chosen is kept. Only a missing one gets
								// the default of ten minutes from now.
								if (bookingDetailsModel != null && bookingDetailsModel
										.getPickUpTime() == null) {
									String format = CommonVariables.getDateFormat(3);

									SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
									long ONE_MINUTE_IN_MILLIS = 60000;
									Calendar date = Calendar.getInstance();
									long t = date.getTimeInMillis();
									Date afterAddingTenMins = new Date(t + (10
											* ONE_MINUTE_IN_MILLIS));
									String formattedDate = dateFormat.format(afterAddingTenMins);
									if (formattedDate != null
											&& formattedDate.contains(" ")) {
										String date_=null;
										String time=null;
										String[] splittedDate = formattedDate
												.split(" ");
										if (splittedDate != null
												&& splittedDate.length >= 2) {
											date_ = splittedDate[0];
											time = splittedDate[1];
											bookingDetailsModel.setPickUpDate(date_);
											bookingDetailsModel.setPickUpTime(time);
											mPickupDate = date_;
											mPickupTime = time;
										}
									}
								}
								ViaAddresses[] listofVia = new ViaAddresses[mViaListViewAdapter
										.getCount()];
								for (int i = 0; i < mViaListViewAdapter.getCount(); i++) {
									listofVia[i] = new ViaAddresses();
									listofVia[i].Viaaddress = mViaListViewAdapter.getItem(i).toString();
									listofVia[i].Viatype = mViaListViewAdapter.getItem(i).type;
								}
								// from and to here are the tags read at the top of
								// onAddressChangeListener, not the fields of the same name.
								new GetQuote(true).execute(new Object[]{"", from.toString(),
										to.toString(), from.type, to.type, listofVia,
										bookingDetailsModel.getPickUpDate() + " "
												+ bookingDetailsModel.getPickUpTime()});


							}
						});
				direction.execute(params);
			} else {
				toggleCenterMarker(true);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when the lowercased word holds only letters and digits and contains both, starting with
	 * digits then a letter or letters then a digit: "ab1", "2cd" and "1a" match, while "abc",
	 * "123" and "a-1" do not.
	 */
	private boolean mixesLettersAndDigits(String text) {
		boolean found = false;
		Pattern p = Pattern.compile("^(\\d+[a-z]|[a-z]+\\d)[a-z\\d]*$");
		Matcher m = p.matcher(text.toLowerCase());
		if (m.find()) {
			found = true;
		}
		return found;
	}
	
	/**
	 * Takes the last two space-separated words of the address as a postcode, reordered to their
	 * original order. For "10 High St AB1 2CD" the reversed tail is "2CD AB1 St High", so arr[1]+"
	 * "+arr[0] gives "AB1 2CD". Returns null when that pair fails isAlphaNumeric, or when an
	 * address of fewer than three words leaves arr with one element.
	 */
	public String getPostalCodeFromAddress(String address) throws IOException {
		String[] split = address.split(" ");
		String result = "";
		// The loop stops at i > 0, so the first word is never part of the reversed tail.
		for (int i = split.length - 1; i > 0; i--)
			result += split[i] + " ";
		String[] arr = result.trim().split(" ");
		String PostalCode = arr.length > 1 ? arr[1] + " " + arr[0] : null;
		// isAlphaNumeric returns false for null, so a one-element arr still yields null.
		if (!isAlphaNumeric(PostalCode)) {
			PostalCode = null;
		}
		return PostalCode;
	}
	/**
	 * Accepts the two-word postcode shape: each word of at most four characters and mixing letters
	 * and digits. "AB1 2CD" passes, "AB12345 2CD" fails on length, and "HIGH ST" fails the mix
	 * test. Null or a single word gives false.
	 */
	public boolean isAlphaNumeric(String s) {
		boolean[] validcode = { false, false };
		if (s != null) {
			String[] text = s.split(" ");
			for (int j = 0; j < text.length; j++) {
				if (text[j].length() > 4)
					return false;
				if (mixesLettersAndDigits(text[j]))
					validcode[j] = true;
				else
					validcode[j] = false;
			}
			if (validcode[0] && validcode[1])
				return true;
		}
		return false;
	}

	
	/**
	 * Expects the text to contain "journey is " followed by the figure and " miles.", with commas
	 * turned into dots first. "Your journey is 12,5 miles." yields "12.5". Text without "journey
	 * is " makes index 1 throw ArrayIndexOutOfBoundsException, and empty text clears the figure.
	 */
	private void SetJourneyMileage(String Text){
		if (Text!=null && Text.trim().length()>0) {
			
			journeyMiles =  Text.replace(",", ".").split("journey is ")[1];
			journeyMiles = journeyMiles.replace(" miles.", "");
		}else
			journeyMiles = "";
	}

	/**
	 * Returns the text of each via point, which getPostCode passes through unchanged, and appends
	 * each point's "lat,lon" to latlng on every call.
	 */
	private List<String> getViaAddresses() {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < mViaListViewAdapter.getCount(); i++) {
			String address = mViaListViewAdapter.getItem(i).toString();

			list.add(getPostCode(address));
			double lat = mViaListViewAdapter.getItem(i).address
					.getLatitude();
			double lon = mViaListViewAdapter.getItem(i).address
					.getLongitude();
			latlng.add("" + lat + "," + lon);

		}
		return list;
	}

	/**
	 * Returns its argument unchanged.
	 */
	private String getPostCode(String s) {
		return s;

	}


	
	/**
	 * Refuses, with a toast, a new address within 100 m of the pickup, the drop-off or any via
	 * point. Location.distanceBetween writes the metres into results[0], so points 80 m apart are
	 * refused and 150 m apart accepted. An exception counts as not a duplicate.
	 */
	private boolean checkDuplicate(final AddressModel address) {
		try {
			float[] results = new float[1];
			if (mFromText.getTag() != null) {
				AddressModel from = (AddressModel) mFromText.getTag();
				Location.distanceBetween(from.address.getLatitude(),
						from.address.getLongitude(), address.address
								.getLatitude(), address.address.getLongitude(),
						results);
				if (results[0] <= 100) {
					Toast.makeText(getActivity(),
							"Place already added, Please choose different place.",
							Toast.LENGTH_LONG).show();
					return true;
				}
			}
			if (mToText.getTag() != null) {
				AddressModel to = (AddressModel) mToText.getTag();
				Location.distanceBetween(to.address.getLatitude(),
						to.address.getLongitude(), address.address
								.getLatitude(), address.address.getLongitude(),
						results);
				if (results[0] <= 100) {
					Toast.makeText(getActivity(),
							"Place already added, Please choose different place.",
							Toast.LENGTH_LONG).show();
					return true;
				}
			}
			if (mViaListViewAdapter.getCount() > 0) {
				for (int i = 0; i < mViaListViewAdapter.getCount(); i++) {
					AddressModel via = mViaListViewAdapter.getItem(i);
					Location.distanceBetween(via.address.getLatitude(),
							via.address.getLongitude(), address.address
									.getLatitude(), address.address
									.getLongitude(), results);
					if (results[0] <= 100) {
						Toast.makeText(getActivity(),
								"Place already added, Please choose different place.",
								Toast.LENGTH_LONG).show();
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returning true consumes the click, so the map's default centring and info window do not
	 * happen.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {

		if (mHandler2 != null) {
			// This causes the marker to bounce into position when it is clicked.
			final long start = SystemClock.uptimeMillis();
			final long duration = 1500;
			// Removing the previous runnable stops an earlier bounce from running beside the new
			// one.
			mHandler2.removeCallbacks(mAnimation);
			mAnimation = new BounceAnimation(start, duration, marker, mHandler2);
			mHandler2.post(mAnimation);
		}
		return true;
	}

	/**
	 * Raises the marker's anchor and lets it bounce back over mDuration ms. t falls from 1 to 0,
	 * so the anchor's y goes from 1 + 1.2 = 2.2, lifting the icon by 1.2 of its height, back to
	 * 1.0, the bottom centre.
	 */
	private static class BounceAnimation implements Runnable {
		private final long mStart;
		private final long mDuration;
		private final Marker mMarker;
		private final Handler mHandler;
		private final Interpolator mInterpolator;

		private BounceAnimation(long start, long duration, Marker marker, Handler handler) {
			mInterpolator = new BounceInterpolator();
			mStart = start;
			mDuration = duration;
			mMarker = marker;
			mHandler = handler;
		}

		@Override
		public void run() {
			long elapsed = SystemClock.uptimeMillis() - mStart;
			// Math.max holds t at 0 once the interpolation reaches 1, which ends the frame loop.
			float t = Math.max(
					1 - mInterpolator.getInterpolation((float) elapsed / mDuration), 0);
			mMarker.setAnchor(0.5f, 1.0f + 1.2f * t);
			if (t > 0.0) {
				// Post again 16ms later.
				mHandler.postDelayed(this, 16);
			}
		}
	}

	@Override
	public void onCameraMoveStarted(int reason) {
		// A drag, unless a route is complete, clears isChooseFromList so that the next idle
		// geocodes the map centre.
		if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
			if(isrouteComplete)
			{

			}
			else
			{
				isChooseFromList = false;
			}
		}
	}

	/**
	 * Receives the picker's choice. It builds an Address from the text and the string coordinates
	 * and stores it through setCurrentLocation. A missing or unparsable coordinate leaves
	 * mCurrentLocation null and shows a toast instead.
	 */
	@Override
	public void setResult(Intent data) {
		// Set first, so the geocode posted at the end of setCurrentLocation leaves the chosen
		// address alone.
		isChooseFromList = true;
		String address = data.getStringExtra(KEY_RESULT_BOOKING);
		String door = data.getStringExtra("keyDoorNumber");
		String flight = data.getStringExtra("keyFlightNo");
		String lat = data.getStringExtra(KEY_RESULT_LATITUDE);
		String lon = data.getStringExtra(KEY_RESULT_LONGITUDE);
		String comingFrom = data.getStringExtra("keyComingFrom");
		if (comingFrom == null)
			comingFrom = "";
		try {
			if (door == null)
				door = "";
			if (flight == null)
				flight = "";
			// A flight number takes the door's place: door "" with flight "XY123" stores door
			// "XY123".
			if (!flight.isEmpty())
				door = flight;
			Address addressclass = new Address(Locale.getDefault());
			addressclass.setAddressLine(0, address);
			addressclass.setLatitude(Double.parseDouble(lat));
			addressclass.setLongitude(Double.parseDouble(lon));
			mCurrentLocation = new AddressModel(addressclass, door, flight, mAddressType);
			mCurrentLocation.comingfrom = comingFrom;
		} catch (Exception e) {
			e.printStackTrace();
			mCurrentLocation = null;
		} finally {
			if (mCurrentLocation != null) {
				setCurrentLocation();
			} else {
				Toast.makeText(getActivity(),
						"Unable to get address please try again.",
						Toast.LENGTH_LONG).show();
			}

		}

	}

	public void setDateTime(String dateTime) {

	}

	/**
	 * Writes the current route back into the host activity's intent under the KEY_* extras so that
	 * onCreateView can restore it. Empty slots are written as null so that an older value is not
	 * restored.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();


		if (driveLoc!=null)
			driveLoc.cancel(true);
		if (getActivity() != null) {
			if (mFromText != null && mFromText.getTag() != null)
				getActivity().getIntent().putExtra(KEY_FROM_LOCATION,
						(Parcelable) mFromText.getTag());
			else
				getActivity().getIntent().putExtra(KEY_FROM_LOCATION,
						(Parcelable) null);
			if (mToText != null && mToText.getTag() != null)
				getActivity().getIntent().putExtra(KEY_TO_LOCATION,
						(Parcelable) mToText.getTag());
			else
				getActivity().getIntent().putExtra(KEY_TO_LOCATION,
						(Parcelable) null);
			if (mViaListViewAdapter != null && !mViaListViewAdapter.isEmpty()) {
				ArrayList<AddressModel> mViaList = new ArrayList<>();
				for (int i = 0; i < mViaListViewAdapter.getCount(); i++) {
					mViaList.add(mViaListViewAdapter.getItem(i));
				}
				getActivity().getIntent().putExtra(KEY_VIA_LOCATION,
						mViaList);
			} else

				getActivity().getIntent().putExtra(KEY_VIA_LOCATION,
						(ArrayList<AddressModel>) null);


			// The time is stored as "date/time", or as "" when no pickup date was set.
			if (mPickupDate != null && !mPickupDate.isEmpty()) {
				getActivity()
						.getIntent()
						.putExtra(KEY_TIME, mPickupDate + "/" + mPickupTime);
			} else {
				getActivity().getIntent().putExtra(KEY_TIME, "");
			}
		}

	}




	/**
	 * Turns a Google directions JSON response into leg times, driver markers, the route points and
	 * a camera move that fits them.
	 */
	private class getdrive extends AsyncTask<String[], Void, String> {
		private static final String HASHKEY_VALUE = "YOUR_HASH_KEY";
		String driverlat="51.497474";
		String driverlog =  "-0.248309";
		private static final String KEY_Lat = "latitude";
		private static final String KEY_Long = "longitude";
		private static final String KEY_VEHICLE_NAME = "vehicleName";
		private static final String KEY_FROM_TYPE = "fromType";
		private static final String KEY_TO_TYPE = "toType";
		private static final String KEY_VIA_POINTS = "viaPoints";
		private static final String KEY_DEFAULT_CLIENT_ID = "defaultclientId";
		private static final String KEY_HASHKEY = "hashKey";
		private static final String GOOGLE_BASE_URL = "https://maps.googleapis.com/maps/api/directions/json?";
		private static final String GOOGLE_PARAM_ORIGIN = "origin=";
		private static final String GOOGLE_PARAM_DESTINATION = "destination=";
		private static final String GOOGLE_PARAM_WAYPOINTS = "waypoints=";
		private static final String GOOGLE_PARAM_APIKEY = "key=";

		private String METHOD_NAME1 = "GetAvailableDrivers";
		private ProgressDialog mDialog;
		private ArrayList<LatLng> mDrivepoint;
		private Context mContext;
		private GoogleMap mMapDirections;
		private boolean isTracking;
		String resp;
		String result1;
		List<String> listmessang;
		String firstd;
		String driverlat1="51.518101";
		String driverlog1 = "-0.265260";
		String driver3="51.435821";
		String driver4 = "0.123185";
		String driver5="51.502819";
		String driver6 = "-0.290567";


		public getdrive(Context context, GoogleMap map,
				boolean isTracking) {
			super();
			mContext = context;
			mMapDirections = map;
			this.isTracking = isTracking;

		}

		@Override
		protected String doInBackground(String[]... params) {

			StringBuilder Url = new StringBuilder();

			Url.append(GOOGLE_BASE_URL);

			return null;
		}







		/**
		 * Only a non-empty response whose status is "OK" is processed. A JSON error is logged and
		 * leaves the map as it is.
		 */
		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);


			if (result != null && !result.isEmpty()) {
					try {
					JSONObject json = new JSONObject(result);
					if (json.getString("status").equals("OK")) {

						if(result!=null){
							try{
								JSONObject jsonObject = new JSONObject(result);
								// Only the first route is read. Each of its legs adds a Timeset
								// with the distance and duration texts, after path is cleared.
								JSONArray routes = jsonObject.optJSONArray("routes");
								if(routes != null){
								JSONObject route = routes.getJSONObject(0);
								if(route != null){
									JSONArray legs = route.optJSONArray("legs");
									if(legs != null){
										path.clear();
										for(int j = 0; j < legs.length(); j++){
											JSONObject leg = legs.getJSONObject(j);
											JSONObject distOb = leg.getJSONObject("distance");
											JSONObject timeOb = leg.getJSONObject("duration");
											Timeset item = new Timeset();
											String distanceText = distOb.getString("text");
											item.setDistances(distanceText);
											String durationText = timeOb.getString("text");
											item.setDuration(durationText);
											path.add(item);
											Log.v("TAG URL Data ", String.valueOf(path));


										}
								}
								}
							}
							}catch(JSONException e){
								Log.d("error :",e.getMessage());
							}
						}
						// The driver marked nearest shows the first leg's duration as the ETA, and
						// both branches use the same car icon.
						for (int i = 0; i < driverslist1.size(); i++) {
							MarkerOptions marker = new MarkerOptions()
									.position(new LatLng(driverslist1.get(i).getLatitude(), driverslist1.get(i).getLongitude()));
							if (driverslist1.get(i).getNearest().equals("1")) {


								List<Timeset> legTimes = path;
								eta = legTimes.get(0).getDuration();

								ETA_txt.setText(eta);
								marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.avcar));
							}else {
								marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.avcar));
							 }
							mMapDirections.addMarker(marker);
						}

						Log.v("TAG URL Data ", String.valueOf(driverslist2));



							// The parser returns routes as lists of points holding "lat" and "lng"
							// strings. Only the first route fills the line and the bounds.
							DirectionsJSONParser parser = new DirectionsJSONParser();
							List<List<HashMap<String, String>>> routePoints = parser
									.parse(json);
							parser.parseEstimate(json);

							try {
								PolylineOptions lineOptions = new PolylineOptions();
								LatLngBounds.Builder builder = LatLngBounds.builder();
								for (int i = 0; i < routePoints.get(0).size(); i++) {
									try {
										double lat = Double.parseDouble(routePoints.get(0).get(i)
												.get("lat"));
										double lng = Double.parseDouble(routePoints.get(0).get(i)
												.get("lng"));
										LatLng position = new LatLng(lat, lng);
										lineOptions.add(position);
										 builder.include(position);




									} catch (OutOfMemoryError e) {
										e.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
									}

								}

								double startLat = Double.parseDouble(routePoints.get(0).get(0)
										.get("lat"));
								double startLon = Double.parseDouble(routePoints.get(0).get(0)
										.get("lng"));

								long startTime = SystemClock.uptimeMillis();
								   LatLngBounds bounds = builder.build();

								try {
									// Bounds with padding need the map to be laid out first. If it
									// is not, newLatLngBounds throws IllegalStateException, and
									// the fallback gives an explicit 800 by 400 size with no
									// padding.
									CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, (int)mContext.getResources().getDimension(R.dimen.maps_padding));

									mMapDirections.animateCamera(cu);
								}
								catch(IllegalStateException e)
								{
									e.printStackTrace();


									CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 800, 400, 0);

									mMapDirections.animateCamera(cu);
								}



							} catch (NullPointerException e) {
								e.printStackTrace();
							}
							catch (IllegalStateException e) {

							e.printStackTrace();
							}

					}
				} catch (JSONException e) {


					e.printStackTrace();
				}

			} else {
                    if(driverslist1.size()==0)
                    {
                        LatLng latLng = new LatLng(latpick, longpick);

                    }
			}
		}
	}

	/**
	 * Once Picklocation starts it, the result step places the pickup marker, then parses a JSON
	 * array of drivers with DriverNo, Latitude and Longitude into driverslist1.
	 */
	private class drivelocation extends AsyncTask<String[], Void, String> {



		JSONObject driverJson;
		JSONArray driversJson;
		private  ArrayList<LatLng>mDrivepoint;
		String locat;
		private String METHOD_NAME1 = "GetAvailableDrivers";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String[]... params) {

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.v("TAG URL Data ", String.valueOf(driverslist1));
			// The pickup marker is added even when no driver data arrives.
			MarkerOptions pickupMarker = new MarkerOptions()
					.position(new LatLng(latpick, longpick));

			pickupMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.from));
			mMap.addMarker(pickupMarker);





			if (result != null && !result.isEmpty()) {
				try {

					driversJson = new JSONArray(result);



					for(int i=0;i<driversJson.length();i++)
					{
						driverJson = driversJson.getJSONObject(i);




						AllDriver drive = new AllDriver();

						drive.setDriveNo(driverJson.getString("DriverNo"));
						drive.setLatitude(driverJson.getDouble("Latitude"));
						drive.setLongitude(driverJson.getDouble("Longitude"));

						// Index 0 is marked nearest, so the order of the response decides whose
						// ETA getdrive shows.
						if (i==0) {
							drive.setNearest("1");
						}else
                        {
							drive.setNearest("0");
						}
						driverslist1.add(drive);

					}
					Log.v("TAG URL Data ", String.valueOf(driverslist1));

					toggleCenterMarker(true);

				} catch (Exception e) {
					Log.v("String retun Null", e.toString());
					e.printStackTrace();
				}

			}

		}



		/**
		 * Stores the array as name_size plus one name_i string per element: {"a","b"} under "x"
		 * writes x_size=2, x_0="a" and x_1="b". commit() writes synchronously and returns whether
		 * it succeeded.
		 */
		public boolean saveArray(String[] array, String arrayName, Context mContext) {
			SharedPreferences prefs = mContext.getSharedPreferences("preferencename", 100);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(arrayName + "_size", array.length);
			for(int i=0;i<array.length;i++)
				editor.putString(arrayName + "_" + i, array[i]);
			return editor.commit();
		}
	}
	/**
	 * Stores the map, centres it on the passed-in pickup at zoom 15 and runs Picklocation. With no
	 * pickup, Picklocation throws and the catch centres on the device's last known location
	 * instead. The listeners and the button placement below run in both cases.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		try {
			mMap = googleMap;
			mMap.setBuildingsEnabled(false);

			// For showing a move to my location button, which needs one of the location permissions
			if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				mMap.setMyLocationEnabled(true);
			}
			// Move the camera to the pickup location
			 try {
				 CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(from.address.getLatitude(), from.address.getLongitude()), 15);
				 mMap.animateCamera(cu);

			 }
			 catch 	(Exception e1) {
				e1.printStackTrace();
			}

			Picklocation();


		}
		catch (Exception e) {
			e.printStackTrace();
			try {


				LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

				Criteria criteria = new Criteria();
				String provider = manager.getBestProvider(criteria, true);
				if (provider != null && (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
					Location loc = manager.getLastKnownLocation(provider);
					CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 15);
					mMap.animateCamera(cu);

				}

			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
			@Override
			public boolean onMyLocationButtonClick() {
				isChooseFromList = false;
				return false;
			}
		});

		//To set onCameraMoveStarted listener on my location(on current location)
		mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
			@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
			public void onCameraMoveStarted(int reason) {
				if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
					 if (isrouteComplete==false)
					 {
						 isChooseFromList = false;
						 firstLoad = false;
					 }

				}
			}
		});

		//When the camera stops moving
		mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
			@Override
			public void onCameraIdle() {
				// Only movement after user input schedules the centre geocode. removeCallbacks
				// first keeps at most one run pending, and 000 is a delay of zero milliseconds.
				if (!firstLoad) {
					mCameraHandler.removeCallbacks(mCameraMoveCallback);
					mCameraHandler.postDelayed(mCameraMoveCallback, 000);
				}
			}

		});

		// Replaces the listener set above. Pressing the button counts as user movement, so the
		// idle that follows geocodes the device position into the drop-off. Returning false keeps
		// the default recentring.
		mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
			@Override
			public boolean onMyLocationButtonClick() {
				isChooseFromList = false;
				firstLoad = false;
				return false;
			}
		});
		SupportMapFragment fragment = (SupportMapFragment) getFragmentManager().findFragmentByTag("mapFrag");

		// Position the my location button at the bottom of the map
		View mapView = frag.getView();
		if (mapView != null &&
				mapView.findViewById(Integer.parseInt("1")) != null) {
			locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent())
					.findViewById(Integer.parseInt("2"));


			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();

			// position on right bottom
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			layoutParams.setMargins(0, 0, 30, 30);
			locationButton.setVisibility(View.VISIBLE);

		}

	}




	/**
	 * Hides the soft keyboard whenever the back stack changes, for example when the picker closes.
	 * It is skipped when there is no view.
	 */
	@Override
	public void onBackStackChanged() {
		if (getView()!=null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0, null);			
		}
		
	}







	private void LOC() {
		mCurrentAddressType = AddressLocationType.Pickup;
		onAddressChangeListener();

	}

	public void setOnSetListener(OnSetResult listener) {
		mListener = listener;
	}

	/**
	 * Slot for the next chosen address. setCurrentLocation has no case for Driverlocation, so that
	 * value places nothing.
	 */
	public enum AddressLocationType {
		Pickup, Dropoff, Via,Driverlocation
	}

	/**
	 * A successful autocomplete stores the place's address and coordinates in the static fields
	 * and opens the NewBookingDetails picker. An error result only logs its status.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {


		if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				Place place = PlaceAutocomplete.getPlace(getActivity(), data);

					Log.i(TAG, "Place: " + place.getAddress());
					address=place.getAddress().toString();
					Log.i(TAG, "test: " + address);
					lats=place.getLatLng().latitude;
				    Log.i(TAG, "test: " + lats);
				    lons=place.getLatLng().longitude;
				Log.i(TAG, "test: " + lons);
				Bundle args = new Bundle();

					NewBookingDetails bookingDetailsF = new NewBookingDetails();
					bookingDetailsF.setArguments(args);
					bookingDetailsF.setOnSetListener(this);

					mAddressType = "Address";
					args.putString("ActivityString", "Address");
					getFragmentManager()
							.beginTransaction()
							.setCustomAnimations(R.anim.fall, R.anim.fall_below,
									R.anim.fall, R.anim.fall_below)
							.add(android.R.id.content, bookingDetailsF, null)
							.addToBackStack(null).commit();

			} else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
			

				Status status = PlaceAutocomplete.getStatus(getActivity(), data);
				
				Log.i(TAG, status.getStatusMessage());

			}
		}
	}

	/**
	 * Checks the user details, gives a missing pickup time the ten-minutes-ahead default and
	 * copies the settings and both address tags into the booking. With a fare and a valid payment
	 * type, "credit card" goes to PayPal and any other type posts the booking. Without a fare,
	 * only a quote is requested, so Get Quote has to be pressed again.
	 */
	public void SaveBooking() {
		if (checkUserDetails()) {
			if (bookingDetailsModel != null && bookingDetailsModel.getPickUpTime() == null) {
				String format = CommonVariables.getDateFormat(3);

				SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
				long ONE_MINUTE_IN_MILLIS = 60000;
				Calendar date = Calendar.getInstance();
				long t = date.getTimeInMillis();
				Date afterAddingTenMins = new Date(t + (10 * ONE_MINUTE_IN_MILLIS));
				String formattedDate = dateFormat.format(afterAddingTenMins);
				if (formattedDate != null && formattedDate.contains(" ")) {
					String[] splittedDate = formattedDate.split(" ");
					if (splittedDate != null && splittedDate.length >= 2) {
						String date_ = splittedDate[0];
						String time = splittedDate[1];
						bookingDetailsModel.setPickUpDate(date_);
						bookingDetailsModel.setPickUpTime(time);
						mPickupDate = date_;
						mPickupTime = time;
					}
				}
			}
			SharedPrefrenceHelper mHelper = new SharedPrefrenceHelper(getActivity());
			SettingsModel model = mHelper.getSettingModel();
			bookingDetailsModel.setCusomerEmail(model.getEmail());
			bookingDetailsModel.setCusomerName(model.getName());
			bookingDetailsModel.setCusomerMobile(model.getMobile());
			bookingDetailsModel.setCusomerPhone(model.getPhone());
			// Both tags must be set here; the Get Quote click checks that before calling.
			bookingDetailsModel.setFromAddressDoorNO(((AddressModel) mFromText.getTag()).door);
			bookingDetailsModel.setFromAddressFlightNo(((AddressModel) mFromText.getTag()).flight);
			bookingDetailsModel.setFromAddress(((AddressModel) mFromText.getTag()).toString(false));
			bookingDetailsModel.setFromAddressType(((AddressModel) mFromText.getTag()).type);
			bookingDetailsModel.setFromAddressCommingFrom(((AddressModel) mFromText.getTag()).comingfrom);
			bookingDetailsModel.setPickupLat(((AddressModel) mFromText.getTag()).address.getLatitude() + "");
			bookingDetailsModel.setPickupLon(((AddressModel) mFromText.getTag()).address.getLongitude() + "");
			bookingDetailsModel.settoAddress(((AddressModel) mToText.getTag()).toString(false));
			bookingDetailsModel.settoAddressDoorNO(((AddressModel) mToText.getTag()).door);
			bookingDetailsModel.settoAddressType(((AddressModel) mToText.getTag()).type);
			bookingDetailsModel.setDropLat(((AddressModel) mToText.getTag()).address.getLatitude() + "");
			bookingDetailsModel.setDropLon(((AddressModel) mToText.getTag()).address.getLongitude() + "");
			bookingDetailsModel.setFromAddressCommingFrom(((AddressModel) mFromText.getTag()).comingfrom);
			ArrayList<String> vialistAddresses = new ArrayList<>();
			String viaString = "";
			for (int i = 0; i < mViaListViewAdapter.getCount(); i++) {
				vialistAddresses.add(mViaListViewAdapter.getItem(i).toString(false));
				// Every via point is followed by ">>>": via points "A" and "B" give "A>>>B>>>".
				viaString += mViaListViewAdapter.getItem(i).toString(false) + ">>>";
			}
			bookingDetailsModel.setViaPoints(vialistAddresses);
			bookingDetailsModel.setViaAddString(viaString);
			// The journey type is set to 1 here, so getThingToBuy charges the one-way fare.
			bookingDetailsModel.setJournyType(1);
			if (bookingDetailsModel.getJournyType() == 2 && bookingDetailsModel.getReturnDate().isEmpty()) {
				Toast.makeText(getActivity(), "Please enter return date", Toast.LENGTH_LONG).show();
			} else {
				String selectedPaymentMethod = bookingDetailsModel.getPaymentType();
				if (bookingDetailsModel.getOneWayFare() != null && !bookingDetailsModel.getOneWayFare().equals("")) {
					// The empty string and the placeholder text count as no method chosen; the
					// default "cash" passes.
					if (!selectedPaymentMethod.equals("") && !selectedPaymentMethod.equals("enter payment method")
							&& !selectedPaymentMethod.equals(null)) {
						if (selectedPaymentMethod.equals("credit card")) {
							onBuyPressed();
						} else {
							new SaveBooking().execute(bookingDetailsModel);
						}
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						builder.setTitle("Alert!")
								.setMessage("Please select a valid payment method.")
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								})
								.setCancelable(false)
								.create()
								.show();
					}
				} else {
					ViaAddresses[] listofVia = new ViaAddresses[mViaListViewAdapter.getCount()];
					new GetQuote(true).execute(new Object[]{"", from.toString(),
							to.toString(), from.type, to.type, listofVia,
							bookingDetailsModel.getPickUpDate() + " "
									+ bookingDetailsModel.getPickUpTime()});
				}
			}
		}
	}

	/**
	 * A saved, non-empty name is the only requirement.
	 */
	private boolean checkUserDetails() {
		SettingsModel model = new SharedPrefrenceHelper(getActivity()).getSettingModel();
		boolean isValid = model.getName() != null && !model.getName().isEmpty();
		if (!isValid) {
			Toast.makeText(getActivity(), "Please enter user details", Toast.LENGTH_SHORT).show();
		}
		return isValid;
	}



	/**
	 * Pairs the server reply with the booking that was sent, so onPostExecute can store both.
	 * result stays null when the call fails.
	 */
	public static class BookingResultModel {
		private String result;
		private BookingDetailsModel model;

	}


	int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

	/**
	 * Sends the booking over SOAP to SaveBookingAndPaymentVerification on a background thread. A
	 * non-empty reply stores it locally with status "Waiting", shows the booking list and pops the
	 * back stack twice.
	 */
	public class SaveBooking extends
			AsyncTask<BookingDetailsModel, Void, BookingResultModel> {
		private static final String HASHKEY_VALUE = "YOUR_HASH_KEY";
		private static final String METHOD_NAME = "SaveBookingAndPaymentVerification";
		private ProgressDialog mDialog;

		protected void onPreExecute() {
			super.onPreExecute();
			try {

				mDialog = new ProgressDialog(getActivity());
				mDialog.setTitle("Saving Booking");
				mDialog.setMessage("Please Wait");
				mDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPostExecute(BookingResultModel result) {
			super.onPostExecute(result);
			try {

				if (result != null && result.result != null && !result.result.isEmpty()) {
					DatabaseOperations mDatabaseOperations = new DatabaseOperations( new DatabaseHelper( getActivity()));
					if (!"mycar".equals("hornetcars") && !"mycar".equals("manorcar"))
						mDatabaseOperations.insertBooking(result.result, result.model.getPickUpDate(), result.model.getPickUpTime(), result.model.getReturnDate(),
								result.model.getReturnTime(), result.model.getJournyType() + "", result.model.getFromAddressDoorNO(),
								result.model.gettoAddressDoorNO(), result.model.getFromAddressFlightNo(), result.model.getFromAddressCommingFrom(),
								result.model.getFromAddress(), result.model.gettoAddress(), result.model.getCusomerName(), result.model.getCusomerMobile(),
								result.model.getCusomerPhone(), result.model.getCar(), result.model.getPaymentType(), "Waiting", result.model.getOneWayFare(),
								result.model.getReturnFare(), result.model.getFromAddressType(), result.model.gettoAddressType(), result.model.getDropLat(),
								result.model.getDropLon(), result.model.getPickupLat(), result.model.getPickupLon(), result.model.getViaPoints(), result.model.getTransactionId()
								, result.model.getPassengers(), result.model.getluggages(), result.model.getHandluggages());
					else
						mDatabaseOperations.insertBooking(result.result, result.model.getPickUpDate(), result.model.getPickUpTime(), result.model.getReturnDate(),
								result.model.getReturnTime(), result.model.getJournyType() + "", result.model.getFromAddressDoorNO(),
								result.model.gettoAddressDoorNO(), result.model.getFromAddressFlightNo(), result.model.getFromAddressCommingFrom(),
								result.model.getFromAddress(), result.model.gettoAddress(), result.model.getCusomerName(), result.model.getCusomerMobile(),
								result.model.getCusomerPhone(), result.model.getCar(), result.model.getPaymentType(), "Waiting", result.model.getOneWayFare(),
								result.model.getReturnFare(), result.model.getFromAddressType(), result.model.gettoAddressType(), result.model.getDropLat(),
								result.model.getDropLon(), result.model.getPickupLat(), result.model.getPickupLon(), result.model.getViaPoints(),
								result.model.getTransactionId(), bookingDetailsModel.getCusomerName());

					if (mDialog != null) mDialog.dismiss();
					HomeFragment.selectedPos= 0;
					CommonVariables.AppMainActivity.ShowBookingList();
					getFragmentManager().popBackStack();
					getFragmentManager().popBackStack();

				} else {
					// A null or empty reply, including a failed SOAP call, only shows a toast;
					// nothing is stored.
					if (mDialog != null)

						mDialog.dismiss();
					Toast.makeText(getActivity(),
							"Unable to connect to server, Please check back again later",
							Toast.LENGTH_SHORT).show();

				}

			} catch (Exception e) {
				if (mDialog != null)
					mDialog.dismiss();
				e.printStackTrace();

			}

		}

		@Override
		protected BookingResultModel doInBackground(BookingDetailsModel... params) {
			// When the call throws, resultModel keeps a null result, which onPostExecute treats as
			// a failed connection.
			BookingResultModel resultModel = null;

			if (params != null && params.length > 0) {
				SharedPrefrenceHelper Prefrence = new SharedPrefrenceHelper(
						getActivity());
				SettingsModel userSettings = Prefrence.getSettingModel();
				BookingDetailsModel model = params[0];
				resultModel = new BookingResultModel();
				resultModel.model = model;
				try {

					// The account id is sent only when the payment type is "Account", otherwise 0;
					// the pickup and return fields go as strings.
					String response = new SoapHelper.Builder(2)
							.setMethodName(METHOD_NAME, true)
							.addProperty("defaultClientId",
									CommonVariables.localid,PropertyInfo.INTEGER_CLASS)
							.addProperty("pickupDate", model.getPickUpDate(), String.class)
							.addProperty("pickupTime", model.getPickUpTime(), String.class)
							.addProperty("returnDate", model.getReturnDate(), String.class)
							.addProperty("returnTime", model.getReturnTime(), String.class)
							.addProperty("fromAddress", model.getFromAddress(), String.class)
							.addProperty("toAddress", model.gettoAddress(), String.class)
							.addProperty("customerName", model.getCusomerName(), String.class)
							.addProperty("customerPhoneNo", model.getCusomerPhone(), String.class)
							.addProperty("customerMobileNo", model.getCusomerMobile(), String.class)
							.addProperty("customerEmail", model.getCusomerEmail(), String.class)
							.addProperty("vehicleName", model.getCar(), String.class)
							.addProperty("PaymentType", model.getPaymentType(), String.class)
							.addProperty("specialInstruction", model.getSpecialNotes(), String.class)
							.addProperty("journeyType", "1", Integer.class)
							.addProperty("fareRate", model.getOneWayFare(), String.class)
							.addProperty("returnFareRate", "0.0", String.class)
							.addProperty("fromDoorNo", model.getFromAddressDoorNO(), String.class)
							.addProperty("fromComing", model.getFromAddressCommingFrom(), String.class)
							.addProperty("toDoorNo", model.gettoAddressDoorNO(), String.class)
							.addProperty("viaAddress", model.getViaAddString(), String.class)
							.addProperty("accountType", model.getPaymentType(), String.class)
							.addProperty("accountId", (model.getPaymentType().equals("Account") ? userSettings.getAccountWebID() : 0), Integer.class)
							.addProperty("fromLocType", model.getFromAddressType(), String.class)
							.addProperty("toLocType", model.gettoAddressType(), String.class)
							.addProperty("transactionId","",String.class)
							.addProperty("hashKey", HASHKEY_VALUE,String.class).getResponse();
					resultModel.result = response;

				} catch (IOException | XmlPullParserException e) {
					e.printStackTrace();
				}
			}
			return resultModel;
		}

	}

	/**
	 * Opens the PayPal payment screen for the fare with REQUEST_CODE_PAYMENT as the request code.
	 */
	public void onBuyPressed() {
		PayPalPayment thingToBuy = getThingToBuy(PayPalPayment.PAYMENT_INTENT_SALE);
		Intent intent = new Intent(getActivity(), PaymentActivity.class);
		intent.putExtra(PaymentActivity.EXTRA_PAYPAL_CONFIGURATION, config);
		intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
		startActivityForResult(intent, REQUEST_CODE_PAYMENT);
	}

	/**
	 * Uses the one-way fare for journey type 1, else the return fare, charged in GBP. new
	 * BigDecimal accepts "12.50" but throws NumberFormatException for "£12.50" or null text.
	 */
	private PayPalPayment getThingToBuy(String paymentIntent) {
		String Fares = "";
		if (bookingDetailsModel.getJournyType() == 1) {
			Fares = bookingDetailsModel.getOneWayFare();
		} else {
			Fares = bookingDetailsModel.getReturnFare();
		}
		return new PayPalPayment(
				new BigDecimal(Fares), "GBP",
				"Booking Payment", paymentIntent);
	}

	/**
	 * Splits an address into a main part and a tail of the last two words, or of the last three
	 * when there are at least four words and the third from last is London, Belfast or Coventry.
	 * "10 High St London AB1 2CD" gives "10 High St " and "London AB1 2CD ", each with a trailing
	 * space.
	 */
	public static String[] getFilteredAddress(String address) {
		String[] split = address.split(" ");
		String result = "";
		String subTxt = "";
		int minIndex = split.length - 2;
		if (split.length >= 4 && (split[split.length - 3].equalsIgnoreCase("london") || split[split.length - 3].equalsIgnoreCase("belfast") || split[split.length - 3].equalsIgnoreCase("coventry"))) {
			minIndex = split.length - 3;
		}
		for (int i = 0; i < split.length; i++) {
			if (i >= minIndex)
				subTxt += split[i] + " ";
			else
				result += split[i] + " ";
		}
		return new String[]{result, subTxt};

	}

	/**
	 * Retry requests all fares again with the tags as they are at the time and the stored pickup
	 * time, sending a ViaAddresses array sized to the via count. Cancel returns to HomeFragment
	 * with the pickup. The dialog cannot be dismissed without choosing one.
	 */
	public void showFetchingDialogue() {
		final AddressModel from = ((AddressModel) mFromText.getTag());
		final AddressModel to = ((AddressModel) mToText.getTag());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Error in fetching fares!")
				.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ViaAddresses[] listofVia = new ViaAddresses[mViaListViewAdapter
								.getCount()];
						new GetQuote(true).execute(new Object[]{"", from.toString(),
								to.toString(), from.type, to.type, listofVia,
								bookingDetailsModel.getPickUpDate() + " "
										+ bookingDetailsModel.getPickUpTime()});
						dialog.dismiss();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HomeFragment homeFragment = new HomeFragment();
						Bundle args = new Bundle();
						args.putParcelable("pickDetail", from);
						HomeFragment.isHomeVissibel = true;
						homeFragment.setArguments(args);
						dialog.dismiss();
						getFragmentManager().beginTransaction()
								.setCustomAnimations(R.anim.enter, R.anim.exit)
								.replace(R.id.content_frame, homeFragment, "current")
								.commit();
					}
				})
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
	}

	/**
	 * Asks the dispatch service for fares. doInBackground turns a BookingInformation built from
	 * the seven items, the car and journeyMiles into JSON and sends it over SOAP. onPostExecute
	 * copies the "Fare" of the returned entries into bookingDetailsModel and fare_txt and reveals
	 * the card option.
	 */
	public class GetQuote extends AsyncTask<Object[], Void, String> {

		private static final String HASHKEY_VALUE = "YOUR_HASH_KEY";
		private String METHOD_NAME = "GetAllFaresFromDispatch";
		private String METHOD_NAME_ALL = "GetAllFaresFromDispatch";
		private static final String JSON_ONEWAY_FARE = "Fare";
		private static final String JSON_RETURN_FARE = "ReturnFare";
		private static final String JSON_LUGGAGE="NoOfLuggages";
		private static final String JSON_HAND_LUGGAGE="HandLuggages";
		private static final String JSON_PASSAENGERS="NoOfPassengers";
		private static final String JSON_CAR_NAME = "Name";
		private static final String KEY_VEHICLE_NAME = "vehicleName";
		private static final String KEY_FROM_TYPE = "fromType";
		private static final String KEY_TO_TYPE = "toType";
		private static final String KEY_VIA_POINTS = "viaPoints";
		private static final String KEY_DEFAULT_CLIENT_ID = "defaultclientId";
		private static final String KEY_HASHKEY = "hashKey";
		private static final String Booking_information = "bookingInformation";
		private static final String Fare_TYPE = "fareType";
		private static final String KEY_TO_ADDRESS = "toAddresss";
		private static final String KEY_FROM_ADDRESS = "fromAddresss";
		private static final String KEY_MILES = "miles";
		private ProgressDialog mDialog;
		private boolean isAll;


		public GetQuote(boolean isAllFares) {
			super();
			isAll = isAllFares;

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			try {
				// context was captured in onCreateView. The progress dialog cannot be cancelled
				// and is dismissed at the end of onPostExecute.
				fare_txt.setVisibility(View.VISIBLE);
				fare_txt.setText("Getting Fares...");

				mDialog = new ProgressDialog(context);
				mDialog.setTitle("Getting Directions");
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

			if (result != null && !result.isEmpty()) {
				try {
					JSONArray json = new JSONArray(result);




					// An empty array shows the retry dialog and the loop below then runs zero
					// times.
					if (json.length() <= 0 ){
						showFetchingDialogue();



					}
					List<String> list = new ArrayList<>();
					// Each entry overwrites the fare, so with several entries the last entry's
					// Fare is the one kept.
					for (int i = 0; i < json.length(); i++) {
						JSONObject fare = json.getJSONObject(i);
						// A missing "Fare" key throws JSONException, handled below as a server
						// error with the raw reply in the toast.
						String oneFareModel = fare.getString(JSON_ONEWAY_FARE);

						if (oneFareModel == null){
							showFetchingDialogue();

						}
						else{
							if (oneFareModel.equals("")){
								showFetchingDialogue();
							}
							else{
								bookingDetailsModel.setOneWayFare( oneFareModel );

								cardLyt.setVisibility(View.VISIBLE);
								fare_txt.setText("Fares: £ " + oneFareModel);


							}

						}




					}



				} catch (Exception e) {
					e.printStackTrace();

					if (e instanceof JSONException) {
						showFetchingDialogue();
						Toast.makeText(getActivity(), "Unable to retrieve fares from server.\nError: " + result, Toast.LENGTH_SHORT).show();
						Log.d("Server Error", result);
					} else {

						showFetchingDialogue();


						Toast.makeText(getActivity(),
								"Something went wrong,  Please try again later",
								Toast.LENGTH_LONG).show();
					}


				}
			} else {
				// No reply, for example after a SOAP failure, shows a toast and the retry dialog.
				Toast.makeText(getActivity(),
						"Problems in getting fare. Please check your internet connection",
						Toast.LENGTH_SHORT).show();
				showFetchingDialogue();
			}
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}

		@Override
		protected String doInBackground(Object[]... params) {

			// Needs seven items: vehicle, from text, to text, from type, to type, via array and
			// pickup "date time". Item 0 is not read, because the car comes from
			// bookingDetailsModel.
			if (params != null && params.length > 0 && params[0].length >= 7) {
				BookingInformation obj = new BookingInformation();
				obj.FromAddress = String.valueOf(params[0][1]);
				obj.ToAddress = String.valueOf(params[0][2]);
				obj.FromType = String.valueOf(params[0][3]);
				obj.ToType = String.valueOf(params[0][4]);
				obj.vehicle =bookingDetailsModel.getCar();
				   // Item 5 is a ViaAddresses[].
				   obj.Via = (ViaAddresses[]) params[0][5];
				obj.PickupDateTime = String.valueOf(params[0][6]);
				obj.Miles = journeyMiles;
				Gson gson = new Gson();
				String json_String = gson.toJson(obj);

				// The client id goes as a long property, together with the fare type "dispatch"
				// and the JSON booking. A failed call returns null.
				SoapHelper.Builder builder = new SoapHelper.Builder(
						2).setMethodName(
						(isAll ? METHOD_NAME_ALL : METHOD_NAME), true)
						.addProperty(
								KEY_DEFAULT_CLIENT_ID,
								CommonVariables.clientid,
								PropertyInfo.LONG_CLASS)
						.addProperty(
								Fare_TYPE,
								"dispatch", String.class)
						.addProperty(
								Booking_information,
								json_String, String.class)
						.addProperty(KEY_HASHKEY, HASHKEY_VALUE,String.class);

				try {

					return builder.getResponse();

				} catch (Exception e) {
					e.printStackTrace();
					if (mDialog!=null) mDialog.dismiss();
				}

			}
			return null;
		}

	}


}
