/*
 * Holds one booking as plain values passed between screens: a screen fills it through the setters,
 * and ReviewBooking copies it with the copy constructor, may swap its ends and fill a missing
 * pickup time, then sends the getters' values to dispatch and to the bookings table. Every value
 * except journyType and the two via lists is kept as text, coordinates, counts and fares included,
 * so callers parse them where numbers are needed. The via lists are the only mutable members, and
 * their getter hands out the stored list itself.
 */
package base.miscutilities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One booking: reference and status, pickup and return date and time, pickup, drop-off and via
 * points, customer, vehicle with its passengers and luggage, payment and fares. Serializable so
 * that it travels in fragment arguments; the bookings and favourite bookings tables hold it.
 */
public class BookingDetailsModel implements Serializable {
    /**
     * The booking's reference; when ReviewBooking stores a new booking, the non-empty reply of the
     * save call becomes this reference.
     */
    private String refrenceNo;
    private String status;
    /**
     * Zero until set; ReviewBooking sets 1 before booking, as dispatch is sent a one-way journey,
     * and the table receives it as text, so 1 is stored as "1".
     */
    private int journyType;
    /**
     * Pickup date and time as formatted text; an empty date makes ReviewBooking set the pickup ten
     * minutes after the review screen opens, when the booking is bookable.
     */
    private String pickUpDate;
    private String pickUpTime;
    /**
     * Sent to dispatch as they stand, even though the journey type sent is always 1.
     */
    private String returnDate;
    private String returnTime;
    private String fromAddress;
    private String fromAddressDoorNO;
    /**
     * Flight and where it comes from belong to the pickup, so reversing the booking clears both to
     * "".
     */
    private String fromAddressFlightNo;
    private String fromAddressCommingFrom;
    private String fromAddressType;
    /**
     * Coordinates as text; reversing swaps them with dropLat and dropLon, so each pair must stay
     * with its own address.
     */
    private String pickupLat;
    private String pickupLon;
    private String toAddress;
    private String toAddressDoorNO;
    private String toAddressType;
    private String dropLat;
    private String dropLon;
    /**
     * Via addresses in travel order; reversing builds a new list in the opposite order.
     */
    private ArrayList<String> viaPoints;
    private ArrayList<String> viaPointsQuote;
    /**
     * Each via followed by ">>>", rebuilt from viaPoints just before sending: ["A", "B"] becomes
     * "A>>>B>>>", and no vias give "".
     */
    private String viaAddString;
    private String cusomerName;
    private String cusomerMobile;
    private String cusomerPhone;
    private String cusomerEmail;
    private String car;
    /**
     * Counts as text; when passengers is empty, as for favourite bookings, the review screen hides
     * the passenger and luggage row.
     */
    private String passengers;
    private String luggages;
    private String handluggages;
    private String paymentType;
    /**
     * The review screen shows oneWayFare after a pound sign, and dispatch is sent returnFareRate
     * "0.0" whatever returnFare holds.
     */
    private String oneWayFare;
    private String returnFare;
    /**
     * Stored with the booking in the table, while dispatch is sent "" as the transaction id.
     */
    private String transactionId;
    private String specialNotes;

    /**
     * All fields start null and journyType 0 until setters fill them.
     */
    public BookingDetailsModel() {
    }

    /**
     * A copy whose via lists are new lists, so changing the copy leaves the original as it is.
     */
    public BookingDetailsModel(BookingDetailsModel other) {
        refrenceNo = other.refrenceNo;
        status = other.status;
        journyType = other.journyType;
        pickUpDate = other.pickUpDate;
        pickUpTime = other.pickUpTime;
        returnDate = other.returnDate;
        returnTime = other.returnTime;
        fromAddress = other.fromAddress;
        fromAddressDoorNO = other.fromAddressDoorNO;
        fromAddressFlightNo = other.fromAddressFlightNo;
        fromAddressCommingFrom = other.fromAddressCommingFrom;
        fromAddressType = other.fromAddressType;
        pickupLat = other.pickupLat;
        pickupLon = other.pickupLon;
        toAddress = other.toAddress;
        toAddressDoorNO = other.toAddressDoorNO;
        toAddressType = other.toAddressType;
        dropLat = other.dropLat;
        dropLon = other.dropLon;
        // A null list stays null rather than becoming empty, so callers keep their null checks;
        // the strings can be shared because they are immutable.
        viaPoints = other.viaPoints == null ? null : new ArrayList<String>(other.viaPoints);
        viaPointsQuote = other.viaPointsQuote == null ? null : new ArrayList<String>(other.viaPointsQuote);
        viaAddString = other.viaAddString;
        cusomerName = other.cusomerName;
        cusomerMobile = other.cusomerMobile;
        cusomerPhone = other.cusomerPhone;
        cusomerEmail = other.cusomerEmail;
        car = other.car;
        passengers = other.passengers;
        luggages = other.luggages;
        handluggages = other.handluggages;
        paymentType = other.paymentType;
        oneWayFare = other.oneWayFare;
        returnFare = other.returnFare;
        transactionId = other.transactionId;
        specialNotes = other.specialNotes;
    }

    public String getRefrenceNo() {
        return refrenceNo;
    }

    public void setRefrenceNo(String refrenceNo) {
        this.refrenceNo = refrenceNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getJournyType() {
        return journyType;
    }

    public void setJournyType(int journyType) {
        this.journyType = journyType;
    }

    public String getPickUpDate() {
        return pickUpDate;
    }

    public void setPickUpDate(String pickUpDate) {
        this.pickUpDate = pickUpDate;
    }

    public String getPickUpTime() {
        return pickUpTime;
    }

    public void setPickUpTime(String pickUpTime) {
        this.pickUpTime = pickUpTime;
    }

    public String getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }

    public String getReturnTime() {
        return returnTime;
    }

    public void setReturnTime(String returnTime) {
        this.returnTime = returnTime;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getFromAddressDoorNO() {
        return fromAddressDoorNO;
    }

    public void setFromAddressDoorNO(String fromAddressDoorNO) {
        this.fromAddressDoorNO = fromAddressDoorNO;
    }

    public String getFromAddressFlightNo() {
        return fromAddressFlightNo;
    }

    public void setFromAddressFlightNo(String fromAddressFlightNo) {
        this.fromAddressFlightNo = fromAddressFlightNo;
    }

    public String getFromAddressCommingFrom() {
        return fromAddressCommingFrom;
    }

    public void setFromAddressCommingFrom(String fromAddressCommingFrom) {
        this.fromAddressCommingFrom = fromAddressCommingFrom;
    }

    public String getFromAddressType() {
        return fromAddressType;
    }

    public void setFromAddressType(String fromAddressType) {
        this.fromAddressType = fromAddressType;
    }

    public String getPickupLat() {
        return pickupLat;
    }

    public void setPickupLat(String pickupLat) {
        this.pickupLat = pickupLat;
    }

    public String getPickupLon() {
        return pickupLon;
    }

    public void setPickupLon(String pickupLon) {
        this.pickupLon = pickupLon;
    }

    public String gettoAddress() {
        return toAddress;
    }

    public void settoAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public String gettoAddressDoorNO() {
        return toAddressDoorNO;
    }

    public void settoAddressDoorNO(String toAddressDoorNO) {
        this.toAddressDoorNO = toAddressDoorNO;
    }

    public String gettoAddressType() {
        return toAddressType;
    }

    public void settoAddressType(String toAddressType) {
        this.toAddressType = toAddressType;
    }

    public String getDropLat() {
        return dropLat;
    }

    public void setDropLat(String dropLat) {
        this.dropLat = dropLat;
    }

    public String getDropLon() {
        return dropLon;
    }

    public void setDropLon(String dropLon) {
        this.dropLon = dropLon;
    }

    /**
     * Returns the stored list, not a copy: adding to or reordering it changes this booking and any
     * other booking sharing the list.
     */
    public ArrayList<String> getViaPoints() {
        return viaPoints;
    }

    /**
     * Keeps the given list itself; ReviewBooking hands over a freshly built list, so the booking
     * it copied from is not affected.
     */
    public void setViaPoints(ArrayList<String> viaPoints) {
        this.viaPoints = viaPoints;
    }

    public void setViaPointsQuote(ArrayList<String> viaPointsQuote) {
        this.viaPointsQuote = viaPointsQuote;
    }

    public String getViaAddString() {
        return viaAddString;
    }

    public void setViaAddString(String viaAddString) {
        this.viaAddString = viaAddString;
    }

    public String getCusomerName() {
        return cusomerName;
    }

    public void setCusomerName(String cusomerName) {
        this.cusomerName = cusomerName;
    }

    public String getCusomerMobile() {
        return cusomerMobile;
    }

    public void setCusomerMobile(String cusomerMobile) {
        this.cusomerMobile = cusomerMobile;
    }

    public String getCusomerPhone() {
        return cusomerPhone;
    }

    public void setCusomerPhone(String cusomerPhone) {
        this.cusomerPhone = cusomerPhone;
    }

    public String getCusomerEmail() {
        return cusomerEmail;
    }

    public void setCusomerEmail(String cusomerEmail) {
        this.cusomerEmail = cusomerEmail;
    }

    public String getCar() {
        return car;
    }

    public void setCar(String car) {
        this.car = car;
    }

    public String getPassengers() {
        return passengers;
    }

    public void setPassengers(String passengers) {
        this.passengers = passengers;
    }

    public String getluggages() {
        return luggages;
    }

    public void setluggages(String luggages) {
        this.luggages = luggages;
    }

    public String getHandluggages() {
        return handluggages;
    }

    public void setHandluggages(String handluggages) {
        this.handluggages = handluggages;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getOneWayFare() {
        return oneWayFare;
    }

    public void setOneWayFare(String oneWayFare) {
        this.oneWayFare = oneWayFare;
    }

    public String getReturnFare() {
        return returnFare;
    }

    public void setReturnFare(String returnFare) {
        this.returnFare = returnFare;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getSpecialNotes() {
        return specialNotes;
    }
}
