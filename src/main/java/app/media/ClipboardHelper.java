/*
 * Copies text to the clipboard through QuickActions and inserts it into an EditText at the cursor.
 * Any selection is replaced and the cursor is left just after the inserted text.
 */
package app.media;

import android.text.Editable;
import android.widget.EditText;

import app.util.QuickActions;

/**
 * Puts text on the clipboard and into a field at its cursor, replacing any selection.
 */
public class ClipboardHelper {
    private static ClipboardHelper instance;

    public static ClipboardHelper getInstance() {
        if (instance == null) {
            synchronized (ClipboardHelper.class) {
                instance = new ClipboardHelper();
            }
        }
        return instance;
    }

    private ClipboardHelper() {
    }

    public void pasteInto(String text, EditText target) {
        if (text == null || target == null) {
            return;
        }
        QuickActions.copyToClipboard(text);
        Editable editable = target.getText();
        // A backward selection has start after end, so min and max put them in order. For example,
        // start 7 and end 3 replace characters 3 to 7.
        int start = Math.min(target.getSelectionStart(), target.getSelectionEnd());
        int end = Math.max(target.getSelectionStart(), target.getSelectionEnd());
        // A field without a cursor gets the text at its end.
        if (start < 0) {
            start = end = editable.length();
        }
        editable.replace(start, end, text);
        // Puts the cursor after the inserted text: with start 3 and text "abc", the cursor lands
        // at 6.
        target.setSelection(start + text.length());
    }
}
