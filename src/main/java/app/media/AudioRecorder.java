/*
 * Records microphone audio through MediaRecorder and plays saved recordings through one
 * MediaPlayer, reporting to a PlayerCallback and a RecordCallback. Both paths share playState, and
 * one Handler message (what 100) serves as a one-second timer for both: in state 320 it reports
 * the playback position, and in 220 it runs onRecordTick. Playback goes through prepareSource,
 * which loads a file and sets playingPath, then through startPlayer, which starts the timer.
 * listRecords turns the .amr files in the record directory into FileRecord items, newest first.
 */
package app.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.selsavan.point.MyApplication;
import com.selsavan.point.model.FileRecord;
import com.evrarel.touchmaster.R;

import app.file.FileUtils;
import app.util.Logger;
import app.util.StorageUtils;
import app.util.ToastUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AudioRecorder {
    private static AudioRecorder instance;

    private PlayerCallback playerCallback;
    private RecordCallback recordCallback;

    // 200 prepared, 210 record finished, 220 recording, 310 stopped, 320 playing, 330 paused
    private int playState = 200;
    /**
     * Elapsed recording time in milliseconds, reset by startRecording and raised by 1000 per tick,
     * but only while a RecordCallback is set.
     */
    private int recordedMillis;
    /**
     * Kept apart from playState; it makes a second startRecording, or a second stopRecording, do
     * nothing.
     */
    private boolean recording;
    private MediaRecorder recorder;
    private File recordFile;

    private Context context;
    private MediaPlayer player = null;
    private FileRecord currentItem;
    /**
     * Set with currentItem by prepareSource and cleared on stop, completion or a failed prepare;
     * togglePlay compares against it to choose between reusing and replacing the player.
     */
    private String playingPath;


    /**
     * At the natural end the player is released and playingPath cleared, so a later togglePlay on
     * that path builds a fresh player through play.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            playState = 310;
            handler.removeMessages(100);
            player.stop();
            player.release();
            playingPath = null;
            currentItem = null;
            if (playerCallback != null) {
                playerCallback.onPlayCompleted();
            }
        }
    };

    /**
     * The no-argument constructor ties this Handler to the Looper of the thread that first calls
     * getInstance, so every tick runs there; an exception in a tick is swallowed and ends that
     * loop, because nothing reschedules it.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            try {
                switch (msg.what) {
                    case 100: {
                        // A tick in any state other than 320 or 220 is dropped without
                        // rescheduling, which is how both loops stop.
                        if (playState == 320) {
                            int pos = player.getCurrentPosition();
                            if (playerCallback != null) {
                                playerCallback.onPlayProgress(pos);
                            }
                            handler.sendEmptyMessageDelayed(100, 1000L);
                        } else if (playState == 220){
                            onRecordTick();
                        }
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * If mp.stop throws, nothing after it runs: the state stays, playingPath is kept and false is
     * returned. The queued tick is not removed here; it ends on its next run because the state is
     * no longer 320.
     */
    private boolean stopPlayer(MediaPlayer mp, boolean isRelease) {
        boolean result = false;
        if (mp != null) {
            try {
                mp.stop();
                playState = 310;
                if (isRelease) {
                    mp.release();
                }
                result = true;

                if (playerCallback != null) {
                    playerCallback.onPlayCompleted();
                }

                currentItem = null;
                playingPath = null;
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Checks free space on ticks where recordedMillis is a whole number of minutes: the first tick
     * sees 0 and checks, at 59000 the quotient is 59 and it skips, then the counter becomes 60000
     * and the next tick checks again. Each branch that keeps recording reschedules only while the
     * recording flag is set.
     */
    private void onRecordTick() {
        int stringId = 0;
        // 30 minutes at most
        if (recordedMillis >= 1800000) {
            stopRecording();
            stringId = R.string.tip_more_than_max_record_time;
        } else if (recordedMillis / 1000 % 60 == 0) {
            if (hasEnoughStorage()) {
                if (recordCallback != null) {
                    recordedMillis += 1000;
                    recordCallback.onRecordProgress(recordedMillis);
                }

                if (isRecording()) {
                    handler.sendEmptyMessageDelayed(100, 1000L);
                }
            } else {
                stopRecording();
                stringId = R.string.tip_no_enough_storage;
            }
        } else {
            if (recordCallback != null) {
                recordedMillis += 1000;
                recordCallback.onRecordProgress(recordedMillis);
            }

            if (isRecording()) {
                handler.sendEmptyMessageDelayed(100, 1000L);
            }
        }

        if (stringId != 0) {
            ToastUtils.showToastResource(stringId);
        }
    }

    /**
     * Reports whether the directory exists after the attempt, so a failed mkdirs leads
     * startRecording to show tip_record_failed.
     */
    private boolean prepareRecordDir() {
        String dir = FileUtils.getRecordDir();
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        return dirFile.exists();
    }

    /**
     * Turns prefix_ plus 14 digits plus an extension into a label: a_11112233445566.amr becomes
     * a_11112233_44:55, dropping the last two digits and the extension. A middle part of any other
     * length leaves the name unchanged.
     */
    private String formatRecordName(String source) {
        if(TextUtils.isEmpty(source)){
            return source;
        }
        String ret = source;
        // A name without a dot makes substring(-1) throw, and the catch returns the name
        // unchanged.
        try{
            int pos1 = source.indexOf("_");
            int pos2 = source.indexOf(".");
            String part1 = source.substring(0, pos1 + 1);
            String part2 = source.substring(pos2);
            String part3 = source.substring(pos1 + 1, pos2);
            if(part3 != null && part3.length() == 14){
                String year = part3.substring(0, 4); //year
                String month = part3.substring(4, 6); //month
                String day = part3.substring(6, 8); //day
                String hour = part3.substring(8, 10); //hour
                String minute = part3.substring(10, 12); //minute
                String seconds = part3.substring(12, 14); //seconds
                //format name.
                ret = part1 + year + month + day + "_" + hour + ":" + minute;
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return ret;
    }

    public static AudioRecorder getInstance() {
        if (instance == null) {
            synchronized (AudioRecorder.class) {
                instance = new AudioRecorder();
            }
        }

        return instance;
    }

    /**
     * Needs at least 20,000,000 bytes free, read from external storage when the record directory
     * path contains FileUtils.externalDirPath and from the system partition otherwise.
     */
    private boolean hasEnoughStorage() {
        long spaceSize = 20 * 1000 * 1000;

        String dir = FileUtils.getRecordDir();
        long avaiSize;
        if (dir.indexOf(FileUtils.externalDirPath) != -1) {
            avaiSize = StorageUtils.getExternalAvailableBytes();
        } else {
            avaiSize = StorageUtils.getSystemAvailableBytes();
        }

        return avaiSize >= spaceSize;
    }

    private AudioRecorder() {
        context = MyApplication.getInstance();
    }

    /**
     * The match is case-sensitive, so a file ending in .AMR is not listed.
     */
    private FilenameFilter amrFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.endsWith(".amr");
        }
    };

    /**
     * State 330 ends the playback tick loop on its next run; if pause throws, nothing changes and
     * false is returned.
     */
    private boolean pausePlayer(MediaPlayer mp) {
        boolean result = false;
        if (mp != null) {
            try {
                mp.pause();
                result = true;
                playState = 330;
                if(playerCallback != null){
                    playerCallback.onPlayPaused();
                }
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    public void setRecordCallback(RecordCallback recordCallback) {
        this.recordCallback = recordCallback;
    }

    /**
     * The old player is stopped and released first, which reports onPlayCompleted; the new one
     * starts only if synchronous preparation succeeds.
     */
    public void play(boolean forcePlay, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            stopPlayer(player, true);
            player = null;
            player = new MediaPlayer();
            player.setOnCompletionListener(completionListener);
            if (prepareSource(player, path)) {
                startPlayer(player);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Removing pending ticks before sending one keeps a single progress loop across repeated
     * calls; the first position report is immediate.
     */
    public boolean startPlayer(MediaPlayer mp) {
        boolean result = false;
        if (mp != null) {
            try {
                mp.start();
                result = true;
                playState = 320;
                if (playerCallback != null) {
                    playerCallback.onPlayStarted();
                }
                handler.removeMessages(100);
                handler.sendEmptyMessage(100);
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Checks the directory, then free space, and shows the first failure as a toast without
     * creating a recorder.
     */
    public void startRecording() {
        boolean canRecording = true;
        int descId = 0;
        if (!prepareRecordDir()) {
            canRecording = false;
            descId = R.string.tip_record_failed;
        } else if (!hasEnoughStorage()) {
            canRecording = false;
            descId = R.string.tip_no_enough_storage;
        }

        if (canRecording) {
            if (!recording) {
                // Raised before the recorder is built so that the stopRecording in the catch below
                // cleans up instead of returning early.
                recording = true;

                if (isPlaying()) {
                    stopPlaying();
                }

                recordFile = null;
                ToastUtils.showToastResource(R.string.tip_start_record);

                try {
                    recorder = new MediaRecorder();
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                    recordFile = FileUtils.createRecordFile();
                    recorder.setOutputFile(recordFile.getAbsolutePath());
                    recorder.prepare();
                    recorder.start();

                    recordedMillis = 0;
                    playState = 220;
                    if (recordCallback != null) {
                        recordCallback.onRecordStarted();
                    }

                    handler.removeMessages(100);
                    // The first tick lands one second after start, so onRecordProgress first
                    // reports 1000.
                    handler.sendEmptyMessageDelayed(100, 1000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A failure before createRecordFile leaves recordFile null, so onRecordSaved
                    // gets null; a failure before recorder.start makes recorder.stop throw, so the
                    // file is deleted.
                    stopRecording();
                }
            }
        } else if (descId != 0) {
            ToastUtils.showToastResource(descId);
        }
    }

    public void stopPlaying() {
        stopPlayer(player, true);
    }

    /**
     * Does nothing when no recording is running, so a second stop keeps the saved file. When
     * recordFile is null, this only clears the flag and reports null. If recorder.stop throws, the
     * file is deleted, but the callback still receives that File object. The recorder is released
     * either way.
     */
    public void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;

        if (recordFile != null) {
            boolean needSave;
            try {
                recorder.stop();
                needSave = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                needSave = false;
            }
            recorder.release();
            recorder = null;

            playState = 210;
            if (needSave) {
                // Moves the finished file to a freshly generated name; if the rename fails,
                // recordFile keeps its original path.
                File file = FileUtils.createRecordFile();
                if (recordFile.renameTo(file)) {
                    recordFile = file;
                }
            } else {
                recordFile.delete();
            }
        }

        if (recordCallback != null) {
            recordCallback.onRecordSaved(recordFile);
        }
    }

    /**
     * Any exception, including one from scanning or reading the duration, yields null, which
     * listRecords skips.
     */
    public FileRecord buildItem(File file) {
        try {
            FileRecord item = new FileRecord();
            item.file = file;
            FileUtils.scanFile(file);
            item.label = formatRecordName(file.getName());
            item.state = FileUtils.getDuration(context, file);

            return item;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getCurrentPosition(){
        if(isPlayingOrPaused()){
            return  player.getCurrentPosition();
        }

        return 0;
    }

    public FileRecord getCurrentItem() {
        return currentItem;
    }

    public boolean isPlaying() {
        return playState == 320;
    }

    public boolean isPlayingOrPaused(){
        return playState == 320 || playState == 330;
    }

    public boolean isRecording() {
        return recording;
    }

    public ArrayList<FileRecord> listRecords() {
        ArrayList<FileRecord> list = new ArrayList<>();

        String dirPath = FileUtils.getRecordDir();
        File dir = new File(dirPath);
        File[] files = dir.listFiles(amrFilter);

        if (files != null && files.length > 0) {
            for (File file : files) {
                FileRecord item = buildItem(file);
                if (item != null) {
                    list.add(item);
                }
            }
        }

        //sort item, newest first.
        Collections.sort(list, new Comparator<FileRecord>() {
            @Override
            public int compare(FileRecord lhs, FileRecord rhs) {
                try {
                    // Compares rhs against lhs so newer files come first; a failed comparison
                    // counts the pair as equal.
                    return Long.compare(rhs.file.lastModified(), lhs.file.lastModified());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return 0;
            }
        });

        return list;
    }

    /**
     * Works as a toggle on the prepared player: 200 and 310 start it, 320 pauses it, 330 resumes
     * it, and other states do nothing.
     */
    public void resumePlayback() {
        if(TextUtils.isEmpty(playingPath))
            return;
        if(playState == 200 || playState == 310) {
            startPlayer(player);
        }else if(playState == 320) {
            pausePlayer(player);
        }else if(playState == 330) {
            startPlayer(player);
        }
    }

    /**
     * The same path pauses or resumes the existing player, and in states 200, 210 and 310 starts
     * it; a different path goes through play. In state 220 no branch matches, so nothing happens
     * while recording.
     */
    public void togglePlay(String path) {
        Logger.logInfo("------------");
        if (TextUtils.isEmpty(path))
            return;
        Logger.logInfo("------------" + playState);
        if (playState == 200 || playState == 210 || playState == 310) {
            Logger.logInfo("------------");
            Logger.logInfo("------------" + path + ", " + playingPath);
            if(TextUtils.equals(path, playingPath)) {
                startPlayer(player);
            }else{
                play(true, path);
            }
        } else if (playState == 320) {
            if(TextUtils.equals(path, playingPath)) {
                pausePlayer(player);
            }else {
                play(true, path);
            }
        } else if (playState == 330) {
            if(TextUtils.equals(path, playingPath)) {
                startPlayer(player);
            }else {
                play(true, path);
            }
        }

    }

    /**
     * On success the state becomes 200 and currentItem and playingPath are set, with currentItem
     * null if buildItem fails; on failure both are cleared and the state is unchanged.
     */
    public boolean prepareSource(MediaPlayer mp, String path) {
        boolean result = false;
        try {
            mp.setDataSource(path);
            mp.prepare();
            result = true;
            playState = 200;

            currentItem = buildItem(new File(path));
            playingPath = path;
        } catch (Exception ignored) {
            currentItem = null;
            playingPath = null;
            Logger.logInfo("----------------");
        }

        return result;
    }

    /**
     * Loads without starting, so a later togglePlay or resumePlayback with that path starts
     * playback from state 200.
     */
    public boolean prepareFile(String path){
        player = new MediaPlayer();
        player.setOnCompletionListener(completionListener);
        return prepareSource(player, path);
    }

    /**
     * Returns false for a null player, a negative position or a failing seek.
     */
    public boolean seekTo(int pos){
        boolean result = false;
        try{
            if(player != null && pos >= 0) {
                player.seekTo(pos);
                result = true;
            }

        }catch(Exception e){

        }

        return result;
    }

    public void setPlayerCallback(PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    public interface PlayerCallback {
        void onPlayStarted();

        void onPlayPaused();

        void onPlayProgress(int pos);

        void onPlayCompleted();
    }

    /**
     * onRecordSaved may receive null when no file was created.
     */
    public interface RecordCallback {
        void onRecordStarted();

        void onRecordProgress(int pos);

        void onRecordSaved(File recordFile);
    }
}
