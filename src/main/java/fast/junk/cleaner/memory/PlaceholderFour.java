/*
 * Declares an empty public class with no fields or methods.
 */
package fast.junk.cleaner.memory;

public class PlaceholderFour {
}
