/*
 * Wraps ResourcesCompat.getDrawable to load a drawable by resource id with no theme applied.
 */
package app.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

public class ResourceUtils {
    public static Drawable getDrawableCompat(Resources resources, int drawable) {
        return ResourcesCompat.getDrawable(resources, drawable, null);
    }
}
