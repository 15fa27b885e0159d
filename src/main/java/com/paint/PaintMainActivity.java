/*
 * Sets up the drawing screen and can load a background picture into the PaintView. The save button
 * asks for storage permission before the view's picture is written to a new JPEG. The activity
 * finishes only after a successful save.
 */
package com.paint;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evrarel.touchmaster.R;

import java.io.File;

import app.file.FileUtils;
import app.util.BitmapUtils;
import app.util.ScreenUtils;
import app.util.TimeFormat;
import permission.PermissionHelper;

/**
 * Drawing screen. The picture named by the extra "extra_background" (a file path) is the
 * background, or a white page without it. Saving writes a new picture and keeps the original.
 */
public class PaintMainActivity extends AppCompatActivity {
    private PaintView paintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paint);
        paintView = (PaintView) findViewById(R.id.paint_view);

        String path = getIntent().getStringExtra("extra_background");
        if (!TextUtils.isEmpty(path)) {
            Point size = ScreenUtils.getRealScreenSize();
            // The larger screen dimension is passed as the size limit, the same in portrait and
            // landscape.
            Bitmap background = BitmapUtils.decodeThumbnail(path, Math.max(size.x, size.y));
            if (background == null) {
                Toast.makeText(this, R.string.tip_open_picture_failed, Toast.LENGTH_SHORT).show();
            }
            // Runs even when decoding failed; a null background leaves the white page.
            paintView.setBackgroundImage(background);
        }

        findViewById(R.id.btn_paint_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission is requested on every tap; savePicture runs only when it is granted,
                // and a refusal does nothing here.
                PermissionHelper.getInstance().requestStoragePermission(PaintMainActivity.this, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        if (granted) {
                            savePicture();
                        }
                    }
                });
            }
        });
    }

    private void savePicture() {
        Bitmap picture = paintView.getPicture();
        // Null until the view has been laid out, in which case the tap is ignored.
        if (picture == null) {
            return;
        }
        try {
            // The timestamp in the name makes each save a new file.
            File file = FileUtils.saveBitmapToFile(picture, "paint_" + TimeFormat.formatCompactDateTime(System.currentTimeMillis()) + ".jpg");
            FileUtils.scanFile(file);
            Toast.makeText(this, R.string.tip_save_success, Toast.LENGTH_SHORT).show();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the screen stays open with the drawing intact, so saving can be tried
            // again.
            Toast.makeText(this, R.string.tip_save_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
