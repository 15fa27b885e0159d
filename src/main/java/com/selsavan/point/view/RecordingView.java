/*
 * Builds a recording panel with two modes: a list of saved audio recordings, and a live recording
 * screen with a running timer and ripple animation, switched by one record button. The
 * AudioRecorder singleton drives both modes: the outer class receives the recording callbacks and
 * the inner adapter receives the playback callbacks. The outer records list is the master list,
 * newest first. The adapter keeps its own copy, replaced through setRecords, and deleteRecord
 * removes the same index from both, so the two lists must stay in the same order. Only one row is
 * expanded at a time, and binding it gives the playback callbacks and the seek bar the views and
 * record they update.
 */
package com.selsavan.point.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selsavan.point.MyApplication;
import com.selsavan.point.layer.RecordingLayer;
import com.selsavan.point.model.FileRecord;
import com.selsavan.point.widget.ImageButtonView;
import com.selsavan.point.widget.RippleBackground;
import com.selsavan.point.widget.swipe.SwipeLayout;
import com.evrarel.touchmaster.R;

import app.media.AudioRecorder;
import app.util.TaskExecutor;
import app.util.ToastUtils;
import app.util.TimeFormat;
import app.util.TouchFeedback;
import app.util.ViewFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import drawable.LoadingDrawable;
import touch.SwipeTouchHelper;

/**
 * Acts as the AudioRecorder's recording callback, so start, progress and save events arrive here
 * and move the panel between its two states.
 */
public class RecordingView implements AudioRecorder.RecordCallback {
    public enum TYPE {RECORD_LIST, RECORDING}
    /**
     * Last elapsed recording time in milliseconds, as reported by onRecordProgress and reset to 0
     * on each start.
     */
    private int recordedTime;
    private Context context;
    private View rootView;
    private RecordAdapter recordAdapter;
    private View recordListView;
    private RippleBackground rippleBackground;
    private ImageView btnClose;
    private RecyclerView recyclerView;
    /**
     * Master list of recordings, newest at index 0; the adapter only ever receives copies of it.
     */
    private ArrayList<FileRecord> records = new ArrayList<>();
    private ImageButtonView btnRecord;
    private RelativeLayout recordingLayout;
    private LinearLayoutManager layoutManager;
    private TextView tvRecordTime;
    private TextView tvNoRecordTip;

    /**
     * Starts in list mode, matching the start icon set on the record button in initViews.
     */
    private TYPE state = TYPE.RECORD_LIST;

    private LoadingDrawable loadingDrawable;
    private ImageView ivLoading;
    /**
     * True only while the loading spinner started by loadRecords is running, so onComplete stops
     * the spinner only if it was started.
     */
    private boolean loading;
    private int[] progressColors = new int[]{0xFF009588};

    private View layoutMinimize;
    private TextView tvTitle;

    /**
     * initViews must run first because it creates the adapter, while the constructor's other steps
     * only need the inflated root view.
     */
    public RecordingView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_recording, null);
        initViews();
        initMinimizeView();
        // Registers this view for recording events, while initViews registers the adapter for
        // playback events.
        AudioRecorder.getInstance().setRecordCallback(this);
    }

    /**
     * Builds a FileRecord from a just-saved file and puts it at the front of the list, so the
     * setState(RECORD_LIST) call that follows expands this newest row.
     */
    private void addRecord(File file) {
        if (file == null) return;
        // The record's state field is used throughout this class as a duration in milliseconds, so
        // the check below drops anything shorter than one second, for example a 640 ms tap.
        FileRecord record = AudioRecorder.getInstance().buildItem(file);
        // Unreadable or too short recordings are discarded
        if (record == null || record.state < 1000) {
            file.delete();
            return;
        }

        records.add(0, record);
        recordAdapter.setRecords(records);
        if (records.size() == 0) {
            tvNoRecordTip.setVisibility(View.VISIBLE);
        } else {
            tvNoRecordTip.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping the minimized bar asks RecordingLayer to switch state, the same call the close
     * button makes.
     */
    private void initMinimizeView() {
        layoutMinimize = ViewFinder.findChildView(rootView, R.id.layout_record_min);
        layoutMinimize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordingLayer.getInstance().onRecordingStateChanged();
            }
        });
    }

    /**
     * Looks up every view once, sets up the record button, close button, list and loading spinner,
     * and creates the adapter.
     */
    private void initViews() {
        tvTitle = (TextView) ViewFinder.findChildView(rootView, R.id.tv_record_title);
        btnRecord = (ImageButtonView) ViewFinder.findChildView(rootView, R.id.btn_recording);
        btnRecord.setBackgroundResource(R.drawable.ic_recording_start);
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (state) {
                    case RECORD_LIST:
                        // Closes open swipe rows before the list is hidden behind the recording
                        // screen.
                        recordAdapter.closeAllSwipes();
                        setState(TYPE.RECORDING);
                        AudioRecorder.getInstance().startRecording();
                        break;

                    case RECORDING:
                        AudioRecorder.getInstance().stopRecording();
                        break;

                    default:
                        break;
                }
            }
        });

        btnClose = (ImageView) ViewFinder.findChildView(rootView, R.id.btn_close);
        TouchFeedback.applyRipple(btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordingLayer.getInstance().onRecordingStateChanged();
            }
        });

        tvRecordTime = (TextView) ViewFinder.findChildView(rootView, R.id.tv_record_time);
        recyclerView = (RecyclerView) ViewFinder.findChildView(rootView, R.id.rv_record_list);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recordAdapter = new RecordAdapter(context);
        AudioRecorder.getInstance().setPlayerCallback(recordAdapter);
        // Setting the adapter attaches it to the RecyclerView, which creates its SwipeTouchHelper;
        // the adapter's swipe methods need that helper and can only be called from here on.
        recyclerView.setAdapter(recordAdapter);
        recordingLayout = (RelativeLayout) ViewFinder.findChildView(rootView, R.id.recording_view);
        rippleBackground = (RippleBackground) ViewFinder.findChildView(rootView, R.id.ripple_background);
        recordListView = ViewFinder.findChildView(rootView, R.id.record_list_view);
        tvNoRecordTip = (TextView) ViewFinder.findChildView(rootView, R.id.tv_tip_no_record_file);

        ivLoading = (ImageView) ViewFinder.findChildView(rootView, R.id.iv_loading);
        // Uses a single progress colour with zero offset and zero rotation speed.
        loadingDrawable = new LoadingDrawable(context, ivLoading);
        loadingDrawable.setOffset(0);
        loadingDrawable.setProgressColors(progressColors);
        loadingDrawable.setRotationSpeed(0);
        ivLoading.setImageDrawable(loadingDrawable);
    }

    /**
     * Reloads recordings in the background and swaps them in when done. The spinner is shown only
     * when nothing is listed yet, so a refresh of a non-empty list keeps the old rows visible
     * meanwhile.
     */
    private void loadRecords() {
        if (records.isEmpty()) {
            loadingDrawable.start();
            loading = true;
        }
        final List<FileRecord> loaded = new ArrayList<>();
        TaskExecutor.getInstance().executeWithCallback(new Runnable() {
                    @Override
                    public void run() {
                        // The task fills its own list; records and the adapter's copy are
                        // replaced only in onComplete, on the main thread.
                        loaded.addAll(AudioRecorder.getInstance().listRecords());
                    }
                },
                new TaskExecutor.Callback() {
                    @Override
                    public void onComplete() {
                        if (loading) {
                            loadingDrawable.stop();
                            loading = false;
                        }
                        // Clears and refills the same records instance rather than replacing it,
                        // so every reference to the master list stays valid.
                        records.clear();
                        records.addAll(loaded);
                        recordAdapter.setRecords(records);
                    }
                });
    }

    /**
     * Stores the new mode and shows the matching layout, ripple state and button icon; the
     * RecordingLayer is told the ripple state as well.
     */
    private void setState(TYPE state) {
        this.state = state;
        switch (state) {
            case RECORD_LIST:
                recordingLayout.setVisibility(View.GONE);
                rippleBackground.stopRipple();
                RecordingLayer.getInstance().setRippleActive(false);
                recordListView.setVisibility(View.VISIBLE);
                btnRecord.setBackgroundResource(R.drawable.ic_recording_start);
                // After a recording ends, this expands row 0, the newest recording, and scrolls to
                // the top so it is in view; an empty list is ignored by expandItem.
                recordAdapter.expandItem(0);
                recyclerView.getLayoutManager().scrollToPosition(0);
                break;

            case RECORDING:
                recordingLayout.setVisibility(View.VISIBLE);
                rippleBackground.startRipple();
                RecordingLayer.getInstance().setRippleActive(true);
                recordListView.setVisibility(View.GONE);
                btnRecord.setBackgroundResource(R.drawable.ic_recording_end);
                break;

            default:
                break;
        }
    }

    @Override
    public void onRecordStarted() {
        // Resets the counter and shows a zero duration before the first progress event arrives.
        recordedTime = 0;
        tvRecordTime.setText(TimeFormat.formatDuration(0));
    }

    @Override
    public void onRecordProgress(int elapsedMillis) {
        recordedTime = elapsedMillis;
        tvRecordTime.setText(TimeFormat.formatDuration(elapsedMillis));
    }

    /**
     * Called when the recorder finishes. A null or missing file only shows a failure toast, and
     * either way the panel returns to list mode.
     */
    @Override
    public void onRecordSaved(File file) {
        if (file == null || !file.exists()) {
            ToastUtils.showToastResource(R.string.tip_record_failed);
        } else {
            addRecord(file);
        }
        setState(TYPE.RECORD_LIST);
    }

    /**
     * Holds the views of one list row: a main line with name and duration, an expandable player
     * part, and a swipe layout with a delete confirmation.
     */
    private class RecordViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvPlayTime;
        public View dividerLine;
        View itemMain;
        View itemExpand;
        TextView tvTimePlayed;
        TextView tvTimeWaitPlay;
        AppCompatSeekBar seekBar;
        ImageView ivDelete;
        ImageView ivPlay;
        ImageView ivShare;
        SwipeLayout swipeLayout;
        View layoutDelete;
        TextView btnYes;

        public RecordViewHolder(View view) {
            super(view);
            tvName = (TextView) ViewFinder.findChildView(view, R.id.tv_record_name);
            tvPlayTime = (TextView) ViewFinder.findChildView(view, R.id.tv_record_play_time);
            itemMain = ViewFinder.findChildView(view, R.id.record_item_main);
            itemExpand = ViewFinder.findChildView(view, R.id.record_item_expand);

            tvTimePlayed = (TextView) ViewFinder.findChildView(view, R.id.tv_time_played);
            tvTimeWaitPlay = (TextView) ViewFinder.findChildView(view, R.id.tv_time_wait_play);
            seekBar = (AppCompatSeekBar) ViewFinder.findChildView(view, R.id.seekbar_play);
            ivDelete = (ImageView) ViewFinder.findChildView(view, R.id.iv_delete_record);
            ivPlay = (ImageView) ViewFinder.findChildView(view, R.id.iv_play_record);
            ivShare = (ImageView) ViewFinder.findChildView(view, R.id.iv_share_record);
            dividerLine = ViewFinder.findChildView(view, R.id.line_title_divider);

            swipeLayout = (SwipeLayout) ViewFinder.findChildView(view, R.id.record_swipeLayout);
            layoutDelete = ViewFinder.findChildView(view, R.id.layout_delete_record);
            btnYes = (TextView) ViewFinder.findChildView(view, R.id.btn_yes);
        }
    }

    /**
     * Adds swipe-to-delete support to the adapter. The swipe helper is created only when the
     * adapter is attached to a RecyclerView, so none of these methods may run before that.
     */
    private abstract class SwipeRecordAdapter extends RecyclerView.Adapter<RecordViewHolder> implements SwipeTouchHelper.SwipeCallback {
        private Context context;
        private SwipeTouchHelper swipeHelper;

        public SwipeRecordAdapter(Context context) {
            super();
            this.context = context;
        }

        /**
         * Closes swipes by disabling them outright; they stay disabled until toggleSwipeEnabled
         * turns them back on.
         */
        public void closeAllSwipes() {
            swipeHelper.setSwipeEnabled(Boolean.FALSE);
        }

        /**
         * Binds the helper to the swipe layout of the row being bound, which onBindViewHolder does
         * only for the expanded row.
         */
        protected void resetSwipe(RecordViewHolder holder) {
            swipeHelper.attachSwipeView(holder.swipeLayout);
        }

        public void toggleSwipeEnabled() {
            swipeHelper.setSwipeEnabled(!swipeHelper.isSwipeEnabled());
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            swipeHelper = new SwipeTouchHelper(context, this);
            recyclerView.addOnItemTouchListener(swipeHelper);
        }
    }

    /**
     * Shows the recordings and handles every click, playback event and seek-bar event for them.
     * selectedPosition is the single expanded row, or -1 when none is expanded. boundHolder and
     * currentRecord point at that row's views and record.
     */
    private class RecordAdapter extends SwipeRecordAdapter implements View.OnClickListener,
            AudioRecorder.PlayerCallback, SeekBar.OnSeekBarChangeListener {
        private ArrayList<FileRecord> recordList = new ArrayList<>();
        private int selectedPosition = -1;
        /**
         * Playback position in milliseconds, kept across rebinds so a redrawn expanded row shows
         * where playback stands.
         */
        private int playProgress;
        private RecordViewHolder boundHolder;
        private FileRecord currentRecord;

        public RecordAdapter(Context context) {
            super(context);
        }

        private boolean isValidPosition(int position) {
            return position >= 0 && position < recordList.size();
        }

        /**
         * Scrolls just enough to bring a row fully into view. Child views are indexed from the
         * first visible row: if rows 3 to 8 are shown, row 5 is child 2. A top of -40 scrolls up
         * 40, and a bottom of 900 in an 800-high list scrolls down 100.
         */
        private void scrollToItem(int position) {
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            int top = recyclerView.getChildAt(position - firstVisible).getTop();
            int bottom = recyclerView.getChildAt(position - firstVisible).getHeight() + top;
            int h = recyclerView.getHeight();
            if (top < 0) {
                recyclerView.smoothScrollBy(0, top);
            } else if (bottom > h) {
                recyclerView.smoothScrollBy(0, bottom - h);
            }
        }

        /**
         * Collapses the tapped row if it is already expanded, otherwise expands it instead. Any
         * playback of the previously selected row is stopped and the progress reset first.
         */
        private void toggleExpand(final int position) {
            if (isValidPosition(selectedPosition)) {
                AudioRecorder.getInstance().stopPlaying();
                playProgress = 0;
            }
            if (selectedPosition != position) {
                this.selectedPosition = position;
                notifyDataSetChanged();

                // The scroll is posted 100 ms later so the expanded row has been laid out and
                // measured before its position is read.
                MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run () {
                        scrollToItem(position);
                    }
                }, 100L);
            } else {
                this.selectedPosition = -1;
                notifyDataSetChanged();
            }
        }

        /**
         * Starts or pauses playback of the expanded row's file; the player callbacks below then
         * update the row.
         */
        private void playRecord() {
            AudioRecorder.getInstance().togglePlay(currentRecord.file.getAbsolutePath());
        }

        private void clearSelection() {
            selectedPosition = -1;
        }

        /**
         * Offers the recording to other apps through a chooser titled with the record's label,
         * then dismisses the layer. Any exception, including no app to handle the intent, is
         * logged and a short toast is shown.
         */
        private void shareRecord(int position) {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("audio/*");

                FileRecord item = recordList.get(position);
                Uri uri = Uri.fromFile(item.file);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                Intent intent = Intent.createChooser(shareIntent, RecordingView.this.context.getString(R.string.share) + " " + item.label);
                // Needed because the context used to start the chooser need not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RecordingView.this.context.startActivity(intent);

                RecordingLayer.getInstance().dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(RecordingView.this.context, "不存在可分享应用", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSwipeDelete() {
            deleteRecord(selectedPosition);
        }

        @Override
        public void onPlayStarted() {
            boundHolder.ivPlay.setImageResource(R.drawable.ic_stop_record);
            boundHolder.tvTimePlayed.setText(TimeFormat.formatDuration(0));
            boundHolder.tvTimeWaitPlay.setText(TimeFormat.formatDuration(currentRecord.state));
            boundHolder.seekBar.setMax(Math.max(1, currentRecord.state));
        }

        @Override
        public void onPlayPaused() {
            boundHolder.ivPlay.setImageResource(R.drawable.ic_recording_play);
        }

        @Override
        public void onPlayProgress(int positionMillis) {
            playProgress = positionMillis;
            boundHolder.tvTimePlayed.setText(TimeFormat.formatDuration(positionMillis));
            boundHolder.tvTimeWaitPlay.setText(TimeFormat.formatDuration(currentRecord.state - positionMillis));
            boundHolder.seekBar.setMax(Math.max(1, currentRecord.state));
            boundHolder.seekBar.setProgress(positionMillis);
        }

        @Override
        public void onPlayCompleted() {
            playProgress = 0;
            boundHolder.ivPlay.setImageResource(R.drawable.ic_recording_play);
            boundHolder.tvTimePlayed.setText(TimeFormat.formatDuration(0));
            boundHolder.tvTimeWaitPlay.setText(TimeFormat.formatDuration(currentRecord.state));
            boundHolder.seekBar.setMax(Math.max(1, currentRecord.state));
            boundHolder.seekBar.setProgress(0);
        }

        @Override
        public int getItemCount() {
            return recordList.size();
        }

        /**
         * Stops any playback, removes the same index from the master list and the adapter copy,
         * clears the selection, refreshes the list and deletes the file.
         */
        protected void deleteRecord(int position) {
            if (AudioRecorder.getInstance().isPlaying()) {
                AudioRecorder.getInstance().stopPlaying();
            }
            records.remove(position);
            FileRecord tempRecord = recordList.remove(position);
            clearSelection();
            updateEmptyView();
            if (tempRecord.file != null) {
                tempRecord.file.delete();
            }
        }

        /**
         * Selects a row and resets its progress; positions outside the list are ignored.
         */
        public void expandItem(int position) {
            if (isValidPosition(position)) {
                this.selectedPosition = position;
                playProgress = 0;
                notifyDataSetChanged();
            }
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            int position = -1;
            if (tag != null && tag instanceof Integer) {
                position = (int) tag;
            }
            if (!isValidPosition(position)) return;

            switch (v.getId()) {
                case R.id.record_item_main:
                    toggleExpand(position);
                    break;
                case R.id.iv_play_record:
                    playRecord();
                    break;
                case R.id.iv_share_record:
                    shareRecord(position);
                    break;
                case R.id.iv_delete_record:
                    // The delete icon only switches swiping on or off; the actual delete comes
                    // from the confirmation view below or from a completed swipe.
                    toggleSwipeEnabled();
                    break;

                case R.id.layout_delete_record:
                    deleteRecord(position);
                    break;
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            boundHolder.tvTimePlayed.setText(TimeFormat.formatDuration(progress));
            boundHolder.tvTimeWaitPlay.setText(TimeFormat.formatDuration(currentRecord.state - progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (!AudioRecorder.getInstance().isPlaying()) {
                AudioRecorder.getInstance().prepareFile(currentRecord.file.getAbsolutePath());
            }
            AudioRecorder.getInstance().seekTo(seekBar.getProgress());
        }

        /**
         * Redraws all rows and shows the no-recordings tip only when the adapter copy is empty.
         */
        public void updateEmptyView() {
            notifyDataSetChanged();
            if (recordList.size() == 0) {
                tvNoRecordTip.setVisibility(View.VISIBLE);
            } else {
                tvNoRecordTip.setVisibility(View.GONE);
            }
        }

        @Override
        public void onBindViewHolder(RecordViewHolder holder, int position) {
            FileRecord record = recordList.get(position);
            if (record == null) return;

            if (position == 0) {
                // The first row hides its divider so no line appears above the list.
                holder.dividerLine.setVisibility(View.INVISIBLE);
            } else {
                holder.dividerLine.setVisibility(View.VISIBLE);
            }
            holder.tvName.setText(record.label);
            holder.tvPlayTime.setText(TimeFormat.formatDuration(record.state));
            holder.btnYes.setText(R.string.yes);
            if (selectedPosition == position) {
                holder.itemExpand.setVisibility(View.VISIBLE);
                holder.swipeLayout.requestLayout();
                resetSwipe(holder);
                boundHolder = holder;
                currentRecord = record;
                holder.seekBar.setMax(Math.max(1, record.state));
                holder.seekBar.setOnSeekBarChangeListener(this);
                onPlayProgress(playProgress);

            } else {
                holder.itemExpand.setVisibility(View.GONE);
            }

            // Positions are stored on each clickable view for onClick, and rebinding refreshes
            // them after inserts or deletes.
            holder.ivDelete.setTag(position);
            holder.ivPlay.setTag(position);
            holder.ivShare.setTag(position);
            holder.itemMain.setTag(position);
            holder.layoutDelete.setTag(position);
        }

        @Override
        public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(RecordingView.this.context).inflate(R.layout.layout_record_item, null);
            TouchFeedback.applyItemStyle(view);
            RecordViewHolder holder = new RecordViewHolder(view);
            holder.ivDelete.setOnClickListener(this);
            holder.ivPlay.setOnClickListener(this);
            holder.ivShare.setOnClickListener(this);
            holder.itemMain.setOnClickListener(this);
            holder.layoutDelete.setOnClickListener(this);
            holder.itemExpand.setOnClickListener(this);

            TouchFeedback.applyRipple(holder.ivDelete);
            TouchFeedback.applyRipple(holder.ivPlay);
            TouchFeedback.applyRipple(holder.ivShare);

            return holder;
        }

        /**
         * Copies the given list rather than keeping it, so later changes to the master list show
         * only after another setRecords call.
         */
        public void setRecords(List<FileRecord> records) {
            recordList.clear();
            recordList.addAll(records);
            updateEmptyView();
        }
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Returns the last elapsed recording time in milliseconds.
     */
    public int getRecordedTime() {
        return recordedTime;
    }

    /**
     * Reapplies the title and tip strings from resources and refreshes the list; setVisibleState
     * calls this each time the panel is shown.
     */
    public void refreshTexts() {
        tvTitle.setText(R.string.func_recording);
        tvNoRecordTip.setText(R.string.tip_no_record_file);
        recordAdapter.updateEmptyView();
    }

    /**
     * Showing the panel refreshes texts and reloads recordings, but not while playing or
     * recording, so the rows and the holder and record the player writes to are not rebuilt while
     * audio is in use. Hiding does nothing.
     */
    public void setVisibleState(boolean show) {
        if (show) {
            refreshTexts();
            if (!AudioRecorder.getInstance().isPlaying() && !AudioRecorder.getInstance().isRecording()) {
                loadRecords();
            }
        }
    }

    public void closeAllSwipes() {
        recordAdapter.closeAllSwipes();
    }
}
