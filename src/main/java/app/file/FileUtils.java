/*
 * Builds the app's storage paths and then writes, measures, indexes and deletes files in them. The
 * base dir is chosen again on every call, so paths move between external storage and the files dir
 * if the mount state changes. Pictures use the shared Pictures folder while storage is mounted.
 * Every writer calls createDir before opening its file. Media scanning and MediaStore removal are
 * separate calls made after writing or deleting.
 */
package app.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.MediaStore;

import com.selsavan.point.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.util.StorageUtils;
import app.util.TimeFormat;

/**
 * File helpers for recordings, screenshots, painted pictures and QR images. Files go to external
 * storage while it is mounted and to the app's own files dir otherwise.
 */
public class FileUtils {
    private static final String APP_DIR = "evrarel";

    /**
     * Root of external storage. A path containing it is on external storage.
     */
    public static String externalDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static boolean isSdcardMounted() {
        return StorageUtils.isExternalStorageMounted();
    }

    private static String getBaseDir() {
        // For example, mounted gives externalDirPath + "/evrarel", and unmounted gives the files
        // dir path + "/evrarel".
        if (isSdcardMounted()) {
            return externalDirPath + File.separator + APP_DIR;
        }
        return MyApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator + APP_DIR;
    }

    public static String getRecordDir() {
        return getBaseDir() + File.separator + "record";
    }

    /**
     * Screenshots, painted pictures and QR images go here.
     */
    public static String getPictureDir() {
        // When mounted this is the shared Pictures folder plus "/evrarel", not a subfolder of the
        // base dir. When unmounted it is the base dir plus "/pictures".
        if (isSdcardMounted()) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                    + File.separator + APP_DIR;
        }
        return getBaseDir() + File.separator + "pictures";
    }

    public static boolean createDir(String dirPath) {
        File dir = new File(dirPath);
        // True when the dir already exists or was just made, missing parents included. A failed
        // mkdirs shows only in this return value.
        return dir.exists() || dir.mkdirs();
    }

    /**
     * A new file name in the record dir, "record_" plus 14 digits of yyyyMMddHHmmss and ".amr".
     * The file itself is not created.
     */
    public static File createRecordFile() {
        String dir = getRecordDir();
        createDir(dir);
        // Names resolve to the second, so two calls within the same second return the same file
        // name.
        return new File(dir, "record_" + TimeFormat.formatCompactDateTime(System.currentTimeMillis()) + ".amr");
    }

    /**
     * Returns the length of the recording in milliseconds, or 0 when it cannot be read.
     */
    public static int getDuration(Context context, File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is a decimal string of milliseconds. A missing key gives 0,
            // and a non-numeric value throws and is caught below.
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                // Runs in finally so the retriever is released after success and failure alike. A
                // failure of release itself is swallowed.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Asks the media scanner to index the file. Null is ignored.
     */
    public static void scanFile(File file) {
        if (file == null) {
            return;
        }
        MediaScannerConnection.scanFile(MyApplication.getInstance(), new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * Writes the bitmap as JPEG into the picture dir under fileName and returns the file.
     */
    public static File saveBitmapToFile(Bitmap bitmap, String fileName) throws IOException {
        String dir = getPictureDir();
        createDir(dir);
        File file = new File(dir, fileName);
        writeBitmap(bitmap, file, Bitmap.CompressFormat.JPEG);
        return file;
    }

    /**
     * Writes the bitmap as "name.png" into the picture dir and returns its absolute path.
     */
    public static String saveBitmap(String name, Bitmap bitmap) throws IOException {
        String dir = getPictureDir();
        createDir(dir);
        File file = new File(dir, name + ".png");
        writeBitmap(bitmap, file, Bitmap.CompressFormat.PNG);
        return file.getAbsolutePath();
    }

    private static void writeBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        try {
            // Quality 100, which PNG ignores. A false return from compress becomes an IOException,
            // so the caller never receives a path when encoding fails.
            if (!bitmap.compress(format, 100, fos)) {
                throw new IOException("compress failed: " + file);
            }
            fos.flush();
        } finally {
            // Closed in finally so the stream is released even when compress fails or throws.
            fos.close();
        }
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // False both for a file that does not exist and for a delete that fails.
        return file.exists() && file.delete();
    }

    /**
     * Removes the image row whose DATA column is path.
     */
    public static void removeFromMediaStore(String path) {
        if (path == null) {
            return;
        }
        try {
            // The path is bound as a selection argument against DATA, so only rows with exactly
            // that string are deleted. Errors are printed and not rethrown.
            MyApplication.getInstance().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{path});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
