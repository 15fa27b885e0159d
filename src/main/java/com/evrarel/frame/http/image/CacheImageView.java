/*
 * Image view that acts as its own load target. The first draw after a request reads the canvas
 * size, triggers the load and marks the view stale, so later draws do not load again.
 */
package com.evrarel.frame.http.image;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import common.Logger;
import app.image.ImageTarget;

public class CacheImageView extends ImageView implements ImageTarget {
    private boolean imageLoaded;
    private CacheImage image;

    public CacheImageView(Context context) {
        super(context);
    }

    public CacheImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CacheImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing without a request or once the view is stale. Size-driven options take the
     * canvas width and height before loading, because the size suffix and sample rate depend on
     * them; EXACT and ORIGINAL keep their own sizes.
     */
    public static void loadOnDraw(final ImageTarget target, Canvas canvas) {
        if (target.getImage() == null || target.isStale()) return;

        switch (target.getImage().options) {
            case LIMIT_WIDTH:
            case LIMIT_HEIGHT:
            case WRAP_VIEW:
                target.getImage().setWidth(canvas.getWidth())
                        .setHeight(canvas.getHeight());
                break;
        }
        CacheImageManager.getInstance(target.getAppContext()).load(target.getImage());
        Logger.log(target.getImage().toString());
        target.setImageLoaded(true);
    }

    public static void loadImage(ImageTarget target) {
        CacheImageManager.getInstance(target.getAppContext()).load(target.getImage());
    }

    @Override
    public boolean isStale() {
        return imageLoaded;
    }

    public Context getAppContext() {
        return super.getContext().getApplicationContext();
    }

    @Override
    public CacheImage getImage() {
        return image;
    }

    @Override
    public ImageView getView() {
        return this;
    }

    /**
     * If drawing throws a RuntimeException, the request is loaded again through loadImage, which
     * skips the stale check. Errors from that retry are ignored.
     */
    protected void onDraw(Canvas canvas) {
        loadOnDraw(this, canvas);
        try {
            super.onDraw(canvas);
        } catch (RuntimeException er) {
            try {
                loadImage(this);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void setImageLoaded(boolean imageLoaded) {
        this.imageLoaded = imageLoaded;
    }

}
