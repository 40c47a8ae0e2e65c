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
import android.graphics.PointF;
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
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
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
import base.databaseoperations.GetMapKeyFromServer;
import base.mainactivities.InfoActivity;
import base.mainactivities.MainActivityNew;
import base.miscactivities.AllVehicleFares;
import base.miscactivities.BookingInformation;
import base.miscactivities.DoorNo;
import base.miscactivities.NewBookingDetails;
import base.miscactivities.PickupDateTime;
import base.miscactivities.ViaAddresses;
import base.miscutilities.AddressModel;
import base.miscutilities.AnyVehicleFareModel;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.GPSTracker;
import base.miscutilities.GetGoogleDirections;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.eurosofttech.mycar.R;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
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
import com.support.google.GeocoderHelperClass;
import com.support.parser.DirectionsJSONParser;
import com.support.parser.SoapHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class HomeFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraChangeListener, View.OnClickListener, OnSetResult,
        FragmentManager.OnBackStackChangedListener {
    /**
     * Intent extra keys that setResult reads for the chosen address text and its latitude and
     * longitude; the coordinates arrive as strings and are parsed with Double.parseDouble.
     */
    public static final String KEY_RESULT_BOOKING = "result";
    public static final String KEY_RESULT_LATITUDE = "lat";
    public static final String KEY_RESULT_LONGITUDE = "lon";
    /**
     * onDestroy stores the pickup, dropoff, via list and pickup time in the host activity's intent
     * under these keys. GetQuote clears them once a quote screen opens.
     */
    public static final String KEY_FROM_LOCATION = "keyFromLocation";
    public static final String KEY_TO_LOCATION = "keyToLocation";
    public static final String KEY_VIA_LOCATION = "keyViaLocation";
    /**
     * The value stored under this key is "date/time" when a later pickup was chosen, or "" for an
     * immediate one.
     */
    public static final String KEY_TIME = "keyTimeStatus";
    public static final String KEY_Driver_LOCATION = "Driverlocation";
    /**
     * Fragment tag for the info overlay; imgInfo looks it up first, so at most one info screen is
     * added at a time.
     */
    public static final String TAG_INFO = "infofrag";
    /**
     * Back stack name under which GetQuote adds the fare list or review screen.
     */
    public static final String TAG_HOME_STACK = "homeStack";
    public static final String KEY_SELECTED_VEHICLE = "selectedvehicle";

    /**
     * Tag of the MilageFragment placed in containerMilage; onAddressChangeListener and GetQuote
     * find the old one by this tag and remove it before a new one is added.
     */
    private static final String KEY_MILAGE = "keyMilage";
    private static final String TAG = "test";

    /**
     * Whether the current pickup address is in favlist. It decides whether a tap on the star
     * deletes the address after a prompt or inserts it. It is static, so every instance shares one
     * value.
     */
    public static boolean alreadInFav = false;
    /**
     * True while the pickup came from a list, an argument or GPS rather than a map drag. While it
     * is true, mCameraMoveCallback skips geocoding and drivelocation.onPreExecute re-centres the
     * camera on the pickup. A map gesture or the my-location button sets it back to false.
     */
    public static boolean isChooseFromList = false;

    /**
     * Set to false each time this screen hands control to another fragment; no code in this class
     * sets it back to true.
     */
    public static boolean isHomeVissibel = true;
    /**
     * CurrSelectedCar and selectedCar both follow taps in the vehicle strip. selectedCar is the
     * name sent in the driver search and passed to HomeFragment2, and it is set through
     * setCarName.
     */
    public static String CurrSelectedCar = "";
    private static String selectedCar = "";
    /**
     * Index of the highlighted vehicle. It is static, so it survives view recreation, and
     * onCreateView scrolls the strip toward it.
     */
    public static int selectedPos = 0;
    private SharedPreferences sp;

    double firstdiv;

    /**
     * Static copies of the last Place Autocomplete result, filled in onActivityResult.
     */
    public static String address;

    public static double lats;
    public static double lons;

    /**
     * Shows the nearest driver's travel time, with the number and the unit on two lines.
     */
    private TextView ETA_txt;

    /**
     * True until the user first moves the map; camera idle events are ignored
     * while it is set.
     */
    public boolean firstLoad = true;

    String[] FOO = new String[100];
    private GoogleApiClient mGoogleClient;

    private OnSetResult mListener;

    private ViaListViewAdapter mViaListViewAdapter;

    /**
     * Request code that onActivityResult matches for a Place Autocomplete result.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    /**
     * Type of address currently being set.
     */
    private AddressLocationType mCurrentAddressType = AddressLocationType.Pickup;

    /**
     * Which slot setCurrentLocation fills with the next resolved address. The Driverlocation case
     * does nothing there.
     */
    public enum AddressLocationType {

        Pickup, Dropoff, Via, Driverlocation
    }

    /**
     * Becomes "Airport" when the picker reports the Airports category, and "Address" otherwise;
     * setResult passes it on as the AddressModel type.
     */
    private String mAddressType = "Address";

    /**
     * Date of booking according to the date and time dialogs
     */
    private String mPickupTime = "";
    /**
     * Empty means an immediate pickup, in which case the quote uses the current time plus ten
     * minutes. Only the picklater dialog result sets the date and the time.
     */
    private String mPickupDate = "";

    /**
     * marker_center_pin is the centre pin shown while drivers are searched for or found, and nopin
     * is shown instead when a search returns no drivers.
     */
    public ImageView fav_icon, left, right, nopin;
    RelativeLayout marker_center_pin;

    private GoogleMap mMap;
    /**
     * The last resolved address, from map-centre geocoding or from the picker. set_asBtn, the
     * favourite star and setCurrentLocation all read it. It is null when geocoding was unavailable
     * or the picker result could not be parsed.
     */
    private AddressModel mCurrentLocation;
    /**
     * Map fragment that onCreateView adds to map_container; its async callback is onMapReady.
     */
    SupportMapFragment frag;
    private TextView pickLoc;
    /**
     * Names of favourite addresses, loaded once in onCreateView and compared with whole geocoded
     * address strings; the star button's inserts and deletes do not change this list.
     */
    ArrayList<String> favlist;

    /**
     * TextView for automatically detected From location
     */
    private TextView mFromText;
    /**
     * The tag of mFromText holds the pickup AddressModel and the tag of mToText holds the dropoff.
     * A non-null tag is what the rest of the code treats as "this point is set"; the text is only
     * for display.
     */
    private TextView mFromSubText;
    private TextView mToText;

    /**
     * Number of miles parsed by SetJourneyMileage and sent as Miles in the quote request; it stays
     * "" until a route has been measured.
     */
    private String journeyMiles = "";

    /**
     * Origin text for getdrive: a geocoded address string, or "lat,lng" after Picklocation.
     * getdrive replaces its spaces with '+' in place.
     */
    String pickup;
    /**
     * Pickup coordinates, used for camera centring, driver distances and the empty-search marker.
     */
    double latpick = 0.0;
    /**
     * The pending driver search. Every caller cancels it before starting a new one, so results for
     * an older pickup or vehicle are not left running.
     */
    private AsyncTask<String[], Void, String> driveLoc;
    public ArrayList<String> latlng = new ArrayList<String>();
    /**
     * Driver markers currently on the map; getdrive removes and clears them before it adds the
     * next set.
     */
    ArrayList<Marker> markers = new ArrayList<Marker>();
    /**
     * Duration text of the first route leg from the latest getdrive result; pickasap passes it to
     * HomeFragment2 under "ETA".
     */
    String eta = "";
    AllDriver data;
    List<Timeset> bean;
    /**
     * One Timeset per leg of the last directions response; getdrive clears it before each parse.
     */
    List path = new ArrayList<Timeset>();
    /**
     * Drivers from the last drivelocation response, in server order. It is cleared at the start of
     * each search, and its first entry is marked nearest.
     */
    List<AllDriver> driverslist1 = new ArrayList<AllDriver>();
    List<String> driverslist2 = new ArrayList<String>();
    private ArrayList<LatLng> mDrivepoint;
    /**
     * Coordinates sent as latitude and longitude in the SOAP driver search.
     */
    String longdriver, latdriver;
    JSONObject obj;
    JSONArray array;
    double longpick;
    String locat;
    String result1;

    SoapHelper.Builder builder1;

    double fir;
    View mapView;
    View locationButton;
    List<String> latlonglist = new ArrayList<String>();
    RecyclerView carlist;
    /**
     * Pickup coordinates as strings. When a driver search returns nothing, drivelocation moves the
     * camera here at zoom 15; the initial values hold until a pickup is found.
     */
    String driverlat = "51.58844317474181", driverlog = "0.4445352405309677";
    CircularProgressView progressView;


    Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 30) {

            }
        }
    };

    /**
     * True while the map centre is being geocoded; a tap in the vehicle strip starts no driver
     * search while it is set.
     */
    public boolean isSearching = false;
    WebView webView;
    /**
     * Set by a map gesture or by the my-location button. The idle listener geocodes only when it
     * is set and then clears it, so idle events after programmatic camera moves are ignored.
     */
    private boolean isMoving = false;
    /**
     * Posted when the camera settles after a gesture, and after every setCurrentLocation. It makes
     * sure a map key is stored, reverse geocodes the camera target, and on success makes that
     * address the pickup, copies its coordinates into every coordinate field, restarts the driver
     * search, splits the text into heading and subheading, and updates the favourite star.
     */
    private Runnable mCameraMoveCallback = new Runnable() {
        @Override
        public void run() {
            try {
                // A pickup chosen from a list is not overwritten by geocoding the spot the camera
                // moved to.
                if (!isChooseFromList) {
                    try {
                        if (sp == null) {
                            sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        }
                        // When no map key is stored, it is fetched from the server; any failure
                        // here is ignored and geocoding goes ahead.
                        if (sp.getString("googlemapkey", "") == null || sp.getString("googlemapkey", "").equals("")) {
                            new GetMapKeyFromServer(getActivity(), false).execute();
                        }
                    } catch (Exception e) {
                    }
                    isSearching = true;

                    progressView.startAnimation();

                    getView().findViewById(R.id.setAddress_layoutOnMap).setVisibility(View.GONE);

                    TextView view = (TextView) getView().findViewById(R.id.txtCurrentLocation);

                    mFromText.setText("Loading....");

                    mFromSubText.setText("Getting Location...");

                    // Geocoding needs both a Geocoder and a network. Without either, an error is
                    // shown and mCurrentLocation is cleared, so set_asBtn and the star have no
                    // address to act on.
                    if (Geocoder.isPresent() && ((MainActivityNew) getActivity()).isNetworkAvailable()) {
                        CameraPosition cameraPosition = mMap.getCameraPosition();

                        new GeocoderHelperClass(getActivity()).setResultInterface(new GeocoderHelperClass.SetResult() {

                            @Override
                            public void onGetResult(List<Address> result) {
                                // Only the first geocoder result is used.
                                String address = ViaListViewAdapter.getAddressAsString(result.get(0));
                                isSearching = false;

                                if (address != null && !address.isEmpty()) {
                                    pickup = address;
                                    // Tagging mFromText makes the map centre the pickup right
                                    // away, without set_asBtn, which also unlocks the dropoff and
                                    // via dialogs.
                                    mCurrentLocation = new AddressModel(result.get(0), "Address");
                                    mFromText.setTag(mCurrentLocation);
                                    if (address != null && !address.equals("null")
                                            && !address.equals("")) {

                                        latpick = mCurrentLocation.address.getLatitude();
                                        longpick = mCurrentLocation.address.getLongitude();

                                        driverlat = String.valueOf(latpick);
                                        driverlog = String.valueOf(longpick);
                                        latdriver = String.valueOf(latpick);
                                        longdriver = String.valueOf(longpick);

                                        // Cancelling first keeps a search for an older pickup from
                                        // finishing after this one.
                                        if (driveLoc != null)
                                            driveLoc.cancel(true);

                                        driveLoc = new drivelocation().execute();

                                        if (mFromText.getVisibility() == View.GONE) {
                                            mFromText.setVisibility(View.VISIBLE);
                                        }

                                        // The split stops at the first comma: "10 High Street,
                                        // Town, AB1 2CD" gives the heading "10 High Street" and
                                        // the subheading " Town, AB1 2CD". An address without a
                                        // comma fills the heading alone and hides the subheading.
                                        if (address.contains(",")) {
                                            String addresses[] = address.split(",", 2);
                                            mFromText.setText(addresses[0]);

                                            if (addresses.length > 1 && addresses[1] != null && !addresses[1].equals("")) {
                                                mFromSubText.setText(addresses[1]);

                                                if (mFromSubText.getVisibility() == View.GONE) {
                                                    mFromSubText.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                mFromSubText.setVisibility(View.GONE);
                                            }
                                        } else {
                                            mFromText.setText(address);
                                            mFromSubText.setVisibility(View.GONE);
                                        }
                                        // The fragment may have been detached while geocoding ran;
                                        // resources are not touched then.
                                        if (getActivity() == null || getActivity().getResources() == null) {
                                            return;
                                        }
                                        // The match is against the whole address string, so the
                                        // star is filled only when the favourite's stored name is
                                        // exactly this text.
                                        if (favlist.size() > 0 && favlist.contains(address)) {
                                            fav_icon.setImageDrawable(getResources().getDrawable(R.drawable.bc_favstar));
                                            alreadInFav = true;

                                        } else {
                                            alreadInFav = false;
                                            fav_icon.setImageDrawable(getResources().getDrawable(R.drawable.bc_star));
                                        }
                                    } else {
                                        mFromText.setVisibility(View.GONE);
                                        mFromSubText.setText("Unable to find address. Please try again");
                                        if (mFromSubText.getVisibility() == View.GONE) {
                                            mFromSubText.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        }).execute(cameraPosition.target.latitude, cameraPosition.target.longitude);
                    } else {
                        mFromText.setVisibility(View.GONE);

                        mFromSubText.setText("Cannot find address. Please check internet connection.");

                        mCurrentLocation = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * mCameraHandler is created here on the main thread, so the posted camera callbacks run on the
     * UI thread. The cast requires the host to be MainActivityNew.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCameraHandler = new Handler();
        mGoogleClient = ((MainActivityNew) getActivity()).getGoogleClient();
    }

    /**
     * Hides the keyboard on resume. The back stack listener is registered only while the fragment
     * is resumed and is removed in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        onBackStackChanged();
        getFragmentManager().addOnBackStackChangedListener(this);
    }

    /**
     * Static setter that Cars_Adapter calls, so the next driver search uses the tapped vehicle.
     */
    public static void setCarName(String name) {
        selectedCar = name;
    }

    @Override
    public void onPause() {
        super.onPause();
        getFragmentManager().removeOnBackStackChangedListener(this);
    }

    private Handler mCameraHandler;

    /**
     * Builds the screen: it loads favourites and vehicle names from the database, wires every
     * button to onClick, fills the vehicle strip, restores addresses passed in the arguments, then
     * adds the map fragment. Map setup goes on in onMapReady.
     */
    @SuppressWarnings("unused")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View ret = inflater.inflate(R.layout.new_home_activity, container, false);
        favlist = new DatabaseOperations(new DatabaseHelper(getActivity())).getFavAdressNames();

        ret.findViewById(R.id.header_addresses_dropoff).setOnClickListener(this);
        ret.findViewById(R.id.header_addresses_pickup).setOnClickListener(this);
        ret.findViewById(R.id.btnVia).setOnClickListener(this);

        // Reset so camera idle events are ignored again until the user moves the map.
        firstLoad = true;
        nopin = (ImageView) ret.findViewById(R.id.nopin);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        left = (ImageView) ret.findViewById(R.id.left);
        right = (ImageView) ret.findViewById(R.id.right);
        marker_center_pin = (RelativeLayout) ret.findViewById(R.id.marker_center_pin);
        carlist = (RecyclerView) ret.findViewById(R.id.carsview);


        carlist.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView,
                                                 MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView,
                                     MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });


        // Used once below to move the vehicle strip toward selectedPos, snapping the item to the
        // start.
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {

            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }

            @Override
            public PointF computeScrollVectorForPosition(
                    int targetPosition) {
                return null;
            }
        };

        // With no vehicle names, the strip keeps no adapter and the arrows keep no click handlers.
        String[] carNames = new DatabaseOperations(new DatabaseHelper(getActivity())).getAllVehiclesNames();


        if (carNames.length > 0) {
            // The first vehicle becomes the default for driver searches each time the view is
            // created.
            selectedCar = carNames[0];
            Cars_Adapter cars_adapter = new Cars_Adapter(getActivity(), carNames);
            carlist.setAdapter(cars_adapter);

            carlist.setLayoutManager(linearLayoutManager);
            left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The left arrow scrolls back to the first vehicle and the right arrow to the
                    // last.
                    carlist.smoothScrollToPosition(0);

                }
            });

            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    carlist.smoothScrollToPosition(carNames.length - 1);
                }
            });
            // Shows the arrows only when more vehicles exist off screen. With four or fewer
            // vehicles both stay hidden. With six vehicles and items 0 to 3 visible, left is
            // hidden and right is shown; once item 5 is visible, right is hidden too.
            carlist.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    boolean endHasBeenReached = false;
                    LinearLayoutManager layoutManager = LinearLayoutManager.class.cast(recyclerView.getLayoutManager());
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisible = layoutManager.findLastVisibleItemPosition();
                    int firstVisible = layoutManager.findFirstVisibleItemPosition();

                    if (carNames.length <= 4) {
                        left.setVisibility(View.GONE);
                        right.setVisibility(View.GONE);

                    } else {
                        if (firstVisible == 0) {
                            left.setVisibility(View.GONE);
                        } else {
                            left.setVisibility(View.VISIBLE);
                        }
                        if (lastVisible == totalItemCount - 1) {
                            right.setVisibility(View.GONE);
                        } else {
                            right.setVisibility(View.VISIBLE);
                        }
                    }

                    if (lastVisible >= totalItemCount) {
                        endHasBeenReached = true;
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });

            smoothScroller.setTargetPosition(selectedPos);
            linearLayoutManager.startSmoothScroll(smoothScroller);
        }

        // Both the set-address button and the cancel buttons are handled in onClick.
        ret.findViewById(R.id.set_asBtn).setOnClickListener(this);

        ret.findViewById(R.id.btnCancelFinalDestination).setOnClickListener(this);
        ret.findViewById(R.id.btnCancelPickup).setOnClickListener(this);

        fav_icon = (ImageView) ret.findViewById(R.id.markFav);
        fav_icon.setOnClickListener(this);
        ret.findViewById(R.id.menu_btn).setOnClickListener(this);
        ret.findViewById(R.id.imgInfo).setOnClickListener(this);
        ret.findViewById(R.id.imgGetQuote).setOnClickListener(this);

        ret.findViewById(R.id.pickasap).setOnClickListener(this);
        ret.findViewById(R.id.picklater).setOnClickListener(this);

        mFromText = ((TextView) ret.findViewById(R.id.txtPickupAddress));

        mFromSubText = ((TextView) ret.findViewById(R.id.subtxtPickupAddress));
        mFromText.setSelected(true);
        mFromSubText.setSelected(true);

        mToText = ((TextView) ret.findViewById(R.id.txtFinalDestination));
        pickLoc = ((TextView) ret.findViewById(R.id.pickLocation));
        ETA_txt = (TextView) ret.findViewById(R.id.ETA_txt);
        progressView = (CircularProgressView) ret.findViewById(R.id.progress_view);
        // The spinner runs until a driver search finishes or finds nothing.
        progressView.startAnimation();

        mViaListViewAdapter = new ViaListViewAdapter(getActivity(), android.R.layout.simple_list_item_1);

        ((ListView) ret.findViewById(R.id.viaListView)).setAdapter(mViaListViewAdapter);
        // Adding or removing a via point redraws the route.
        mViaListViewAdapter.setNotifier(new ViaListViewAdapter.OnListChangeNotifier() {

            @Override
            public void onListChanged() {
                onAddressChangeListener();
            }
        });

        // Restore addresses passed in through the arguments.
        AddressModel tempFrom = null, tempTo = null;
        ArrayList<AddressModel> tempVia = null;

        // With "again" set, pickup, dropoff and via points are all restored. Otherwise a lone
        // "pickDetail" pickup is restored and marked as chosen from a list, so the first geocode
        // does not replace it.
        if (getArguments() != null && getArguments().getBoolean("again", false)) {
            tempFrom = getArguments().getParcelable("frommodel");
            tempTo = getArguments().getParcelable("tomodel");
            if (getArguments().getParcelableArrayList("viamodellist") != null)
                tempVia = getArguments().getParcelableArrayList("viamodellist");

        } else if (getArguments() != null && getArguments().getParcelable("pickDetail") != null) {
            tempFrom = getArguments().getParcelable("pickDetail");
            isChooseFromList = true;
        }

        if (tempFrom != null) {
            // Same heading and subheading split as in the camera callback. Without a comma,
            // HomeFragment2.getFilteredAddress is expected to return the heading at index 0 and
            // the subheading at index 1; if it returns null, the whole text becomes the heading.
            if (tempFrom.toString().contains(",")) {
                String addresses[] = tempFrom.toString().split(",", 2);
                mFromText.setText(addresses[0]);

                if (addresses.length > 1 && addresses[1] != null && !addresses[1].equals("")) {
                    mFromSubText.setText(addresses[1]);

                    if (mFromSubText.getVisibility() == View.GONE) {
                        mFromSubText.setVisibility(View.VISIBLE);
                    }
                } else {
                    mFromSubText.setVisibility(View.GONE);
                }
            } else {
                String[] completePickAddress = HomeFragment2.getFilteredAddress(tempFrom.toString());

                if (completePickAddress != null && completePickAddress.length > 0) {
                    mFromSubText.setText(completePickAddress[1]);
                } else {
                    mFromSubText.setText("");
                }

                if (completePickAddress != null) {
                    mFromText.setText(completePickAddress[0]);
                } else {
                    mFromText.setText(tempFrom.toString());
                }
            }

            // Once a pickup exists, the prompt asks for the dropoff instead.
            pickLoc.setText("SET DROPOFF LOCATION");

            mFromText.setTag(tempFrom);
        } else {
            pickLoc.setText("SET PICKUP LOCATION");

        }
        if (tempTo != null) {
            mToText.setText(tempTo.toString());
            mToText.setTag(tempTo);
        }

        if (tempVia != null && !tempVia.isEmpty()) {
            for (AddressModel via : tempVia) {
                mViaListViewAdapter.add(via);
            }
        }

        // The map is added as a child of the fragment manager's container and loads
        // asynchronously; map setup goes on in onMapReady.
        frag = SupportMapFragment.newInstance();
        getFragmentManager().beginTransaction().add(R.id.map_container, frag, "mapFragment")
                .commit();
        frag.getMapAsync(this);

        mapView = frag.getView();
        return ret;
    }

    /**
     * Converts dp to pixels, rounding half up: 7 dp at density 1.5 gives 10.5 + 0.5 = 11. Any
     * failure, such as a null context, returns 0.
     */
    public static int dip2px(Context context, float dpValue) {
        try {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * Camera handling is done by the move-started and idle listeners set in onMapReady.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    /**
     * Single click handler for every button on the screen, chosen by view id.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onClick(View v) {
        // Types 1, 2 and 3 open the address picker for pickup, dropoff and via.
        if (v.getId() == R.id.header_addresses_pickup) {
            // Show Dialog
            ShowDialog("Choose For Pickup", 1);

        } else if (v.getId() == R.id.header_addresses_dropoff) {

            ShowDialog("Choose For Dropoff", 2);

        } else if (v.getId() == R.id.btnVia) {
            ShowDialog("Choose for Via", 3);

        } else if (v.getId() == R.id.set_asBtn) {

            // With a pickup already set, the confirmed map address becomes the dropoff; otherwise
            // it becomes the pickup. The DoorNo dialog opens with the address and, when it
            // returns, stores the door number and hands on to setCurrentLocation. Without a
            // resolved address nothing happens.
            if (mFromText.getTag() != null) {
                mCurrentAddressType = AddressLocationType.Dropoff;
            } else {
                mCurrentAddressType = AddressLocationType.Pickup;
            }
            if (mCurrentLocation != null) {
                final DoorNo doorNo = new DoorNo();
                Bundle args = new Bundle();
                args.putString("keyDoorNumber", mCurrentLocation.toString());
                doorNo.setOnSetResultListener(new OnSetResult() {

                    @Override
                    public void setResult(Intent intent) {
                        String doorString = intent.getStringExtra("keyDoorNumber");
                        if (doorString != null) {
                            mCurrentLocation.door = doorString;
                        }
                        setCurrentLocation();
                    }
                });
                doorNo.show(getFragmentManager(), null);

            }
        } else if (v.getId() == R.id.btnCancelFinalDestination) {
            // Clearing the dropoff resets the prompt and runs onAddressChangeListener, which sees
            // empty dropoff text and starts a new driver search instead of routing.
            mToText.setTag(null);
            mToText.setText("");
            if (mFromText.getText().toString().matches("") || mFromText.getText().toString().isEmpty()) {
                pickLoc.setText("SET PICKUP LOCATION");

            } else {
                pickLoc.setText("SET DROPOFF LOCATION");

            }
            onAddressChangeListener();
        } else if (v.getId() == R.id.menu_btn) {
            ((MainActivityNew) getActivity()).toggleDrawer();
        } else if (v.getId() == R.id.markFav) {
            // The favourite is deleted by its first address line after a Yes on the prompt.
            // Inserting it stores the first address line and the coordinates as strings, and needs
            // a resolved address.
            if (alreadInFav) {
                new AlertDialog.Builder(getActivity()).setTitle("Are You want to delete this address from favorites?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DatabaseOperations mDb = new DatabaseOperations(new DatabaseHelper(getActivity()));

                                mDb.DeleteFavouriteADD(mCurrentLocation.address.getAddressLine(0));
                                fav_icon.setImageDrawable(getResources().getDrawable(R.drawable.bc_star));
                                alreadInFav = false;
                            }
                        }).setNegativeButton("No", null).show();
            } else {
                if (mCurrentLocation != null) {
                    DatabaseOperations mDb = new DatabaseOperations(new DatabaseHelper(getActivity()));
                    mDb.insertFavAdress(mCurrentLocation.address.getAddressLine(0), "",
                            String.valueOf(mCurrentLocation.address.getLatitude()),
                            String.valueOf(mCurrentLocation.address.getLongitude()));
                    fav_icon.setImageDrawable(getResources().getDrawable(R.drawable.bc_favstar));
                    alreadInFav = true;
                } else {
                    Toast.makeText(getActivity(), "Location is not selected", Toast.LENGTH_SHORT).show();
                }

            }
        }

        else if (v.getId() == R.id.imgInfo) {
            // The tag check means a second tap adds no second info overlay while one is on the
            // back stack.
            InfoActivity infoFragment = (InfoActivity) getFragmentManager().findFragmentByTag(TAG_INFO);
            if (infoFragment == null) {

                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
                        .add(android.R.id.content, new InfoActivity(), TAG_INFO).addToBackStack(null).commit();
            }
        } else if (v.getId() == R.id.btnCancelPickup) {
            // The next address picked through the dialogs or set_asBtn then fills the pickup.
            mFromText.setTag(null);
            mFromText.setText("");
            pickLoc.setText("SET PICKUP LOCATION");

            mCurrentAddressType = AddressLocationType.Pickup;
            onAddressChangeListener();
        } else if (v.getId() == R.id.imgGetQuote) {
            // A quote needs both a pickup and a dropoff tag. Via points keep their list order and
            // carry their text and type.
            AddressModel from = (AddressModel) mFromText.getTag();
            AddressModel to = (AddressModel) mToText.getTag();

            if (from != null && to != null) {
                pickLoc.setText("SET PICKUP LOCATION");
                ViaAddresses[] listofVia = new ViaAddresses[mViaListViewAdapter.getCount()];
                for (int i = 0; i < mViaListViewAdapter.getCount(); i++) {
                    listofVia[i] = new ViaAddresses();
                    listofVia[i].Viaaddress = mViaListViewAdapter.getItem(i).toString();
                    listofVia[i].Viatype = mViaListViewAdapter.getItem(i).type;
                }

                SharedPrefrenceHelper mHelper = new SharedPrefrenceHelper(getActivity());
                SettingsModel model = mHelper.getSettingModel();

                // The pickup time is the chosen one, else ten minutes from now.
                Calendar timeNow = Calendar.getInstance();
                timeNow.add(Calendar.MINUTE, 10);
                // With no chosen date, the pickup time is now plus ten minutes, formatted by
                // CommonVariables with format 2 for the date and format 1 for the time. Otherwise
                // it is the chosen date and time joined by a space.
                String pickupDateTime = mPickupDate.isEmpty() ? CommonVariables.getFormattedDate(timeNow, 2)
                        + " " + CommonVariables.getFormattedDate(timeNow, 1) : mPickupDate + " " + mPickupTime;

                // With no stored customer name, the details pop-up opens instead of a quote.
                if (model.getName() == null || model.getName().isEmpty()) {
                    ((MainActivityNew) getActivity()).showUserDetailsPopUp();
                } else if (model.getVehicleType() == null || model.getVehicleType().isEmpty()
                        || model.getVehicleType().equals("Any Vehicle Type")) {

                    // The order of this array must match the indices read in
                    // GetQuote.doInBackground: vehicle, from, to, from type, to type, via array,
                    // pickup time. An empty vehicle name with isAll set asks for every vehicle's
                    // fare.
                    Object[] parameters = {"", from.toString(), to.toString(), from.type, to.type, listofVia, pickupDateTime};

                    new GetQuote(true).execute(parameters);

                } else {
                    // A stored vehicle type asks for that vehicle only, and the result opens
                    // ReviewBooking.
                    Object[] parameters = {model.getVehicleType(), from.toString(), to.toString(),
                            from.type, to.type, listofVia, pickupDateTime};
                    new GetQuote(false).execute(parameters);
                }
            } else {

                Toast.makeText(getActivity(), "Please select pickup and dropoff points", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.pickasap) {

            // An immediate booking needs only the pickup. HomeFragment2 replaces this screen and
            // gets the pickup, the vehicle and the current ETA.
            AddressModel from = (AddressModel) mFromText.getTag();
            AddressModel to = (AddressModel) mToText.getTag();

            if (from != null) {

                SharedPrefrenceHelper mHelper = new SharedPrefrenceHelper(getActivity());
                SettingsModel model = mHelper.getSettingModel();

                if (model.getName() == null || model.getName().isEmpty()) {
                    ((MainActivityNew) getActivity()).showUserDetailsPopUp();
                } else {
                    HomeFragment2 f = new HomeFragment2();
                    Bundle args = new Bundle();
                    args.putParcelable("pickDetail", from);
                    args.putString("carname", selectedCar);
                    args.putString("ETA", eta);
                    f.setArguments(args);
                    isHomeVissibel = false;
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.enter, R.anim.exit)
                            .replace(R.id.content_frame, f, "current").commit();

                }
            } else {

                Toast.makeText(getActivity(), "Please select pickup points", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.picklater) {
            // The PickupDateTime dialog stores the chosen date and time, then opens HomeFragment2
            // with them, the pickup and the vehicle, unless no customer name is stored.
            final AddressModel from = (AddressModel) mFromText.getTag();
            final AddressModel to = (AddressModel) mToText.getTag();

            final PickupDateTime timer = new PickupDateTime();
            timer.setOnSetResultListener(new OnSetResult() {

                @Override
                public void setResult(Intent intent) {
                    String date = intent.getStringExtra("date");
                    String time = intent.getStringExtra("time");

                    SharedPrefrenceHelper mHelper = new SharedPrefrenceHelper(getActivity());
                    SettingsModel model = mHelper.getSettingModel();

                    if (model.getName() == null || model.getName().isEmpty()) {
                        ((MainActivityNew) getActivity()).showUserDetailsPopUp();
                    } else {
                        mPickupDate = date;
                        mPickupTime = time;
                        HomeFragment2 f = new HomeFragment2();
                        Bundle args = new Bundle();
                        args.putParcelable("pickDetail", from);
                        args.putString("carname", selectedCar);
                        args.putString("pickdate", mPickupDate);
                        args.putString("picktime", mPickupTime);
                        f.setArguments(args);
                        getFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.enter, R.anim.exit)
                                .replace(R.id.content_frame, f, "current").commit();
                        isHomeVissibel = false;
                    }

                }
            });
            timer.show(getFragmentManager(), null);

        }

    }

    /**
     * Shows or hides the centre marker layout. Errors, such as calling it when the view is gone,
     * are only printed.
     */
    private void toggleCenterMarker(boolean flag) {
        try {
            if (flag)
                getView().findViewById(R.id.center_markerlayout).setVisibility(View.VISIBLE);
            else
                getView().findViewById(R.id.center_markerlayout).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts mCurrentLocation into the slot named by mCurrentAddressType, unless it lies within 100
     * m of a point already set. The camera callback is posted afterwards in every case; after a
     * picker result isChooseFromList is true, so that callback returns without geocoding.
     */
    private void setCurrentLocation() {
        if (mCurrentLocation != null && checkDuplicate(mCurrentLocation) == false) {
            switch (mCurrentAddressType) {
                case Driverlocation: {

                }
                break;

                case Dropoff: {
                    mToText.setText(mCurrentLocation.toString());

                    mToText.setTag(mCurrentLocation);
                    onAddressChangeListener();
                }
                break;

                case Pickup:
                    // Setting the pickup clears the map, tags the address, prompts for the
                    // dropoff, splits the text for display, and ends in Picklocation.
                    mMap.clear();
                    mFromText.setTag(mCurrentLocation);

                    pickLoc.setText("SET DROPOFF LOCATION");

                    getView().findViewById(R.id.setAddress_layoutOnMap).setVisibility(View.GONE);
                    if (mCurrentLocation.toString().contains(",")) {
                        String addresses[] = mCurrentLocation.toString().split(",", 2);
                        mFromText.setText(addresses[0]);

                        if (addresses.length > 1 && addresses[1] != null && !addresses[1].equals("")) {
                            mFromSubText.setText(addresses[1]);

                            if (mFromSubText.getVisibility() == View.GONE) {
                                mFromSubText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mFromSubText.setVisibility(View.GONE);
                        }
                    } else {
                        String[] completePickAddress = HomeFragment2.getFilteredAddress(mCurrentLocation.toString());

                        if (completePickAddress != null && completePickAddress.length > 0) {
                            mFromSubText.setText(completePickAddress[1]);
                        } else {
                            mFromSubText.setText("");
                        }

                        if (completePickAddress != null) {
                            mFromText.setText(completePickAddress[0]);
                        } else {
                            mFromText.setText(mCurrentLocation.toString());
                        }
                    }
                    Picklocation();
                    break;

                case Via:
                    // At most three via points: an add is accepted while the count is 0, 1 or 2,
                    // and refused at 3.
                    if (mViaListViewAdapter.getCount() <= 2) {
                        mViaListViewAdapter.addAddress(mCurrentLocation);

                    } else
                        Toast.makeText(getActivity(), "Maximum Via Points Added", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        mCameraHandler.post(mCameraMoveCallback);
    }

    /**
     * Copies the pickup tag's coordinates into pickup as "lat,lng", into latpick and longpick, and
     * into latdriver and longdriver, then redraws. It requires the pickup tag to be set.
     */
    private void Picklocation() {
        AddressModel model = ((AddressModel) mFromText.getTag());
        String pickup = model.address.getLatitude() + "," + model.address.getLongitude();

        latpick = model.address.getLatitude();

        latdriver = Double.toString(latpick);
        longpick = model.address.getLongitude();

        longdriver = Double.toString(longpick);

        this.pickup = pickup;

        double latitude = model.address.getLatitude();

        double longitude = model.address.getLongitude();
        firstdiv = latitude + longitude;
        onAddressChangeListener();

    }

    /**
     * Opens NewBookingDetails as an overlay on the content view with a back stack entry; its
     * result comes back through setResult, since this fragment is its listener. The bundle is
     * filled after setArguments, which keeps the same Bundle object. The via picker reuses the
     * "Drop" mode.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void ShowDialog(String title, int type) {
        Bundle b = new Bundle();
        String[] ss = new String[]{"Search Address", "Airports", "Stations", "Current Location", "Favourites"};

        NewBookingDetails newBookPage = new NewBookingDetails();

        newBookPage.setArguments(b);
        newBookPage.setOnSetListener(this);

        switch (type) {
            case 1:
                b.putString("ShowFor", "Pickup");
                mCurrentAddressType = AddressLocationType.Pickup;
                break;

            case 2:
                b.putString("ShowFor", "Drop");
                mCurrentAddressType = AddressLocationType.Dropoff;
                break;

            case 3:
                b.putString("ShowFor", "Drop");

                mCurrentAddressType = AddressLocationType.Via;
                break;
            default:
                break;
        }

        try {
            // Dropoff and via choices are refused until a pickup is set.
            if (mFromText.getTag() == null && type != 1) {
                Toast.makeText(getActivity(), "Please set pickup address first.", Toast.LENGTH_SHORT).show();
            } else {
                mAddressType = "Address";
                b.putString("ActivityString", "Address");
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
                        .add(android.R.id.content, newBookPage, null).addToBackStack(null).commit();

                isHomeVissibel = false;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Geocodes a postcode with the UK locale and returns the first match; geocoder I/O errors are
     * passed on as IOException.
     */
    public Address getLatlngFromPostCode(String postcode) throws IOException {
        Geocoder geo = new Geocoder(getActivity(), Locale.UK);
        List<Address> addresses = geo.getFromLocationName(postcode, 1);
        if (addresses.get(0) != null) {

            return addresses.get(0);

        }

        return null;
    }

    /**
     * Customised listener on any address occurring change
     */
    public void onAddressChangeListener() {
        // Keeps the map in step with the addresses. It clears the map and the old mileage, then
        // either restarts the driver search when pickup or dropoff text is empty, or routes from
        // pickup through the vias to dropoff with GetGoogleDirections and shows the new mileage.
        try {

            mMap.clear();

            MilageFragment milage = (MilageFragment) getFragmentManager().findFragmentByTag(KEY_MILAGE);
            if (milage != null) {
                getFragmentManager().beginTransaction().remove(milage).setCustomAnimations(R.anim.pop_up, R.anim.pop_down)
                        .commit();
            }

            AddressModel from = (AddressModel) mFromText.getTag();
            AddressModel to = (AddressModel) mToText.getTag();

            // getViaAddresses also appends each via's coordinates to the latlng field.
            List<String> via = getViaAddresses();
            String[] parameters;

            // Two slots for from and to, plus one for each via: with two vias the array is [from,
            // to, via1, via2].
            if (via != null && via.size() > 0) {
                parameters = new String[via.size() + 2];
            } else {
                parameters = new String[2];
            }

            // Empty text on either side means no full journey yet, so the centre marker shows and
            // drivers near the pickup are searched for again.
            if (mFromText.getText().toString().matches("") || mToText.getText().toString().matches("")) {
                if (driveLoc != null)
                    driveLoc.cancel(true);
                driveLoc = new drivelocation().execute();

                toggleCenterMarker(true);

            } else {

                toggleCenterMarker(false);

                // Postcodes are used only when both ends end in one. "1 Main Road AB1 2CD" to
                // "Town Hall" sends both ends as "lat,lng" coordinates.
                String fromPostalCode = getPostalCodeFromAddress(from.toString());
                String toPostalCode = getPostalCodeFromAddress(to.toString());

                String f = "", t = "";

                if (fromPostalCode == null || toPostalCode == null) {
                    f = from.address.getLatitude() + "," + from.address.getLongitude();
                    t = to.address.getLatitude() + "," + to.address.getLongitude();
                } else {
                    f = fromPostalCode;
                    t = toPostalCode;
                }

                // The driver ETA is refreshed alongside the route.
                getdrive d = new getdrive(getActivity(), mMap, false);
                d.execute();

                // Coordinates of "0,0" mean the address has no position, so its text is sent
                // instead.
                if (f.equals("0,0")) {
                    f = getPostCode(from.toString());
                }

                if (t.equals("0,0")) {
                    t = getPostCode(to.toString());
                }

                parameters[0] = f;
                parameters[1] = t;

                if (via != null) {

                    for (int i = 0; i < via.size(); i++) {
                        try {
                            // Each via goes as its trailing postcode when it has one, else as its
                            // full text; a failure on one via leaves its slot null and the loop
                            // goes on.
                            String viaPostalCode = getPostalCodeFromAddress(via.get(i));
                            if (viaPostalCode != null) {
                                parameters[i + 2] = viaPostalCode;
                            } else {
                                parameters[i + 2] = via.get(i).toString();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }


                // When the route is measured, a new mileage banner is added under KEY_MILAGE and
                // the miles are parsed for the quote.
                GetGoogleDirections direction = new GetGoogleDirections(getActivity(), mMap, false);

                direction.setMilageListener(new GetGoogleDirections.GoogleDirectionsMilageCallback() {

                    @Override
                    public void setMilage(String mileageText) {
                        MilageFragment milage = new MilageFragment();
                        Bundle args = new Bundle();
                        args.putString("keyMilageText", mileageText);
                        milage.setArguments(args);
                        getFragmentManager().beginTransaction().add(R.id.containerMilage, milage, KEY_MILAGE)
                                .setCustomAnimations(R.anim.pop_up, R.anim.pop_down).commit();
                        SetJourneyMileage(mileageText);
                    }

                });

                direction.execute(parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks whether the string mixes letters and digits, starting with either.
     */
    private boolean mixesLettersAndDigits(String alphaNumericString) {
        // The string is lowercased and must match as a whole: digits then a letter, or letters
        // then a digit, followed by any letters or digits. "ab1" and "2cd" match, while "abc",
        // "123" and "1a-" do not.
        String pattern = "^(\\d+[a-z]|[a-z]+\\d)[a-z\\d]*$";
        Pattern p = Pattern.compile(pattern);

        boolean isNumericCompulsiveInAddress = false;
        Matcher m = p.matcher(alphaNumericString.toLowerCase());
        if (m.find()) {
            isNumericCompulsiveInAddress = true;
        }


        return isNumericCompulsiveInAddress;
    }

    /**
     * Takes the last two space-separated words as a candidate postcode and returns it only if
     * isAlphaNumeric accepts it, else null.
     */
    public String getPostalCodeFromAddress(String address) throws IOException {
        String[] split = address.split(" ");

        String reversed = "";
        for (int i = split.length - 1; i >= 0; i--) {
            reversed += split[i] + " ";
        }
        String trimmed = reversed.trim();
        String arr[] = trimmed.split(" ");

        // Rebuilds the last two space-separated words in their original order. For example "10
        // High Street AB1 2CD" is reversed to "2CD AB1 Street High 10", then arr[1] + " " + arr[0]
        // gives "AB1 2CD". An address of one word has no postal code.
        String PostalCode = arr.length > 1 ? arr[1] + " " + arr[0] : null;


        // "10 High Street AB1 2CD" gives "AB1 2CD" and passes; "1 Station Road" gives "Station
        // Road" and returns null.
        return isAlphaNumeric(PostalCode) ? PostalCode : null;
    }

    /**
     * Accepts two parts of at most four characters each, both mixing letters and digits. "AB1 2CD"
     * and "AB12 3CD" pass, "HIGH 10" fails, and a single part fails because the second flag stays
     * false.
     */
    public boolean isAlphaNumeric(String postCode) {

        boolean[] validcode = {false, false};

        if (postCode != null) {
            String[] text = postCode.split(" ");

            for (int j = 0; j < text.length; j++) {
                if (text[j].length() > 4) {
                    return false;
                }
                validcode[j] = mixesLettersAndDigits(text[j]) ? true : false;
            }
            if (validcode[0] == true && validcode[1] == true) {
                return true;

            }
        }

        return false;
    }

    /**
     * Keeps only the number after "journey is ", with commas turned into dots: "Total journey is
     * 12,5 miles." becomes "12.5". Empty or null text resets the miles to "".
     */
    private void SetJourneyMileage(String result) {
        if (result != null && result.trim().length() > 0) {
            journeyMiles = result.replace(",", ".").split("journey is ")[1];
            journeyMiles = journeyMiles.replace(" miles.", "");
        } else {
            journeyMiles = "";
        }

    }

    /**
     * Collects the via points in list order as text for the directions request, and appends each
     * one's "lat,lng" to the latlng field.
     */
    private List<String> getViaAddresses() {
        ArrayList<String> viaPoints = new ArrayList<String>();
        for (int i = 0; i < mViaListViewAdapter.getCount(); i++) {
            String postcode = mViaListViewAdapter.getItem(i).toString();

            postcode = getPostCode(postcode);

            viaPoints.add(postcode);
            double latitude = mViaListViewAdapter.getItem(i).address
                    .getLatitude();

            double longitude = mViaListViewAdapter.getItem(i).address
                    .getLongitude();

            latlng.add(latitude + "," + longitude);

        }

        return viaPoints;
    }

    /**
     * Returns the text unchanged, so callers pass on the full address.
     */
    private String getPostCode(String address) {
        return address;
    }

    /**
     * Check if address provided has already been set to either from, via or to
     * points.
     *
     * @param address to check for duplicates.
     * @return true if address exists else false.
     */
    private boolean checkDuplicate(AddressModel address) {
        // A point within 100 m of the pickup, the dropoff or any via counts as a duplicate: one 80
        // m from the pickup is refused with a toast, one 150 m away is accepted. Any error while
        // checking counts as no duplicate.
        try {
            if (mFromText.getTag() != null) {
                AddressModel from = (AddressModel) mFromText.getTag();
                float[] distancebetweenCenter = new float[1];
                Location.distanceBetween(from.address.getLatitude(), from.address.getLongitude(),
                        address.address.getLatitude(), address.address.getLongitude(), distancebetweenCenter);
                if (distancebetweenCenter[0] <= 100) {
                    Toast.makeText(getActivity(), "Place already added, Please choose different place.", Toast.LENGTH_LONG)
                            .show();
                    return true;
                }
            }

            if (mToText.getTag() != null) {
                AddressModel to = (AddressModel) mToText.getTag();
                float[] distancebetweenCenter = new float[1];
                Location.distanceBetween(to.address.getLatitude(), to.address.getLongitude(),
                        address.address.getLatitude(), address.address.getLongitude(), distancebetweenCenter);
                if (distancebetweenCenter[0] <= 100) {
                    Toast.makeText(getActivity(), "Place already added, Please choose different place.", Toast.LENGTH_LONG)
                            .show();
                    return true;
                }
            }

            if (mViaListViewAdapter.getCount() > 0) {
                for (int i = 0; i < mViaListViewAdapter.getCount(); i++) {
                    AddressModel via = mViaListViewAdapter.getItem(i);
                    float[] distancebetweenCenter = new float[1];
                    Location.distanceBetween(via.address.getLatitude(), via.address.getLongitude(),
                            address.address.getLatitude(), address.address.getLongitude(), distancebetweenCenter);
                    if (distancebetweenCenter[0] <= 100) {
                        Toast.makeText(getActivity(), "Place already added, Please choose different place.", Toast.LENGTH_LONG)
                                .show();
                        return true;
                    }
                }
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Receives an address from NewBookingDetails. It builds an Address from the text and the
     * latitude and longitude strings and wraps it in mCurrentLocation, then passes it to
     * setCurrentLocation. Setting isChooseFromList first stops the following camera callback from
     * geocoding over this choice.
     */
    @Override
    public void setResult(Intent data) {
        isChooseFromList = true;
        String address, door, flight, lat, lon, comingFrom;
        address = data.getStringExtra(KEY_RESULT_BOOKING);
        door = data.getStringExtra("keyDoorNumber");
        flight = data.getStringExtra("keyFlightNo");
        lat = data.getStringExtra(KEY_RESULT_LATITUDE);

        String addressType = data.getStringExtra("keyAddressType");
        if (addressType != null && addressType.equals("Airports")) {
            mAddressType = "Airport";
        } else {
            mAddressType = "Address";
        }

        lon = data.getStringExtra(KEY_RESULT_LONGITUDE);
        comingFrom = data.getStringExtra("keyComingFrom");

        if (comingFrom == null) {
            comingFrom = "";
        }
        if (door == null) {
            door = "";
        }
        if (flight == null) {
            flight = "";
        }
        // A flight number takes the place of the door number: door "" and flight "XY12" store
        // "XY12" as the door.
        if (!flight.isEmpty())
            door = flight;

        try {
            // A missing or non-numeric coordinate makes parseDouble throw, which leaves
            // mCurrentLocation null and shows the error toast in the finally block.
            Address addressclass = new Address(Locale.getDefault());
            addressclass.setAddressLine(0, address);
            addressclass.setLatitude(Double.parseDouble(lat));
            addressclass.setLongitude(Double.parseDouble(lon));

            mCurrentLocation = new AddressModel(addressclass, door, flight, mAddressType);
            mCurrentLocation.comingfrom = comingFrom;

        } catch (IllegalStateException e) {
            e.printStackTrace();
            mCurrentLocation = null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            mCurrentLocation = null;
        } catch (Exception e) {
            e.printStackTrace();
            mCurrentLocation = null;
        } finally {
            if (mCurrentLocation != null) {
                setCurrentLocation();
                if (mFromText.getVisibility() == View.GONE) {
                    mFromText.setVisibility(View.VISIBLE);
                }

            } else {
                Toast.makeText(getActivity(), "Unable to get address please try again.", Toast.LENGTH_LONG).show();
            }
        }

    }

    public void setDateTime(String dateTime) {

    }

    /**
     * Cancels the pending driver search and saves the current pickup, dropoff, via list and
     * "date/time" in the host activity's intent, writing null or "" for anything unset.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (driveLoc != null)
            driveLoc.cancel(true);

        if (getActivity() != null) {
            if (mFromText != null && mFromText.getTag() != null) {
                getActivity().getIntent().putExtra(KEY_FROM_LOCATION, (AddressModel) mFromText.getTag());
            } else {
                getActivity().getIntent().putExtra(KEY_FROM_LOCATION, (AddressModel) null);

            }
            if (mToText != null && mToText.getTag() != null) {
                getActivity().getIntent().putExtra(KEY_TO_LOCATION, (AddressModel) mToText.getTag());
            } else {
                getActivity().getIntent().putExtra(KEY_TO_LOCATION, (AddressModel) null);
            }

            if (mViaListViewAdapter != null && !mViaListViewAdapter.isEmpty()) {
                ArrayList<AddressModel> mViaList = new ArrayList<AddressModel>();
                for (int i = 0; i < mViaListViewAdapter.getCount(); i++) {
                    mViaList.add(mViaListViewAdapter.getItem(i));
                }
                getActivity().getIntent().putExtra(KEY_VIA_LOCATION, mViaList);
            } else {
                getActivity().getIntent().putExtra(KEY_VIA_LOCATION, (ArrayList<AddressModel>) null);
            }
            if (mPickupDate != null && !mPickupDate.isEmpty()) {
                getActivity().getIntent().putExtra(KEY_TIME, mPickupDate + "/" + mPickupTime);
            } else {
                getActivity().getIntent().putExtra(KEY_TIME, "");
            }
        }

    }

    /**
     * Sets up the map. It turns on the location layer when a location permission is granted, marks
     * the my-location button as a user move, and either centres on the GPS fix and geocodes it
     * when no pickup exists, or routes from the existing pickup. It then installs the move-started
     * and idle listeners and repositions a control. If setup throws, it falls back to the last
     * known location. It always ends by redrawing through onAddressChangeListener.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {

            mMap = googleMap;
            mMap.setBuildingsEnabled(false);

            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // The location layer needs one of the location permissions.
                mMap.setMyLocationEnabled(true);
            }
            if (mMap.isMyLocationEnabled()) {
            }

            mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public boolean onMyLocationButtonClick() {
                    // Returning false lets the map run its own re-centring on the user, while
                    // these flags make the following idle event geocode the new centre.
                    isChooseFromList = false;
                    firstLoad = false;
                    isMoving = true;
                    marker_center_pin.setBackground(getResources().getDrawable(R.drawable.pin));
                    nopin.setVisibility(View.GONE);
                    marker_center_pin.setVisibility(View.VISIBLE);
                    progressView.startAnimation();
                    return false;
                }
            });
            mMap.setOnCameraChangeListener(this);

            // With no pickup yet, the GPS position becomes the pickup. Geocoding uses latpick and
            // longpick rather than the camera target, because the camera animation has only just
            // started.
            if (mFromText.getTag() == null) {
                isChooseFromList = true;

                GPSTracker gps = new GPSTracker(getActivity());

                double latitude = gps.getLatitude();

                double longitude = gps.getLongitude();

                latpick = latitude;

                longpick = longitude;

                driverlat = String.valueOf(latpick);

                driverlog = String.valueOf(longpick);

                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16);

                mMap.animateCamera(cameraUpdate);

                if (mFromText.getVisibility() == View.GONE) {
                    mFromText.setVisibility(View.VISIBLE);
                }

                mFromText.setText("Loading....");
                mFromSubText.setText("Getting Location...");

                if (Geocoder.isPresent() && ((MainActivityNew) getActivity()).isNetworkAvailable()) {
                    CameraPosition cameraPosition = mMap.getCameraPosition();

                    new GeocoderHelperClass(getActivity()).setResultInterface(new GeocoderHelperClass.SetResult() {

                        @Override
                        public void onGetResult(List<Address> result) {
                            String address = ViaListViewAdapter.getAddressAsString(result.get(0));
                            pickup = address;
                            if (address != null && !address.isEmpty()) {
                                mCurrentLocation = new AddressModel(result.get(0), "Address");
                                mFromText.setTag(mCurrentLocation);
                                if (address != null && !address.equals("null")
                                        && !address.equals("")) {

                                    latpick = mCurrentLocation.address.getLatitude();
                                    longpick = mCurrentLocation.address
                                            .getLongitude();
                                    driverlat = String.valueOf(latpick);
                                    driverlog = String.valueOf(longpick);
                                    latdriver = String.valueOf(latpick);
                                    longdriver = String.valueOf(longpick);

                                    if (driveLoc != null)
                                        driveLoc.cancel(true);

                                    driveLoc = new drivelocation().execute();

                                    if (mFromText.getVisibility() == View.GONE) {
                                        mFromText.setVisibility(View.VISIBLE);
                                    }
                                    if (address.contains(",")) {
                                        String addresses[] = address.split(",", 2);
                                        mFromText.setText(addresses[0]);

                                        if (addresses.length > 1 && addresses[1] != null && !addresses[1].equals("")) {
                                            mFromSubText.setText(addresses[1]);

                                            if (mFromSubText.getVisibility() == View.GONE) {
                                                mFromSubText.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            mFromSubText.setVisibility(View.GONE);
                                        }
                                    } else {
                                        mFromText.setText(address);
                                        mFromSubText.setVisibility(View.GONE);
                                    }
                                    if (getActivity() == null || getActivity().getResources() == null) {
                                        return;
                                    }

                                    if (favlist.size() > 0 && favlist.contains(address)) {
                                        fav_icon.setImageDrawable(getResources().getDrawable(R.drawable.bc_favstar));
                                        alreadInFav = true;

                                    } else {
                                        alreadInFav = false;
                                        fav_icon.setImageDrawable(getResources().getDrawable(R.drawable.bc_star));
                                    }
                                } else {
                                    mFromText.setVisibility(View.GONE);
                                    mFromSubText.setText("Unable to find address. Please try again");

                                    if (mFromSubText.getVisibility() == View.GONE) {
                                        mFromSubText.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }).execute(latpick, longpick);

                } else {
                    mFromText.setVisibility(View.GONE);

                    mFromSubText.setText("Cannot find address. Please check internet connection.");

                    mCurrentLocation = null;

                }

            } else {

                // A pickup restored from the arguments is routed from directly.
                Picklocation();

            }

            // this is the listener for when the map is first dragged, it
            // resets the boolean to ensure the camera idle listener works again.
            mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {

                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onCameraMoveStarted(int reason) {
                    // Only gestures count as a user move; programmatic animations, such as
                    // drivelocation re-centring, leave isMoving unchanged.
                    if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                        isChooseFromList = false;

                        isMoving = true;
                        firstLoad = false;
                        if (getActivity() != null && getResources() != null && getActivity().getResources() != null) {
                            marker_center_pin.setBackground(getResources().getDrawable(R.drawable.pin));
                            nopin.setVisibility(View.GONE);
                            marker_center_pin.setVisibility(View.VISIBLE);
                        }

                        if (ETA_txt != null) {
                            ETA_txt.setVisibility(View.GONE);
                        }
                        progressView.startAnimation();
                    }
                }
            });

            /**
             * Our own OnCameraChange listener. Use this from here onwards
             */
            mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    // Geocoding runs only after the first user move and only once for each
                    // gesture. Removing the pending callbacks before posting keeps at most one
                    // queued.
                    if (!firstLoad) {
                        if (isMoving) {

                            getView().findViewById(R.id.setAddress_layoutOnMap).setVisibility(View.GONE);

                            isMoving = false;

                            mCameraHandler.removeCallbacks(mCameraMoveCallback);
                            mCameraHandler.postDelayed(mCameraMoveCallback, 0);
                        }

                    }
                }
            });

            FragmentManager fm = getFragmentManager();
            final SupportMapFragment fragment = (SupportMapFragment) fm.findFragmentByTag("mapFrag");
            View mapView = frag.getView();
            // Finds a view by fixed ids inside the map's own view tree and, when it is there,
            // anchors it to the parent's bottom with 30-pixel right and bottom margins.
            if (mapView != null && mapView.findViewById(Integer.parseInt("1")) != null) {
                // Get the button view
                // and change its layout parameters
                locationButton = ((View) mapView.findViewById(Integer.parseInt("1"))
                        .getParent()).findViewById(Integer.parseInt("2"));

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationButton
                        .getLayoutParams();
                // position at the bottom
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                layoutParams.setMargins(0, 0, 30, 30);
                locationButton.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Fallback after a setup failure: the camera goes to the best enabled provider's
                // last known location at zoom 15, if a location permission is granted.
                LocationManager service = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                String provider = service.getBestProvider(criteria, true);
                if (provider != null) {
                    // The last location needs one of the location permissions.
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        Location location = service.getLastKnownLocation(provider);
                        // Zoom in, animating the camera.
                        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15);
                        mMap.animateCamera(cu);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // Runs on both paths, so the route or the driver search matches whatever addresses exist
        // by now.
        onAddressChangeListener();
    }

    @Override
    public void onBackStackChanged() {
        // Hides the soft keyboard whenever the back stack changes and the view exists.
        if (getView() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(android.app.Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0, null);
        }
    }

    /**
     * Starts a driver search for the current latdriver, longdriver and vehicle.
     */
    public void getDrivers() {
        new drivelocation().execute();
    }

    private void LOC() {
        mCurrentAddressType = AddressLocationType.Pickup;

        onAddressChangeListener();
    }

    public void setOnSetListener(OnSetResult listener) {
        mListener = listener;
    }

    /**
     * Handles a Place Autocomplete result: its address and coordinates go into the static fields
     * and the address picker opens. An error result only logs its status.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                Log.i(TAG, "Place: " + place.getAddress());

                address = place.getAddress().toString();

                Log.i(TAG, "test: " + address);

                lats = place.getLatLng().latitude;

                Log.i(TAG, "test: " + lats);

                lons = place.getLatLng().longitude;
                Log.i(TAG, "test: " + lons);
                Bundle b = new Bundle();
                NewBookingDetails newBookPage = new NewBookingDetails();

                newBookPage.setArguments(b);
                newBookPage.setOnSetListener(this);
                mAddressType = "Address";
                b.putString("ActivityString", "Address");

                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
                        .add(android.R.id.content, newBookPage, null).addToBackStack(null).commit();

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);

                Log.i(TAG, status.getStatusMessage());
            }
        }
    }

    /**
     * Haversine distance in miles converted to metres at 1609 per mile. Points 0.01 degrees of
     * latitude apart give 0.000174533 rad, times 3958.75 is about 0.6909 miles, or about 1111.7 m.
     */
    public float distance(double starting_lat, double starting_lng,
                          double ending_lat, double ending_lng) {

        final double EARTH_RADIUS_MILES = 3958.75;
        double difflat = Math.toRadians(ending_lat - starting_lat);
        double difflng = Math.toRadians(ending_lng - starting_lng);

        double a = Math.sin(difflat / 2) * Math.sin(difflat / 2)
                + Math.cos(Math.toRadians(starting_lat))
                * Math.cos(Math.toRadians(ending_lat)) * Math.sin(difflng / 2)
                * Math.sin(difflng / 2);

        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        double raw_distance_in_miles = EARTH_RADIUS_MILES * c;

        final double METERS_PER_MILE = 1609;
        return new Float(METERS_PER_MILE * raw_distance_in_miles);


    }

    /**
     * Returns the index of the smallest value, keeping the first on ties: [5, 2, 2] gives 1. The
     * array must not be empty.
     */
    public static int getMinValue(float[] numbers) {
        float min = numbers[0]; // start with the first value
        int index = 0;
        for (int i = 1; i < numbers.length; i++) {
            if (numbers[i] < min) {
                min = numbers[i]; // new min value
                index = i;
            }
        }
        return index;
    }

    /**
     * Requests directions from the pickup to the nearest driver, shows the ETA
     * and places the driver markers on the map.
     */
    private class getdrive extends AsyncTask<String[], Void, String> {
        /**
         * The request has the form origin=<pickup>&destination=<lat,lng>&key=<GOOGLE_API_KEY>.
         */
        private static final String GOOGLE_BASE_URL = "https://maps.googleapis.com/maps/api/directions/json?";
        private static final String GOOGLE_PARAM_APIKEY = "key=";
        private static final String GOOGLE_PARAM_DESTINATION = "destination=";
        private static final String GOOGLE_PARAM_ORIGIN = "origin=";
        private static final String GOOGLE_PARAM_WAYPOINTS = "waypoints=";
        private static final String HASHKEY_VALUE = "HASH_KEY_PLACEHOLDER";
        private static final String KEY_DEFAULT_CLIENT_ID = "defaultclientId";
        private static final String KEY_FROM_TYPE = "fromType";
        private static final String KEY_HASHKEY = "hashKey";
        private static final String KEY_Lat = "latitude";
        private static final String KEY_Long = "longitude";
        private static final String KEY_TO_TYPE = "toType";
        private static final String KEY_VEHICLE_NAME = "vehicleName";
        private static final String KEY_VIA_POINTS = "viaPoints";

        String firstd;
        List<String> listmessang;
        private ProgressDialog mDialog;
        private ArrayList<LatLng> mDrivepoint;
        String resp;
        String result1;
        private String METHOD_NAME1 = "GetAvailableDrivers";
        String driverlat = "51.497474";
        String driverlog = "-0.248309";
        String driverlat1 = "51.518101";
        String driverlog1 = "-0.265260";
        String driver3 = "51.435821";
        String driver4 = "0.123185";
        String driver5 = "51.502819";
        String driver6 = "-0.290567";

        private Context mContext;
        private GoogleMap mMapDirections;
        private boolean isTracking;

        public getdrive(Context context, GoogleMap map, boolean isTracking) {
            this.mContext = context;
            this.mMapDirections = map;
            this.isTracking = isTracking;
        }

        /**
         * Runs only when a driver exists. The origin is the pickup text with spaces as '+', and
         * the destination is the first driver in driverslist1, the one marked nearest. The whole
         * response body is returned as text; no drivers or an I/O error return null.
         */
        @Override
        protected String doInBackground(String[]... params) {
            StringBuilder builder = new StringBuilder();
            builder.append(GOOGLE_BASE_URL);

            if (driverslist1 != null && driverslist1.size() >= 1) {
                if (pickup != null) {
                    pickup = pickup.replace(" ", "+");
                }
                double firstdiverlat = driverslist1.get(0).getLatitude();
                double firstdiverlong = driverslist1.get(0).getLongitude();
                String latlongsend = firstdiverlat + "," + firstdiverlong;

                builder.append(GOOGLE_PARAM_ORIGIN + pickup);
                builder.append("&" + GOOGLE_PARAM_DESTINATION + latlongsend);
                builder.append("&" + GOOGLE_PARAM_APIKEY + CommonVariables.GOOGLE_API_KEY);

                try {
                    HttpsURLConnection conn = (HttpsURLConnection) new URL(builder.toString()).openConnection();
                    InputStream stream = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line).append("\n");
                    }
                    return response.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @SuppressWarnings("deprecation")
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null && !result.isEmpty()) {
                try {
                    JSONObject json = new JSONObject(result);

                    if (json.getString("status").equals("OK")) {
                        if (result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                JSONArray routes = jsonObject.optJSONArray("routes");
                                if (routes != null) {
                                    JSONObject route = routes.getJSONObject(0);
                                    if (route != null) {
                                        JSONArray legs = route.optJSONArray("legs");
                                        if (legs != null) {
                                            // Cleared first, so the ETA below reads this
                                            // response's first leg.
                                            path.clear();
                                            for (int j = 0; j < legs.length(); j++) {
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
                            } catch (JSONException e) {
                                Log.d("error :", e.getMessage());
                            }
                        }

                        MarkerOptions from = new MarkerOptions();
                        from.icon(BitmapDescriptorFactory.fromResource(R.drawable.from));

                        if (markers.size() > 0) {
                            for (int i = 0; i < markers.size(); i++) {
                                markers.get(i).remove();
                            }
                            markers.clear();
                        }

                        for (int i = 0; i < driverslist1.size(); i++) {
                            MarkerOptions marker = new MarkerOptions()
                                    .position(new LatLng(driverslist1.get(i).getLatitude(),
                                            driverslist1.get(i).getLongitude()));

                            // The nearest driver's first-leg duration, such as "5 mins", is shown
                            // as "5" and "mins" on two lines; the text must contain a space.
                            if (driverslist1.get(i).getNearest().equals("1")) {
                                progressView.stopAnimation();
                                List<Timeset> legTimes = path;
                                eta = legTimes.get(0).getDuration();
                                String[] etatxt = eta.split(" ");
                                ETA_txt.setVisibility(View.VISIBLE);
                                ETA_txt.setText(etatxt[0] + "\n" + etatxt[1]);
                                if (getActivity() != null && getResources() != null && getActivity().getResources() != null) {
                                    marker_center_pin.setBackground(getResources().getDrawable(R.drawable.bc_setpin_s));
                                    nopin.setVisibility(View.GONE);
                                    marker_center_pin.setVisibility(View.VISIBLE);
                                }
                                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.avcar));
                            } else {
                                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.avcar));
                            }
                            markers.add(mMapDirections.addMarker(marker));
                        }

                        Log.v("TAG URL Data ", String.valueOf(driverslist2));

                        DirectionsJSONParser parser = new DirectionsJSONParser();
                        List<List<HashMap<String, String>>> routePoints = parser.parse(json);
                        parser.parseEstimate(json);

                        try {
                            PolylineOptions lineOptions = new PolylineOptions();
                            LatLngBounds.Builder builder = LatLngBounds.builder();

                            for (int i = 0; i < routePoints.get(0).size(); i++) {
                                try {
                                    double lat = Double.parseDouble(routePoints.get(0).get(i).get("lat"));
                                    double lng = Double.parseDouble(routePoints.get(0).get(i).get("lng"));
                                    LatLng position = new LatLng(lat, lng);

                                    lineOptions.add(position);
                                    builder.include(position);
                                } catch (OutOfMemoryError e1) {
                                    e1.printStackTrace();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                            double lat = Double.parseDouble(routePoints.get(0).get(0).get("lat"));
                            double lng = Double.parseDouble(routePoints.get(0).get(0).get("lng"));
                            LatLng positionFrom = new LatLng(lat, lng);

                            from.position(positionFrom);
                        } catch (NullPointerException | IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (driverslist1.size() == 0) {
                if (markers.size() > 0) {
                    for (int i = 0; i < markers.size(); i++) {
                        markers.get(i).remove();
                    }
                    markers.clear();
                }
                ETA_txt.setVisibility(View.VISIBLE);
                ETA_txt.setText("");
                if (getActivity() != null && getResources() != null && getActivity().getResources() != null) {
                    marker_center_pin.setBackground(getResources().getDrawable(R.drawable.bc_setpin_s));
                    nopin.setVisibility(View.VISIBLE);
                    marker_center_pin.setVisibility(View.GONE);
                }
                progressView.stopAnimation();

                MarkerOptions pickupMarker = new MarkerOptions().position(new LatLng(latpick, longpick));
                pickupMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.from));
                new LatLng(latpick, longpick);
            }
        }
    }

    /**
     * SOAP search for available drivers of the selected vehicle around latdriver and longdriver.
     * Its results replace driverslist1, then getdrive runs to show the ETA and markers.
     */
    private class drivelocation extends AsyncTask<String[], Void, String> {
        JSONArray driversJson;
        String locat;
        private ArrayList<LatLng> mDrivepoint;
        JSONObject driverJson;

        @SuppressWarnings("deprecation")
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When the pickup came from a list, the camera moves to it at zoom 14 or closer: a
            // current zoom of 12 becomes 14, while 17 stays 17.
            final float zoom = 14f;

            if (isChooseFromList) {
                if (getResources() != null) {
                    marker_center_pin.setBackground(getResources().getDrawable(R.drawable.pin));
                    nopin.setVisibility(View.GONE);
                    marker_center_pin.setVisibility(View.VISIBLE);
                    progressView.startAnimation();
                }

                float zoomlevel = mMap.getCameraPosition().zoom > zoom ? mMap.getCameraPosition().zoom : zoom;
                CameraUpdate cameraUpdate = CameraUpdateFactory
                        .newLatLngZoom(new LatLng(latpick, longpick), zoomlevel);
                if (cameraUpdate != null && mMap != null)
                    mMap.animateCamera(cameraUpdate);

            }

        }

        String METHOD_NAME1 = "GetAvailableDriversByVehicle";

        /**
         * Runs off the UI thread and clears driverslist1 before the call, so getdrive sees only
         * this search's drivers. It returns the raw response, or null when the call throws.
         */
        protected String doInBackground(String[]... params) {
            Log.v("TAG URL Data ", String.valueOf(driverslist1));

            driverslist1.clear();
            Log.v("TAG URL Data ", String.valueOf(driverslist1));

            SoapHelper.Builder builder = new SoapHelper.Builder(2);

            builder.setMethodName(this.METHOD_NAME1, true)
                    .addProperty("defaultClientId", CommonVariables.clientid, PropertyInfo.LONG_CLASS)
                    .addProperty("latitude", latdriver, PropertyInfo.STRING_CLASS)
                    .addProperty("longitude", longdriver, PropertyInfo.STRING_CLASS)
                    .addProperty("vehicleName", selectedCar, PropertyInfo.STRING_CLASS)
                    .addProperty("uniqueValue", CommonVariables.clientid + "HASH_KEY_PLACEHOLDER", PropertyInfo.STRING_CLASS);
            String result = null;
            try {
                result = builder.getResponse();
            } catch (Exception e) {
                Log.v("String retun Null", e.toString());

                e.printStackTrace();
            }
            return result;
        }

        @SuppressWarnings("deprecation")
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.v("TAG URL Data ", String.valueOf(driverslist1));

            if (result != null && !result.isEmpty()) {
                try {
                    driversJson = new JSONArray(result);


                    float[] distances = new float[driversJson.length()];

                    for (int i = 0; i < driversJson.length(); i++) {
                        driverJson = driversJson.getJSONObject(i);
                        AllDriver drive = new AllDriver();

                        drive.setDriveNo(driverJson.getString("DriverNo"));
                        drive.setLatitude(driverJson.getDouble("Latitude"));
                        drive.setLongitude(driverJson.getDouble("Longitude"));

                        float metres = distance(driverJson.getDouble("Latitude"),
                                driverJson.getDouble("Longitude"), latpick, longpick);
                        distances[i] = metres;
                        if (i == 0) {
                            drive.setNearest("1");
                        } else {
                            drive.setNearest("0");
                        }
                        driverslist1.add(drive);
                    }

                    Log.v("TAG URL Data ", String.valueOf(driverslist1));


                    toggleCenterMarker(true);
                    getdrive d = new getdrive(getActivity(), mMap, false);
                    d.execute();
                } catch (Exception e) {
                    Log.v("String retun Null", e.toString());

                    e.printStackTrace();
                    marker_center_pin.setBackground(getResources().getDrawable(R.drawable.bc_setpin_s));
                    progressView.stopAnimation();
                }
            } else {
                float zoom = 15f;

                CameraUpdate cameraUpdate = CameraUpdateFactory
                        .newLatLngZoom(new LatLng(Double.parseDouble(driverlat), Double.parseDouble(driverlog)), zoom);

                mMap.animateCamera(cameraUpdate);
            }

        }

        /**
         * Saves an array as a size entry plus one entry for each item: "cars" with two items
         * writes cars_size=2, cars_0 and cars_1. commit returns whether the write succeeded.
         */
        public boolean saveArray(String[] array, String arrayName,
                                 Context mContext) {
            SharedPreferences prefs = mContext.getSharedPreferences(
                    "preferencename", 100);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(arrayName + "_size", array.length);
            for (int i = 0; i < array.length; i++)
                editor.putString(arrayName + "_" + i, array[i]);
            return editor.commit();
        }


    }


    /**
     * Fetches fares for the current journey. isAll asks for every vehicle and opens
     * AllVehicleFares; otherwise the stored vehicle's fare opens ReviewBooking.
     */
    public class GetQuote extends AsyncTask<Object[], Void, String> {


        private static final String KEY_DEFAULT_CLIENT_ID = "defaultclientId";
        private static final String KEY_FROM_TYPE = "fromType";
        private static final String KEY_TO_TYPE = "toType";
        private static final String KEY_VIA_POINTS = "viaPoints";
        private static final String KEY_HASHKEY = "hashKey";
        private static final String HASHKEY_VALUE = "HASH_KEY_PLACEHOLDER";
        private static final String KEY_VEHICLE_NAME = "vehicleName";
        private static final String KEY_FROM_ADDRESS = "fromAddresss";
        private static final String KEY_TO_ADDRESS = "toAddresss";

        private static final String JSON_CAR_NAME = "Name";
        private static final String JSON_ONEWAY_FARE = "Fare";
        private static final String JSON_RETURN_FARE = "ReturnFare";
        private static final String JSON_LUGGAGE = "NoOfLuggages";
        private static final String JSON_PASSAENGERS = "NoOfPassengers";
        private static final String JSON_HAND_LUGGAGE = "HandLuggages";

        private static final String KEY_MILES = "miles";
        private static final String Fare_TYPE = "fareType";

        private static final String Booking_information = "bookingInformation";


        private boolean isAll;

        private String METHOD_NAME = "GetAllFaresFromDispatch";
        private String METHOD_NAME_ALL = "GetAllFaresFromDispatch";

        private ProgressDialog mDialog;

        public GetQuote(boolean isAll) {
            this.isAll = isAll;

        }

        /**
         * A non-cancelable dialog stays up until onPostExecute dismisses it at the end of every
         * path.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mDialog = new ProgressDialog(getActivity());
                mDialog.setTitle("Fetching Quote");
                mDialog.setMessage("Please wait..");
                mDialog.setCancelable(false);
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds a BookingDetailsModel from the stored customer settings, the pickup and dropoff
         * tags, the via points and the pickup time, then adds the fares from the response and
         * opens the next screen.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null && !result.isEmpty()) {
                try {
                    JSONArray json = new JSONArray(result);

                    BookingDetailsModel model = new BookingDetailsModel();

                    SharedPrefrenceHelper mSettingsHelper = new SharedPrefrenceHelper(getActivity());
                    SettingsModel settingsModel = mSettingsHelper.getSettingModel();

                    model.setCusomerName(settingsModel.getName());
                    model.setCusomerMobile(settingsModel.getMobile());
                    model.setCusomerPhone(settingsModel.getPhone());
                    model.setCusomerEmail(settingsModel.getEmail());

                    model.setPaymentType(settingsModel.getPaymentType());

                    model.setFromAddressDoorNO(((AddressModel) mFromText.getTag()).door);
                    model.setFromAddressFlightNo(((AddressModel) mFromText.getTag()).flight);

                    model.setFromAddress(((AddressModel) mFromText.getTag()).toString(false));
                    model.setFromAddressType(((AddressModel) mFromText.getTag()).type);
                    model.setFromAddressCommingFrom(((AddressModel) mFromText.getTag()).comingfrom);

                    model.setPickupLat(((AddressModel) mFromText.getTag()).address.getLatitude()
                            + "");
                    model.setPickupLon(((AddressModel) mFromText.getTag()).address
                            .getLongitude() + "");

                    model.settoAddress(((AddressModel) mToText.getTag()).toString(false));
                    model.settoAddressDoorNO(((AddressModel) mToText.getTag()).door);
                    model.settoAddressType(((AddressModel) mToText.getTag()).type);
                    model.setDropLat(((AddressModel) mToText.getTag())
                            .address.getLatitude() + "");
                    model.setDropLon(((AddressModel) mToText.getTag())
                            .address.getLongitude() + "");
                    model.setFromAddressCommingFrom(((AddressModel) mFromText.getTag()).comingfrom);


                    ArrayList<String> vialistAddresses = new ArrayList<>();
                    ArrayList<String> vialistQuote = new ArrayList<>();

                    for (int i = 0; i < mViaListViewAdapter.getCount(); i++) {
                        vialistAddresses.add(mViaListViewAdapter.getItem(i).toString(false));
                        // Each via is sent in the form "address<<<type>>>" for the quote; the
                        // plain list is also joined with a trailing ">>>", so ["A", "B"] becomes
                        // "A>>>B>>>".
                        String viaQuoate = mViaListViewAdapter.getItem(i).toString(false) + "<<<";

                        viaQuoate += mViaListViewAdapter.getItem(i).type + ">>>";
                        vialistQuote.add(viaQuoate);
                    }

                    model.setViaPoints(vialistAddresses);
                    model.setViaPointsQuote(vialistQuote);

                    // Journey type 1 is set only for a single-vehicle quote.
                    if (!isAll) {
                        model.setJournyType(1);
                    }


                    String viaString = "";

                    for (String via : model.getViaPoints()) {
                        viaString += via + ">>>";
                    }

                    model.setViaAddString(viaString);

                    Calendar timeNow = Calendar.getInstance();
                    timeNow.add(Calendar.MINUTE, 10);

                    // Date and time fall back one at a time to now plus ten minutes, the same
                    // default the request used.
                    if (!mPickupDate.isEmpty()) {
                        model.setPickUpDate(mPickupDate);

                    } else {
                        model.setPickUpDate(CommonVariables.getFormattedDate(timeNow, 2));
                    }
                    if (!mPickupTime.isEmpty()) {
                        model.setPickUpTime(mPickupTime);

                    } else {
                        model.setPickUpTime(CommonVariables.getFormattedDate(timeNow, 1));
                    }

                    ArrayList<AnyVehicleFareModel> mFareModel = new ArrayList<AnyVehicleFareModel>();
                    // Every fare is added to the list, while the model's own fare fields keep the
                    // last entry: fares for Saloon then Estate leave Estate on the model.
                    for (int i = 0; i < json.length(); i++) {

                        JSONObject fare = json.getJSONObject(i);

                        String carNameModel = fare.getString(JSON_CAR_NAME);
                        String oneFareModel = fare.getString(JSON_ONEWAY_FARE);
                        String returnFareModel = fare.getString(JSON_RETURN_FARE);
                        String luggage = fare.getString(JSON_LUGGAGE);
                        String passString = fare.getString(JSON_PASSAENGERS);
                        String handLuggage = fare.getString(JSON_HAND_LUGGAGE);

                        final AnyVehicleFareModel faremodel = new AnyVehicleFareModel();
                        faremodel.setName(carNameModel);
                        faremodel.setSingleFare(oneFareModel);
                        faremodel.setReturnFare(returnFareModel);
                        faremodel.setSuitCase(luggage);
                        faremodel.setTotalPassengers(passString);
                        faremodel.setHandLuggages(handLuggage);

                        model.setCar(carNameModel);
                        model.setOneWayFare(oneFareModel);
                        model.setReturnFare(returnFareModel);
                        model.setluggages(luggage);
                        model.setPassengers(passString);
                        model.setHandluggages(handLuggage);
                        mFareModel.add(faremodel);

                    }

                    Fragment mFragment;

                    Bundle args = new Bundle();
                    args.putSerializable("keyReviewBundle", model);

                    // The next screen is added over the content view under TAG_HOME_STACK, so Back
                    // returns here.
                    if (isAll) {
                        mFragment = new AllVehicleFares();
                        args.putSerializable("keyFareList", mFareModel);

                    } else {
                        mFragment = new ReviewBooking();
                        args.putBoolean("keyReviewOnly", false);

                    }
                    mFragment.setArguments(args);
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall,
                                    R.anim.fall_below)
                            .add(android.R.id.content, mFragment, null)
                            .addToBackStack(TAG_HOME_STACK).commit();

                    // After the quote screen opens, the route is redrawn, the saved intent extras
                    // are cleared and the mileage banner is removed.
                    onAddressChangeListener();
                    getActivity().getIntent().putExtra(HomeFragment.KEY_TO_LOCATION, (AddressModel) null);
                    getActivity().getIntent().putExtra(HomeFragment.KEY_FROM_LOCATION, (AddressModel) null);
                    getActivity().getIntent().putExtra(HomeFragment.KEY_VIA_LOCATION, (ArrayList<AddressModel>) null);
                    getActivity().getIntent().putExtra(HomeFragment.KEY_TIME, "");

                    MilageFragment milage = (MilageFragment) getFragmentManager()
                            .findFragmentByTag(HomeFragment.KEY_MILAGE);
                    if (milage != null) {
                        getFragmentManager().beginTransaction().remove(milage)
                                .setCustomAnimations(R.anim.pop_up, R.anim.pop_down).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A JSON error shows the server's raw text, since the response was not a fare
                    // array.
                    if (e instanceof org.json.JSONException) {
                        Toast.makeText(getActivity(), "Unable to retrieve data from server.\nError: " + result,
                                Toast.LENGTH_SHORT).show();
                        Log.d("Server Error", result);
                    } else {
                        Toast.makeText(getActivity(), "Something went wrong,  Please try again later", Toast.LENGTH_LONG).show();
                    }

                }

            } else {
                Toast.makeText(getActivity(), "Problems in getting data. Please check your internet connection",
                        Toast.LENGTH_SHORT).show();

            }
            if (mDialog != null)
                mDialog.dismiss();

        }


        /**
         * Needs the seven-element array built in onClick. It serialises a BookingInformation with
         * Gson, including journeyMiles, and sends it with the client id and the "dispatch" fare
         * type. It returns the raw response, or null on any failure.
         */
        @Override
        protected String doInBackground(Object[]... parameters) {

            if (parameters != null && parameters.length > 0) {

                if (parameters[0].length >= 7) {
                    BookingInformation obj = new BookingInformation();

                    obj.FromAddress = String.valueOf(parameters[0][1]);

                    obj.ToAddress = String.valueOf(parameters[0][2]);

                    obj.FromType = String.valueOf(parameters[0][3]);

                    obj.ToType = String.valueOf(parameters[0][4]);

                    // The vehicle name, "" for any vehicle.
                    obj.vehicle = String.valueOf(parameters[0][0]);

                    obj.Via = (ViaAddresses[]) parameters[0][5];

                    obj.PickupDateTime = String.valueOf(parameters[0][6]);

                    obj.Miles = journeyMiles;

                    Gson gson = new Gson();
                    String json_String = gson.toJson(obj);

                    SoapHelper.Builder builder = new SoapHelper.Builder(2);
                    builder.setMethodName(isAll ? METHOD_NAME_ALL : METHOD_NAME, true)
                            .addProperty(KEY_DEFAULT_CLIENT_ID, CommonVariables.clientid, PropertyInfo.LONG_CLASS)
                            .addProperty(Fare_TYPE, "dispatch", PropertyInfo.STRING_CLASS)
                            .addProperty(Booking_information, json_String, PropertyInfo.STRING_CLASS)
                            .addProperty(KEY_HASHKEY, HASHKEY_VALUE, PropertyInfo.STRING_CLASS);

                    String result = null;

                    try {
                        result = builder.getResponse();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return result;

                    }
                    return result;
                }
            }
            return null;
        }
    }


    /**
     * Vehicle strip adapter: one item per vehicle name, with the item at selectedPos highlighted
     * and the icon chosen from keywords in the name.
     */
    class Cars_Adapter extends RecyclerView.Adapter<Cars_Adapter.VIEWHOLDER> {
        Context context1;
        String[] carNames;
        int[] cars = {R.drawable.bc_saloon_un, R.drawable.bc_estate_un,
                R.drawable.bc_mpv_un, R.drawable.bc_executive_un,

        };
        int[] selectedcars = {R.drawable.bc_saloon_s, R.drawable.bc_estate_s,
                R.drawable.bc_mpv_s, R.drawable.bc_executive_s};

        public Cars_Adapter(Context context, String[] VehicleNames) {
            this.context1 = context;
            carNames = VehicleNames;
            // The caller builds this only for a non-empty name array; the first name starts as the
            // current car.
            CurrSelectedCar = carNames[0];
        }

        public class VIEWHOLDER extends RecyclerView.ViewHolder {
            View container;
            ImageView carimg;
            TextView cartxt;
            View frw_line;

            public VIEWHOLDER(View itemView) {
                super(itemView);
                container = itemView;
                carimg = (ImageView) itemView.findViewById(R.id.carimage);
                cartxt = (TextView) itemView.findViewById(R.id.carname);
                frw_line = itemView.findViewById(R.id.frw_line);
            }
        }

        @Override
        public VIEWHOLDER onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cars_item, parent, false);
            return new VIEWHOLDER(v);
        }

        @Override
        public void onBindViewHolder(final VIEWHOLDER holder, final int position) {
            // The match is case-sensitive: "SALOON CAR" shows as "SALOON", while "Saloon car" is
            // left unchanged.
            if (carNames[position].contains("CAR"))
                holder.cartxt.setText(carNames[position].replace(" CAR", ""));
            else
                holder.cartxt.setText(carNames[position]);

            // Icons are chosen by the first rule that matches, so order matters: "8 Seater Bus"
            // gets the van icon before the bus rule is checked. Names that match no rule get the
            // last icon in the array.
            if (position == selectedPos) {
                if (holder.cartxt.getText().toString().equalsIgnoreCase("saloon")) {
                    holder.carimg.setImageDrawable(context1.getResources()
                            .getDrawable(selectedcars[0]));
                } else if (holder.cartxt.getText().toString().toLowerCase().equalsIgnoreCase("estate")) {
                    holder.carimg.setImageDrawable(context1.getResources()
                            .getDrawable(selectedcars[1]));
                } else if (holder.cartxt.getText().toString().toLowerCase().contains("wheelchair")) {
                    holder.carimg.setImageDrawable(context1.getResources()
                            .getDrawable(R.drawable.bc_wheelchair_s));
                } else if (holder.cartxt.getText().toString().contains("9") ||
                        holder.cartxt.getText().toString().contains("8") ||
                        holder.cartxt.getText().toString().toLowerCase().contains("mini bus") ||
                        holder.cartxt.getText().toString().equalsIgnoreCase("7 Seater")) {
                    holder.carimg.setImageDrawable(context1.getResources().getDrawable(R.drawable.bc_van_s));
                } else if (holder.cartxt.getText().toString().toLowerCase().contains("coach") || holder.cartxt.getText().toString().toLowerCase().contains("bus")) {
                    holder.carimg.setImageDrawable(context1.getResources().getDrawable(R.drawable.bc_coach_s));
                } else if (holder.cartxt.getText().toString().toLowerCase().contains("black cab") || holder.cartxt.getText().toString().contains("MPV")
                        || holder.cartxt.getText().toString().equalsIgnoreCase("6 Seater") || holder.cartxt.getText().toString().contains("5")) {
                    holder.carimg.setImageDrawable(context1.getResources()
                            .getDrawable(selectedcars[2]));
                } else {
                    holder.carimg.setImageDrawable(context1.getResources()
                            .getDrawable(selectedcars[selectedcars.length - 1]));
                }
                holder.cartxt.setTextColor(context1.getResources().getColor(R.color.car_underline));
            } else {
                // Same keyword rules as above, using the unselected icons.
                if (holder.cartxt.getText().toString().equalsIgnoreCase("saloon")) {
                    holder.carimg.setImageDrawable(context1.getResources()
                            .getDrawable(cars[0]));
                } else if (holder.cartxt.getText().toString().toLowerCase().equalsIgnoreCase("estate")) {
                    holder.carimg.setImageDrawable(context1.getResources()
                            .getDrawable(cars[1]));
                } else if (holder.cartxt.getText().toString().toLowerCase().contains("wheelchair")) {
                    holder.carimg.setImageDrawable(context1.getResources()
                            .getDrawable(R.drawable.bc_wheelchair_un));
                } else if (holder.cartxt.getText().toString().contains("9") ||
                        holder.cartxt.getText().toString().contains("8") ||
                        holder.cartxt.getText().toString().equalsIgnoreCase("7 Seater") ||
                        holder.cartxt.getText().toString().toLowerCase().contains("mini bus")) {
                    holder.carimg.setImageDrawable(context1.getResources().getDrawable(R.drawable.bc_van_un));
                } else if (holder.cartxt.getText().toString().toLowerCase().contains("coach") || holder.cartxt.getText().toString().toLowerCase().contains("bus")) {
                    holder.carimg.setImageDrawable(context1.getResources().getDrawable(R.drawable.bc_coach_un));
                } else if (holder.cartxt.getText().toString().equalsIgnoreCase("7 Seater")
                        || holder.cartxt.getText().toString().toLowerCase().contains("black cab")
                        || holder.cartxt.getText().toString().contains("MPV")
                        || holder.cartxt.getText().toString().equalsIgnoreCase("6 Seater") || holder.cartxt.getText().toString().contains("5")) {
                    holder.carimg.setImageDrawable(context1.getResources()
                            .getDrawable(cars[2]));
                } else {
                    holder.carimg.setImageDrawable(context1.getResources()
                            .getDrawable(cars[cars.length - 1]));
                }

                holder.cartxt.setTextColor(context1.getResources().getColor(R.color.vehicle_txt));
            }


            // A tap makes this vehicle the selection, redraws every item, cancels the pending
            // search and, unless geocoding is in progress, starts a driver search for the new
            // vehicle.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View v) {
                    HomeFragment.setCarName(carNames[position]);
                    selectedPos = position;
                    CurrSelectedCar = carNames[position];
                    notifyDataSetChanged();
                    if (driveLoc != null)
                        driveLoc.cancel(true);
                    if (!isSearching) {

                        driveLoc = new drivelocation().execute();
                        progressView.startAnimation();
                        marker_center_pin.setBackground(getResources().getDrawable(R.drawable.pin));
                        nopin.setVisibility(View.GONE);
                        marker_center_pin.setVisibility(View.VISIBLE);
                        ETA_txt.setText("");
                    }

                }
            });

        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * One item per vehicle name.
         */
        @Override
        public int getItemCount() {
            return carNames.length;
        }
    }


}
