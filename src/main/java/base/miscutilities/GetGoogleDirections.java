/*
 * Runs as a one-shot AsyncTask: doInBackground builds the request URL from its string arguments,
 * reads the whole JSON reply and, on status OK, fills mRoute with the points of the first route
 * and returns the estimate text. onPostExecute then, on the UI thread, draws those points and
 * hands the text to the listener. mRoute is the only state shared between the two steps; it is
 * written in the background and read only after that step finishes. setMilageListener has to be
 * called before execute, because onPostExecute calls the listener every time, also with null.
 */
package base.miscutilities;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.eurosofttech.mycar.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.support.parser.DirectionsJSONParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import base.CommonVariables;

/**
 * Asks Google Directions for the route through execute(origin, destination, vias...), each
 * "lat,lon", a postcode or address text. Draws the first route on the map with markers at its
 * ends, moves the camera onto it and reports the mileage text on the UI thread, or null when no
 * route was found.
 */
public class GetGoogleDirections extends AsyncTask<String, Void, String> {

    /**
     * Parameters are appended straight after the "?", so each value below must be URL-encoded.
     */
    private static final String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/json?";

    public interface GoogleDirectionsMilageCallback {
        void setMilage(String text);
    }

    private Context mContext;
    private GoogleMap mMap;
    private boolean mTracking;
    private GoogleDirectionsMilageCallback mMilageListener;
    private List<LatLng> mRoute = new ArrayList<LatLng>();

    /**
     * @param tracking true on the job-tracking screen: the route's start is marked with the
     *                 passenger pin, as that screen marks the pickup itself; otherwise with the
     *                 "from" marker of the booking screens.
     */
    public GetGoogleDirections(Context context, GoogleMap map, boolean tracking) {
        mContext = context;
        mMap = map;
        mTracking = tracking;
    }

    public void setMilageListener(GoogleDirectionsMilageCallback listener) {
        mMilageListener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            StringBuilder url = new StringBuilder(DIRECTIONS_URL);
            url.append("origin=").append(URLEncoder.encode(params[0], "UTF-8"));
            url.append("&destination=").append(URLEncoder.encode(params[1], "UTF-8"));
            // Arguments after the first two are vias, joined with "|" before encoding: vias
            // "51.5,-0.1" and "AB1 2CD" give "51.5,-0.1|AB1 2CD", sent as one encoded waypoints
            // value.
            if (params.length > 2) {
                String waypoints = TextUtils.join("|", Arrays.copyOfRange(params, 2, params.length));
                url.append("&waypoints=").append(URLEncoder.encode(waypoints, "UTF-8"));
            }
            url.append("&key=").append(URLEncoder.encode(CommonVariables.GOOGLE_API_KEY, "UTF-8"));

            // The whole body is read before parsing; an HTTP error makes getInputStream throw an
            // IOException, which ends in null just as a bad reply does.
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            StringBuilder reply = new StringBuilder();
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    reply.append(line).append('\n');
                }
                reader.close();
            } finally {
                connection.disconnect();
            }

            JSONObject json = new JSONObject(reply.toString());
            // Any status other than "OK", such as no route found, returns null without parsing.
            if (!"OK".equals(json.getString("status"))) {
                return null;
            }
            DirectionsJSONParser parser = new DirectionsJSONParser();
            List<List<HashMap<String, String>>> routes = parser.parse(json);
            String text = parser.parseEstimate(json);
            // Without estimate text there is no mileage to report, so the route is not used
            // either.
            if (text == null) {
                return null;
            }
            // Only the first route is kept; each of its points is a map holding "lat" and "lng" as
            // text.
            for (HashMap<String, String> point : routes.get(0)) {
                mRoute.add(new LatLng(Double.parseDouble(point.get("lat")),
                        Double.parseDouble(point.get("lng"))));
            }
            return text;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String text) {
        // Both checks are needed: LatLngBounds.build throws when no point was included, so an
        // empty route must not reach it.
        if (text != null && !mRoute.isEmpty()) {
            PolylineOptions line = new PolylineOptions();
            LatLngBounds.Builder bounds = LatLngBounds.builder();
            for (LatLng point : mRoute) {
                line.add(point);
                bounds.include(point);
            }
            mMap.addPolyline(line);
            mMap.addMarker(new MarkerOptions().position(mRoute.get(0)).icon(BitmapDescriptorFactory
                    .fromResource(mTracking ? R.drawable.bc_passengerpin : R.drawable.from)));
            // The route's last point gets the drop-off pin, whichever marker the start uses.
            mMap.addMarker(new MarkerOptions().position(mRoute.get(mRoute.size() - 1))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));
            // The padding keeps the markers off the edges of the map.
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(),
                    (int) mContext.getResources().getDimension(R.dimen.maps_padding)));
        }
        mMilageListener.setMilage(text);
    }
}
