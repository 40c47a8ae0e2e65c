// Stands in for the device's geocoder (android.location.Geocoder, backed by Google Play services
// on a phone): a Robolectric shadow, registered in src/test/resources/robolectric.properties,
// answering from the place list (Places).
package standin;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class GeocoderShadow {

    /** Farther than this from every place (at sea, abroad) there is no address: 40 km. */
    private static final double REACH_METRES = 40000;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    /** The places nearest the point, nearest first. */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Unlike Android's Geocoder, out-of-range coordinates are not refused with
        // IllegalArgumentException here.
        return addresses(Places.nearest(latitude, longitude, REACH_METRES, maxResults));
    }

    /** The places whose address contains the text. */
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Places.Place> found = Places.search(locationName);
        return addresses(found.size() > maxResults ? found.subList(0, maxResults) : found);
    }

    private static List<Address> addresses(List<Places.Place> places) {
        List<Address> out = new ArrayList<Address>();
        for (Places.Place p : places) {
            Address a = new Address(Locale.UK);
            a.setAddressLine(0, p.address);
            a.setLatitude(p.lat);
            a.setLongitude(p.lon);
            a.setPostalCode(p.postcode);
            a.setLocality(p.locality);
            a.setCountryName("United Kingdom");
            a.setCountryCode("GB");
            out.add(a);
        }
        return out;
    }
}
