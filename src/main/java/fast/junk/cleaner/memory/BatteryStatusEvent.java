package fast.junk.cleaner.memory;

/**
 * Battery state from one ACTION_BATTERY_CHANGED broadcast, filled field by field by
 * BatteryStatusReceiver. The temperature is in tenths of a degree Celsius.
 */
public class BatteryStatusEvent {
    /**
     * Charge is level out of scale: 45 of 100 is 45 %.
     */
    public int level;
    public int scale;
    public int plugged;
    public int health;
    public int status;
    /**
     * In tenths of a degree Celsius: 352 means 35.2 °C.
     */
    public int temperature;
    public int voltage;
    public boolean present;
    public String technology;
    public long timestamp;
}
