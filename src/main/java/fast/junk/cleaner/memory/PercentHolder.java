package fast.junk.cleaner.memory;

/**
 * Immutable CPU temperature in degrees Celsius, stored as given without any range check.
 */
public class PercentHolder {
    public final double temperature;

    public PercentHolder(double temperature) {
        this.temperature = temperature;
    }
}
