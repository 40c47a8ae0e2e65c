/*
 * Lets the user pick a pickup or drop-off place and hands it back as an Intent through an
 * OnSetResult listener, then pops this fragment off the back stack. Arguments choose the source
 * for the flat list (typed address search, stations, airports or favourites) and whether it serves
 * a pickup. When the search box holds fewer than three characters, an expandable list of grouped
 * places is shown instead. Typing three or more characters restarts a one-second Handler delay,
 * after which GetAddress searches off the main thread and fills the list, dropping replies whose
 * text is no longer current. Expanding the third group fetches nearby places for the GPS position
 * through GetNearByLocations.
 */
package base.miscactivities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import base.CommonVariables;
import base.OnSetResult;
import base.adapters.CustomExpandableListAdapter;
import base.adapters.NewBookingDetailsAdaptor;
import base.databaseoperations.AddressesDatabase;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscutilities.AddressModel;
import base.miscutilities.ExpandableListDataPump;
import base.miscutilities.GPSTracker;
import base.miscutilities.LocAndField;

import com.eurosofttech.mycar.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.support.parser.SoapHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Implements the click, text-watch and item-click listener interfaces itself, so onCreateView can
 * register this object for the back image, the search box and the flat list.
 */
public class NewBookingDetails extends Fragment implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

    /**
     * The four values of ShowWhat; the switches in onCreateView and onItemClick dispatch on these
     * exact strings.
     */
    public static final String STATIONS = "Stations";
    public static final String ADDRESS = "Address";
    public static final String FAVOURITES = "Favourites";
    public static final String AIRPORTS = "Airports";
    /**
     * Argument keys read in onCreateView; a missing or empty value falls back to ADDRESS and
     * SHOW_FOR_PICKUP.
     */
    public static final String KEY_SHOW_WHAT = "ActivityString";
    public static final String KEY_SHOW_FOR = "ShowFor";
    public final static String KEY_SELECTED_VEHICLE = "selectedvehicle";
    public static final String SHOW_FOR_PICKUP = "Pickup";
    public static final String SHOW_FOR_DROPOFF = "Drop";
    /**
     * Extra keys of the Intent handed to the listener; the subAddress key is filled only by the
     * expandable-list paths.
     */
    public static final String KEY_RESULT_BOOKING = "result";
    public static final String KEY_RESULT_LATITUDE = "lat";
    public static final String KEY_RESULT_LONGITUDE = "lon";
    public static final String KEY_RESULT_subAddress = "subAddress";
    /**
     * Mutable after creation: afterTextChanged resets ShowWhat to ADDRESS and expanding the first
     * group sets it to AIRPORTS, which changes how onItemClick treats later taps.
     */
    private String ShowFor;
    private String ShowWhat;
    ImageView addressSearchButn;
    private AddressesDatabase dbhelper;
    private DatabaseOperations mDatabaseOperations;
    private Handler mHandler;
    private ListView mListView;
    private NewBookingDetailsAdaptor mNewBookingDetailsAdaptor;
    /**
     * Latest box text. The delayed runnable searches whatever this holds when it runs, not when it
     * was posted.
     */
    private String mSearchString = "";
    private OnSetResult mListener;
    /**
     * False only when opened for STATIONS. GetAddress then searches the local station table
     * instead of calling the SOAP service.
     */
    private boolean isAddress = true;
    /**
     * Set in GetAddress.onPreExecute and cleared when a reply for the current text is shown.
     * afterTextChanged also clears it before each post.
     */
    private boolean isRunningGetAddress = false;
    /**
     * Search step run by the Handler one second after the last qualifying keystroke.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // afterTextChanged clears the flag just before posting, so this guard does not hold
            // back a run after a fresh keystroke. An older task still in flight is not cancelled;
            // its reply is filtered in onPostExecute instead.
            if (!isRunningGetAddress) {
                new GetAddress(isAddress).execute(mSearchString);
            }

        }
    };
    ExpandableListView expandableListView;
    CustomExpandableListAdapter expandableListAdapter;
    /**
     * Keyed by group title in TreeMap order, so the title list built from keySet lines up with the
     * adapter's group positions. Group 0 and group 2 mean the first and third titles in sorted
     * order.
     */
    TreeMap<String, List<LocAndField>> expandableListDetail;
    List<String> expandableListTitle;
    ProgressBar searchProgress;
    /**
     * Box text at the latest change. Each GetAddress task compares its own tempSearchString with
     * this to tell whether its reply is still current.
     */
    public String searchString;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dbhelper = new AddressesDatabase(getActivity());
        mDatabaseOperations = new DatabaseOperations(new DatabaseHelper(getActivity()));
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View ret;

        try {

            ret = inflater.inflate(R.layout.activity_newbooking_detail, container, false);
            mListView = (ListView) ret.findViewById(R.id.listViewAddresses);

            addressSearchButn = (ImageView) ret.findViewById(R.id.addressSearchButn);
            addressSearchButn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The length test alone covers the empty case. This button only warns about
                    // short text; searching itself is driven by typing.
                    if (mSearchString.equals("") || mSearchString.length() < 3) {
                        Toast.makeText(getActivity(), "Please enter minimum 3 letters", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            if (getArguments() != null) {
                ShowWhat = getArguments().getString(KEY_SHOW_WHAT);
                ShowFor = getArguments().getString(KEY_SHOW_FOR);
            }

            //set All To Default
            ShowWhat = (ShowWhat == null || ShowWhat.isEmpty()) ? ADDRESS : ShowWhat;
            ShowFor = (ShowFor == null || ShowFor.isEmpty()) ? SHOW_FOR_PICKUP : ShowFor;
            final EditText searchTextBox = (EditText) ret.findViewById(R.id.txtSearch);
            searchTextBox.setFocusableInTouchMode(true);

            searchTextBox.setFocusable(true);
            // Focus goes to the box so keystrokes reach the TextWatcher registered below.
            searchTextBox.requestFocus();

            searchProgress = (ProgressBar) ret.findViewById(R.id.searchProgress);
            searchProgress.setVisibility(View.INVISIBLE);
            searchTextBox.setHint("Search " + ShowWhat);
            // Java matches case labels regardless of where default sits, so only ADDRESS or an
            // unknown string reaches default. That starts with an empty adapter that GetAddress
            // fills later.
            switch (ShowWhat) {
                case STATIONS:
                    // Stations start filled from the database, and the cleared flag routes later
                    // searches to SearchStations.
                    isAddress = false;
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), dbhelper.getStations(), R.drawable.searchpin);
                    break;
                default:
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), new ArrayList<LocAndField>(), R.drawable.searchpin);
                    break;
                case AIRPORTS:
                    // Airports and favourites are fixed lists, so the search box and button are
                    // hidden.
                    searchTextBox.setVisibility(View.GONE);
                    addressSearchButn.setVisibility(View.GONE);
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), new AddressesDatabase(getActivity()).getAirports(), R.drawable.searchpin);
                    break;
                case FAVOURITES:
                    searchTextBox.setVisibility(View.GONE);
                    addressSearchButn.setVisibility(View.GONE);
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), mDatabaseOperations.getFavAdress(), R.drawable.favourites);
                    break;
            }

            searchTextBox.addTextChangedListener(this);
            mListView.setOnItemClickListener(this);
            ret.findViewById(R.id.imgBack).setOnClickListener(this);
            // Each switch branch assigns a new adapter, so the list gets one here.
            if (mNewBookingDetailsAdaptor != null) mListView.setAdapter(mNewBookingDetailsAdaptor);


            // get the expandable list view
            expandableListView = (ExpandableListView) ret.findViewById(R.id.expandableListView);
            // setIndicatorBoundsRelative needs API 18; older versions use the absolute form. The
            // list is not laid out yet, so the screen width (which the list fills) is used.
            int listWidth = getResources().getDisplayMetrics().widthPixels;
            // GetDipsFromPixel turns dp into pixels. On a 1080-pixel-wide screen at density 2.0,
            // 35 and 5 become 70 and 10, so the indicator spans pixels 1010 to 1070.
            if (Build.VERSION.SDK_INT < 18) {
                expandableListView.setIndicatorBounds(listWidth - GetDipsFromPixel(35), listWidth - GetDipsFromPixel(5));
            } else {
                expandableListView.setIndicatorBoundsRelative(listWidth - GetDipsFromPixel(35), listWidth - GetDipsFromPixel(5));
            }
            // preparing list data
            ExpandableListDataPump expandableListPump = new ExpandableListDataPump(getActivity());
            expandableListDetail = expandableListPump.getData();
            // Group titles in the map's sorted key order; child clicks index both this list and
            // the map with the same positions.
            expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
            expandableListAdapter = new CustomExpandableListAdapter(getActivity(), expandableListTitle, expandableListDetail);
            expandableListView.setAdapter(expandableListAdapter);

            // This method is called when the group is expanded
            expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                @Override
                public void onGroupExpand(int groupPosition) {
                    // Each expansion of the third group starts a new nearby search. A latitude of
                    // exactly 0 skips the request.
                    if (groupPosition == 2) {
                        GPSTracker gps = new GPSTracker(getActivity());

                        if (gps.getLatitude() != 0) {
                            new GetNearByLocations(getActivity()).execute(String.valueOf(gps.getLatitude()), String.valueOf(gps.getLongitude()));
                        }
                    } else if (groupPosition == 0) {
                        // Only the mode changes here; later taps on the flat list then take the
                        // airport branch of onItemClick.
                        ShowWhat = AIRPORTS;
                    }
                }

            });

// This method is called when the group is collapsed
            expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

                @Override
                public void onGroupCollapse(int groupPosition) {
                }

            });

// This method is called when the child in any group is clicked
            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {

                    if (groupPosition == 0) {
                        if (ShowFor.equals(NewBookingDetails.SHOW_FOR_PICKUP)) {
                            // The dialog's own result Intent, or a new one if it returns null,
                            // gets the place extras plus keyAddressType set to AIRPORTS before
                            // being forwarded.
                            final FlightNo flightNo = new FlightNo();
                            flightNo.setOnSetResultListener(new OnSetResult() {
                                @Override
                                public void setResult(Intent result) {
                                    if (result == null) {
                                        result = new Intent();
                                    }
                                    String subaddress = expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getSubAddress();
                                    // A null, empty or literal "null" subaddress counts as absent.
                                    // Otherwise it is appended after a space, so field "Main St"
                                    // with subaddress "North" gives "Main St North".
                                    if (subaddress == null || subaddress.equals("") || subaddress.equals("null")) {
                                        result.putExtra(KEY_RESULT_BOOKING, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getField());
                                    } else {
                                        result.putExtra(KEY_RESULT_BOOKING, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getField() + " " + subaddress);
                                    }
                                    result.putExtra(KEY_RESULT_LATITUDE, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getLat());
                                    result.putExtra(KEY_RESULT_LONGITUDE, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getLon());
                                    result.putExtra(KEY_RESULT_subAddress, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getSubAddress());
                                    result.putExtra("keyAddressType", AIRPORTS);
                                    if (mListener != null) {
                                        mListener.setResult(result);
                                    }
                                    // Runs only once the dialog reports back, so this fragment
                                    // stays in place while the flight number is entered.
                                    dismiss();
                                }
                            });
                            flightNo.show(getFragmentManager(), null);
                        } else {
                            // A drop-off from the first group skips the flight number and carries
                            // no keyAddressType.
                            Intent returnIntent = new Intent();
                            String subaddress = expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getSubAddress();
                            if (subaddress == null || subaddress.equals("") || subaddress.equals("null")) {
                                returnIntent.putExtra(KEY_RESULT_BOOKING, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getField());
                            } else {
                                returnIntent.putExtra(KEY_RESULT_BOOKING, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getField() + " " + subaddress);
                            }
                            returnIntent.putExtra(KEY_RESULT_LATITUDE, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getLat());
                            returnIntent.putExtra(KEY_RESULT_LONGITUDE, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getLon());
                            returnIntent.putExtra(KEY_RESULT_subAddress, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getSubAddress());
                            if (mListener != null) {
                                mListener.setResult(returnIntent);
                            }
                            dismiss();
                        }
                    } else {
                        // Other groups return the same extras as the drop-off path above.
                        Intent returnIntent = new Intent();

                        String subaddress = expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getSubAddress();
                        if (subaddress == null || subaddress.equals("") || subaddress.equals("null")) {
                            returnIntent.putExtra(KEY_RESULT_BOOKING, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getField());
                        } else {
                            returnIntent.putExtra(KEY_RESULT_BOOKING, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getField() + " " + subaddress);
                        }
                        returnIntent.putExtra(KEY_RESULT_LATITUDE, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getLat());
                        returnIntent.putExtra(KEY_RESULT_LONGITUDE, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getLon());
                        returnIntent.putExtra(KEY_RESULT_subAddress, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getSubAddress());
                        if (mListener != null) {
                            mListener.setResult(returnIntent);
                        }
                        dismiss();
                    }
                    // Returning false leaves the click unconsumed after the result has been sent.
                    return false;
                }
            });

            // Consumes every touch on the root view, so touches do not pass through to views
            // behind this fragment.
            ret.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            return ret;
        } catch (Exception error) {
            error.printStackTrace();
            dismiss();
            ret = super.onCreateView(inflater, container, savedInstanceState);
        }
        return ret;
    }

    /**
     * Without a listener every selection path still builds its Intent and dismisses, but the
     * result is discarded.
     */
    public void setOnSetListener(OnSetResult listener) {
        mListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //dont use this method
    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.e("STRING", "STRING IS " + s.toString());
        // Any typing switches to ADDRESS mode, so a fragment opened for stations then returns taps
        // through the ADDRESS branch, while isAddress still keeps its searches on the station
        // table.
        ShowWhat = ADDRESS;
        mSearchString = s.toString();
        // Three characters is the threshold: "ab" shows the grouped list, "abc" schedules a
        // search.
        if (s.toString().length() >= 3) {
            searchString = s.toString();
            // Clears old results, cancels any pending run and reposts it. Typing "abcd" within a
            // second of "abc" therefore yields a single search, for "abcd".
            mNewBookingDetailsAdaptor.clear();
            mHandler.removeCallbacks(mRunnable);
            isRunningGetAddress = false;
            mHandler.postDelayed(mRunnable, 1000);
            // The flat list is not shown here; GetAddress makes it visible once matches arrive.
            if (expandableListView.getVisibility() == View.VISIBLE) {
                expandableListView.setVisibility(View.GONE);
            }
        } else {
            // The short text becomes the current one too, so a reply still running for longer
            // text is dropped; no lookup follows, so the spinner goes.
            searchString = s.toString();
            searchProgress.setVisibility(View.INVISIBLE);
            mHandler.removeCallbacks(mRunnable);
            if (expandableListView.getVisibility() == View.GONE) {
                expandableListView.setVisibility(View.VISIBLE);
            }
            if (mListView.getVisibility() == View.VISIBLE) {
                mListView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back image is registered with this handler.
        switch (v.getId()) {
            case R.id.imgBack:
                dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        try {

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0, null);
            switch (ShowWhat) {
                case ADDRESS:
                    Intent intent = new Intent();
                    // The literal string "null" as latitude marks an address without coordinates.
                    // It is geocoded on this thread, and the first match's position is written
                    // back onto the item so the extras below carry it.
                    if (mNewBookingDetailsAdaptor.getItem(position).getLat().equals("null")) {
                        Geocoder coder = new Geocoder(getActivity());
                        List<Address> address = null;
                        String Address = mNewBookingDetailsAdaptor.getItem(position).getField();
                        // The empty pattern always matches.
                        Pattern pattern = Pattern.compile("");
                        Matcher matcher = pattern.matcher(Address);
                        if (matcher.find()) {
                            try {
                                // Asks for at most one match. An IOException leaves the list null,
                                // so the item keeps its "null" coordinates.
                                address = coder.getFromLocationName(Address, 1);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                            if (address != null) {
                                if (!address.isEmpty()) {
                                    new AddressModel(address.get(0), ADDRESS);
                                    mNewBookingDetailsAdaptor.getItem(position).setLat("" + address.get(0).getLatitude());
                                    mNewBookingDetailsAdaptor.getItem(position).setLon("" + address.get(0).getLongitude());
                                }
                            }
                        }
                    }

                    // Address results carry only the text and the two coordinates.
                    intent.putExtra(KEY_RESULT_BOOKING, mNewBookingDetailsAdaptor.getItem(position).getField());
                    intent.putExtra(KEY_RESULT_LATITUDE, mNewBookingDetailsAdaptor.getItem(position).getLat());
                    intent.putExtra(KEY_RESULT_LONGITUDE, mNewBookingDetailsAdaptor.getItem(position).getLon());

                    if (mListener != null) {
                        mListener.setResult(intent);
                    }
                    dismiss();
                    break;

                case AIRPORTS:
                    // Same flight-number step as the first expandable group, with the dialog's
                    // Intent receiving the place.
                    if (ShowFor.equals(NewBookingDetails.SHOW_FOR_PICKUP)) {

                        final FlightNo flightNo = new FlightNo();
                        flightNo.setOnSetResultListener(new OnSetResult() {
                            @Override
                            public void setResult(Intent result) {
                                if (result == null) {
                                    result = new Intent();
                                }
                                result.putExtra(KEY_RESULT_BOOKING, mNewBookingDetailsAdaptor.getItem(position).getField());
                                result.putExtra(KEY_RESULT_LATITUDE, mNewBookingDetailsAdaptor.getItem(position).getLat());
                                result.putExtra(KEY_RESULT_LONGITUDE, mNewBookingDetailsAdaptor.getItem(position).getLon());
                                result.putExtra("keyAddressType", AIRPORTS);
                                if (mListener != null) {
                                    mListener.setResult(result);
                                }
                                dismiss();
                            }
                        });
                        flightNo.show(getFragmentManager(), null);
                    } else {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra(KEY_RESULT_BOOKING, mNewBookingDetailsAdaptor.getItem(position).getField());
                        returnIntent.putExtra(KEY_RESULT_LATITUDE, mNewBookingDetailsAdaptor.getItem(position).getLat());
                        returnIntent.putExtra(KEY_RESULT_LONGITUDE, mNewBookingDetailsAdaptor.getItem(position).getLon());
                        if (mListener != null) {
                            mListener.setResult(returnIntent);
                        }
                        dismiss();
                    }
                    break;

                // Stations return text and coordinates directly.
                case STATIONS:
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(KEY_RESULT_BOOKING, mNewBookingDetailsAdaptor.getItem(position).getField());
                    returnIntent.putExtra(KEY_RESULT_LATITUDE, mNewBookingDetailsAdaptor.getItem(position).getLat());
                    returnIntent.putExtra(KEY_RESULT_LONGITUDE, mNewBookingDetailsAdaptor.getItem(position).getLon());
                    if (mListener != null) {
                        mListener.setResult(returnIntent);
                    }
                    dismiss();
                    break;

                case FAVOURITES:
                    Intent returnIntentFav = new Intent();
                    returnIntentFav.putExtra(KEY_RESULT_BOOKING, mNewBookingDetailsAdaptor.getItem(position).getField());
                    returnIntentFav.putExtra(KEY_RESULT_LATITUDE, mNewBookingDetailsAdaptor.getItem(position).getLat());
                    returnIntentFav.putExtra(KEY_RESULT_LONGITUDE, mNewBookingDetailsAdaptor.getItem(position).getLon());
                    // Favourites also return the stored door number under its own key.
                    returnIntentFav.putExtra("keyDoorNumber", mNewBookingDetailsAdaptor.getItem(position).getDoorNo());
                    if (mListener != null) {
                        mListener.setResult(returnIntentFav);
                    }
                    dismiss();
                    break;
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * popBackStack reverses the top back-stack entry asynchronously. This closes the fragment only
     * when that entry is the transaction that showed it.
     */
    private void dismiss() {
        getFragmentManager().popBackStack();

    }

    /**
     * Multiplies by density and rounds half up, so despite the name it turns dp into pixels. At
     * density 1.5, 35 gives 52.5 plus 0.5, truncated to 53.
     */
    public int GetDipsFromPixel(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

    /**
     * Fetches places within 1000 metres of a coordinate from the Google Places nearby search on a
     * worker thread. onPostExecute then parses the JSON and adds the places to the expandable
     * list's nearby group. A non-cancelable progress dialog is shown for the whole request.
     */
    class GetNearByLocations extends AsyncTask<String, Void, String> {

        private static final String GOOGLE_BASE_URL = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?";
        private static final String GOOGLE_PARAM_RADIUS = "&radius=1000&sensor=true";
        private static final String GOOGLE_PARAM_APIKEY = "key=";
        private static final String GOOGLE_PARAM_LOCATION = "location=";
        private static final String GOOGLE_PARAM_WAYPOINTS = "waypoints=";
        private ProgressDialog mDialog;
        private GoogleMap mMapDirections;
        private ArrayList<LatLng> mViaPoints;
        private boolean isTracking;
        private Context mContext;

        public GetNearByLocations(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Built in a try so a dialog failure does not stop the request; mDialog may then
                // be null, which onPostExecute checks.
                mDialog = new ProgressDialog(mContext);
                mDialog.setTitle("Getting Nearby Locations");
                mDialog.setMessage("Please Wait");
                mDialog.setCancelable(false);
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // doInBackground returns null on any IOException, so a failed request lands here as a
            // connection message.
            if (result == null || result.isEmpty()) {
                Toast.makeText(mContext, "Problem in connection to Google. Please check your Internet Connection", Toast.LENGTH_SHORT).show();
            } else {
                try {

                    ArrayList<LocAndField> nearby = new ArrayList();
                    JSONObject resultJObj = new JSONObject(result);
                    JSONArray results = resultJObj.getJSONArray("results");
                    // Starts at index 1, so the first entry of results is not added; five results
                    // give four places.
                    for (int i = 1; i < results.length(); i++) {

                        JSONObject itmObject = results.getJSONObject(i);
                        // A missing geometry, location, lat, lng or name throws JSONException, and
                        // the whole batch is dropped because addNearBy runs only after the loop.
                        JSONObject geometryObj = itmObject.getJSONObject("geometry");
                        JSONObject locObj = geometryObj.getJSONObject("location");
                        LocAndField place = new LocAndField();
                        // getString turns the numeric coordinates into their string form, matching
                        // how LocAndField stores them elsewhere.
                        place.setLat(locObj.getString("lat"));
                        place.setLon(locObj.getString("lng"));
                        place.setField(itmObject.getString("name"));
                        // A place with no vicinity gets an empty subaddress.
                        place.setSubAddress(itmObject.optString("vicinity"));
                        nearby.add(place);
                    }
                    expandableListAdapter.addNearBy(nearby);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Dismissed on both the success and the error path.
            if (mDialog != null) {
                mDialog.dismiss();
            }

        }

        /**
         * Builds the query from params[0] and params[1] as latitude and longitude, for example
         * "location=51.5,-0.12", then adds the radius and key. Spaces are replaced by plus signs
         * before the URL is opened.
         */
        protected String doInBackground(String... params) {

            StringBuilder sBuffer = new StringBuilder();

            sBuffer.append(GOOGLE_BASE_URL);

            String coOrdinates = params[0] + "," + params[1];

            sBuffer.append(GOOGLE_PARAM_LOCATION + coOrdinates);
            sBuffer.append("&" + GOOGLE_PARAM_RADIUS);
            sBuffer.append("&key=YOUR_GOOGLE_API_KEY");

            String response = null;
            try {
                String getNearbyURL = sBuffer.toString().replace(" ", "+");
                URL nearbyUrl = new URL(getNearbyURL);

                // Reads the whole body line by line. An error status makes getInputStream throw an
                // IOException, which yields null.
                HttpsURLConnection myConnection = (HttpsURLConnection) nearbyUrl.openConnection();
                InputStream responseBody = myConnection.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(responseBody));
                String responseLine;
                StringBuilder responseBuilder = new StringBuilder();
                while ((responseLine = reader.readLine()) != null) {
                    responseBuilder.append(responseLine).append("\n");
                }
                reader.close();
                myConnection.disconnect();

                response = responseBuilder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return response;
        }
    }

    /**
     * The delayed search task. doInBackground either calls the SOAP address service or searches
     * the local station table. onPostExecute shows the matches only if they still belong to the
     * current text, except for station searches.
     */
    private class GetAddress extends AsyncTask<String, Void, List<LocAndField>> {

        private static final String METHOD_NAME = "GetAddressByPAF";
        private ProgressDialog mProgressDialog;
        /**
         * Text this task searched, set on the worker thread and read in onPostExecute for the
         * staleness check.
         */
        String tempSearchString;


        /**
         * Copies the outer flag, so a task keeps the mode it started with even if the fragment's
         * flag changes later.
         */
        public GetAddress(boolean isAddress) {
            this.isAddress = isAddress;
        }

        /**
         * Field initializers run before the constructor body regardless of their position, so the
         * constructor's value is the one kept.
         */
        private boolean isAddress = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                searchProgress.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Marks a search in flight until a reply for the current text is shown.
            isRunningGetAddress = true;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        protected void onPostExecute(List<LocAndField> result) {
            super.onPostExecute(result);

            // Clears on every path, so even a dropped stale reply leaves the list empty until a
            // current one arrives.
            mNewBookingDetailsAdaptor.clear();
            // Drops the reply when the box text has changed since this request started, so a slow
            // answer for an older prefix never overwrites a newer one; a reply for "abc" is
            // ignored once the box holds "abcd". An empty or failed reply for the current text
            // only hides the spinner, after a failure also saying so.
            if ((result == null || result.size() <= 0) && searchString.equals(tempSearchString)) {
                if (result == null) {
                    Toast.makeText(searchProgress.getContext(), "Problem in connection to the server. Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                }
                searchProgress.setVisibility(View.INVISIBLE);
                isRunningGetAddress = false;
            } else if (result != null && result.size() > 0) {

                // Address results are shown only while their text is current, and they replace the
                // grouped list.
                if (searchString.equals(tempSearchString) && isAddress) {
                    mNewBookingDetailsAdaptor.addAll(result);
                    mNewBookingDetailsAdaptor.notifyDataSetChanged();
                    if (mListView.getVisibility() == View.GONE) {
                        mListView.setVisibility(View.VISIBLE);
                    }
                    if (expandableListView.getVisibility() == View.VISIBLE) {
                        expandableListView.setVisibility(View.GONE);
                    }
                    searchProgress.setVisibility(View.INVISIBLE);
                    isRunningGetAddress = false;
                } else if (!isAddress) {

                    mNewBookingDetailsAdaptor.addAll(result);
                    mNewBookingDetailsAdaptor.notifyDataSetChanged();
                    if (mListView.getVisibility() == View.GONE) {
                        mListView.setVisibility(View.VISIBLE);
                    }
                    searchProgress.setVisibility(View.INVISIBLE);
                    isRunningGetAddress = false;
                }
            }
        }

        @Override
        protected List<LocAndField> doInBackground(String... params) {
            try {
                List<LocAndField> result = null;
                String ToSearch = params[0];
                tempSearchString = ToSearch;
                if (isAddress) {
                    // The list is new and empty, so the isEmpty check below is true and the
                    // service is called.
                    result = new ArrayList<LocAndField>();

                    if (result.isEmpty()) {
                        try {

                            // Calls GetAddressByPAF with the client id, the keyword and a hash
                            // key. The reply is expected to be a JSON array of objects with
                            // Address, Latitude and Longitude strings.
                            String response = new SoapHelper
                                    .Builder(2)
                                    .setMethodName(METHOD_NAME, true)
                                    .addProperty("defaultClientId", CommonVariables.clientid, PropertyInfo.STRING_CLASS)
                                    .addProperty("keyword", ToSearch, PropertyInfo.STRING_CLASS)
                                    .addProperty("hashKey", "YOUR_HASH_KEY", PropertyInfo.STRING_CLASS)
                                    .getResponse();
                            // A null or empty reply leaves the empty list, which onPostExecute
                            // treats as no matches without a message.
                            if(response != null  && !response.isEmpty()) {
                                JSONArray jarray = new JSONArray(response);
                                for (int i = 0; i < jarray.length(); i++) {
                                    JSONObject addressJson = jarray.getJSONObject(i);
                                    // A missing key throws JSONException, which the catch below
                                    // turns into null, so no partial list is returned.
                                    String address = addressJson.getString("Address");

                                    Log.e("BOOKING", "address" + address);
                                    Log.e("BOOKING", "address" + addressJson.getString("Latitude"));
                                    Log.e("BOOKING", "address" + addressJson.getString("Longitude"));
                                    LocAndField locAndField = new LocAndField();
                                    locAndField.setField(address);
                                    locAndField.setLat(addressJson.getString("Latitude"));
                                    locAndField.setLon(addressJson.getString("Longitude"));
                                    result.add(locAndField);
                                }
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            // A failed call yields null, so onPostExecute reports it on the main
                            // thread rather than as no matches.
                            result = null;
                        }
                    }
                } else {
                    // Station searches read the local database; an exception there reaches the
                    // outer catch and yields null.
                    result = dbhelper.SearchStations(ToSearch);
                }

                return result;
            } catch (Exception error) {
                error.printStackTrace();
            }
            // Any failure yields null, which onPostExecute reports for the current text.
            return null;
        }
    }


}
