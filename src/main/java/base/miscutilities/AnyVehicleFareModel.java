package base.miscutilities;

import java.io.Serializable;

/**
 * One vehicle's quote for a journey, as GetAllFaresFromDispatch gives it: the vehicle name, the
 * single and return fares, and how many suitcases, passengers and hand luggages it takes.
 * AllVehicleFares lists them.
 */
public class AnyVehicleFareModel implements Serializable {
    /**
     * Every value is kept as the string received; AllVehicleFares copies them into the booking
     * unparsed. It travels serialized in a Bundle, and with no serialVersionUID, changing the
     * fields changes the computed one.
     */
    private String name;
    private String singleFare;
    private String returnFare;
    private String suitCase;
    private String totalPassengers;
    private String handLuggages;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSingleFare() {
        return singleFare;
    }

    public void setSingleFare(String singleFare) {
        this.singleFare = singleFare;
    }

    public String getReturnFare() {
        return returnFare;
    }

    public void setReturnFare(String returnFare) {
        this.returnFare = returnFare;
    }

    public String getSuitCase() {
        return suitCase;
    }

    public void setSuitCase(String suitCase) {
        this.suitCase = suitCase;
    }

    public String getTotalPassengers() {
        return totalPassengers;
    }

    public void setTotalPassengers(String totalPassengers) {
        this.totalPassengers = totalPassengers;
    }

    public String getHandLuggages() {
        return handLuggages;
    }

    public void setHandLuggages(String handLuggages) {
        this.handLuggages = handLuggages;
    }
}
