/*
 * Drives the app under Robolectric from a signed-in home map to the booking screen, then offers
 * the small steps the booking tests use. open clears the screen's static flags, stores a user and
 * one vehicle, fixes the last known GPS location, launches the home activity and calls enter.
 * enter waits for the pickup to resolve, taps book-now or goes through the pick-later dialog, then
 * waits for the booking fragment and a marker on its map. The activity, screen and map fields are
 * set there and read by text, click, pick and fare, so enter must run before them.
 */
package base.newui;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.mainactivities.MainActivityNew;
import base.miscactivities.PickupDateTime;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.eurosofttech.mycar.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static base.newui.HomeScreen.until;
import static org.robolectric.Shadows.shadowOf;

/**
 * A signed-in user (with the vehicles synced before) whose device stands at 221B Baker Street
 * opens the home map and taps book-now (or book-later), which opens the booking screen with that
 * pickup.
 */
final class BookingScreen {
    MainActivityNew activity;
    HomeFragment2 screen;
    GoogleMap map;

    static BookingScreen open() {
        return open(null);
    }

    static BookingScreen open(Calendar later) {
        // Static fields outlive the instances of one test, so these flags are cleared before each
        // new screen is built.
        HomeFragment2.isrouteComplete = false;
        HomeFragment2.isChooseFromList = false;
        HomeFragment2.alreadInFav = false;
        Context app = RuntimeEnvironment.getApplication();
        SharedPrefrenceHelper prefs = new SharedPrefrenceHelper(app);
        SettingsModel user = prefs.getSettingModel();
        user.setName("Ann Smith");
        user.setEmail("ann@example.com");
        user.setMobile("07700900456");
        prefs.putSettingModel(user);
        // One vehicle row, whose name is the one later seen as vehicleName in a booking.
        new DatabaseOperations(new DatabaseHelper(app)).insertVehicle("SALOON CAR", "4", "2", "2", "1");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5238);
        here.setLongitude(-0.1586);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        final BookingScreen s = new BookingScreen();
        s.activity = HomeScreen.launch(null);
        s.enter(later);
        return s;
    }

    /** From the home map with its pickup found: book-now (later null) or book-later. */
    void enter(Calendar later) {
        // The pickup label carries a tag only once the home map has resolved an address, so
        // book-now is not tapped before there is a pickup.
        until(() -> current() instanceof HomeFragment && activity.findViewById(R.id.txtPickupAddress) != null
                && activity.findViewById(R.id.txtPickupAddress).getTag() != null);
        if (later == null) {
            activity.findViewById(R.id.pickasap).performClick();
        } else {
            pickLater(later);
        }
        until(() -> current() instanceof HomeFragment2 && current().getView() != null);
        screen = (HomeFragment2) current();
        // Cleared so the wait below ends only on this screen's map, not on one kept from an
        // earlier enter call on the same object.
        map = null;
        screen.frag.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });
        until(() -> map != null && !map.getMarkers().isEmpty());
    }

    /** Taps pick-later and sets that date and time in the PickupDateTime dialog it opens. */
    void pickLater(Calendar when) {
        activity.findViewById(R.id.picklater).performClick();
        until(() -> true);
        // Keeps the last PickupDateTime in the fragment list; the tap on picklater must have added
        // one, as the view lookups below need a dialog.
        PickupDateTime dialog = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PickupDateTime) {
                dialog = (PickupDateTime) f;
            }
        }
        ((DatePicker) dialog.getView().findViewById(R.id.datePicker)).updateDate(when.get(Calendar.YEAR),
                when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        TimePicker time = (TimePicker) dialog.getView().findViewById(R.id.timePicker);
        time.setCurrentHour(when.get(Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(when.get(Calendar.MINUTE));
        dialog.getView().findViewById(R.id.btnOk).performClick();
    }

    Fragment current() {
        return activity.getSupportFragmentManager().findFragmentByTag("current");
    }

    TextView text(int id) {
        return (TextView) screen.getView().findViewById(id);
    }

    void click(int id) {
        screen.getView().findViewById(id).performClick();
        until(() -> true);
    }

    /** The address picker hands its choice back, as NewBookingDetails does, and closes. */
    void pick(String address, double lat, double lon) {
        // The picker is popped first, then its choice goes to the booking screen with lat and lon
        // as strings, the form setResult reads.
        activity.getSupportFragmentManager().popBackStackImmediate();
        screen.setResult(new Intent().putExtra("result", address)
                .putExtra("lat", String.valueOf(lat)).putExtra("lon", String.valueOf(lon)));
    }

    String fare() {
        // Returns only once the label holds a price line such as "Fares: £ 8.00".
        until(() -> text(R.id.fare_txt).getText().toString().startsWith("Fares: "));
        return text(R.id.fare_txt).getText().toString();
    }
}
