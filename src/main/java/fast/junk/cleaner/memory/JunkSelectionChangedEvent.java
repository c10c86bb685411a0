package fast.junk.cleaner.memory;

/**
 * Posted by JunkExpandableAdapter whenever a junk item's selection changes; the result screen
 * then refreshes the selected size.
 */
public class JunkSelectionChangedEvent {
}
