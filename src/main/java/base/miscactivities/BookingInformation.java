package base.miscactivities;

/**
 * The journey sent to dispatch as JSON (Gson) when fares are asked for. The field names are the
 * JSON keys.
 */
public class BookingInformation {
    /**
     * The field names, with their case, are the JSON keys, so renaming one changes what dispatch
     * receives.
     */
    public String FromAddress;
    public String ToAddress;
    public String FromType;
    public String ToType;
    public String vehicle;
    public ViaAddresses[] Via;
    public String PickupDateTime;
    public String Miles;
}
