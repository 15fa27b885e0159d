/*
 * Callback that receives a drawable for a target and returns whether it took care of displaying
 * it.
 */
package app.image;

import android.graphics.drawable.Drawable;

public interface DisplayHandler {

    boolean handleDrawable(ImageTarget target, Drawable drawable);

}
