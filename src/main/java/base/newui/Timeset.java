package base.newui;

/**
 * One leg of a directions reply: its distance and duration texts.
 */
public class Timeset {
    /**
     * The text as given; the setter keeps it unchanged.
     */
    private String distances;
    private String duration;

    public void setDistances(String distances) {
        this.distances = distances;
    }

    /**
     * Null until setDuration is called; no default text is set.
     */
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
