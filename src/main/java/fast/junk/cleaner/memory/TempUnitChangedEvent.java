package fast.junk.cleaner.memory;

/**
 * Posted when the temperature unit setting changes; MonitorService redraws its temperature.
 */
public class TempUnitChangedEvent {
}
