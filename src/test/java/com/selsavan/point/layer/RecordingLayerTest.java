/*
 * Exercises the recorder panel opened from the home panel: recording with a free-space check, and
 * dropping recordings that are too short or have no file. It covers the list with durations,
 * playback with pause and seek, share, delete by swipe or row, and the minimised bubble. It also
 * drives the recording and playing notifications through their broadcast actions. Robolectric's
 * MediaRecorder writes no file, so helpers create the files and register their durations with the
 * shadow metadata retriever and media player. Each test first empties the record directory.
 */
package com.selsavan.point.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrarel.touchmaster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import app.file.FileUtils;
import app.media.AudioRecorder;
import app.media.FuncManager;
import app.util.TimeFormat;
import testing.Host;
import ui.Panel;

@RunWith(RobolectricTestRunner.class)
public class RecordingLayerTest extends Host.Case {
    /**
     * Root view of the recorder layer; set by open and read by texts and tapRecord.
     */
    private View panel;

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileUtils keeps the first test's storage root, so the files of earlier tests are there.
        File[] files = new File(FileUtils.getRecordDir()).listFiles();
        // listFiles returns null when the directory does not exist yet, which the loop condition
        // covers.
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /** Free space on external storage: 100,000 blocks of 4 KB. */
    private static void freeSpace(int blocks) {
        // Total, free and available counts are all set to the given number of blocks, so 4000
        // leaves much less room than 100000 for the recorder's space check.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
    }

    /** Opens the recorder from the home panel and waits for its list. */
    private void open() throws Exception {
        Host.start();
        Panel.run(FuncManager.FUNC_RECORDER);
        panel = RecordingLayer.getInstance().getView();
        // texts joins every visible string with "|", so the wait ends once the panel shows any
        // text at all.
        Panel.waitFor(() -> !texts().isEmpty());
    }

    private String texts() {
        return String.join("|", Host.texts(panel));
    }

    private void tapRecord() {
        Panel.tap(panel.findViewById(R.id.btn_recording));
    }

    /**
     * Robolectric's recorder writes no file: the test writes it, and gives the media framework its
     * length under each name the recorder may rename it to when it stops (the name of that second).
     */
    private static File recorded(int ms) throws Exception {
        // The MediaRecorder is read from AudioRecorder's private field so its shadow can report
        // the output path it was given.
        MediaRecorder recorder = ReflectionHelpers.getField(AudioRecorder.getInstance(), "recorder");
        File file = new File(shadowOf(recorder).getOutputPath());
        assertTrue(file.createNewFile());
        // Covers three consecutive seconds, t, t+1000 and t+2000 ms, so a stop up to two seconds
        // later still finds a duration under the file's final name.
        for (long t = System.currentTimeMillis(), i = 0; i < 3; i++) {
            String name = "record_" + TimeFormat.formatCompactDateTime(t + i * 1000) + ".amr";
            ShadowMediaMetadataRetriever.addMetadata(new File(file.getParent(), name).getPath(),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        }
        return file;
    }

    /** A recording made before, with its length known to the media framework and its player. */
    static File earlier(String stamp, int ms) throws Exception {
        File file = new File(FileUtils.getRecordDir(), "record_" + stamp + ".amr");
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        // Backdated by an hour so a recording made during the test is newer and sorts above it.
        assertTrue(file.setLastModified(System.currentTimeMillis() - 3600_000));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        // The player gets the same duration, with zero as the second MediaInfo argument.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return file;
    }

    @Test
    public void recordAndStopSavesTheRecordingAtTheTopOfTheList() throws Exception {
        freeSpace(100000);
        earlier("20240101093000", 65000);
        open();
        // A 65000 ms recording is listed as 01:05, and its stamp 20240101093000 is shown as
        // record_20240101_09:30.
        assertTrue(texts(), texts().endsWith("|record_20240101_09:30|01:05"));

        tapRecord();
        Panel.idle(2000);
        assertTrue(AudioRecorder.getInstance().isRecording());
        // After 2 s of recording the running time must read between 00:02 and 00:09.
        assertTrue(texts(), texts().matches(".*\\|00:0[2-9]"));
        assertEquals(MediaRecorder.AudioSource.MIC, shadowOf((MediaRecorder) ReflectionHelpers.getField(AudioRecorder.getInstance(), "recorder")).getAudioSource());
        // The output file must exist before the stop tap, or the stop is treated as a failed
        // recording, as the next test shows.
        recorded(3000);
        tapRecord();

        File[] files = new File(FileUtils.getRecordDir()).listFiles();
        assertEquals(2, files.length);
        assertTrue(files[0].getName().matches("record_\\d{14}\\.amr"));
        assertTrue(files[1].getName().matches("record_\\d{14}\\.amr"));
        Panel.idle(200);
        // The new 3000 ms recording is shown as 00:03 and listed above the earlier one.
        assertTrue(texts(), texts().matches(".*record_\\d{8}_\\d\\d:\\d\\d\\|00:03\\|.*\\|record_20240101_09:30\\|01:05"));
    }

    @Test
    public void tooShortOrMissingRecordingsAreDroppedAndLowStorageRefused() throws Exception {
        freeSpace(100000);
        open();
        tapRecord();
        // A 900 ms recording is dropped, leaving the directory empty and the empty-list tip shown.
        recorded(900);
        tapRecord();
        assertEquals(0, new File(FileUtils.getRecordDir()).listFiles().length);
        assertTrue(texts().contains(Host.app().getString(R.string.tip_no_record_file)));

        // Stopping when no output file was created gives the record-failed toast.
        tapRecord();
        tapRecord();
        assertEquals(Host.app().getString(R.string.tip_record_failed), ShadowToast.getTextOfLatestToast());

        // With only 4000 blocks free, the record tap is refused and nothing starts.
        freeSpace(4000);
        tapRecord();
        assertFalse(AudioRecorder.getInstance().isRecording());
        assertEquals(Host.app().getString(R.string.tip_no_enough_storage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theNotificationsStopAfterTheRecorderStoppedOnLowStorageKeepsTheRecording() throws Exception {
        freeSpace(100000);
        open();
        tapRecord();
        // Minimising keeps recording; space then drops, and a minute of looper time lets the
        // recorder stop itself while keeping the file written so far.
        Panel.tap(panel.findViewById(R.id.layout_record_min));
        recorded(3000);
        freeSpace(4000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(AudioRecorder.getInstance().isRecording());
        // The STOP broadcast after that stop must leave the kept file in place.
        Panel.press("com.evrarel.touchmaster.recording.STOP");
        assertEquals(1, new File(FileUtils.getRecordDir()).listFiles().length);
    }

    @Test
    public void theExpandedRecordingPlaysPausesAndSeeks() throws Exception {
        earlier("20240101093000", 65000);
        open();
        // Tapping the row expands it, exposing the play, share and delete controls.
        Panel.tap(panel.findViewById(R.id.record_item_main));
        Panel.tap(panel.findViewById(R.id.iv_play_record));
        Panel.idle(2000);
        assertTrue(AudioRecorder.getInstance().isPlaying());
        // Two seconds into the 65 s recording, the row shows 00:02 elapsed and 01:03 left.
        assertTrue(texts(), texts().endsWith("00:02|01:03"));

        Panel.tap(panel.findViewById(R.id.iv_play_record));
        assertTrue(AudioRecorder.getInstance().isPlayingOrPaused());
        assertFalse(AudioRecorder.getInstance().isPlaying());

        View seekBar = panel.findViewById(R.id.seekbar_play);
        // x is three quarters of the track inside the padding; of 65000 ms that is 48750, and the
        // check below allows 3000 ms either way.
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * 3 / 4f;
        Panel.touch(seekBar, MotionEvent.ACTION_DOWN, x, 1);
        Panel.touch(seekBar, MotionEvent.ACTION_UP, x, 1);
        Panel.tap(panel.findViewById(R.id.iv_play_record));
        assertTrue(AudioRecorder.getInstance().isPlaying());
        assertTrue(String.valueOf(AudioRecorder.getInstance().getCurrentPosition()),
                Math.abs(AudioRecorder.getInstance().getCurrentPosition() - 48750) < 3000);
    }

    @Test
    public void shareSendsTheRecordingAndClosesThePanel() throws Exception {
        File file = earlier("20240101093000", 65000);
        open();
        Panel.tap(panel.findViewById(R.id.record_item_main));
        Panel.tap(panel.findViewById(R.id.iv_share_record));

        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(RecordingLayer.getInstance().isShowing());
    }

    @Test
    public void aRecordingIsDeletedBySwipeOrByItsDeleteRow() throws Exception {
        File older = earlier("20240101093000", 65000);
        File newer = earlier("20240102093000", 5000);
        // Making the second file current puts it first in the list, so the expanded row and the
        // swipe below both act on it.
        assertTrue(newer.setLastModified(System.currentTimeMillis()));
        open();
        Panel.tap(panel.findViewById(R.id.record_item_main));
        Panel.idle(200);

        RecyclerView list = panel.findViewById(R.id.rv_record_list);
        View row = panel.findViewById(R.id.record_swipeLayout);
        float y = row.getTop() + row.getHeight() / 2f;
        // A right-to-left swipe across the middle of the row, from 10 px inside the right edge to
        // x 10, deletes that row's file.
        Panel.touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y);
        Panel.touch(list, MotionEvent.ACTION_MOVE, list.getWidth() - 60, y);
        Panel.touch(list, MotionEvent.ACTION_MOVE, 10, y);
        Panel.touch(list, MotionEvent.ACTION_UP, 10, y);
        Panel.idle(500);
        assertFalse(newer.exists());
        assertTrue(texts(), texts().endsWith("|record_20240101_09:30|01:05"));

        Panel.tap(panel.findViewById(R.id.record_item_main));
        // The delete icon reveals a confirmation row; tapping that row deletes the file, leaving
        // the empty-list tip.
        Panel.tap(panel.findViewById(R.id.iv_delete_record));
        Panel.idle(300);
        Panel.tap(panel.findViewById(R.id.layout_delete_record));
        assertFalse(older.exists());
        assertTrue(texts().contains(Host.app().getString(R.string.tip_no_record_file)));
    }

    @Test
    public void minimisedWhileRecordingTheBubbleAndTheNotificationLeadBackOrStop() throws Exception {
        freeSpace(100000);
        open();
        tapRecord();
        Panel.tap(panel.findViewById(R.id.layout_record_min));
        Panel.idle(1000);
        assertFalse(RecordingLayer.getInstance().isShowing());
        View bubble = null;
        for (View window : Host.overlayWindows()) {
            // The bubble is the overlay window with a ripple background that is not the panel
            // itself.
            if (window.findViewById(R.id.ripple_background) != null && window != panel) {
                bubble = window;
            }
        }
        assertEquals("REC", ((TextView) bubble.findViewById(R.id.tv_minimize_show)).getText().toString());
        // The recording notification's RemoteViews are inflated to read its title, which counts up
        // the elapsed time.
        View content = Panel.notification(65520).contentView.apply(Host.app(), null);
        assertTrue(((TextView) content.findViewById(R.id.tv_notice_title)).getText().toString().matches("Recording 00:[1-9]\\d"));

        // Tapping the bubble reopens the panel and removes both the bubble and the notification.
        Panel.tap(bubble);
        assertTrue(RecordingLayer.getInstance().isShowing());
        assertFalse(bubble.isAttachedToWindow());
        assertEquals(null, Panel.notification(65520));

        // Back hides the panel and brings the bubble back; the BACK_MAIN broadcast then reopens
        // the panel.
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Panel.idle(600);
        assertFalse(RecordingLayer.getInstance().isShowing());
        assertTrue(bubble.isAttachedToWindow());
        Panel.press("com.evrarel.touchmaster.recording.BACK_MAIN");
        assertTrue(RecordingLayer.getInstance().isShowing());

        Panel.tap(panel.findViewById(R.id.btn_close));
        Panel.idle(600);
        recorded(3000);
        // With the panel closed, STOP ends recording, removes the bubble and notification, and
        // keeps the one file.
        Panel.press("com.evrarel.touchmaster.recording.STOP");
        assertFalse(AudioRecorder.getInstance().isRecording());
        assertFalse(bubble.isAttachedToWindow());
        assertEquals(null, Panel.notification(65520));
        assertEquals(1, new File(FileUtils.getRecordDir()).listFiles().length);
    }

    @Test
    public void closedWhilePlayingTheNotificationPausesClosesAndLeadsBack() throws Exception {
        earlier("20240101093000", 65000);
        open();
        Panel.tap(panel.findViewById(R.id.record_item_main));
        Panel.tap(panel.findViewById(R.id.iv_play_record));
        // Closing the panel while playing leaves playback running under a playing notification
        // titled with the recording's name.
        Panel.tap(panel.findViewById(R.id.btn_close));
        Panel.idle(600);
        assertFalse(RecordingLayer.getInstance().isShowing());
        View playing = Panel.notification(65521).contentView.apply(Host.app(), null);
        assertEquals("record_20240101_09:30", ((TextView) playing.findViewById(R.id.tv_playing_name)).getText().toString());

        // START_PAUSE toggles playback; CLOSE then stops it and removes the notification.
        Panel.press("com.evrarel.touchmaster.playing.START_PAUSE");
        assertFalse(AudioRecorder.getInstance().isPlaying());
        Panel.press("com.evrarel.touchmaster.playing.START_PAUSE");
        assertTrue(AudioRecorder.getInstance().isPlaying());
        Panel.press("com.evrarel.touchmaster.playing.CLOSE");
        assertFalse(AudioRecorder.getInstance().isPlayingOrPaused());
        assertEquals(null, Panel.notification(65521));

        Panel.press("com.evrarel.touchmaster.recording.BACK_MAIN");
        assertTrue(RecordingLayer.getInstance().isShowing());
    }
}
