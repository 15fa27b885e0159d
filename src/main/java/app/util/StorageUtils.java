/*
 * Reports the free space on external storage and on the data partition through StatFs, in bytes.
 */
package app.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

public class StorageUtils {
    private static final DecimalFormat decimalFormat0 = new DecimalFormat("#0");
    private static final DecimalFormat decimalFormat1 = new DecimalFormat("#0.#");

    /**
     * 判断外部存储器是否存在
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; read-only or removed media yield false.
        return ( state.equals(Environment.MEDIA_MOUNTED) );
    }

    /**
     * 获取外部存储可用容量，未挂载时返回 -1
     */
    public static long getExternalAvailableBytes() {
        if (isExternalStorageMounted()) {
            File path = Environment
                    .getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            // The int block count is widened to long by multiplying with the long blockSize, so
            // 1,000,000 blocks of 4096 bytes give 4,096,000,000 without int overflow.
            return stat.getAvailableBlocks() * blockSize;
        }
        return -1;
    }

    /**
     * 获取内部存储可用容量
     */
    public static long getSystemAvailableBytes() {
        // No mount check here; the data directory is always read.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        return stat.getAvailableBlocks() * blockSize;
    }
}
