/*
 * Drives the screenshot quick function from the panel, through the consent activity, to the
 * capture service. It checks the saved file, the media scan, the toast and the notification, and
 * the failure paths that must bring the floating icon back. The FrameFeed shadows let a test post
 * a frame by hand and give images a plane. Each capture test builds ScreenshotActivity from the
 * intent the function started and keeps its controller, which the @After method tears down. The
 * last test uses a bitmap saved directly to check the notification's share, paint and delete
 * actions.
 */
package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.projection.IMediaProjection;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IInterface;

import com.evrarel.touchmaster.R;
import com.paint.PaintMainActivity;
import com.selsavan.point.TopLayerService;
import com.selsavan.point.activity.ScreenshotActivity;
import com.selsavan.point.layer.FloatIconLayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.file.FileUtils;
import app.media.FuncManager;
import app.media.ScreenshotNotifier;
import testing.Host;
import ui.Panel;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameFeed.Reader.class, FrameFeed.Image.class, FrameFeed.Changes.class})
public class ScreenshotServiceTest extends Host.Case {

    @Before
    public void grantStorage() {
        // Mounted storage and the write permission let screenshots be written to the picture
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private ActivityController<ScreenshotActivity> controller;

    /** The capture activity finishes; the system then destroys it, which frees the next capture. */
    @After
    public void destroyActivity() {
        // Null when a test never reached the consent screen.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Runs the quick function up to the consent screen; the capture activity. */
    private ScreenshotActivity askForConsent() throws Exception {
        Host.start();
        Panel.run(FuncManager.FUNC_SCREENSHOT);
        // The floating icon is hidden while the capture runs; the tests below check that it comes
        // back.
        assertFalse(FloatIconLayer.getInstance().getView().isShown());
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        // setup takes the activity through create, start and resume, which sends the consent
        // request the tests read next.
        controller = Robolectric.buildActivity(ScreenshotActivity.class, intent).setup();
        return controller.get();
    }

    private static File[] screenshots() {
        // Matches only names in the screenshot pattern. listFiles returns null when the directory
        // does not exist, which the failure tests assert.
        return new File(FileUtils.getPictureDir()).listFiles((dir, name) -> name.matches("screenshot_\\d{14}\\.jpg"));
    }

    @Test
    public void afterConsentOneFrameIsSavedAndAnnounced() throws Exception {
        ScreenshotActivity activity = askForConsent();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The system's consent screen hands back a projection token.
        Binder token = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return new IMediaProjection.Default();
            }
        };
        Intent result = new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, result);
        // The activity finishes as soon as it gets the result, and the capture goes on in the
        // service.
        assertTrue(activity.isFinishing());
        Intent capture;
        // Skips started services whose intent has no action until it reaches the one that carries
        // the capture request.
        while ((capture = shadowOf(Host.app()).getNextStartedService()).getAction() == null) {
        }
        // Passes the capture intent straight to the running service instance, with start id 2.
        TopLayerService.getInstance().onStartCommand(capture, 0, 2);

        // Robolectric's virtual display draws nothing: the test posts one frame to the reader.
        FrameFeed.surface.unlockCanvasAndPost(FrameFeed.surface.lockCanvas(null));
        // The icon comes back only after saving, so its return is the signal to wait for.
        Panel.waitFor(() -> FloatIconLayer.getInstance().getView().isShown());
        assertTrue(FloatIconLayer.getInstance().getView().isShown());
        File[] files = screenshots();
        assertEquals(1, files.length);
        // The saved file's path must also have been passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(files[0].getAbsolutePath()));
        assertEquals(Host.app().getString(R.string.str_success_screen_shot), ShadowToast.getTextOfLatestToast());
        // The same success text is the title of the notification posted under id 0xFFFF.
        assertEquals(Host.app().getString(R.string.str_success_screen_shot), shadowOf(Panel.notification(0xFFFF)).getContentTitle());
    }

    @Test
    public void aCaptureThatCannotBeSetUpBringsTheIconBack() throws Exception {
        ScreenshotActivity activity = askForConsent();
        // Consent handed back without a projection token: no projection can be made from it.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        Intent capture;
        while ((capture = shadowOf(Host.app()).getNextStartedService()).getAction() == null) {
        }
        TopLayerService.getInstance().onStartCommand(capture, 0, 2);
        // Idling lets the failure path run on the main looper before the icon is checked.
        Host.idle();
        assertTrue(FloatIconLayer.getInstance().getView().isShown());
        // A null listing shows that nothing was written, not even the directory.
        assertNull(screenshots());
    }

    @Test
    public void refusedConsentBringsTheIconBack() throws Exception {
        ScreenshotActivity activity = askForConsent();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled result with no data is how a refused consent arrives.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_CANCELED, null);
        Host.idle();
        assertTrue(activity.isFinishing());
        assertTrue(FloatIconLayer.getInstance().getView().isShown());
        assertNull(screenshots());
    }

    @Test
    public void theNotificationSharesPaintsOrDeletesTheScreenshot() throws Exception {
        Host.start();
        // Saves a blank 320x470 bitmap under a screenshot name, so the notification can be tested
        // without a capture.
        File file = FileUtils.saveBitmapToFile(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888), "screenshot_20240101093000.jpg");
        ScreenshotNotifier.getInstance().showScreenshotNotification(file.getPath());
        // A big content view means the expanded layout with its action buttons is set.
        assertTrue(Panel.notification(0xFFFF).bigContentView != null);

        Panel.press("com.evrarel.touchmaster.notification.SHARE");
        // The share action starts a chooser, and its EXTRA_INTENT is the send intent that carries
        // the file.
        Intent send = shadowOf(Host.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Sharing cancels the notification, so it is shown again for the actions below.
        assertNull(Panel.notification(0xFFFF));

        ScreenshotNotifier.getInstance().showScreenshotNotification(file.getPath());
        // A tap on the notification body opens an activity with the file path in extra_background.
        Panel.notification(0xFFFF).contentIntent.send();
        assertEquals(file.getPath(), shadowOf(Host.app()).getNextStartedActivity().getStringExtra("extra_background"));
        Panel.press("com.evrarel.touchmaster.notification.PAINT");
        Intent paint = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(PaintMainActivity.class.getName(), paint.getComponent().getClassName());
        assertEquals(file.getPath(), paint.getStringExtra("extra_background"));

        // Delete removes the file and shows the success toast.
        Panel.press("com.evrarel.touchmaster.notification.DELETE");
        assertFalse(file.exists());
        assertEquals(Host.app().getString(R.string.tip_delete_success), ShadowToast.getTextOfLatestToast());
    }
}
