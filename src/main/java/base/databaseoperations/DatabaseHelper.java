/*
 * Defines the schema of the app's SQLite file and creates every table on first open. The table and
 * column names are package-visible constants so that DatabaseOperations builds each query from the
 * same names; a name used in more than one table, such as name in accounts and vehicles or _id
 * everywhere, is one constant. The two booking tables share a single column list, so a column
 * added there appears in both. Most columns are TEXT; journey type and sort order are INTEGER. Any
 * version above 1 wipes all stored data through onUpgrade.
 */
package base.databaseoperations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: the accounts signed up on this device, the bookings, the favourite
 * bookings, the favourite addresses and the vehicle types. DatabaseOperations reads and writes
 * it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * The file name in the app's private database directory; changing it opens a new, empty
     * database and leaves the old file where it is.
     */
    private static final String DATABASE_NAME = "mycar.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops every
     * table, signed-up accounts and stored bookings included.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The primary key of every table; readers order by it to get insertion order, and active and
     * history bookings sort on it descending to put the newest first.
     */
    static final String COL_ID = "_id";

    static final String TABLE_ACCOUNTS = "accounts";
    static final String COL_NAME = "name";
    static final String COL_FLAG = "flag";
    static final String COL_VALIDATION_CODE = "validationCode";
    static final String COL_IP = "ip";
    static final String COL_EMAIL = "email";
    static final String COL_MOBILE = "mobile";
    static final String COL_PASSWORD = "password";

    /** Bookings made from this device, with their latest status. */
    static final String TABLE_BOOKINGS = "bookings";
    /** Bookings kept as favourites, with the same columns. */
    static final String TABLE_FAVOURITE_BOOKINGS = "favouriteBookings";
    static final String COL_REF_NO = "refNo";
    static final String COL_PICKUP_DATE = "pickUpDate";
    static final String COL_PICKUP_TIME = "pickUpTime";
    static final String COL_RETURN_DATE = "returnDate";
    static final String COL_RETURN_TIME = "returnTime";
    /**
     * INTEGER affinity: the journey type is written as a String, but SQLite stores numeric text
     * such as "1" as the integer 1, which the reader takes back with getInt; a NULL reads back as
     * 0.
     */
    static final String COL_JOURNEY_TYPE = "journeyType";
    static final String COL_FROM_DOOR_NO = "fromDoorNo";
    static final String COL_TO_DOOR_NO = "toDoorNo";
    static final String COL_FROM_FLIGHT_NO = "fromFlightNo";
    static final String COL_FROM_COMING_FROM = "fromComingFrom";
    static final String COL_FROM_ADDRESS = "fromAddress";
    static final String COL_TO_ADDRESS = "toAddress";
    static final String COL_CUSTOMER_NAME = "customerName";
    static final String COL_CUSTOMER_MOBILE = "customerMobile";
    static final String COL_CUSTOMER_PHONE = "customerPhone";
    static final String COL_CAR = "car";
    static final String COL_PAYMENT_TYPE = "paymentType";
    static final String COL_STATUS = "status";
    static final String COL_ONE_WAY_FARE = "oneWayFare";
    static final String COL_RETURN_FARE = "returnFare";
    static final String COL_FROM_TYPE = "fromType";
    static final String COL_TO_TYPE = "toType";
    static final String COL_DROP_LAT = "dropLat";
    static final String COL_DROP_LON = "dropLon";
    static final String COL_PICKUP_LAT = "pickupLat";
    static final String COL_PICKUP_LON = "pickupLon";
    /** The via addresses, each followed by ">>>", as the booking's via string is sent. */
    static final String COL_VIA_POINTS = "viaPoints";
    static final String COL_TRANSACTION_ID = "transactionId";
    static final String COL_PASSENGERS = "passengers";
    static final String COL_LUGGAGES = "luggages";
    static final String COL_HAND_LUGGAGES = "handLuggages";

    static final String TABLE_FAVOURITE_ADDRESSES = "favouriteAddresses";
    static final String COL_ADDRESS = "address";
    static final String COL_DOOR_NO = "doorNo";
    static final String COL_LAT = "lat";
    static final String COL_LON = "lon";
    /** The user who saved it; null for favourites saved without one. */
    static final String COL_USER_NAME = "userName";

    static final String TABLE_VEHICLES = "vehicles";
    static final String COL_TOTAL_PASSENGERS = "totalPassengers";
    static final String COL_TOTAL_HAND_LUGGAGES = "totalHandLuggages";
    static final String COL_TOTAL_LUGGAGES = "totalLuggages";
    /** INTEGER, so the vehicles sort by number. */
    static final String COL_SORT_ORDER_NO = "sortOrderNo";

    /**
     * Shared by bookings and favouriteBookings, so both tables have identical columns and one
     * reader maps rows of either table; a column added here must also be added to the writer and
     * the reader in DatabaseOperations.
     */
    private static final String BOOKING_COLUMNS = "(" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_REF_NO + " TEXT, " + COL_PICKUP_DATE + " TEXT, " + COL_PICKUP_TIME + " TEXT, "
            + COL_RETURN_DATE + " TEXT, " + COL_RETURN_TIME + " TEXT, " + COL_JOURNEY_TYPE + " INTEGER, "
            + COL_FROM_DOOR_NO + " TEXT, " + COL_TO_DOOR_NO + " TEXT, " + COL_FROM_FLIGHT_NO + " TEXT, "
            + COL_FROM_COMING_FROM + " TEXT, " + COL_FROM_ADDRESS + " TEXT, " + COL_TO_ADDRESS + " TEXT, "
            + COL_CUSTOMER_NAME + " TEXT, " + COL_CUSTOMER_MOBILE + " TEXT, " + COL_CUSTOMER_PHONE + " TEXT, "
            + COL_CAR + " TEXT, " + COL_PAYMENT_TYPE + " TEXT, " + COL_STATUS + " TEXT, "
            + COL_ONE_WAY_FARE + " TEXT, " + COL_RETURN_FARE + " TEXT, " + COL_FROM_TYPE + " TEXT, "
            + COL_TO_TYPE + " TEXT, " + COL_DROP_LAT + " TEXT, " + COL_DROP_LON + " TEXT, "
            + COL_PICKUP_LAT + " TEXT, " + COL_PICKUP_LON + " TEXT, " + COL_VIA_POINTS + " TEXT, "
            + COL_TRANSACTION_ID + " TEXT, " + COL_PASSENGERS + " TEXT, " + COL_LUGGAGES + " TEXT, "
            + COL_HAND_LUGGAGES + " TEXT)";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the file does not exist yet; later column changes reach
        // installed apps only through a higher version and onUpgrade.
        db.execSQL("CREATE TABLE " + TABLE_ACCOUNTS + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_NAME + " TEXT, " + COL_FLAG + " TEXT, " + COL_VALIDATION_CODE + " TEXT, "
                + COL_IP + " TEXT, " + COL_EMAIL + " TEXT, " + COL_MOBILE + " TEXT, "
                + COL_PASSWORD + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_BOOKINGS + " " + BOOKING_COLUMNS);
        db.execSQL("CREATE TABLE " + TABLE_FAVOURITE_BOOKINGS + " " + BOOKING_COLUMNS);
        db.execSQL("CREATE TABLE " + TABLE_FAVOURITE_ADDRESSES + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_ADDRESS + " TEXT, " + COL_DOOR_NO + " TEXT, " + COL_LAT + " TEXT, "
                + COL_LON + " TEXT, " + COL_USER_NAME + " TEXT)");
        // insertVehicle passes the sort order as text; with INTEGER affinity "2" and "10" are
        // stored as 2 and 10, so 2 sorts first, where as TEXT "10" would come first.
        db.execSQL("CREATE TABLE " + TABLE_VEHICLES + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_NAME + " TEXT, " + COL_TOTAL_PASSENGERS + " TEXT, " + COL_TOTAL_HAND_LUGGAGES + " TEXT, "
                + COL_TOTAL_LUGGAGES + " TEXT, " + COL_SORT_ORDER_NO + " INTEGER)");
    }

    /** A new version starts from empty tables. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each table is dropped with IF EXISTS, so a table missing from an older file does not
        // stop the rest; onCreate then rebuilds all five tables empty.
        for (String table : new String[]{TABLE_ACCOUNTS, TABLE_BOOKINGS, TABLE_FAVOURITE_BOOKINGS,
                TABLE_FAVOURITE_ADDRESSES, TABLE_VEHICLES}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}
