/*
 * Deletes and measures files and directory trees, recursing depth first. deletePath and
 * getPathSize dispatch on whether the path is a file or a directory. Missing paths give false or
 * 0, and caught exceptions give false or a partial total.
 */
package fast.junk.cleaner.log;

import java.io.File;

public class FileUtils {

    public static boolean deleteRecursively(File file) {
        try {
            if (file.isDirectory()) {
                File[] list = file.listFiles();
                if (list != null && list.length > 0) {
                    for (File subFile : list) {
                        // Children go first because File.delete fails on a non-empty directory; a
                        // null listFiles result, as for an unreadable directory, skips straight to
                        // deleting the directory itself.
                        deleteRecursively(subFile);
                    }
                }
            }
            file.delete();
            // True whenever no exception occurs, even if a delete call returned false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    public static boolean deletePath(String path) {
        try {
            File f = new File(path);
            if (f.exists()) {
                if (f.isFile()) {
                    return deleteFile(f);
                } else {
                    return deleteRecursively(f);
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    public static long getPathSize(String path) {
        try {
            File f = new File(path);
            if (f.exists()) {
                if (f.isDirectory()) {
                    return getDirectorySize(f);
                } else {
                    return f.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean deleteFile(File file) {
        try {
            if (file.isFile() && file.exists()) {
                return file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    public static long getDirectorySize(File dir) {
        long size = 0;
        try {
            File[] list = dir.listFiles();
            if (list != null && list.length > 0) {
                for (File file : list) {
                    // Entries that vanished between listing and this check are skipped. Sizes add
                    // up recursively, so a 10-byte file beside a subfolder holding a 5-byte file
                    // totals 15.
                    if (file.exists()) {
                        if (file.isFile()) {
                            size += file.length();
                        } else {
                            size += getDirectorySize(file);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

}
