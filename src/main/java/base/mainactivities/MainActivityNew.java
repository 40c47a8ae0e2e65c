package base.mainactivities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import base.CommonVariables;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.databaseoperations.InitializeAppDb;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.newui.HomeFragment;

import com.eurosofttech.mycar.R;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The main screen: a drawer (Home, My Bookings, Favourites) beside R.id.content_frame, which
 * holds the screen chosen there under the tag "current". The screens themselves keep their trip
 * in this activity's intent extras.
 */
public class MainActivityNew extends AppCompatActivity {

    /**
     * showScreen shows every screen under this tag, so onPostExecute finds whichever one is
     * current.
     */
    private static final String TAG_CURRENT = "current";

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, so classes reaching the activity through CommonVariables get
        // this instance.
        CommonVariables.AppMainActivity = this;
        setContentView(R.layout.activity_main_new);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.drawer_items)));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entries are in the order of R.array.drawer_items.
                if (position == 0) {
                    // Home is built anew on each tap, so choosing it again rebuilds the map from
                    // scratch.
                    showScreen(new HomeFragment());
                } else if (position == 1) {
                    ShowBookingList();
                } else {
                    // Every position past 1 lands here, so a new drawer entry needs its own
                    // branch.
                    showScreen(new FavouritiesActivity());
                }
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        });

        // A recreated activity gets its screen back from the fragment manager.
        if (savedInstanceState == null) {
            // The booking notification opens this screen with "bookingfrag" set.
            if (getIntent().getBooleanExtra("bookingfrag", false)) {
                ShowBookingList();
            } else {
                showScreen(new HomeFragment());
            }
        }

        // Syncs the vehicle list; with none stored and no connection it closes this screen. The
        // home map read the vehicles before the sync, so once they are stored its view is built
        // again; the same fragment stays, as its own pending lookups still call it.
        new InitializeAppDb(this, true) {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Fragment current = getSupportFragmentManager().findFragmentByTag(TAG_CURRENT);
                // With no vehicles stored, the map is left as it is, since rebuilding it would
                // read an empty list again.
                if (new DatabaseOperations(new DatabaseHelper(MainActivityNew.this)).getAllVehiclesNames().length > 0
                        && current instanceof HomeFragment) {
                    // Detach then attach re-runs onCreateView on the same instance, keeping its
                    // fields and pending callbacks.
                    getSupportFragmentManager().beginTransaction().detach(current).attach(current).commit();
                }
            }
        }.execute();
    }

    private void showScreen(Fragment fragment) {
        // Replace without addToBackStack: Back leaves the activity rather than returning to the
        // previous drawer choice.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment, TAG_CURRENT).commit();
    }

    public void ShowBookingList() {
        showScreen(new BookingsActivity());
    }

    public void toggleDrawer() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Asks the customer's name, email, mobile and phone, prefilled with the stored ones; OK stores
     * them in the settings model that bookings are made with.
     */
    public void showUserDetailsPopUp() {
        final SharedPrefrenceHelper helper = new SharedPrefrenceHelper(this);
        final SettingsModel model = helper.getSettingModel();

        // Inflated with no parent; the dialog sizes the view, so the root's layout params in the
        // XML are ignored.
        View view = getLayoutInflater().inflate(R.layout.user_details_popup, null);
        final EditText edName = (EditText) view.findViewById(R.id.edName);
        final EditText edEmail = (EditText) view.findViewById(R.id.edEmail);
        final EditText edMobile = (EditText) view.findViewById(R.id.edMobile);
        final EditText edPhone = (EditText) view.findViewById(R.id.edPhone);
        edName.setText(model.getName());
        edEmail.setText(model.getEmail());
        edMobile.setText(model.getMobile());
        edPhone.setText(model.getPhone());

        new AlertDialog.Builder(this)
                .setTitle(R.string.user_details_title)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Values are trimmed, and an emptied box stores "" rather than keeping the
                        // old value.
                        model.setName(edName.getText().toString().trim());
                        model.setEmail(edEmail.getText().toString().trim());
                        model.setMobile(edMobile.getText().toString().trim());
                        model.setPhone(edPhone.getText().toString().trim());
                        // Only OK stores; Cancel has no listener, so it just closes.
                        helper.putSettingModel(model);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * True only when an active network is connected; it says nothing of whether the server
     * answers.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Play services' API client is not connected in this app (places are picked through
     * NewBookingDetails), so there is none to hand out; the screens only keep the reference.
     */
    public GoogleApiClient getGoogleClient() {
        return null;
    }

    /**
     * Stores a value in the default SharedPreferences; MilageFragment keeps the journey's miles
     * under "KEY_Miles".
     */
    public static void setMiles(String key, String value, Context context) {
        // apply() writes to disk later, but a read through the same preferences right after
        // already sees the value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
