/*
 * Tests the floating note window: where it loads its text from, how it saves while typing, its
 * select, cut, copy and paste tools, and how it keeps its moved and resized geometry. It also
 * covers a show request made before the overlay service runs. The text lives under key_note in two
 * DataSave stores, and whether external storage is mounted decides which of them are read and
 * written.
 */
package com.selsavan.point.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.evrarel.touchmaster.R;
import com.selsavan.point.db.DataSave;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import app.media.FuncManager;
import testing.Host;
import ui.Panel;

@RunWith(RobolectricTestRunner.class)
public class NoteDialogTest extends Host.Case {

    /**
     * Every test starts with mounted storage and the write permission, so the note uses the sdcard
     * store unless a test unmounts it.
     */
    @Before
    public void grantStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens the note from the home panel; its window. */
    private static View openNote() throws Exception {
        // Scans all overlay windows for a shown one holding the note editor; returns null if none
        // matches, and callers then fail on findViewById.
        Panel.run(FuncManager.FUNC_NOTE);
        for (View window : Host.overlayWindows()) {
            if (window.findViewById(R.id.et_note) != null && window.isShown()) {
                return window;
            }
        }
        return null;
    }

    private static String stored(DataSave.save_type type) {
        return DataSave.create(type).getString("key_note");
    }

    @Test
    public void theNoteShowsTheSavedTextSavesWhileTypingAndCloses() throws Exception {
        // Written before Host.start so the window finds it on first open.
        DataSave.create(DataSave.save_type.save_to_sdcard).putString("key_note", "milk");
        Host.start();
        View note = openNote();
        EditText editor = note.findViewById(R.id.et_note);
        assertEquals("milk", editor.getText().toString());

        editor.getText().append(" and eggs");
        // Typing is saved after a delay that 600 ms of idle covers; with storage mounted, both
        // stores must then hold the new text.
        Panel.idle(600);
        assertEquals("milk and eggs", stored(DataSave.save_type.save_to_sdcard));
        assertEquals("milk and eggs", stored(DataSave.save_type.save_to_app));

        Panel.tap(note.findViewById(R.id.iv_notes_save));
        Panel.idle(600);
        assertFalse(note.isAttachedToWindow());
        // Changing the stored text after closing and expecting it on reopen proves the window
        // rereads the store instead of keeping its old text.
        DataSave.create(DataSave.save_type.save_to_sdcard).putString("key_note", "bread");
        assertEquals("bread", ((EditText) openNote().findViewById(R.id.et_note)).getText().toString());
    }

    @Test
    public void withoutStorageTheNoteComesFromTheAppStore() {
        // With storage removed, only the app store is read and written, so "card" must survive the
        // typing while "app" is replaced.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        DataSave.create(DataSave.save_type.save_to_sdcard).putString("key_note", "card");
        DataSave.create(DataSave.save_type.save_to_app).putString("key_note", "app");

        NoteDialog note = new NoteDialog();
        EditText editor = note.getView().findViewById(R.id.et_note);
        assertEquals("app", editor.getText().toString());
        editor.setText("typed");
        Panel.idle(600);
        assertEquals("card", stored(DataSave.save_type.save_to_sdcard));
        assertEquals("typed", stored(DataSave.save_type.save_to_app));
    }

    @Test
    public void theQuickToolsSelectAllCutCopyAndPaste() throws Exception {
        DataSave.create(DataSave.save_type.save_to_sdcard).putString("key_note", "alpha beta");
        Host.start();
        View note = openNote();
        EditText editor = note.findViewById(R.id.et_note);
        View tools = note.findViewById(R.id.cv_quick_tools);
        ClipboardManager clipboard = (ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE);

        // A long press on the text shows the tools.
        Panel.touch(editor, MotionEvent.ACTION_DOWN, 5, 5);
        // A real 600 ms wait between down and up is what makes this touch count as a long press.
        Thread.sleep(600);
        Panel.touch(editor, MotionEvent.ACTION_UP, 5, 5);
        assertTrue(tools.isShown());
        Panel.tap(note.findViewById(R.id.tv_select_all));
        Panel.idle(100);
        Panel.tap(note.findViewById(R.id.tv_copy));
        assertEquals("alpha beta", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copy also hides the tools again.
        assertFalse(tools.isShown());

        // Characters 0 to 6 are "alpha ", so cutting them leaves "beta".
        editor.setSelection(0, 6);
        Panel.tap(note.findViewById(R.id.tv_cut));
        assertEquals("beta", editor.getText().toString());
        // The caret goes after the fourth character, the end of "beta", before pasting.
        editor.setSelection(4);
        Panel.tap(note.findViewById(R.id.tv_paste));
        assertEquals("betaalpha", editor.getText().toString());
    }

    @Test
    public void aMovedAndResizedNoteKeepsItsPlaceAndSize() throws Exception {
        Host.start();
        View note = openNote();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) note.getLayoutParams();
        int x = params.x;
        int y = params.y;
        int width = params.width;
        View card = note.findViewById(R.id.custom_dialog_cardview);
        // The title bar is the card's own area; the text field takes its own touches.
        Panel.touch(card, MotionEvent.ACTION_DOWN, 50, 10);
        // The drag from (50,10) to (30,40) shifts the window by -20 in x and +30 in y, which pos_x
        // and pos_y must reflect.
        Panel.touch(card, MotionEvent.ACTION_MOVE, 30, 40);
        Panel.touch(card, MotionEvent.ACTION_UP, 30, 40);
        View handle = note.findViewById(R.id.iv_scale);
        Panel.touch(handle, MotionEvent.ACTION_DOWN, 10, 10);
        // Dragging the scale handle by +40 in x widens the note by 40; the height is only checked
        // to come back as it was saved.
        Panel.touch(handle, MotionEvent.ACTION_MOVE, 50, 60);
        Panel.touch(handle, MotionEvent.ACTION_UP, 50, 60);

        JSONObject saved = DataSave.getDefault().getJsonObject("key_note_layout_params");
        assertEquals(x - 20, saved.getInt("pos_x"));
        assertEquals(y + 30, saved.getInt("pos_y"));
        assertEquals(width + 40, saved.getInt("pos_width"));

        // Clearing singletons makes the new NoteDialog read its geometry from the store instead of
        // reusing the earlier instance.
        Host.resetSingletons();
        WindowManager.LayoutParams restored = new NoteDialog().getWindowLayoutParams();
        assertEquals(x - 20, restored.x);
        assertEquals(y + 30, restored.y);
        assertEquals(width + 40, restored.width);
        assertEquals(saved.getInt("pos_height"), restored.height);
    }

    @Test
    public void aNoteAskedForBeforeTheOverlayServiceRunsShowsOnceItRuns() throws Exception {
        NoteDialog note = new NoteDialog();
        // This first show comes before the overlay service runs; the later show and idle must
        // still attach the window.
        note.show();
        Host.start();
        note.show();
        Panel.idle(100);
        assertTrue(note.getView().isAttachedToWindow());
    }
}
