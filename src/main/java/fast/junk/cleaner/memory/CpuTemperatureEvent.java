package fast.junk.cleaner.memory;

/**
 * Immutable CPU temperature in degrees Celsius, stored as given without any range check.
 */
public class CpuTemperatureEvent {
    public final double temperature;

    public CpuTemperatureEvent(double temperature) {
        this.temperature = temperature;
    }
}
