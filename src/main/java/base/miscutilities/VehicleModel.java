package base.miscutilities;

/**
 * A vehicle type from the vehicles table: how many passengers, hand luggages and luggages it
 * takes, as text.
 */
public class VehicleModel {
    /**
     * Counts are text; parse them before comparing, as text puts "10" before "9".
     */
    private String totalPassengers;
    private String totalHandLuggages;
    private String totalLugages;

    public VehicleModel(String totalPassengers, String totalHandLuggages, String totalLugages) {
        this.totalPassengers = totalPassengers;
        this.totalHandLuggages = totalHandLuggages;
        this.totalLugages = totalLugages;
    }

    public String getTotalPassengers() {
        return totalPassengers;
    }

    public String getTotalHandLuggages() {
        return totalHandLuggages;
    }

    public String getTotalLugages() {
        return totalLugages;
    }
}
