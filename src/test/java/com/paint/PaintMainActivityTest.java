/*
 * Tests PaintMainActivity from two entry points. Started with extra_background pointing at a
 * screenshot, one drawn stroke and a save click must write exactly one new paint picture the size
 * of the paint view. The screenshot must stay, the activity must finish and a success toast must
 * show. Started from the paint quick function, it must show an empty page without any toast.
 */
package com.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.evrarel.touchmaster.R;
import com.selsavan.point.db.DataSave;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import app.file.FileUtils;
import app.media.FuncManager;
import testing.Host;
import ui.Panel;

@RunWith(RobolectricTestRunner.class)
public class PaintMainActivityTest extends Host.Case {

    /**
     * Runs before each test: mounted external storage and the write permission let FileUtils write
     * into the picture directory.
     */
    @Before
    public void grantStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static File[] paintings() {
        // Matches paint_ plus 14 digits plus .jpg, for example paint_20240101093000.jpg. The
        // screenshot file starts with screenshot_, so it is never counted as a painting.
        return new File(FileUtils.getPictureDir()).listFiles((dir, name) -> name.matches("paint_\\d{14}\\.jpg"));
    }

    @Test
    public void theScreenshotIsTheBackgroundOfADrawingSavedAsANewPicture() throws Exception {
        // A blank 320 by 470 bitmap written into the picture directory serves as the background
        // file.
        File shot = FileUtils.saveBitmapToFile(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888), "screenshot_20240101093000.jpg");
        // What the screenshot notification's paint button starts.
        Intent intent = new Intent(Host.app(), PaintMainActivity.class).putExtra("extra_background", shot.getPath());
        PaintMainActivity activity = Robolectric.buildActivity(PaintMainActivity.class, intent).setup().get();
        View paint = activity.findViewById(R.id.paint_view);
        // Down, move and up at the view's coordinates make a single stroke, so the save has
        // something drawn.
        Panel.touch(paint, MotionEvent.ACTION_DOWN, 20, 20);
        Panel.touch(paint, MotionEvent.ACTION_MOVE, 100, 100);
        Panel.touch(paint, MotionEvent.ACTION_UP, 150, 60);
        activity.findViewById(R.id.btn_paint_save).performClick();
        Host.idle();

        File[] saved = paintings();
        assertEquals(1, saved.length);
        // With inJustDecodeBounds only the width and height are read; no pixels are decoded.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), bounds);
        // The saved picture must have the paint view's size, not the background file's 320 by 470.
        assertEquals(paint.getWidth(), bounds.outWidth);
        assertEquals(paint.getHeight(), bounds.outHeight);
        // Saving a drawing must not delete or replace the screenshot it was drawn over.
        assertTrue(shot.exists());
        assertTrue(activity.isFinishing());
        assertEquals(Host.app().getString(R.string.tip_save_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theQuickFunctionOpensAnEmptyPage() throws Exception {
        // The quick function list stores function ids as strings, so FUNC_PAINT is converted
        // before it is saved.
        DataSave.getDefault().putStringList("key_quick_func_list", Arrays.asList(String.valueOf(FuncManager.FUNC_PAINT)));
        Host.start();
        Panel.run(FuncManager.FUNC_PAINT);
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(PaintMainActivity.class.getName(), intent.getComponent().getClassName());
        PaintMainActivity activity = Robolectric.buildActivity(PaintMainActivity.class, intent).setup().get();
        assertTrue(activity.findViewById(R.id.paint_view).isShown());
        // No toast has been shown in this test, so the latest toast text is null.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
