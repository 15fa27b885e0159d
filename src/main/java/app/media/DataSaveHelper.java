/*
 * Keeps one NoteDialog for the whole process. start creates it on first use, or reloads its text
 * while it is hidden, and then shows it. notifyChanged reloads it whenever it exists, so a change
 * made elsewhere reaches a window that is open.
 */
package app.media;

import com.selsavan.point.layer.NoteDialog;

/**
 * Opens the floating note and tells it when the stored note was changed elsewhere.
 */
public class DataSaveHelper {
    private static DataSaveHelper instance;

    private NoteDialog noteDialog;

    public static DataSaveHelper getInstance() {
        if (instance == null) {
            synchronized (DataSaveHelper.class) {
                instance = new DataSaveHelper();
            }
        }
        return instance;
    }

    private DataSaveHelper() {
    }

    /**
     * One note window is kept and shown again on each start, with the stored text reloaded.
     */
    public void start() {
        if (noteDialog == null) {
            // A freshly made window is shown without a reloadNote call.
            noteDialog = new NoteDialog();
        } else if (!noteDialog.isShowing()) {
            // A window already on screen skips the reload and is only shown again.
            noteDialog.reloadNote();
        }
        noteDialog.show();
    }

    /**
     * Reloads the note window's text from the store, if a window was made.
     */
    public void notifyChanged() {
        if (noteDialog != null) {
            noteDialog.reloadNote();
        }
    }
}
