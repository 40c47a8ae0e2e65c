package base;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import base.mainactivities.MainActivityNew;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Values and helpers shared by the whole app: the dispatch office's ids, the map key, the main
 * activity, the pickup date and time formats and the fonts.
 */
public class CommonVariables {

    /** Stays a placeholder; the directions requests send it as their key. */
    public static final String GOOGLE_API_KEY = "GOOGLE_API_KEY_PLACEHOLDER";

    /**
     * The company's id at the dispatch office, sent as defaultClientId with the registration,
     * account, vehicle, driver, fare and address calls. An int, so it fits the integer, long and
     * string properties it is sent as.
     */
    public static final int clientid = 1;

    /** The local office's id, sent as defaultClientId with the booking, status and cancel calls. */
    public static final int localid = 1;

    /** The running main activity; set by MainActivityNew when it is created. */
    public static MainActivityNew AppMainActivity;

    /** The pickup date as the server takes it; it holds no space. */
    private static final String DATE_FORMAT = "dd/MM/yyyy";
    /** The pickup time as the server takes it. */
    private static final String TIME_FORMAT = "HH:mm";

    /**
     * setFont acts only on Bold. It is the one style defined here.
     */
    public enum FontType {
        Bold
    }

    /**
     * The given moment as a pickup date (2) or a pickup time (1), the forms the booking calls send.
     */
    public static String getFormattedDate(Calendar calendar, int type) {
        // Any type other than 2 gives a time. So getFormattedDate(c, 3) is a time, while
        // getDateFormat(3) is a date and time. A new formatter each call, because SimpleDateFormat
        // is not thread-safe. Locale.US keeps the digits Western whatever the device language. A
        // moment at 9:05 in the evening with type 1 gives "21:05".
        return new SimpleDateFormat(type == 2 ? DATE_FORMAT : TIME_FORMAT, Locale.US).format(calendar.getTime());
    }

    /**
     * The SimpleDateFormat pattern of a pickup time (1), a stored pickup "date time" (2 and 3),
     * or else a pickup date.
     */
    public static String getDateFormat(int type) {
        switch (type) {
            case 1:
                return TIME_FORMAT;
            case 2:
            case 3:
                // The one space between the parts is the only space in any of these patterns.
                return DATE_FORMAT + " " + TIME_FORMAT;
            default:
                return DATE_FORMAT;
        }
    }

    /**
     * Sets the default font in the given style on a TextView (a Button or EditText too); other
     * views are left as they are.
     */
    public static void setFont(Context context, View view, FontType type) {
        // A null view fails instanceof too, so nothing happens.
        if (view instanceof TextView && type == FontType.Bold) {
            ((TextView) view).setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        }
    }
}
