/*
 * Declares an empty public class with no members at all.
 */
package fast.junk.cleaner.memory;

public class PlaceholderNine {
}
