/*
 * Holds a single public mutable int count that starts at zero.
 */
package fast.junk.cleaner.memory;

public class CountHolder {
    public int count = 0;
}
