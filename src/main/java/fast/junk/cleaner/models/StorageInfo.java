/*
 * Reports free and total bytes of external storage from a StatFs snapshot taken by refresh, so the
 * values change only after another refresh. Until a refresh succeeds, statFs is null and both
 * getters return 0 because the exception is caught.
 */
package fast.junk.cleaner.models;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

/**
 * data model which holds user's storage info
 */
public class StorageInfo {

  public static final StorageInfo instance = new StorageInfo();

  private StatFs statFs;

  private StorageInfo() {

  }

  public void refresh(){
    try {
      statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
    }catch (Exception e){

    }
  }

  public long getAvailableBytes() {
    long balance = 0L;
    try{
      // The older API path casts to long before multiplying so the product cannot overflow int.
      // For example, 1,000,000 blocks of 4096 bytes is 4,096,000,000.
      balance = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong() : (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
    }catch (Exception e){

    }
    return balance;
  }

  public long getTotalBytes() {
    long total = 0L;
    try{
       total = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? statFs.getTotalBytes() : (long) statFs.getBlockCount() * statFs.getBlockSize();
    }catch (Exception e){

    }
    return total;
  }

}
