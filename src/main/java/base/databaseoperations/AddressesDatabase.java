package base.databaseoperations;

import android.content.Context;
import android.content.res.AssetManager;

import base.miscutilities.LocAndField;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The airports and stations that ship with the app, read from the assets airports.tsv and
 * stations.tsv: UTF-8, one place a line, "address TAB latitude TAB longitude". Each call reads
 * the file again and returns a new list.
 */
public class AddressesDatabase {
    private static final String AIRPORTS_FILE = "airports.tsv";
    private static final String STATIONS_FILE = "stations.tsv";

    private final AssetManager mAssets;

    public AddressesDatabase(Context context) {
        mAssets = context.getAssets();
    }

    public ArrayList<LocAndField> getAirports() {
        return readPlaces(AIRPORTS_FILE);
    }

    public List<LocAndField> getStations() {
        return readPlaces(STATIONS_FILE);
    }

    /** The stations whose address contains the text, ignoring case. */
    public List<LocAndField> SearchStations(String text) {
        // Locale.UK on both sides, so the match does not change with the device language. An empty
        // text matches every station; a null text throws.
        String wanted = text.toLowerCase(Locale.UK);
        List<LocAndField> found = new ArrayList<LocAndField>();
        for (LocAndField station : getStations()) {
            if (station.getField().toLowerCase(Locale.UK).contains(wanted)) {
                found.add(station);
            }
        }
        return found;
    }

    /** The places of one asset file as Field, Lat and Lon; lines without all three are skipped. */
    private ArrayList<LocAndField> readPlaces(String file) {
        ArrayList<LocAndField> places = new ArrayList<LocAndField>();
        try {
            // If the file cannot be opened, the list comes back empty. A read error midway keeps
            // the lines read so far.
            BufferedReader reader = new BufferedReader(new InputStreamReader(mAssets.open(file), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Fields after the third are ignored. split drops trailing empty strings, so
                    // "a TAB 1 TAB" gives two parts and the line is skipped.
                    String[] parts = line.split("\t");
                    if (parts.length >= 3) {
                        LocAndField place = new LocAndField();
                        place.setField(parts[0]);
                        place.setLat(parts[1]);
                        place.setLon(parts[2]);
                        places.add(place);
                    }
                }
            } finally {
                // Closed in finally so a failed read does not leave the asset open.
                reader.close();
            }
        } catch (IOException e) {
            // The error is only printed. The caller sees a missing file and an empty one alike.
            e.printStackTrace();
        }
        return places;
    }
}
