/*
 * Checks where new recordings are created and how the record directory is listed. With external
 * storage removed, a new file goes under the app's files directory with a 14-digit time in its
 * name. With storage mounted, the listing keeps only .amr files and orders them by modification
 * time, newest first. Each entry is labelled with the time taken from its name and carries the
 * duration read from media metadata.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.selsavan.point.model.FileRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.List;

import app.file.FileUtils;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest extends Host.Case {

    /**
     * Creates an empty file in the current record directory and sets its modification time. It
     * registers a duration in milliseconds with the Robolectric metadata shadow, so the listing
     * can read a length without a real audio stream.
     */
    private static File file(String name, long modified, int ms) throws Exception {
        File file = new File(FileUtils.getRecordDir(), name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        file.setLastModified(modified);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        return file;
    }

    @Test
    public void recordingsAreNamedByTimeAndListedNewestFirstWithLabelAndLength() throws Exception {
        // With storage removed, the new file must fall back to the app's internal files directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        File made = FileUtils.createRecordFile();
        assertTrue(made.getName().matches("record_\\d{14}\\.amr"));
        assertEquals(new File(Host.app().getFilesDir(), "evrarel/record"), made.getParentFile());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(FileUtils.getRecordDir().startsWith(FileUtils.externalDirPath));
        file("record_20240101093000.amr", 1000_000, 65000);
        file("record_20240301101500.amr", 3000_000, 1500);
        // memo.amr has no time in its name, and the assertions show its label is the plain file
        // name. Its modification time of 2000000 places it between the two timed files.
        file("memo.amr", 2000_000, 0);
        // This .3gp file is the newest, yet the listing returns only three entries, so only .amr
        // files are listed.
        file("record_20240401120000.3gp", 4000_000, 1000);

        List<FileRecord> records = AudioRecorder.getInstance().listRecords();
        assertEquals(3, records.size());
        // record_20240301101500 becomes record_20240301_10:15: the seconds are dropped and an
        // underscore separates the date from the time.
        assertEquals("record_20240301_10:15", records.get(0).label);
        assertEquals(1500, records.get(0).state);
        assertEquals("memo.amr", records.get(1).label);
        assertEquals("record_20240101_09:30", records.get(2).label);
        assertEquals(65000, records.get(2).state);
    }
}
