package base.miscutilities;

/**
 * A place in the address lists: its text (Field), the line under it (SubAddress), its door
 * number and its latitude and longitude as text. Coordinates from the server may be the text
 * "null".
 */
public class LocAndField {
    private String Field;
    private String SubAddress;
    private String DoorNo;
    /**
     * Before parsing, check for both null and the text "null", as Double.parseDouble throws on
     * either.
     */
    private String Lat;
    private String Lon;

    public String getField() {
        return Field;
    }

    public void setField(String field) {
        Field = field;
    }

    public String getSubAddress() {
        return SubAddress;
    }

    public void setSubAddress(String subAddress) {
        SubAddress = subAddress;
    }

    public String getDoorNo() {
        return DoorNo;
    }

    public void setDoorNo(String doorNo) {
        DoorNo = doorNo;
    }

    public String getLat() {
        return Lat;
    }

    public void setLat(String lat) {
        Lat = lat;
    }

    public String getLon() {
        return Lon;
    }

    public void setLon(String lon) {
        Lon = lon;
    }
}
