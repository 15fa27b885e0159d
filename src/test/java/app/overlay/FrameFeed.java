/*
 * Holds three Robolectric shadows for screen capture tests. Reader stores the surface of the
 * latest ImageReader in a static field. Image builds one plane sized from the image. Changes
 * decides the projection callback change by the app's target SDK. A test draws on the stored
 * surface to send a frame to the listener the app has set on that reader.
 */
package app.overlay;

import android.compat.Compatibility;
import android.media.ImageReader;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCompatibility;
import org.robolectric.shadows.ShadowImageReader;

import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;

/**
 * Robolectric's ImageReader gets no frame from a virtual display, and its images have no planes.
 * These shadows keep the last reader's surface, so a test can post a frame to the code's own
 * listener, and give each image one RGBA plane of the reader's size.
 */
public class FrameFeed {
    /**
     * Overwritten whenever a reader's surface is created, so it holds only the latest one. A test
     * must read it after the code under test has built its reader.
     */
    public static Surface surface;

    @Implements(ImageReader.class)
    public static class Reader extends ShadowImageReader {
        @Implementation
        @Override
        protected Surface nativeGetSurface() {
            // The default shadow creates the surface, and the same object is both stored and
            // returned to the app.
            surface = super.nativeGetSurface();
            return surface;
        }
    }

    /**
     * Robolectric turns on every compatibility change; the platform turns on MediaProjection's
     * callback requirement only from target SDK 34, and the app targets 23.
     */
    @Implements(value = Compatibility.class, isInAndroidSdk = false)
    public static class Changes extends ShadowCompatibility {
        @Implementation
        protected static boolean isChangeEnabled(long changeId) {
            // Only this change id depends on the target SDK; every other id keeps Robolectric's
            // answer.
            if (changeId == 269849258L) {
                return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 34;
            }
            return ShadowCompatibility.isChangeEnabled(changeId);
        }
    }

    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class Image extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        private Object image;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int hardwareBufferFormat, long usage) throws Exception {
            // SurfacePlane is a hidden nested class, so it is looked up by name and its
            // constructor is opened by reflection. The constructor's first parameter is the
            // enclosing image.
            Class<?> planeType = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Constructor<?> constructor = planeType.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
            constructor.setAccessible(true);
            int width = getWidth();
            Object planes = java.lang.reflect.Array.newInstance(planeType, 1);
            // Builds one plane with a pixel stride of 4 and a row stride of width*4, backed by a
            // direct buffer of width*4*height bytes. A 1080x1920 image, for example, gets 8294400
            // bytes. The numPlanes and format arguments are not used.
            java.lang.reflect.Array.set(planes, 0, constructor.newInstance(image, width * 4, 4,
                    ByteBuffer.allocateDirect(width * 4 * getHeight())));
            return planes;
        }
    }
}
