/*
 * Immutable pid, uid and package name of one process, built from running-service data by the
 * newer-platform scan path.
 */
package fast.junk.cleaner.models.memory;

public class ProcessEntry
{
    public final int pid;
    public final int uid;
    public final String packageName;

    public ProcessEntry(int pid, int uid, String packageName)
    {
        this.pid = pid;
        this.uid = uid;
        this.packageName = packageName;
    }

    public String getPackageName()
    {
        return this.packageName;
    }
}
