/*
 * Turns the app's records into rows and back: accounts, bookings, favourite bookings, favourite
 * addresses and vehicle types. Writes go through insert, delete and updateBooking, reads through
 * query helpers that map each cursor row onto a model, using text() so NULL columns come back as
 * "". Each of these helpers takes LOCK, opens the database and closes the helper in finally, so
 * none leaves a connection open and no two of them overlap, even across threads. Whether a booking
 * is active or history is decided in SQL from its status, and via lists are flattened into one
 * string on the way in and split on the way out.
 */
package base.databaseoperations;

import android.content.ContentValues;
import android.database.Cursor;

import base.miscutilities.BookingDetailsModel;
import base.miscutilities.LocAndField;
import base.miscutilities.VehicleModel;
import base.signup.UserModel;

import java.util.ArrayList;
import java.util.Arrays;

import static base.databaseoperations.DatabaseHelper.*;

/**
 * Reads and writes the app's database. Callers make a new instance wherever they need one, on
 * the UI thread and on worker threads, so every operation holds one lock shared by all
 * instances, and closes the database when it is done. Every list returned is a new list.
 */
public class DatabaseOperations {
    /**
     * Static, so every instance waits on the same monitor and operations run one at a time; one
     * operation's close in finally cannot happen while another is still using the database.
     */
    private static final Object LOCK = new Object();

    /** Follows each via address in the stored via points, as in the via string sent to dispatch. */
    private static final String VIA_SEPARATOR = ">>>";

    /**
     * A booking with one of these statuses (in any case) is over and belongs to the history:
     * completed, cancelled by the user or dispatch, or declined. Every other status (Waiting,
     * Confirmed, Onroute, Arrived, POB, STC ...) is still active and can be tracked or cancelled.
     */
    private static final String[] FINISHED_STATUSES = {"completed", "cancelled", "declined"};
    /**
     * One ? for each entry of FINISHED_STATUSES, which is passed as the arguments, so adding a
     * status needs another ? here and in NOT_FINISHED; LOWER lets "Completed" and "COMPLETED"
     * match.
     */
    private static final String FINISHED = "LOWER(" + COL_STATUS + ") IN (?, ?, ?)";
    /**
     * A row whose status is NULL matches neither this nor FINISHED, since an SQL comparison with
     * NULL is never true, so such a booking shows in neither the active list nor the history.
     */
    private static final String NOT_FINISHED = "LOWER(" + COL_STATUS + ") NOT IN (?, ?, ?)";
    /**
     * _id grows with each insert, so descending _id puts the most recently stored booking first.
     */
    private static final String NEWEST_FIRST = COL_ID + " DESC";

    private final DatabaseHelper mHelper;

    /**
     * The helper is kept for the life of this instance; every operation reopens it and closes it
     * again before returning.
     */
    public DatabaseOperations(DatabaseHelper helper) {
        mHelper = helper;
    }

    // ---- Accounts ----

    /**
     * Stores an account that was signed up and authorised; AuthorizeCode then logs it in, so it
     * becomes the current user.
     */
    public void INSERTAccount(String name, String flag, String validationCode, String ip, String email,
                              String mobile, String password) {
        ContentValues values = new ContentValues();
        values.put(COL_NAME, name);
        values.put(COL_FLAG, flag);
        values.put(COL_VALIDATION_CODE, validationCode);
        values.put(COL_IP, ip);
        values.put(COL_EMAIL, email);
        values.put(COL_MOBILE, mobile);
        values.put(COL_PASSWORD, password);
        insert(TABLE_ACCOUNTS, values);
        UserModel.setUserName(name);
    }

    /** Whether an account with this user name is stored already. */
    public boolean Login(String name) {
        // Only the name is checked here; the password is compared by LoginUser.
        return !getUser(name).isEmpty();
    }

    /**
     * The stored accounts with this user name and password. Login calls it with the name being
     * signed in, which becomes the current user.
     */
    public ArrayList<UserModel> LoginUser(String name, String password) {
        // The name becomes the current user before the query runs, whatever the query returns; the
        // caller judges success by whether the list is empty.
        UserModel.setUserName(name);
        // Both values are bound as arguments and compared exactly, case included; several matching
        // rows come back in insertion order.
        return queryUsers(COL_NAME + " = ? AND " + COL_PASSWORD + " = ?", new String[]{name, password});
    }

    public ArrayList<UserModel> getUsers() {
        // A null selection and null arguments select every account.
        return queryUsers(null, null);
    }

    /** The name, email and mobile of the account with this user name, or an empty list. */
    public ArrayList<String> getUser(String name) {
        // When several accounts share a name, the earliest stored one supplies the details; the
        // result has either three entries or none.
        ArrayList<UserModel> users = queryUsers(COL_NAME + " = ?", new String[]{name});
        ArrayList<String> details = new ArrayList<String>();
        if (!users.isEmpty()) {
            details.add(users.get(0).getname());
            details.add(users.get(0).getEmail());
            details.add(users.get(0).getmobileno());
        }
        return details;
    }

    /** The mobile number of the account with this user name and password, or null. */
    public String getPhoneNoByUser(String name, String password) {
        ArrayList<UserModel> users = queryUsers(COL_NAME + " = ? AND " + COL_PASSWORD + " = ?",
                new String[]{name, password});
        // null means no account matched; a match with no stored mobile gives "" through text().
        return users.isEmpty() ? null : users.get(0).getmobileno();
    }

    private ArrayList<UserModel> queryUsers(String selection, String[] args) {
        synchronized (LOCK) {
            ArrayList<UserModel> users = new ArrayList<UserModel>();
            try {
                // getReadableDatabase opens or creates the file; the finally closes the helper
                // even when opening or the query throws, and the exception then reaches the
                // caller.
                Cursor cursor = mHelper.getReadableDatabase().query(TABLE_ACCOUNTS, null, selection, args,
                        null, null, COL_ID);
                while (cursor.moveToNext()) {
                    // UserModel takes name, mobile, ip and email in that order, which is not the
                    // table's column order.
                    users.add(new UserModel(text(cursor, COL_NAME), text(cursor, COL_MOBILE),
                            text(cursor, COL_IP), text(cursor, COL_EMAIL)));
                }
                cursor.close();
            } finally {
                mHelper.close();
            }
            return users;
        }
    }

    // ---- Bookings ----

    /** Stores a booking that dispatch accepted under the reference ref. */
    public void insertBooking(String ref, String pickUpDate, String pickUpTime, String returnDate,
                              String returnTime, String journeyType, String fromDoorNo, String toDoorNo,
                              String fromFlightNo, String fromComingFrom, String fromAddress, String toAddress,
                              String customerName, String customerMobile, String customerPhone, String car,
                              String paymentType, String status, String oneWayFare, String returnFare,
                              String fromType, String toType, String dropLat, String dropLon,
                              String pickupLat, String pickupLon, ArrayList<String> viaPoints,
                              String transactionId, String passengers, String luggages, String handLuggages) {
        // The shared builder fills the common columns; passengers and luggage are added afterwards
        // because only this overload has them.
        ContentValues values = bookingValues(ref, pickUpDate, pickUpTime, returnDate, returnTime, journeyType,
                fromDoorNo, toDoorNo, fromFlightNo, fromComingFrom, fromAddress, toAddress, customerName,
                customerMobile, customerPhone, car, paymentType, status, oneWayFare, returnFare, fromType,
                toType, dropLat, dropLon, pickupLat, pickupLon, viaPoints, transactionId);
        values.put(COL_PASSENGERS, passengers);
        values.put(COL_LUGGAGES, luggages);
        values.put(COL_HAND_LUGGAGES, handLuggages);
        insert(TABLE_BOOKINGS, values);
    }

    /**
     * Stores a booking filed under a user's name: the booking's customer name is the
     * user name given last, which getActiveBookings(userName) looks for. Passengers and luggage
     * are not given.
     */
    public void insertBooking(String ref, String pickUpDate, String pickUpTime, String returnDate,
                              String returnTime, String journeyType, String fromDoorNo, String toDoorNo,
                              String fromFlightNo, String fromComingFrom, String fromAddress, String toAddress,
                              String customerName, String customerMobile, String customerPhone, String car,
                              String paymentType, String status, String oneWayFare, String returnFare,
                              String fromType, String toType, String dropLat, String dropLon,
                              String pickupLat, String pickupLon, ArrayList<String> viaPoints,
                              String transactionId, String userName) {
        // userName is stored in the customer name column, which getActiveBookings(userName)
        // matches on; the customerName argument is not stored, and the passenger and luggage
        // columns stay NULL and read back as "".
        insert(TABLE_BOOKINGS, bookingValues(ref, pickUpDate, pickUpTime, returnDate, returnTime, journeyType,
                fromDoorNo, toDoorNo, fromFlightNo, fromComingFrom, fromAddress, toAddress, userName,
                customerMobile, customerPhone, car, paymentType, status, oneWayFare, returnFare, fromType,
                toType, dropLat, dropLon, pickupLat, pickupLon, viaPoints, transactionId));
    }

    /** Keeps a booking as a favourite (the same parameter order as insertBooking). */
    public void insertFavourites(String ref, String pickUpDate, String pickUpTime, String returnDate,
                                 String returnTime, String journeyType, String fromDoorNo, String toDoorNo,
                                 String fromFlightNo, String fromComingFrom, String fromAddress, String toAddress,
                                 String customerName, String customerMobile, String customerPhone, String car,
                                 String paymentType, String status, String oneWayFare, String returnFare,
                                 String fromType, String toType, String dropLat, String dropLon,
                                 String pickupLat, String pickupLon, ArrayList<String> viaPoints,
                                 String transactionId) {
        // Passengers and luggage are not written to favourites, so they read back as "".
        insert(TABLE_FAVOURITE_BOOKINGS, bookingValues(ref, pickUpDate, pickUpTime, returnDate, returnTime,
                journeyType, fromDoorNo, toDoorNo, fromFlightNo, fromComingFrom, fromAddress, toAddress,
                customerName, customerMobile, customerPhone, car, paymentType, status, oneWayFare, returnFare,
                fromType, toType, dropLat, dropLon, pickupLat, pickupLon, viaPoints, transactionId));
    }

    /** Bookings not finished yet, newest first. */
    public ArrayList<BookingDetailsModel> getActiveBookings() {
        // FINISHED_STATUSES fills the three ? of NOT_FINISHED in order.
        return queryBookings(TABLE_BOOKINGS, NOT_FINISHED, FINISHED_STATUSES, NEWEST_FIRST);
    }

    /** The bookings of this customer that are not finished yet, newest first. */
    public ArrayList<BookingDetailsModel> getActiveBookings(String userName) {
        // Copies the three statuses into an array one longer, whose last slot binds the customer
        // name ?; for a user name U the arguments are completed, cancelled, declined and U.
        String[] args = Arrays.copyOf(FINISHED_STATUSES, FINISHED_STATUSES.length + 1);
        args[FINISHED_STATUSES.length] = userName;
        return queryBookings(TABLE_BOOKINGS, NOT_FINISHED + " AND " + COL_CUSTOMER_NAME + " = ?", args, NEWEST_FIRST);
    }

    /** Finished bookings, newest first. */
    public ArrayList<BookingDetailsModel> getHistoryBookings() {
        // The same arguments as the active query with IN in place of NOT IN, so every booking with
        // a non-NULL status falls in exactly one of the two lists.
        return queryBookings(TABLE_BOOKINGS, FINISHED, FINISHED_STATUSES, NEWEST_FIRST);
    }

    /** The favourite bookings in the order they were added. */
    public ArrayList<BookingDetailsModel> getFavouriteBookings() {
        // No selection, so every favourite comes back; ascending _id is insertion order.
        return queryBookings(TABLE_FAVOURITE_BOOKINGS, null, null, COL_ID);
    }

    public void DeleteFavouriteBooking(String ref) {
        // Removes every favourite with this reference, not only the first.
        delete(TABLE_FAVOURITE_BOOKINGS, COL_REF_NO + " = ?", ref);
    }

    public void DeleteBooking(String ref) {
        // Removes every stored booking with this reference; no match deletes nothing and raises no
        // error.
        delete(TABLE_BOOKINGS, COL_REF_NO + " = ?", ref);
    }

    public void UpdateBookingStatus(String status, String ref) {
        // The status is stored as given; whether the booking counts as finished is decided only
        // when reading, by its lower-case form.
        updateBooking(COL_STATUS, status, ref);
    }

    public void UpdateBookingFares(String fare, String ref) {
        updateBooking(COL_ONE_WAY_FARE, fare, ref);
    }

    public void UpdateBookingReturnFares(String fare, String ref) {
        updateBooking(COL_RETURN_FARE, fare, ref);
    }

    /**
     * Sets one column on every booking row with this reference; with no matching row nothing
     * changes and no error is raised.
     */
    private void updateBooking(String column, String value, String ref) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        synchronized (LOCK) {
            try {
                mHelper.getWritableDatabase().update(TABLE_BOOKINGS, values, COL_REF_NO + " = ?",
                        new String[]{ref});
            } finally {
                mHelper.close();
            }
        }
    }

    private static ContentValues bookingValues(String ref, String pickUpDate, String pickUpTime,
                                               String returnDate, String returnTime, String journeyType,
                                               String fromDoorNo, String toDoorNo, String fromFlightNo,
                                               String fromComingFrom, String fromAddress, String toAddress,
                                               String customerName, String customerMobile, String customerPhone,
                                               String car, String paymentType, String status, String oneWayFare,
                                               String returnFare, String fromType, String toType, String dropLat,
                                               String dropLon, String pickupLat, String pickupLon,
                                               ArrayList<String> viaPoints, String transactionId) {
        ContentValues values = new ContentValues();
        values.put(COL_REF_NO, ref);
        values.put(COL_PICKUP_DATE, pickUpDate);
        values.put(COL_PICKUP_TIME, pickUpTime);
        values.put(COL_RETURN_DATE, returnDate);
        values.put(COL_RETURN_TIME, returnTime);
        values.put(COL_JOURNEY_TYPE, journeyType);
        values.put(COL_FROM_DOOR_NO, fromDoorNo);
        values.put(COL_TO_DOOR_NO, toDoorNo);
        values.put(COL_FROM_FLIGHT_NO, fromFlightNo);
        values.put(COL_FROM_COMING_FROM, fromComingFrom);
        values.put(COL_FROM_ADDRESS, fromAddress);
        values.put(COL_TO_ADDRESS, toAddress);
        values.put(COL_CUSTOMER_NAME, customerName);
        values.put(COL_CUSTOMER_MOBILE, customerMobile);
        values.put(COL_CUSTOMER_PHONE, customerPhone);
        values.put(COL_CAR, car);
        values.put(COL_PAYMENT_TYPE, paymentType);
        values.put(COL_STATUS, status);
        values.put(COL_ONE_WAY_FARE, oneWayFare);
        values.put(COL_RETURN_FARE, returnFare);
        values.put(COL_FROM_TYPE, fromType);
        values.put(COL_TO_TYPE, toType);
        values.put(COL_DROP_LAT, dropLat);
        values.put(COL_DROP_LON, dropLon);
        values.put(COL_PICKUP_LAT, pickupLat);
        values.put(COL_PICKUP_LON, pickupLon);
        // Each via is followed by the separator rather than placed between two: vias A and B
        // become "A>>>B>>>", and a null or empty list gives "".
        StringBuilder vias = new StringBuilder();
        if (viaPoints != null) {
            for (String via : viaPoints) {
                vias.append(via).append(VIA_SEPARATOR);
            }
        }
        // An empty string, not NULL, is stored when there are no vias.
        values.put(COL_VIA_POINTS, vias.toString());
        values.put(COL_TRANSACTION_ID, transactionId);
        return values;
    }

    private ArrayList<BookingDetailsModel> queryBookings(String table, String selection, String[] args,
                                                         String orderBy) {
        synchronized (LOCK) {
            ArrayList<BookingDetailsModel> bookings = new ArrayList<BookingDetailsModel>();
            try {
                // A null selection returns every row of the table, in the given order.
                Cursor cursor = mHelper.getReadableDatabase().query(table, null, selection, args, null, null, orderBy);
                while (cursor.moveToNext()) {
                    BookingDetailsModel model = new BookingDetailsModel();
                    model.setRefrenceNo(text(cursor, COL_REF_NO));
                    model.setPickUpDate(text(cursor, COL_PICKUP_DATE));
                    model.setPickUpTime(text(cursor, COL_PICKUP_TIME));
                    model.setReturnDate(text(cursor, COL_RETURN_DATE));
                    model.setReturnTime(text(cursor, COL_RETURN_TIME));
                    // getInt because journey type is an INTEGER column; a NULL gives 0.
                    model.setJournyType(cursor.getInt(cursor.getColumnIndex(COL_JOURNEY_TYPE)));
                    model.setFromAddressDoorNO(text(cursor, COL_FROM_DOOR_NO));
                    model.settoAddressDoorNO(text(cursor, COL_TO_DOOR_NO));
                    model.setFromAddressFlightNo(text(cursor, COL_FROM_FLIGHT_NO));
                    model.setFromAddressCommingFrom(text(cursor, COL_FROM_COMING_FROM));
                    model.setFromAddress(text(cursor, COL_FROM_ADDRESS));
                    model.settoAddress(text(cursor, COL_TO_ADDRESS));
                    model.setCusomerName(text(cursor, COL_CUSTOMER_NAME));
                    model.setCusomerMobile(text(cursor, COL_CUSTOMER_MOBILE));
                    model.setCusomerPhone(text(cursor, COL_CUSTOMER_PHONE));
                    model.setCar(text(cursor, COL_CAR));
                    model.setPaymentType(text(cursor, COL_PAYMENT_TYPE));
                    model.setStatus(text(cursor, COL_STATUS));
                    model.setOneWayFare(text(cursor, COL_ONE_WAY_FARE));
                    model.setReturnFare(text(cursor, COL_RETURN_FARE));
                    model.setFromAddressType(text(cursor, COL_FROM_TYPE));
                    model.settoAddressType(text(cursor, COL_TO_TYPE));
                    model.setDropLat(text(cursor, COL_DROP_LAT));
                    model.setDropLon(text(cursor, COL_DROP_LON));
                    model.setPickupLat(text(cursor, COL_PICKUP_LAT));
                    model.setPickupLon(text(cursor, COL_PICKUP_LON));
                    // text() turns NULL into "", so the isEmpty check covers both an empty via
                    // string and a row with no value.
                    String vias = text(cursor, COL_VIA_POINTS);
                    ArrayList<String> viaPoints = new ArrayList<String>();
                    if (!vias.isEmpty()) {
                        // String.split drops trailing empty strings, so "A>>>B>>>" gives A and B
                        // with no third empty entry; the separator holds no regex metacharacters,
                        // so split takes it literally.
                        viaPoints.addAll(Arrays.asList(vias.split(VIA_SEPARATOR)));
                    }
                    model.setViaPoints(viaPoints);
                    // The stored string, trailing separator included, is kept alongside the split
                    // list.
                    model.setViaAddString(vias);
                    model.setTransactionId(text(cursor, COL_TRANSACTION_ID));
                    // Rows written by the overloads without passengers and luggage hold NULL in
                    // these columns and read back as "".
                    model.setPassengers(text(cursor, COL_PASSENGERS));
                    model.setluggages(text(cursor, COL_LUGGAGES));
                    model.setHandluggages(text(cursor, COL_HAND_LUGGAGES));
                    bookings.add(model);
                }
                cursor.close();
            } finally {
                mHelper.close();
            }
            return bookings;
        }
    }

    // ---- Favourite addresses ----

    public void insertFavAdress(String address, String door, String lat, String lon) {
        // Stored with a NULL user name, the form of a favourite saved without a user.
        insertUserFavAdress(address, door, lat, lon, null);
    }

    /** Stores a favourite address saved by the given user. */
    public void insertUserFavAdress(String address, String door, String lat, String lon, String userName) {
        ContentValues values = new ContentValues();
        values.put(COL_ADDRESS, address);
        values.put(COL_DOOR_NO, door);
        values.put(COL_LAT, lat);
        values.put(COL_LON, lon);
        values.put(COL_USER_NAME, userName);
        insert(TABLE_FAVOURITE_ADDRESSES, values);
    }

    /** Removes every favourite address with this text. */
    public void DeleteFavouriteADD(String address) {
        // Exact text match; two favourites with the same text are both removed.
        delete(TABLE_FAVOURITE_ADDRESSES, COL_ADDRESS + " = ?", address);
    }

    /** The favourite addresses in the order they were added: text, door number, lat and lon. */
    public ArrayList<LocAndField> getFavAdress() {
        synchronized (LOCK) {
            ArrayList<LocAndField> addresses = new ArrayList<LocAndField>();
            try {
                // No selection, and userName is not read, so favourites of every user and those
                // without one come back together in insertion order.
                Cursor cursor = mHelper.getReadableDatabase().query(TABLE_FAVOURITE_ADDRESSES, null, null, null,
                        null, null, COL_ID);
                while (cursor.moveToNext()) {
                    LocAndField field = new LocAndField();
                    field.setField(text(cursor, COL_ADDRESS));
                    field.setDoorNo(text(cursor, COL_DOOR_NO));
                    field.setLat(text(cursor, COL_LAT));
                    field.setLon(text(cursor, COL_LON));
                    addresses.add(field);
                }
                cursor.close();
            } finally {
                mHelper.close();
            }
            return addresses;
        }
    }

    /** The texts of the favourite addresses. */
    public ArrayList<String> getFavAdressNames() {
        ArrayList<String> names = new ArrayList<String>();
        // Runs the one locked query of getFavAdress; the texts keep its order, duplicates
        // included.
        for (LocAndField field : getFavAdress()) {
            names.add(field.getField());
        }
        return names;
    }

    // ---- Vehicles ----

    /** Removes every vehicle, before a new list from dispatch is stored. */
    public void deleteVehicle() {
        // A null where clause removes every row; the varargs with no arguments pass an empty
        // array.
        delete(TABLE_VEHICLES, null);
    }

    public void insertVehicle(String name, String totalPassengers, String totalHandLuggages, String totalLuggages,
                              String sortOrderNo) {
        ContentValues values = new ContentValues();
        values.put(COL_NAME, name);
        values.put(COL_TOTAL_PASSENGERS, totalPassengers);
        values.put(COL_TOTAL_HAND_LUGGAGES, totalHandLuggages);
        values.put(COL_TOTAL_LUGGAGES, totalLuggages);
        // The text sort order goes into an INTEGER column, so numeric text is stored as a number
        // and "10" sorts after "2".
        values.put(COL_SORT_ORDER_NO, sortOrderNo);
        insert(TABLE_VEHICLES, values);
    }

    /** The vehicle names in their sort order. */
    public String[] getAllVehiclesNames() {
        synchronized (LOCK) {
            ArrayList<String> names = new ArrayList<String>();
            try {
                Cursor cursor = mHelper.getReadableDatabase().query(TABLE_VEHICLES, new String[]{COL_NAME}, null,
                        null, null, null, COL_SORT_ORDER_NO + ", " + COL_ID);
                while (cursor.moveToNext()) {
                    names.add(text(cursor, COL_NAME));
                }
                cursor.close();
            } finally {
                mHelper.close();
            }
            // An empty table gives a zero-length array, not null.
            return names.toArray(new String[names.size()]);
        }
    }

    /** The vehicle with this name, or null when there is none. */
    public VehicleModel getVehicleByName(String name) {
        synchronized (LOCK) {
            VehicleModel vehicle = null;
            try {
                Cursor cursor = mHelper.getReadableDatabase().query(TABLE_VEHICLES, null, COL_NAME + " = ?",
                        new String[]{name}, null, null, COL_ID);
                // Only the first match by _id is used when names repeat; no match leaves vehicle
                // null.
                if (cursor.moveToFirst()) {
                    // Only the three capacities are read; the model gets no name.
                    vehicle = new VehicleModel(text(cursor, COL_TOTAL_PASSENGERS),
                            text(cursor, COL_TOTAL_HAND_LUGGAGES), text(cursor, COL_TOTAL_LUGGAGES));
                }
                cursor.close();
            } finally {
                mHelper.close();
            }
            return vehicle;
        }
    }

    // ---- Shared ----

    private void insert(String table, ContentValues values) {
        synchronized (LOCK) {
            try {
                // insert returns the new row id, or -1 when the row is not stored; the result is
                // not used.
                mHelper.getWritableDatabase().insert(table, null, values);
            } finally {
                mHelper.close();
            }
        }
    }

    private void delete(String table, String where, String... args) {
        synchronized (LOCK) {
            try {
                // The number of rows removed is returned by delete but not used.
                mHelper.getWritableDatabase().delete(table, where, args);
            } finally {
                mHelper.close();
            }
        }
    }

    /** The column's text; "" for a NULL. */
    private static String text(Cursor cursor, String column) {
        // getColumnIndex gives -1 for a column outside the query's projection, so each caller must
        // select the columns it reads; all queries here select every column except
        // getAllVehiclesNames, which selects just the name it reads.
        String value = cursor.getString(cursor.getColumnIndex(column));
        return value == null ? "" : value;
    }
}
