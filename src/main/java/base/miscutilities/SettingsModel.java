package base.miscutilities;

/**
 * The user's details kept on the device: name, email, mobile and phone, the vehicle type and
 * payment type that quotes and bookings use, and the user's account id at the dispatch office
 * for account payments. SharedPrefrenceHelper stores it.
 */
public class SettingsModel {
    private String name;
    private String email;
    private String mobile;
    private String phone;
    private String vehicleType;
    private String paymentType;
    /**
     * 0 when no account is stored; ReviewBooking sends it only when the booking's payment type is
     * "Account".
     */
    private int accountWebID;

    /**
     * Values arrive as stored; through getSettingModel none is null, missing ones being "" or
     * "cash".
     */
    public SettingsModel(String name, String email, String mobile, String phone, String vehicleType,
                         String paymentType, int accountWebID) {
        this.name = name;
        this.email = email;
        this.mobile = mobile;
        this.phone = phone;
        this.vehicleType = vehicleType;
        this.paymentType = paymentType;
        this.accountWebID = accountWebID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /** "" or "Any Vehicle Type" asks the fares of every vehicle. */
    public String getVehicleType() {
        return vehicleType;
    }

    public String getPaymentType() {
        return paymentType;
    }

    /**
     * Meaningful only with payment type "Account"; otherwise 0 goes to dispatch.
     */
    public int getAccountWebID() {
        return accountWebID;
    }
}
