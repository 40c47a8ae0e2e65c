// Stands in for the map data behind Google's web APIs, the dispatch office's address search
// (PAF) and the device's geocoder: one list of UK places, read from stubs/places.tsv and from the
// app's own airports and stations (src/main/assets/airports.tsv, stations.tsv). Each line is
// "address<TAB>latitude<TAB>longitude", the address written "<name>, [<street>, ]<town> <postcode>, UK".
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Places {

    private static final Pattern POSTCODE = Pattern.compile("\\b[A-Z]{1,2}[0-9][A-Z0-9]? ?[0-9][A-Z]{2}\\b");
    private static final Pattern LAT_LON = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*");
    private static final String[] FILES = {"stubs/places.tsv", "src/main/assets/airports.tsv", "src/main/assets/stations.tsv"};
    private static final double EARTH_RADIUS = 6371000;
    /** Roads are this much longer than the great circle between their ends. */
    private static final double ROAD_FACTOR = 1.3;
    static final double METRES_PER_MILE = 1609.344;

    /** A place; name, postcode, locality and vicinity are parts of its address text. */
    public static final class Place {
        public final String address;
        public final double lat;
        public final double lon;
        public final String name;
        public final String postcode;
        public final String locality;
        /** The address without the name, postcode and country, as Google's "vicinity". */
        public final String vicinity;

        Place(String address, double lat, double lon) {
            this.address = address;
            this.lat = lat;
            this.lon = lon;
            String[] parts = address.split(", ");
            name = parts[0];
            Matcher m = POSTCODE.matcher(address);
            postcode = m.find() ? m.group() : "";
            String town = parts.length > 2 ? parts[parts.length - 2] : parts[parts.length - 1];
            locality = town.replace(postcode, "").trim();
            StringBuilder v = new StringBuilder();
            for (int i = 1; i < parts.length - 1; i++) {
                if (v.length() > 0) {
                    v.append(", ");
                }
                v.append(parts[i].replace(postcode, "").trim());
            }
            vicinity = v.toString();
        }

        double metresTo(double toLat, double toLon) {
            return distance(lat, lon, toLat, toLon);
        }
    }

    private static List<Place> all;

    private Places() {
    }

    public static synchronized List<Place> all() {
        if (all == null) {
            List<Place> places = new ArrayList<Place>();
            for (String file : FILES) {
                try {
                    for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
                        String[] f = line.split("\t");
                        if (!line.startsWith("#") && f.length == 3) {
                            places.add(new Place(f[0], Double.parseDouble(f[1]), Double.parseDouble(f[2])));
                        }
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read the place list " + file, e);
                }
            }
            all = Collections.unmodifiableList(places);
        }
        return all;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }

    /** The road distance in metres from one place to the next, through them all. */
    static double roadMetres(List<Place> stops) {
        double metres = 0;
        for (int i = 1; i < stops.size(); i++) {
            metres += roadMetres(stops.get(i - 1), stops.get(i));
        }
        return metres;
    }

    /**
     * This gives a fixed 1.3 times the great-circle distance, where Google's directions measure
     * the roads actually taken. For example, two places 10 km apart always come out as 13 km here.
     */
    static double roadMetres(Place from, Place to) {
        return ROAD_FACTOR * distance(from.lat, from.lon, to.lat, to.lon);
    }

    /** The places within maxMetres of the point, nearest first, at most max of them. */
    public static List<Place> nearest(final double lat, final double lon, double maxMetres, int max) {
        List<Place> found = new ArrayList<Place>();
        for (Place p : all()) {
            if (p.metresTo(lat, lon) <= maxMetres) {
                found.add(p);
            }
        }
        Collections.sort(found, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(a.metresTo(lat, lon), b.metresTo(lat, lon));
            }
        });
        return found.size() > max ? new ArrayList<Place>(found.subList(0, max)) : found;
    }

    /** The places whose address contains the text, ignoring case (and spaces, for postcodes). */
    public static List<Place> search(String text) {
        String key = text.trim().toLowerCase(Locale.UK);
        String compact = key.replace(" ", "");
        List<Place> found = new ArrayList<Place>();
        for (Place p : all()) {
            String address = p.address.toLowerCase(Locale.UK);
            if (!key.isEmpty() && (address.contains(key) || address.replace(" ", "").contains(compact))) {
                found.add(p);
            }
        }
        return found;
    }

    /**
     * The place a request names: "lat,lon" (the point, with the nearest address), a postcode,
     * or address text (the place whose address is it, starts with it, contains it or is
     * contained in it, or whose postcode it holds). Null when none is known.
     */
    public static Place resolve(String text) {
        Matcher m = LAT_LON.matcher(text);
        if (m.matches()) {
            double lat = Double.parseDouble(m.group(1));
            double lon = Double.parseDouble(m.group(2));
            List<Place> near = nearest(lat, lon, Double.MAX_VALUE, 1);
            return near.isEmpty() ? null : new Place(near.get(0).address, lat, lon);
        }
        String key = text.trim().toLowerCase(Locale.UK);
        if (key.isEmpty()) {
            return null;
        }
        for (Place p : all()) {
            if (p.address.toLowerCase(Locale.UK).equals(key)) {
                return p;
            }
        }
        List<Place> containing = search(text);
        for (Place p : containing) {
            if (p.address.toLowerCase(Locale.UK).startsWith(key)) {
                return p;
            }
        }
        if (!containing.isEmpty()) {
            return containing.get(0);
        }
        for (Place p : all()) {
            if (key.contains(p.address.toLowerCase(Locale.UK))) {
                return p;
            }
        }
        Matcher postcode = POSTCODE.matcher(text.toUpperCase(Locale.UK));
        while (postcode.find()) {
            String code = postcode.group().replace(" ", "");
            for (Place p : all()) {
                if (p.postcode.replace(" ", "").equals(code)) {
                    return p;
                }
            }
        }
        return null;
    }

    /** Google's encoded polyline format of the points, given as lat, lon pairs. */
    public static String encodePolyline(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLon = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lon = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lon - lastLon, out);
            lastLat = lat;
            lastLon = lon;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
