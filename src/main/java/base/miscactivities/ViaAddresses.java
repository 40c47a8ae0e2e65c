package base.miscactivities;

/**
 * A via point of a journey as sent to dispatch inside BookingInformation. The field names are the
 * JSON keys.
 */
public class ViaAddresses {
    /**
     * The names, with their case, are the JSON keys; renaming one changes what dispatch gets.
     */
    public String Viaaddress;
    public String Viatype;
}
