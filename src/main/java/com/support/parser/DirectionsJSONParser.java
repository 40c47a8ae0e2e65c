package com.support.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Reads a Google Directions JSON reply: the route points and the journey's time and distance.
 */
public class DirectionsJSONParser {

    /**
     * The international mile.
     */
    private static final double METRES_PER_MILE = 1609.344;

    /** Total miles ("0.00" form) of the first route of the last reply read by parseEstimate. */
    public static String milesString;

    /**
     * One list per route: the points of every step of every leg, in order, decoded from the
     * steps' encoded polylines, each as a map with "lat" and "lng".
     */
    public List<List<HashMap<String, String>>> parse(JSONObject json) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
        JSONArray jRoutes = json.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            // One path per route. Every leg and step is appended to it in order, so leg boundaries
            // are not kept.
            List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            for (int j = 0; j < jLegs.length(); j++) {
                JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    String points = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    decodePoly(points, path);
                }
            }
            routes.add(path);
        }
        return routes;
    }

    /**
     * Sums the legs of the first route. Sets milesString to the total miles (null when there is
     * no route) and returns the mileage text "Your estimated journey time is N mins and total
     * journey is X.XX miles.", or null when there is no route.
     */
    public String parseEstimate(JSONObject json) throws JSONException {
        JSONArray jRoutes = json.getJSONArray("routes");
        // An empty routes array also clears milesString, so a total from an earlier reply is not
        // left behind.
        if (jRoutes.length() == 0) {
            milesString = null;
            return null;
        }
        JSONArray jLegs = jRoutes.getJSONObject(0).getJSONArray("legs");
        // Long, so summing the legs' metre and second values cannot overflow int.
        long metres = 0;
        long seconds = 0;
        for (int j = 0; j < jLegs.length(); j++) {
            JSONObject leg = jLegs.getJSONObject(j);
            metres += leg.getJSONObject("distance").getLong("value");
            seconds += leg.getJSONObject("duration").getLong("value");
        }
        // Locale.US keeps the decimal point a dot on every device. For example, 16093 m / 1609.344
        // = 9.9997, which prints "10.00".
        String miles = String.format(Locale.US, "%.2f", metres / METRES_PER_MILE);
        milesString = miles;
        // Rounded to the nearest minute: 1530 s is 25.5 min and prints 26.
        return "Your estimated journey time is " + Math.round(seconds / 60.0)
                + " mins and total journey is " + miles + " miles.";
    }

    /** Google's encoded polyline algorithm: adds the decoded points to path. */
    private void decodePoly(String encoded, List<HashMap<String, String>> path) {
        // Each encoded pair is a delta from the previous point, so lat and lng accumulate from 0
        // across the whole string.
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] value = new int[2];
            for (int n = 0; n < 2; n++) {
                int b;
                int shift = 0;
                int result = 0;
                do {
                    // Each character carries 5 bits plus 63. A chunk of 0x20 or more means another
                    // chunk follows. A string ending mid-number makes charAt throw
                    // StringIndexOutOfBoundsException.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // Zig-zag sign: a set low bit means negative. For example, result 3 gives ~1 = -2,
                // result 2 gives 1, and result 1 gives -1.
                value[n] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += value[0];
            lng += value[1];
            HashMap<String, String> point = new HashMap<String, String>();
            // Values are in units of 1e-5 degrees: 3850000 becomes 38.5.
            point.put("lat", Double.toString(lat / 1E5));
            point.put("lng", Double.toString(lng / 1E5));
            path.add(point);
        }
    }
}
