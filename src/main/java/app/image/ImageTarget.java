/*
 * Contract for a receiver of a loaded image, giving its ImageView, the image it wants, its app
 * context and whether the request has gone stale.
 */
package app.image;

import android.content.Context;
import android.widget.ImageView;

import com.evrarel.frame.http.image.CacheImage;

public interface ImageTarget {

    void setImageLoaded(boolean showImage);

    ImageView getView();

    boolean isStale();

    Context getAppContext();
    
    CacheImage getImage();

}
