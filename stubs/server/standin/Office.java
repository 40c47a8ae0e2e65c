// Stands in for the taxi company's dispatch office behind its web service (Service1.asmx, see
// SoapServer) and its socket service on port 1101 (see VerifySocketServer): accounts, vehicles with
// tariffs, drivers, bookings and verification codes, the answer of every method and message
// computed from them, and the dispatcher's own controls (assign, move, set status) used by tests
// and the start. Loaded once, outside Robolectric's sandboxes: reach it through StandIns.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public final class Office {

    /** The host GetRegistrationInfo names for verification. */
    static final String VERIFY_HOST = "verify.example";
    /** The host GetStatus names for an assigned driver's tracking. */
    static final String DRIVER_HOST = "driver.example";
    /** The map key GetMapKey hands out: a placeholder, not a real key. */
    static final String MAP_KEY = "MAP_KEY_PLACEHOLDER";
    /** How far from a pickup GetAvailableDriversByVehicle looks for drivers: 15 miles. */
    private static final double DRIVER_REACH_METRES = 15 * Places.METRES_PER_MILE;
    private static final String AVAILABLE = "available";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Random RANDOM = new Random();

    /** A method's refusal of its request, answered as a SOAP fault. */
    static final class Fault extends Exception {
        Fault(String message) {
            super(message);
        }
    }

    private static final class Vehicle {
        final String name;
        final int passengers, luggages, handLuggages, sortOrder;
        final double base, perMile, minimum;

        Vehicle(String name, int passengers, int luggages, int handLuggages, int sortOrder,
                double base, double perMile, double minimum) {
            this.name = name;
            this.passengers = passengers;
            this.luggages = luggages;
            this.handLuggages = handLuggages;
            this.sortOrder = sortOrder;
            this.base = base;
            this.perMile = perMile;
            this.minimum = minimum;
        }

        double fare(double miles) {
            return Math.round(Math.max(minimum, base + perMile * miles) * 100) / 100.0;
        }
    }

    private static final class Driver {
        final String number, name, vehicle;
        double lat, lon;
        String status = AVAILABLE;
        /** The URL of the driver's photo that tracking hands out; "" when none. */
        String photo = "";

        Driver(String number, String name, String vehicle, String stand) {
            this.number = number;
            this.name = name;
            this.vehicle = vehicle;
            Places.Place place = Places.resolve(stand);
            lat = place.lat;
            lon = place.lon;
        }
    }

    private static final class Booking {
        final Map<String, String> details;
        double fare;
        String status = "Waiting";
        Driver driver;

        Booking(Map<String, String> details, double fare) {
            this.details = details;
            this.fare = fare;
        }
    }

    private static boolean started;
    private static Map<String, Vehicle> vehicles;
    private static Map<String, Driver> drivers;
    private static Map<String, Booking> bookings;
    private static Map<String, Map<String, String>> accounts;
    private static Map<String, String> codes;
    private static Map<String, Map<String, String>> requests;
    private static int nextRef;
    private static String lastRef;
    /** Addresses that GetAddressByPAF answers with the text "null" for coordinates. */
    private static List<String> unlocated;

    static {
        reset();
    }

    private Office() {
    }

    // ---- Start and the dispatcher's controls (public: StandIns calls them by reflection) ----

    /** Starts the servers once per JVM: SOAP on 80, Google's APIs over TLS on 443, the socket on 1101. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpStandIn.serve("dispatch office web service", new ServerSocket(80, 50, loopback),
                new SoapServer());
        HttpStandIn.serve("maps.googleapis.com", MapsServer.open(443, loopback), new MapsServer());
        VerifySocketServer.serve(new ServerSocket(1101, 50, loopback));
        started = true;
    }

    /** Back to the opening state: the vehicles, the drivers at their stands, no bookings, accounts or codes. */
    public static synchronized void reset() {
        vehicles = new LinkedHashMap<String, Vehicle>();
        addVehicle(new Vehicle("SALOON CAR", 4, 2, 2, 1, 3.00, 2.00, 6.00));
        addVehicle(new Vehicle("ESTATE CAR", 4, 4, 2, 2, 3.50, 2.20, 7.00));
        addVehicle(new Vehicle("MPV", 6, 4, 4, 3, 4.50, 2.60, 9.00));
        addVehicle(new Vehicle("EXECUTIVE CAR", 3, 2, 2, 4, 6.00, 3.20, 15.00));
        addVehicle(new Vehicle("8 SEATER", 8, 6, 6, 5, 6.50, 3.00, 15.00));
        addVehicle(new Vehicle("WHEELCHAIR", 4, 2, 2, 6, 5.00, 2.60, 10.00));
        addVehicle(new Vehicle("COACH", 16, 16, 16, 7, 25.00, 5.00, 60.00));
        drivers = new LinkedHashMap<String, Driver>();
        addDriver(new Driver("101", "Alan Baker", "SALOON CAR", "London Paddington Station"));
        addDriver(new Driver("102", "Brian Cole", "SALOON CAR", "Heathrow Airport Terminal 5"));
        addDriver(new Driver("103", "Chris Dunn", "SALOON CAR", "Watford Junction Station"));
        addDriver(new Driver("104", "Dev Patel", "SALOON CAR", "Gatwick Airport South Terminal"));
        addDriver(new Driver("201", "Emma Fox", "ESTATE CAR", "London Victoria Station"));
        addDriver(new Driver("202", "Gary Hill", "ESTATE CAR", "Heathrow Airport Terminal 2"));
        addDriver(new Driver("203", "Helen Irwin", "ESTATE CAR", "Gatwick Airport North Terminal"));
        addDriver(new Driver("301", "Ian James", "MPV", "London King's Cross Station"));
        addDriver(new Driver("302", "Jack Khan", "MPV", "Heathrow Airport Terminal 4"));
        addDriver(new Driver("303", "Kate Lewis", "MPV", "Atria Watford"));
        addDriver(new Driver("401", "Liam Moore", "EXECUTIVE CAR", "The Dorchester"));
        addDriver(new Driver("402", "Mia Nash", "EXECUTIVE CAR", "Renaissance London Heathrow Hotel"));
        addDriver(new Driver("501", "Noah Owen", "8 SEATER", "London Waterloo Station"));
        addDriver(new Driver("502", "Olivia Price", "8 SEATER", "Premier Inn Heathrow Airport"));
        addDriver(new Driver("601", "Paul Quinn", "WHEELCHAIR", "London Euston Station"));
        addDriver(new Driver("602", "Rosa Singh", "WHEELCHAIR", "Hounslow Station"));
        addDriver(new Driver("701", "Sam Taylor", "COACH", "The O2"));
        addDriver(new Driver("702", "Tom Usher", "COACH", "Gatwick Airport Station"));
        bookings = new LinkedHashMap<String, Booking>();
        accounts = new LinkedHashMap<String, Map<String, String>>();
        codes = new HashMap<String, String>();
        requests = new HashMap<String, Map<String, String>>();
        nextRef = 10001;
        lastRef = null;
        unlocated = new ArrayList<String>();
    }

    private static void addVehicle(Vehicle v) {
        vehicles.put(v.name, v);
    }

    private static void addDriver(Driver d) {
        drivers.put(d.number, d);
    }

    /** The code last issued for a mobile number or device id, or null. */
    public static synchronized String lastCode(String mobileOrDevice) {
        return codes.get(mobileOrDevice);
    }

    /** Gives the booking to the driver, who is then on the way ("onroute"); the booking is "Confirmed". */
    public static synchronized void assignDriver(String ref, String driverNo) {
        Booking b = find(ref);
        Driver d = findDriver(driverNo);
        if (b.driver != null && b.driver != d) {
            b.driver.status = AVAILABLE;
        }
        b.driver = d;
        d.status = "onroute";
        b.status = "Confirmed";
    }

    public static synchronized void moveDriver(String driverNo, double lat, double lon) {
        Driver d = findDriver(driverNo);
        d.lat = lat;
        d.lon = lon;
    }

    /** E.g. "onroute", "arrived", "PassengerOnBoard", "SoonToClear", "completed", "declined", "available". */
    public static synchronized void setDriverStatus(String driverNo, String status) {
        findDriver(driverNo).status = status;
    }

    /** The photo URL that tracking replies give for the driver ("" for none). */
    public static synchronized void setDriverPhoto(String driverNo, String url) {
        findDriver(driverNo).photo = url;
    }

    /** The address search answers this address without coordinates (the text "null"). */
    public static synchronized void answerWithoutCoordinates(String address) {
        unlocated.add(address);
    }

    /** E.g. "Waiting", "Confirmed", "Completed", "Cancelled"; a finished booking frees its driver. */
    public static synchronized void setBookingStatus(String ref, String status) {
        Booking b = find(ref);
        b.status = status;
        if (isFinished(b)) {
            release(b);
        }
    }

    public static synchronized void setBookingFare(String ref, double fare) {
        find(ref).fare = fare;
    }

    /** An account as SignupAppUser would store it. */
    public static synchronized void addAccount(String userName, String password, String mobile, String email) {
        Map<String, String> account = new LinkedHashMap<String, String>();
        account.put("UserName", userName);
        account.put("Passwrd", password);
        account.put("PhoneNo", mobile);
        account.put("Email", email);
        accounts.put(userName, account);
    }

    /** The account's fields (the keys of SignupAppUser's jsonString), or null. */
    public static synchronized Map<String, String> account(String userName) {
        Map<String, String> account = accounts.get(userName);
        return account == null ? null : new LinkedHashMap<String, String>(account);
    }

    /** The reference SaveBookingAndPaymentVerification answered last, or null. */
    public static synchronized String lastBookingRef() {
        return lastRef;
    }

    /** The booking's properties as sent, with "status", "fare" and "driverNo" (empty when none). */
    public static synchronized Map<String, String> booking(String ref) {
        Booking b = find(ref);
        Map<String, String> out = new LinkedHashMap<String, String>(b.details);
        out.put("status", b.status);
        out.put("fare", money(b.fare));
        out.put("driverNo", b.driver == null ? "" : b.driver.number);
        return out;
    }

    /** The properties of the method's last request, as sent, or null. */
    public static synchronized Map<String, String> lastRequest(String method) {
        Map<String, String> args = requests.get(method);
        return args == null ? null : new LinkedHashMap<String, String>(args);
    }

    private static Booking find(String ref) {
        Booking b = bookings.get(ref);
        if (b == null) {
            throw new IllegalArgumentException("No booking " + ref);
        }
        return b;
    }

    private static Driver findDriver(String driverNo) {
        Driver d = drivers.get(driverNo);
        if (d == null) {
            throw new IllegalArgumentException("No driver " + driverNo);
        }
        return d;
    }

    private static boolean isFinished(Booking b) {
        return b.status.equalsIgnoreCase("Cancelled") || b.status.equalsIgnoreCase("Completed");
    }

    private static void release(Booking b) {
        if (b.driver != null) {
            b.driver.status = AVAILABLE;
            b.driver = null;
        }
    }

    private static String money(double amount) {
        return String.format(Locale.UK, "%.2f", amount);
    }

    // ---- The web service methods ----

    /** The Result text of the method for its properties (element name to text). */
    static synchronized String answer(String method, Map<String, String> args) throws Fault {
        requests.put(method, new LinkedHashMap<String, String>(args));
        if (method.equals("GetAvailableDriversByVehicle")) {
            return availableDrivers(number(args, "latitude"), number(args, "longitude"), arg(args, "vehicleName"));
        } else if (method.equals("GetAllFaresFromDispatch")) {
            return fares(arg(args, "bookingInformation"));
        } else if (method.equals("SaveBookingAndPaymentVerification")) {
            return saveBooking(args);
        } else if (method.equals("GetStatusWithPrice")) {
            return statusWithPrice(bookingOf(args));
        } else if (method.equals("CancelBookingApp")) {
            return cancel(arg(args, "refNo"));
        } else if (method.equals("GetAddressByPAF")) {
            return addresses(arg(args, "keyword"));
        } else if (method.equals("GetStatus")) {
            return status(bookingOf(args));
        } else if (method.equals("GetVehiclesFromDispatch")) {
            return vehicleList();
        } else if (method.equals("SigninAppUser")) {
            JsonObject user = json(arg(args, "jsonString")).getAsJsonObject();
            return String.valueOf(signIn(text(user, "UserName"), text(user, "Passwrd")));
        } else if (method.equals("SignupAppUser")) {
            return signUp(json(arg(args, "jsonString")).getAsJsonObject());
        } else if (method.equals("GetRegistrationInfo")) {
            return VERIFY_HOST;
        } else if (method.equals("GetMapKey")) {
            return MAP_KEY;
        }
        throw new Fault("Unknown method " + method);
    }

    private static String arg(Map<String, String> args, String name) throws Fault {
        String value = args.get(name);
        if (value == null) {
            throw new Fault("Missing " + name);
        }
        return value;
    }

    private static double number(Map<String, String> args, String name) throws Fault {
        try {
            return Double.parseDouble(arg(args, name));
        } catch (NumberFormatException e) {
            throw new Fault(name + " is not a number: " + args.get(name));
        }
    }

    private static JsonElement json(String text) throws Fault {
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            throw new Fault("Not JSON: " + text);
        }
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Booking bookingOf(Map<String, String> args) throws Fault {
        Booking b = bookings.get(arg(args, "refNo"));
        if (b == null) {
            throw new Fault("No booking " + args.get("refNo"));
        }
        return b;
    }

    /** That vehicle's free drivers within reach of the point, nearest first. */
    private static String availableDrivers(final double lat, final double lon, String vehicle) {
        List<Driver> near = new ArrayList<Driver>();
        for (Driver d : drivers.values()) {
            if (d.vehicle.equalsIgnoreCase(vehicle) && d.status.equals(AVAILABLE)
                    && Places.distance(lat, lon, d.lat, d.lon) <= DRIVER_REACH_METRES) {
                near.add(d);
            }
        }
        Collections.sort(near, new Comparator<Driver>() {
            @Override
            public int compare(Driver a, Driver b) {
                return Double.compare(Places.distance(lat, lon, a.lat, a.lon), Places.distance(lat, lon, b.lat, b.lon));
            }
        });
        JsonArray out = new JsonArray();
        for (Driver d : near) {
            JsonObject o = new JsonObject();
            o.addProperty("DriverNo", d.number);
            o.addProperty("Latitude", d.lat);
            o.addProperty("Longitude", d.lon);
            out.add(o);
        }
        return GSON.toJson(out);
    }

    /**
     * Prices the journey's Miles (or, when Miles is not a number, the road miles from FromAddress
     * through the vias to ToAddress) for the named vehicle, or for every vehicle when none is named.
     */
    private static String fares(String bookingInformation) throws Fault {
        JsonObject info = json(bookingInformation).getAsJsonObject();
        double miles;
        try {
            miles = Double.parseDouble(text(info, "Miles"));
        } catch (NumberFormatException e) {
            List<Places.Place> stops = new ArrayList<Places.Place>();
            stops.add(place(text(info, "FromAddress")));
            JsonElement via = info.get("Via");
            if (via != null && via.isJsonArray()) {
                for (JsonElement v : via.getAsJsonArray()) {
                    stops.add(place(text(v.getAsJsonObject(), "Viaaddress")));
                }
            }
            stops.add(place(text(info, "ToAddress")));
            miles = Places.roadMetres(stops) / Places.METRES_PER_MILE;
        }
        String vehicle = text(info, "vehicle");
        JsonArray out = new JsonArray();
        for (Vehicle v : sortedVehicles()) {
            if (vehicle.isEmpty() || v.name.equalsIgnoreCase(vehicle)) {
                double fare = v.fare(miles);
                JsonObject o = new JsonObject();
                o.addProperty("Name", v.name);
                o.addProperty("Fare", money(fare));
                o.addProperty("ReturnFare", money(2 * fare));
                o.addProperty("NoOfLuggages", String.valueOf(v.luggages));
                o.addProperty("NoOfPassengers", String.valueOf(v.passengers));
                o.addProperty("HandLuggages", String.valueOf(v.handLuggages));
                out.add(o);
            }
        }
        return GSON.toJson(out);
    }

    private static Places.Place place(String address) throws Fault {
        Places.Place p = Places.resolve(address);
        if (p == null) {
            throw new Fault("Unknown address: " + address);
        }
        return p;
    }

    private static List<Vehicle> sortedVehicles() {
        List<Vehicle> list = new ArrayList<Vehicle>(vehicles.values());
        Collections.sort(list, new Comparator<Vehicle>() {
            @Override
            public int compare(Vehicle a, Vehicle b) {
                return a.sortOrder - b.sortOrder;
            }
        });
        return list;
    }

    /** Stores the booking, waiting for a driver, and answers its new reference. */
    private static String saveBooking(Map<String, String> args) throws Fault {
        if (arg(args, "fromAddress").trim().isEmpty()) {
            throw new Fault("A booking needs a pickup address");
        }
        double fare;
        try {
            fare = Double.parseDouble(args.get("fareRate"));
        } catch (RuntimeException e) {
            fare = 0;
        }
        String ref = String.valueOf(nextRef++);
        bookings.put(ref, new Booking(new LinkedHashMap<String, String>(args), fare));
        lastRef = ref;
        return ref;
    }

    private static String statusWithPrice(Booking b) {
        JsonObject o = new JsonObject();
        o.addProperty("BookingStatus", b.status);
        o.addProperty("Fares", money(b.fare));
        o.addProperty("DriverStatus", b.driver == null ? "" : driverStatus(b.driver));
        o.addProperty("Listener", b.driver == null ? "" : DRIVER_HOST);
        return GSON.toJson(o);
    }

    /** "status,driverId,driverName,driverHost" once a driver is assigned, else the booking's bare status. */
    private static String status(Booking b) {
        return b.driver == null ? b.status : driverStatus(b.driver) + "," + DRIVER_HOST;
    }

    private static String driverStatus(Driver d) {
        return d.status + "," + d.number + "," + d.name;
    }

    private static String cancel(String ref) {
        Booking b = bookings.get(ref);
        if (b == null) {
            return "No booking " + ref;
        }
        if (isFinished(b)) {
            return "Booking " + ref + " is already " + b.status;
        }
        b.status = "Cancelled";
        release(b);
        return "success";
    }

    private static String addresses(String keyword) {
        JsonArray out = new JsonArray();
        for (Places.Place p : Places.search(keyword)) {
            JsonObject o = new JsonObject();
            o.addProperty("Address", p.address);
            o.addProperty("Latitude", unlocated.contains(p.address) ? "null" : String.valueOf(p.lat));
            o.addProperty("Longitude", unlocated.contains(p.address) ? "null" : String.valueOf(p.lon));
            out.add(o);
        }
        return GSON.toJson(out);
    }

    private static String vehicleList() {
        JsonArray out = new JsonArray();
        for (Vehicle v : sortedVehicles()) {
            JsonObject o = new JsonObject();
            o.addProperty("Name", v.name);
            o.addProperty("TotalPassengers", v.passengers);
            o.addProperty("TotalHandLuggages", v.handLuggages);
            o.addProperty("TotalLuggages", v.luggages);
            o.addProperty("SortOrderNo", v.sortOrder);
            out.add(o);
        }
        return GSON.toJson(out);
    }

    private static boolean signIn(String userName, String password) {
        Map<String, String> account = accounts.get(userName);
        return account != null && account.get("Passwrd").equals(password);
    }

    /** Stores the account under a free user name and answers its number; a taken name gets "". */
    private static String signUp(JsonObject user) {
        String userName = text(user, "UserName");
        if (userName.isEmpty() || accounts.containsKey(userName)) {
            return "";
        }
        Map<String, String> account = new LinkedHashMap<String, String>();
        for (Map.Entry<String, JsonElement> e : user.entrySet()) {
            account.put(e.getKey(), text(user, e.getKey()));
        }
        accounts.put(userName, account);
        return String.valueOf(accounts.size());
    }

    // ---- The socket service's messages ----

    /** The reply line (without "\n") to one message on port 1101. */
    static synchronized String socketAnswer(String message) {
        String[] f = message.split("=", -1);
        if (message.startsWith("request app verification code=") && f.length >= 3) {
            if (f[1].isEmpty()) {
                return "false";
            }
            issueCode(f[1], f[2]);
            return "true";
        } else if (message.startsWith("request authorize app verification code=") && f.length >= 3) {
            return String.valueOf(f[1].equals(codes.get(f[2])));
        } else if (message.startsWith("request authorize user app code=") && f.length >= 6) {
            boolean valid = f[1].equals(codes.get(f[2]));
            if (valid && !accounts.containsKey(f[3])) {
                addAccount(f[3], f[5], f[2], f[4]);
            }
            return String.valueOf(valid);
        } else if (message.startsWith("request app tracking=") && f.length >= 4) {
            return tracking(f[1], f[3]);
        } else if (message.startsWith("SigninAppUser(")) {
            String[] user = braces(message).split(",", -1);
            return String.valueOf(user.length >= 3 && signIn(user[1], user[2]));
        } else if (message.startsWith("SignupAppUser(")) {
            String[] user = braces(message).split(",", 6);
            if (user.length < 6 || accounts.containsKey(user[3])) {
                return "false";
            }
            int sms = user[5].indexOf(" \"SendSMS\"");
            addAccount(user[3], sms < 0 ? user[5] : user[5].substring(0, sms), user[0], user[4]);
            accounts.get(user[3]).put("UniqueId", user[1]);
            accounts.get(user[3]).put("DeviceInfo", user[2]);
            return "true";
        }
        return "false";
    }

    private static String braces(String message) {
        int open = message.indexOf('{');
        int close = message.lastIndexOf('}');
        return open < 0 || close < open ? "" : message.substring(open + 1, close);
    }

    /** A new 4-digit code for the mobile number and the device, sent (here: logged) as an SMS. */
    private static void issueCode(String mobile, String device) {
        String code = String.format(Locale.UK, "%04d", RANDOM.nextInt(10000));
        codes.put(mobile, code);
        codes.put(device, code);
        System.out.println("SMS to " + mobile + ": Your verification code is " + code);
    }

    /** "lat=lon=status=locationName[=photoUrl]" of the booking's driver, when it is that driver's. */
    private static String tracking(String driverNo, String ref) {
        Booking b = bookings.get(ref);
        if (b == null || b.driver == null || !b.driver.number.equals(driverNo)) {
            return "false";
        }
        Driver d = b.driver;
        List<Places.Place> near = Places.nearest(d.lat, d.lon, Double.MAX_VALUE, 1);
        return d.lat + "=" + d.lon + "=" + d.status + "=" + near.get(0).name
                + (d.photo.isEmpty() ? "" : "=" + d.photo);
    }
}
