// Stands in for Google's web APIs at https://maps.googleapis.com: Directions
// (/maps/api/directions/json) and Places Nearby Search (/maps/api/place/nearbysearch/json),
// answered from the place list (Places) in Google's JSON layout. Key values are not checked.
// TLS with the self-signed certificate stubs/local.p12 (CN and SAN maps.googleapis.com).
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class MapsServer implements HttpStandIn.Handler {

    private static final String KEY_STORE = "stubs/local.p12";
    private static final char[] KEY_STORE_PASSWORD = "changeit".toCharArray();
    /** Average driving speed: 40 km/h. */
    private static final double METRES_PER_SECOND = 40000 / 3600.0;
    /** Google answers at most 20 places a page. */
    private static final int NEARBY_PAGE = 20;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();

    /** The TLS server socket. Conscrypt, because inside Robolectric SunJSSE's handshake fails. */
    static ServerSocket open(int port, InetAddress address) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(KEY_STORE);
        try {
            keys.load(in, KEY_STORE_PASSWORD);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, KEY_STORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS", "Conscrypt");
        tls.init(kmf.getKeyManagers(), null, null);
        return tls.getServerSocketFactory().createServerSocket(port, 50, address);
    }

    @Override
    public HttpStandIn.Reply handle(HttpStandIn.Request request) {
        Map<String, String> params = HttpStandIn.parameters(request.query);
        JsonObject answer;
        if (request.path.equals("/maps/api/directions/json")) {
            // Only origin, destination and waypoints are read, while mode, alternatives, avoid,
            // units and language are ignored, so every answer is DRIVING with at most one route,
            // where Google gives other modes or several routes when those are asked for.
            answer = directions(params.get("origin"), params.get("destination"), params.get("waypoints"));
        } else if (request.path.equals("/maps/api/place/nearbysearch/json")) {
            answer = nearby(params.get("location"), params.get("radius"));
        } else {
            return HttpStandIn.notFound(request.path);
        }
        return new HttpStandIn.Reply(200, "application/json; charset=UTF-8", GSON.toJson(answer));
    }

    /**
     * One route from origin to destination through the waypoints ('|'-separated, optionally
     * led by "optimize:true", each optionally "via:"): a leg ends at each stopover, a via point
     * only bends its leg. Each straight run between two points is a step.
     */
    private static JsonObject directions(String origin, String destination, String waypoints) {
        JsonObject answer = new JsonObject();
        JsonArray routes = new JsonArray();
        answer.add("routes", routes);
        if (origin == null || destination == null) {
            answer.addProperty("status", "INVALID_REQUEST");
            return answer;
        }
        boolean optimize = false;
        List<Places.Place> stops = new ArrayList<Places.Place>();
        List<Boolean> isVia = new ArrayList<Boolean>();
        for (String w : waypoints == null || waypoints.isEmpty() ? new String[0] : waypoints.split("\\|")) {
            if (w.equals("optimize:true")) {
                optimize = true;
                continue;
            }
            boolean via = w.startsWith("via:");
            Places.Place p = Places.resolve(via ? w.substring(4) : w);
            if (p == null) {
                answer.addProperty("status", "NOT_FOUND");
                return answer;
            }
            stops.add(p);
            isVia.add(via);
        }
        Places.Place from = Places.resolve(origin);
        Places.Place to = Places.resolve(destination);
        if (from == null || to == null) {
            answer.addProperty("status", "NOT_FOUND");
            return answer;
        }

        // Optimising visits the waypoints nearest-first from the origin.
        JsonArray order = new JsonArray();
        List<Integer> left = new ArrayList<Integer>();
        for (int i = 0; i < stops.size(); i++) {
            left.add(i);
        }
        List<Places.Place> points = new ArrayList<Places.Place>();
        List<Boolean> pointIsVia = new ArrayList<Boolean>();
        points.add(from);
        pointIsVia.add(false);
        while (!left.isEmpty()) {
            int pick = 0;
            // Google reorders optimized waypoints to shorten the whole route, but here each pick
            // is just the remaining waypoint nearest the previous point, so waypoint_order can
            // differ from Google's for the same places.
            if (optimize) {
                Places.Place last = points.get(points.size() - 1);
                for (int i = 1; i < left.size(); i++) {
                    if (Places.roadMetres(last, stops.get(left.get(i))) < Places.roadMetres(last, stops.get(left.get(pick)))) {
                        pick = i;
                    }
                }
            }
            int index = left.remove(pick);
            order.add(index);
            points.add(stops.get(index));
            pointIsVia.add(isVia.get(index));
        }
        points.add(to);
        pointIsVia.add(false);

        JsonArray legs = new JsonArray();
        JsonObject leg = null;
        JsonArray steps = null;
        double legMetres = 0;
        double legSeconds = 0;
        List<double[]> overview = new ArrayList<double[]>();
        overview.add(new double[]{from.lat, from.lon});
        double north = from.lat, south = from.lat, east = from.lon, west = from.lon;
        for (int i = 1; i < points.size(); i++) {
            Places.Place a = points.get(i - 1);
            Places.Place b = points.get(i);
            if (leg == null) {
                leg = new JsonObject();
                steps = new JsonArray();
                leg.add("start_location", location(a.lat, a.lon));
                leg.addProperty("start_address", a.address);
                leg.add("via_waypoint", new JsonArray());
                legMetres = 0;
                legSeconds = 0;
            }
            double metres = Math.round(Places.roadMetres(a, b));
            double seconds = Math.round(metres / METRES_PER_SECOND);
            List<double[]> line = new ArrayList<double[]>();
            line.add(new double[]{a.lat, a.lon});
            line.add(new double[]{b.lat, b.lon});
            JsonObject step = new JsonObject();
            step.add("distance", distance(metres));
            step.add("duration", duration(seconds));
            step.add("start_location", location(a.lat, a.lon));
            step.add("end_location", location(b.lat, b.lon));
            JsonObject polyline = new JsonObject();
            polyline.addProperty("points", Places.encodePolyline(line));
            step.add("polyline", polyline);
            step.addProperty("html_instructions", "Head to <b>" + b.name + "</b>");
            step.addProperty("travel_mode", "DRIVING");
            steps.add(step);
            legMetres += metres;
            legSeconds += seconds;
            overview.add(new double[]{b.lat, b.lon});
            north = Math.max(north, b.lat);
            south = Math.min(south, b.lat);
            east = Math.max(east, b.lon);
            west = Math.min(west, b.lon);
            if (pointIsVia.get(i)) {
                JsonObject via = new JsonObject();
                via.add("location", location(b.lat, b.lon));
                via.addProperty("step_index", steps.size());
                leg.getAsJsonArray("via_waypoint").add(via);
            } else {
                leg.add("distance", distance(legMetres));
                leg.add("duration", duration(legSeconds));
                leg.add("end_location", location(b.lat, b.lon));
                leg.addProperty("end_address", b.address);
                leg.add("steps", steps);
                legs.add(leg);
                leg = null;
            }
        }

        JsonObject route = new JsonObject();
        JsonObject bounds = new JsonObject();
        bounds.add("northeast", location(north, east));
        bounds.add("southwest", location(south, west));
        route.add("bounds", bounds);
        route.add("legs", legs);
        JsonObject overviewPolyline = new JsonObject();
        overviewPolyline.addProperty("points", Places.encodePolyline(overview));
        route.add("overview_polyline", overviewPolyline);
        route.addProperty("summary", from.name + " to " + to.name);
        route.add("waypoint_order", order);
        routes.add(route);
        answer.addProperty("status", "OK");
        return answer;
    }

    /** The places within radius metres of "lat,lon", nearest first. */
    private static JsonObject nearby(String location, String radius) {
        JsonObject answer = new JsonObject();
        JsonArray results = new JsonArray();
        answer.add("results", results);
        String[] latLon = location == null ? new String[0] : location.split(",");
        try {
            double lat = Double.parseDouble(latLon[0].trim());
            double lon = Double.parseDouble(latLon[1].trim());
            // Results come nearest first and stop at twenty, with no next_page_token and no
            // place_id. Google's Nearby Search ranks by prominence unless rankby=distance is sent,
            // and offers further pages through next_page_token. Any type, keyword, rankby or
            // pagetoken parameter is ignored here.
            for (Places.Place p : Places.nearest(lat, lon, Double.parseDouble(radius), NEARBY_PAGE)) {
                JsonObject place = new JsonObject();
                JsonObject geometry = new JsonObject();
                geometry.add("location", location(p.lat, p.lon));
                place.add("geometry", geometry);
                place.addProperty("name", p.name);
                place.addProperty("vicinity", p.vicinity);
                results.add(place);
            }
        } catch (RuntimeException e) {
            answer.addProperty("status", "INVALID_REQUEST");
            answer.addProperty("error_message", "location and radius are required: " + e);
            return answer;
        }
        answer.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
        return answer;
    }

    private static JsonObject location(double lat, double lon) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", lat);
        o.addProperty("lng", lon);
        return o;
    }

    /** E.g. {"text": "12.3 mi", "value": 19795}. */
    private static JsonObject distance(double metres) {
        JsonObject o = new JsonObject();
        // The text is always miles with one decimal, since a units parameter is never read,
        // whereas Google gives kilometres when units=metric is sent.
        o.addProperty("text", String.format(Locale.UK, "%.1f mi", metres / Places.METRES_PER_MILE));
        o.addProperty("value", (long) metres);
        return o;
    }

    /** E.g. {"text": "25 mins", "value": 1500} or "1 hour 5 mins". */
    private static JsonObject duration(double seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60));
        long hours = minutes / 60;
        long mins = minutes % 60;
        String text = (mins == 1 ? "1 min" : mins + " mins");
        if (hours > 0) {
            text = (hours == 1 ? "1 hour" : hours + " hours") + (mins == 0 ? "" : " " + text);
        }
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("value", (long) seconds);
        return o;
    }
}
