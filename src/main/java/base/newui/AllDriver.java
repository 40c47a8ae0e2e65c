package base.newui;

/**
 * A driver available near the pickup, as GetAvailableDriversByVehicle gives it: the driver's
 * number and position, and whether it is the nearest one ("1") or not ("0").
 */
public class AllDriver {
    private String driveNo;
    /**
     * Coordinates are doubles here, unlike the text coordinates of a booking.
     */
    private double latitude;
    private double longitude;
    /**
     * Text "1" or "0": compare with "1".equals, not as a boolean or a number.
     */
    private String nearest;

    public void setDriveNo(String driveNo) {
        this.driveNo = driveNo;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getNearest() {
        return nearest;
    }

    public void setNearest(String nearest) {
        this.nearest = nearest;
    }
}
