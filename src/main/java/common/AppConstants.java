/*
 * Holds app-wide values and small helpers: the log tag, a varargs string join, the shared-files
 * folder at the root of external storage, and short toasts built from a string or from a string
 * resource id.
 */
package common;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

public class AppConstants {

    /** Log tag of the app. */
    public static final String TAG = "TouchMaster";

    /** Joins the parts' string forms with no separator; null parts give "null". */
    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        // For example, concat("a", 1, null) gives "a1null".
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /** Folder of the files this app shares (share_image.png). */
    public static final File storageDir = new File(Environment.getExternalStorageDirectory(), "TouchMaster");

    /** A short toast in the given context. */
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessageRes(Context context, int resId) {
        // resId must name a string resource; Toast resolves it through the given context.
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
