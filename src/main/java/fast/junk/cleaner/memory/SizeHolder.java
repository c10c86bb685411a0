/*
 * Holds a single long size, fixed once the object is constructed.
 */
package fast.junk.cleaner.memory;

public class SizeHolder {
    public final long size;

    public SizeHolder(long size) {
        this.size = size;
    }
}
