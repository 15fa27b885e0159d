/*
 * Captures one frame of the screen through a media projection and saves it as a JPEG file.
 * onStartCommand reads the projection result from an intent shaped like the one buildResultIntent
 * makes and passes it to startCapture. startCapture sets the static captureState to busy and
 * mirrors the screen into an ImageReader through a virtual display. The reader's listener runs on
 * a lazily created background thread: it copies the frame into a bitmap, crops off row padding,
 * saves it, then tears everything down. On success or failure the code sets the flag back to idle
 * and posts a call that shows the float icon again.
 */
package app.overlay;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.selsavan.point.MyApplication;
import com.selsavan.point.TopLayerService;
import com.selsavan.point.layer.FloatIconLayer;
import com.evrarel.touchmaster.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import app.media.ScreenshotNotifier;

import app.file.FileUtils;

import app.util.Logger;
import app.util.ScreenUtils;
import app.util.TimeFormat;

import app.utils.DeviceUtils;

public class ScreenshotService extends Service {

    /**
     * Created on the first getHandler call and reused, so every capture's frame callback runs on
     * the same background thread.
     */
    Handler handler;
    // 1 while a capture is running, 0 otherwise
    static AtomicInteger captureState = new AtomicInteger(0);


    /**
     * An empty or null path is dropped here, so only a path that was actually produced reaches the
     * notification.
     */
    private void notifyFileSaved(String saveFilePath) {
        if (TextUtils.isEmpty(saveFilePath)) return;
        publishPath(saveFilePath);
    }

    private Handler getHandler() {
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("easyscreenshot", Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        return handler;
    }


    /**
     * The action string and both extra keys must match the ones onStartCommand checks, or the
     * intent is ignored there.
     */
    public static Intent buildResultIntent(Context context, int resultCode, Intent resultData) {
        Intent intent = new Intent(context, TopLayerService.class);
        intent.setAction("ACTION_HANDLE_SCREENSHOT_RESULT");
        intent.putExtra("EXTRA_SCREENSHOT_RESULT_CODE", resultCode);
        intent.putExtra("EXTRA_SCREENSHOT_RESULT_INTENT", resultData);
        return intent;
    }


    /**
     * resultCode and resultData must come from a granted screen-capture request;
     * getMediaProjection builds the projection from them.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startCapture(int resultCode, Intent resultData) {
        Logger.logInfo("");
        DeviceUtils.vibrateDefault();
        // Marked busy before the projection is created. The listener's finally block is what marks
        // it idle again, or onStartCommand when this setup throws.
        markBusy();
        final MediaProjectionManager mpm = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        final MediaProjection mp = mpm.getMediaProjection(resultCode, resultData);

        final Point winSize = ScreenUtils.getRealScreenSize();
        final int width = winSize.x;
        final int height = winSize.y;
        Logger.logInfo("width=" + width + ",height=" + height);

        // The RGBA_8888 frame has 4 bytes per pixel, the same layout as the ARGB_8888 bitmap
        // below, so copyPixelsFromBuffer can take the bytes directly. The reader holds at most 2
        // images.
        final ImageReader mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        final Surface surface = mImageReader.getSurface();
        // The display uses the same width and height as the reader, so each frame pixel matches
        // one pixel of that size.
        final VirtualDisplay virtualDisplay = mp.createVirtualDisplay("screen-mirror", width, height,
                DisplayMetrics.DENSITY_DEFAULT, DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION, surface, null, null);

        // Takes a single frame, then tears down the reader, display and projection.
        mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                Logger.logInfo("");
                Image image = null;
                Bitmap bmp = null;
                try {
                    // This may return null. Nothing is saved then, but the finally block still
                    // tears down, so the first callback always ends the capture.
                    image = imageReader.acquireLatestImage();
                    if (image != null) {
                        Image.Plane[] planes = image.getPlanes();
                        if (planes.length > 0) {

                            ByteBuffer pixelBuffer = planes[0].getBuffer();
                            int pixelStride = planes[0].getPixelStride();
                            int rowStride = planes[0].getRowStride();
                            // Bytes at the end of each row beyond the visible pixels. For example,
                            // width 1080, pixelStride 4 and rowStride 4352 give 4352 - 4320 = 32
                            // bytes of padding.
                            int rowPadding = rowStride - pixelStride * width;
                            Logger.logInfo("pixelStride=" + pixelStride + ",rowStride=" + rowStride + ",rowPadding=" + rowPadding);
                            // The bitmap is widened by rowPadding / pixelStride pixels (8 in that
                            // example, so 1088 wide), which makes each bitmap row exactly
                            // rowStride bytes and keeps the copied rows aligned.
                            bmp = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                            Logger.logInfo("bmp.getByteCount1=" + bmp.getByteCount());
                            bmp.copyPixelsFromBuffer(pixelBuffer);
                            Logger.logInfo("bmp.getByteCount2=" + bmp.getByteCount());
                            // Crops back to the real width and height, dropping the padding
                            // columns added above.
                            Bitmap bmp2 = Bitmap.createBitmap(bmp, 0, 0, width, height);

                            saveBitmap(bmp2);

                            if (bmp2 != null) {
                                bmp2.recycle();
                            }
                            bmp.recycle();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(ScreenshotService.this, getString(R.string.str_failed_screen_shot), Toast.LENGTH_SHORT).show();
                } finally {
                    // This cleanup runs on every path. Closing the reader and releasing the
                    // display stops further frames, so only one frame is ever used.
                    if (image != null) {
                        image.close();
                    }
                    if (imageReader != null) {
                        imageReader.close();
                    }

                    if (virtualDisplay != null) {
                        virtualDisplay.release();
                    }

                    imageReader.setOnImageAvailableListener(null, null);
                    mp.stop();
                    // The flag is cleared and the icon restored here whether the save worked or
                    // threw.
                    markIdle();
                    showFloatIcon();

                }

            }
        }, getHandler());
    }


    /**
     * Posts to the application's main handler, so this can be called from the background capture
     * thread; the icon change then runs on the main thread.
     */
    public static void showFloatIcon() {

        MyApplication.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FloatIconLayer.getInstance().setIconShown(true);
            }
        });
    }

    /**
     * Only sets the shared flag; startCapture calls this before any projection setup that might
     * throw.
     */
    private synchronized void markBusy() {
        captureState.set(1);
    }

    private synchronized void markIdle() {
        captureState.set(0);
    }

    /**
     * Names the file from the current time formatted compactly. The notification and success toast
     * appear only when a File is returned. Any exception shows the failure toast instead.
     */
    private void saveBitmap(Bitmap bitmap) {
        try {
            File imageFile = FileUtils.saveBitmapToFile(bitmap, "screenshot_" + TimeFormat.formatCompactDateTime(System.currentTimeMillis()) + ".jpg");
            FileUtils.scanFile(imageFile);
            if (imageFile != null) {
                notifyFileSaved(imageFile.getAbsolutePath());
                Toast.makeText(this, getString(R.string.str_success_screen_shot), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, getString(R.string.str_failed_screen_shot), Toast.LENGTH_SHORT).show();
        }

    }

    private void publishPath(String filepath) {
        ScreenshotNotifier.getInstance().showScreenshotNotification(filepath);
    }

    /**
     * Returns null, so clients cannot bind to this service; it only acts through start commands.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only the screenshot action with non-null result data starts a capture. A missing result code
     * defaults to -1. When the intent doesn't match, captureState is left as it was.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                Logger.logInfo("action=" + intent.getAction());
                if ("ACTION_HANDLE_SCREENSHOT_RESULT".equals(intent.getAction())) {
                    Logger.logInfo("begin !!! ");
                    int resultCode = intent.getIntExtra("EXTRA_SCREENSHOT_RESULT_CODE", -1);
                    Intent resultData = intent.getParcelableExtra("EXTRA_SCREENSHOT_RESULT_INTENT");

                    if (resultData != null) {
                        startCapture(resultCode, resultData);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // The capture could not be set up, so no frame comes to end it.
            markIdle();
            showFloatIcon();
        }
        // Returns the superclass's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }
}
