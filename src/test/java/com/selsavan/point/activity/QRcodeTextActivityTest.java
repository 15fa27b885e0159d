/*
 * Covers QRcodeTextActivity, opened from the main screen's QR row. The tests create a code from
 * the text, save it as a picture file and share it; they copy, search and add the text to notes.
 * They read a code from a gallery picture supplied through a registered content provider, and pass
 * scan results from the camera capture activity back into the text field. A @Before step mounts
 * external storage and grants the storage and camera permissions, so file and camera paths run in
 * every test. ZXing-based helpers decode the saved picture and encode the picked one, so the round
 * trip checks the real content.
 */
package com.selsavan.point.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.EditText;

import com.evrarel.touchmaster.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.selsavan.point.db.DataSave;
import com.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import app.file.FileUtils;
import app.media.FuncManager;
import decode.QrCodeDecoder;
import encode.QrCodeEncoder;
import testing.Host;
import ui.Panel;

@RunWith(RobolectricTestRunner.class)
public class QRcodeTextActivityTest extends Host.Case {

    /**
     * Runs before each test; without mounted storage and these permissions the save, pick and scan
     * paths would not run.
     */
    @Before
    public void grant() {
        Host.skipGuide();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** The last activity of that class that was started. */
    private static Intent started(Class<? extends Activity> type) {
        Intent found = null;
        for (Intent next; (next = shadowOf(Host.app()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                found = next;
            }
        }
        return found;
    }

    /** Opens the screen from the main screen's row. */
    private static QRcodeTextActivity open() throws Exception {
        Host.start().findViewById(R.id.layout_qr_code).performClick();
        return Robolectric.buildActivity(QRcodeTextActivity.class, started(QRcodeTextActivity.class)).setup().get();
    }

    @Test
    public void aQrCodeIsMadeFromTheTextSavedAndShared() throws Exception {
        QRcodeTextActivity activity = open();
        // With the text empty, create does not make a code; it shows the not-null tip in
        // HighToastLayer instead.
        activity.findViewById(R.id.ll_create_qrcode).performClick();
        Host.idle();
        assertEquals(Host.app().getString(R.string.tip_content_not_null), Host.texts(com.selsavan.point.layer.HighToastLayer.getInstance().getView()).get(0));

        ((EditText) activity.findViewById(R.id.etQRCodeText)).setText("https://example.org/a");
        activity.findViewById(R.id.ll_create_qrcode).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_save_qrcode).performClick();
        Host.idle();
        // Saved files are named qrcode_ plus 14 digits plus .png; the first match is decoded, so
        // exactly one saved code is expected.
        File[] saved = new File(FileUtils.getPictureDir()).listFiles((dir, name) -> name.matches("qrcode_\\d{14}\\.png"));
        assertEquals("https://example.org/a", QrCodeDecoder.decode(saved[0].getPath()).getText());
        assertEquals(Host.app().getString(R.string.tip_save_success), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.ll_create_qrcode).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_qrcode).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("https://example.org/a", QrCodeDecoder.decode(image.getPath()).getText());
    }

    @Test
    public void theTextIsCopiedSearchedAndAddedToTheNote() throws Exception {
        QRcodeTextActivity activity = open();
        EditText text = activity.findViewById(R.id.etQRCodeText);
        text.setText("tea");
        activity.findViewById(R.id.ll_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("tea", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.ll_search).performClick();
        Intent search = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertTrue(search.getDataString(), search.getDataString().contains("tea"));

        activity.findViewById(R.id.ll_insert_notes).performClick();
        assertEquals("tea", DataSave.create(DataSave.save_type.save_to_sdcard).getString("key_note"));
        text.setText("milk");
        activity.findViewById(R.id.ll_insert_notes).performClick();
        // A second insert puts the new text first and the earlier note after a newline, as milk
        // then tea.
        assertEquals("milk\ntea", DataSave.create(DataSave.save_type.save_to_sdcard).getString("key_note"));
        Host.idle();
        assertEquals(Host.app().getString(R.string.tip_insert_notes_success), ShadowToast.getTextOfLatestToast());
    }

    /** The gallery: one picture, whose file the DATA column names. */
    private static Uri picked(File file) {
        ContentProvider gallery = new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                cursor.addRow(new Object[]{file.getPath()});
                return cursor;
            }
            @Override public String getType(Uri uri) { return "image/png"; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        };
        ShadowContentResolver.registerProviderInternal("media", gallery);
        return Uri.parse("content://media/external/images/media/7");
    }

    /**
     * Writes the bitmap as a PNG at quality 100 into the cache dir; nanoTime in the name keeps the
     * two pictures in a test apart.
     */
    private static File png(Bitmap bitmap) throws Exception {
        File file = new File(Host.app().getCacheDir(), "picked" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void aQrCodeIsReadFromAPickedPicture() throws Exception {
        QRcodeTextActivity activity = open();
        activity.findViewById(R.id.layout_distingush_qrcode).performClick();
        Panel.idle(300);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The distinguish row starts a chooser for a result, with an ACTION_PICK intent inside it.
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // A 240-pixel code encoded from the text must be read back into the text field unchanged.
        Uri uri = picked(png(QrCodeEncoder.encode("WIFI:S:home;;", 240)));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("WIFI:S:home;;", ((EditText) activity.findViewById(R.id.etQRCodeText)).getText().toString());

        // A blank 240 by 240 bitmap holds no code, so the result is a parsing-failure toast and
        // the field keeps its text.
        uri = picked(png(Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(Host.app().getString(R.string.tip_parsing_failure), ShadowToast.getTextOfLatestToast());
    }

    /** What the scanner's decoder thread sends when a camera frame held a code. */
    private static void scanned(CaptureActivity capture, String text) {
        DecoratedBarcodeView view = (DecoratedBarcodeView) ((android.view.ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        Handler handler = ReflectionHelpers.getField(view.getBarcodeView(), "resultHandler");
        handler.obtainMessage(com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
        Host.idle();
    }

    @Test
    public void theCameraScannerReturnsItsResultOrOpensTheScreenWithIt() throws Exception {
        QRcodeTextActivity activity = open();
        activity.findViewById(R.id.layout_scan_qrcode).performClick();
        Panel.idle(500);
        Intent scan = started(CaptureActivity.class);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).create().get();
        // With a calling activity set, the capture screen returns its text as a result and
        // finishes; the result is then fed back to the QR screen by hand.
        shadowOf(capture).setCallingActivity(activity.getComponentName());
        scanned(capture, "hello");
        assertTrue(capture.isFinishing());
        shadowOf(activity).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("hello", ((EditText) activity.findViewById(R.id.etQRCodeText)).getText().toString());

        // From the home panel's quick function the scanner hands its text to a new QR screen.
        Panel.run(FuncManager.FUNC_QR_SCAN);
        capture = Robolectric.buildActivity(CaptureActivity.class, started(CaptureActivity.class)).create().get();
        scanned(capture, "from the panel");
        QRcodeTextActivity shown = Robolectric.buildActivity(QRcodeTextActivity.class, started(QRcodeTextActivity.class)).setup().get();
        assertEquals("from the panel", ((EditText) shown.findViewById(R.id.etQRCodeText)).getText().toString());
    }
}
