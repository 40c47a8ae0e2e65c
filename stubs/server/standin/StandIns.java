// Stands in for the outside world's switchboard: the one entry point through which tests and the
// start bring up the stand-in servers (dispatch office SOAP on port 80, Google's web APIs over TLS
// on 443, the socket service on 1101; see Office), drive the dispatcher, read the SMS codes, and
// register the media info Robolectric's MediaPlayer needs for res/raw/messagetune.
package standin;

import android.content.Context;
import android.net.Uri;

import com.eurosofttech.mycar.R;

import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Each Robolectric sandbox (one per distinct configuration, e.g. @GraphicsMode NATIVE next to the
 * default) loads this class anew, but the servers bind their ports once per JVM and their state
 * must be the one every test sees. So the servers and their state live in {@link Office} as
 * loaded by the class loader outside the sandboxes (the one that loaded RobolectricTestRunner),
 * and every call here goes to that copy by reflection, with JDK types only.
 */
public final class StandIns {

    private StandIns() {
    }

    /**
     * Starts the servers (the first call in the JVM does; later calls find them running) and
     * registers the media info for res/raw/messagetune in this test's sandbox. Call it in every
     * test's setup and in the start.
     */
    public static void start() {
        call("start");
        registerMedia(RuntimeEnvironment.getApplication());
    }

    /** The dispatch office back to its opening state: no bookings, accounts or codes; drivers at their stands. */
    public static void reset() {
        call("reset");
    }

    /** The 4-digit code last sent by "SMS" to the mobile number or device id, or null. */
    public static String lastCode(String mobileOrDevice) {
        return (String) call("lastCode", mobileOrDevice);
    }

    /** The driver takes the booking: driver "onroute", booking "Confirmed". */
    public static void assignDriver(String ref, String driverNo) {
        call("assignDriver", ref, driverNo);
    }

    public static void moveDriver(String driverNo, double lat, double lon) {
        call("moveDriver", driverNo, lat, lon);
    }

    /** E.g. "onroute", "arrived", "PassengerOnBoard", "SoonToClear", "completed", "declined", "available". */
    public static void setDriverStatus(String driverNo, String status) {
        call("setDriverStatus", driverNo, status);
    }

    /** The photo URL that tracking replies give for the driver ("" for none). */
    public static void setDriverPhoto(String driverNo, String url) {
        call("setDriverPhoto", driverNo, url);
    }

    /** The office's address search answers this address without coordinates (the text "null"). */
    public static void answerWithoutCoordinates(String address) {
        call("answerWithoutCoordinates", address);
    }

    /** E.g. "Waiting", "Confirmed", "Completed", "Cancelled"; a finished booking frees its driver. */
    public static void setBookingStatus(String ref, String status) {
        call("setBookingStatus", ref, status);
    }

    public static void setBookingFare(String ref, double fare) {
        call("setBookingFare", ref, fare);
    }

    /** An account on the office's books, as SignupAppUser would store it. */
    public static void addAccount(String userName, String password, String mobile, String email) {
        call("addAccount", userName, password, mobile, email);
    }

    /** The account's fields (UserName, Passwrd, PhoneNo, Email, ...), or null. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> account(String userName) {
        return (Map<String, String>) call("account", userName);
    }

    /** The reference SaveBookingAndPaymentVerification answered last, or null. */
    public static String lastBookingRef() {
        return (String) call("lastBookingRef");
    }

    /** The booking's properties as the app sent them, with "status", "fare" and "driverNo". */
    @SuppressWarnings("unchecked")
    public static Map<String, String> booking(String ref) {
        return (Map<String, String>) call("booking", ref);
    }

    /** The properties of the method's last request as the app sent them, or null. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> lastRequest(String method) {
        return (Map<String, String>) call("lastRequest", method);
    }

    /**
     * Registers res/raw/messagetune's duration (read from its WAV header) under the data source
     * that MediaPlayer.create(context, R.raw.messagetune) sets, so the player can prepare and play.
     */
    private static void registerMedia(Context context) {
        byte[] header = new byte[44];
        try {
            InputStream in = context.getResources().openRawResource(R.raw.messagetune);
            try {
                for (int read = 0; read < header.length; ) {
                    read += in.read(header, read, header.length - read);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read res/raw/messagetune", e);
        }
        long byteRate = littleEndian(header, 28);
        long dataBytes = littleEndian(header, 40);
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.messagetune);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri),
                new ShadowMediaPlayer.MediaInfo((int) (dataBytes * 1000 / byteRate), 0));
    }

    private static long littleEndian(byte[] b, int at) {
        return (b[at] & 0xffL) | (b[at + 1] & 0xffL) << 8 | (b[at + 2] & 0xffL) << 16 | (b[at + 3] & 0xffL) << 24;
    }

    private static Object call(String name, Object... args) {
        try {
            Class<?> office = Class.forName("standin.Office", true, RobolectricTestRunner.class.getClassLoader());
            for (Method m : office.getMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    return m.invoke(null, args);
                }
            }
            throw new NoSuchMethodError("Office." + name);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
