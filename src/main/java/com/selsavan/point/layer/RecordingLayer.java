/*
 * Shows the recording view as a full-screen dialog. Once that dialog is dismissed while audio is
 * still active, the session stays reachable through an ongoing notification and, while recording,
 * a draggable floating button. Back presses and taps on the layer go through
 * onRecordingStateChanged, which either dismisses outright or, through updateState, dismisses and
 * switches to the notification and button. Each notification rebuilds itself every second while
 * its audio state holds and the layer is hidden, and cancels itself otherwise. show() removes the
 * notifications and the floating button before the full layer appears again.
 */
package com.selsavan.point.layer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.selsavan.point.MyApplication;
import com.selsavan.point.TopLayerService;
import com.selsavan.point.model.FileRecord;
import com.selsavan.point.view.RecordingView;
import com.selsavan.point.widget.RippleBackground;
import com.evrarel.touchmaster.R;

import app.media.AudioRecorder;
import app.overlay2.FullScreenDialog;
import app.util.OverlayLayoutParams;
import app.util.ScreenUtils;
import app.util.TimeFormat;
import app.util.ViewFinder;
import action.ActionManager;

@SuppressWarnings("deprecation")
public class RecordingLayer extends FullScreenDialog
        implements BaseTopLayer.OnBackListener,
        BaseTopLayer.OnLayerClickListener {
    /**
     * Side length of the square floating button, converted to pixels once when the class loads.
     */
    private static final int buttonSize = ScreenUtils.dpToPx(80);
    public static RecordingLayer instance = null;

    /**
     * Created on first call; the constructor builds the content view.
     */
    public static RecordingLayer getInstance() {

        if (instance == null) {
            synchronized (RecordingLayer.class) {
                instance = new RecordingLayer();
            }
        }
        return instance;
    }

    private Context appContext;
    private RecordingView recordingView;
    private View minimizedView;
    /**
     * True while the floating button is attached; removeMinimizedView detaches it only when this
     * is set.
     */
    private boolean minimized;
    private RippleBackground rippleView;
    /**
     * Window params of the floating button, rebuilt by showMinimizedView and moved by
     * DragTouchListener.
     */
    private WindowManager.LayoutParams minimizedParams;

    private RecordingLayer() {
        initContent();
    }

    /**
     * Sizes the content to the dialog rect with padding and routes back presses and layer clicks
     * to this object.
     */
    private void initContent() {

        setBackListener(this);
        setClickListener(this);
        appContext = MyApplication.getInstance();
        recordingView = new RecordingView(appContext);

        View rootView = recordingView.getRootView();
        Rect rect = ScreenUtils.getDialogRectWithPadding();
        setContentSize(rect.width(), rect.height());
        addContentView(rootView);
    }

    /**
     * Builds an ongoing notification that is not auto-cancelled, with the recorded time in its
     * title.
     */
    private void showRecordingNotification() {

        Context context = MyApplication.getInstance();
        NotificationManager manager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notice = new NotificationCompat.Builder(context);
        notice.setSmallIcon(R.drawable.icon_luancher);
        notice.setTicker(context.getString(R.string.notice_recording_tip));
        notice.setAutoCancel(false);
        notice.setOngoing(true);
        int layoutResId = R.layout.notification_recording_layout;
        RemoteViews customView = new RemoteViews(context.getPackageName(), layoutResId);
        notice.setContent(customView);
        customView.setTextViewText(R.id.tv_notice_title, context.getString(R.string.notice_recording_title, TimeFormat.formatDuration(recordingView.getRecordedTime())) );
        // The stop button and the notification body send different broadcast actions. Both use
        // request code 0, so the distinct actions are what keep the two PendingIntents apart, and
        // FLAG_UPDATE_CURRENT refreshes them in place.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.evrarel.touchmaster.recording.STOP"), PendingIntent.FLAG_UPDATE_CURRENT);
        customView.setOnClickPendingIntent(R.id.iv_recording_stop, contentIntent);

        PendingIntent clickIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.evrarel.touchmaster.recording.BACK_MAIN"), PendingIntent.FLAG_UPDATE_CURRENT);
        notice.setContentIntent(clickIntent);

        Notification realNotice = notice.build();
        // A fixed id, shared with cancelRecordingNotification, so each rebuild replaces the entry
        // instead of adding another.
        manager.notify(65520, realNotice);

        // Refresh loop: after one second the notification is rebuilt with the new time as long as
        // recording continues and the layer is hidden; otherwise it is cancelled and no further
        // run is posted.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (AudioRecorder.getInstance().isRecording() && !isShowing())
                    showRecordingNotification();
                else
                    cancelRecordingNotification();
            }
        };
        MyApplication.getInstance().mainHandler.postDelayed(run, 1000);
    }

    public void cancelRecordingNotification() {

        NotificationManager manager = (NotificationManager)MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(65520);
    }

    public void removeMinimizedView() {
        if (minimized) {
            TopLayerService.getInstance().detachView(minimizedView);
            minimized = false;
        }
    }

    /**
     * Inflated without a parent because the view is attached as a window of its own.
     */
    protected View createMinimizedView() {

        LayoutInflater inflater = LayoutInflater.from(appContext);
        minimizedView = inflater.inflate(R.layout.layout_recording_min, null);
        rippleView = (RippleBackground) ViewFinder.findChildView(minimizedView, R.id.ripple_background);
        minimizedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecordingLayer.getInstance().onMinimizeClick();
            }
        });

        return minimizedView;
    }

    /**
     * Only isRecording and isPlaying count here, so paused playback leads to a plain dismiss.
     */
    public void onRecordingStateChanged() {

        recordingView.closeAllSwipes();
        if (!AudioRecorder.getInstance().isRecording() && !AudioRecorder.getInstance().isPlaying())
            getInstance().dismiss();
        else
            updateState();
    }

    /**
     * The full layer is dismissed first. Recording is checked before playback, so when both hold
     * only the recording notification and floating button appear; playback gets a notification but
     * no button.
     */
    public void updateState() {

        dismiss();
        if (AudioRecorder.getInstance().isRecording()) {
            showRecordingNotification();
            showMinimizedView();
        } else if (AudioRecorder.getInstance().isPlaying()) {
            showPlayingNotification();
        }
    }

    /**
     * Moves the floating button with the finger and treats a touch that never passes the touch
     * slop as a tap that reopens the full layer.
     */
    private class DragTouchListener implements View.OnTouchListener {

        /**
         * Raw pointer position and window position at ACTION_DOWN; each move is applied as an
         * offset from both.
         */
        private PointF downPoint = new PointF();
        private PointF startPoint = new PointF();
        private boolean dragging;
        private ViewConfiguration viewConfig;
        private int touchSlop;

        public DragTouchListener() {
            viewConfig = ViewConfiguration.get(appContext);
            touchSlop = viewConfig.getScaledTouchSlop();
        }

        @Override
        public boolean onTouch( View view, MotionEvent event ) {

            int action = event.getAction();
            switch ( action ) {
                case MotionEvent.ACTION_DOWN:
                    downPoint.set(event.getRawX(), event.getRawY());
                    startPoint.set(minimizedParams.x, minimizedParams.y);
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:

                    // Once the pointer strays farther than touchSlop from the down point, dragging
                    // stays on until the next ACTION_DOWN, even if the pointer comes back.
                    int dragDistance = (int)Math.hypot(event.getRawX() - downPoint.x, event.getRawY() - downPoint.y);
                    if (dragDistance > touchSlop) {
                        dragging = true;
                    }
                    if (dragging) {
                        float dragDeltaX = event.getRawX() - downPoint.x;
                        float dragDeltaY = event.getRawY() - downPoint.y;

                        // The new position is clamped to the real screen minus the button size,
                        // and vertically also minus the status bar height. Example: a 1080 px wide
                        // real screen and a 240 px button keep x within 0 to 840.
                        int targetX = (int) (startPoint.x + dragDeltaX);
                        int targetY = (int) (startPoint.y + dragDeltaY);
                        targetX = Math.max(0, targetX);
                        targetX = Math.min(targetX, ScreenUtils.getRealScreenSize().x - minimizedParams.width);
                        targetY = Math.max(0, targetY);
                        targetY = Math.min(targetY, ScreenUtils.getRealScreenSize().y - ScreenUtils.getStatusBarHeight() - minimizedParams.height);

                        minimizedParams.x = targetX;
                        minimizedParams.y = targetY;
                        TopLayerService.getInstance().updateLayout(minimizedView, minimizedParams);
                    }
                    break;
                // A cancel is handled like a release, so a cancelled gesture that never dragged
                // also reopens the layer.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (!dragging) {
                        RecordingLayer.getInstance().onMinimizeClick();
                    }
            }
            // Returning true keeps the whole gesture coming to this listener, which handles taps
            // itself in ACTION_UP.
            return true;
        }

    }

    /**
     * Brings back the full layer through show(), which also clears the notifications and the
     * floating button.
     */
    public void onMinimizeClick() {
        show();
    }

    /**
     * True while the full layer is up and a recording runs; once minimized this is false, so a
     * second minimize is not started.
     */
    public boolean isRecording() {
        return isShowing() && AudioRecorder.getInstance().isRecording();
    }

    /**
     * Does nothing until the floating button has been created, since rippleView is only looked up
     * then.
     */
    public void setRippleActive(boolean active) {
        if (rippleView != null) {
            if (active) {
                rippleView.startRipple();
            } else {
                rippleView.stopRipple();
            }
        }
    }

    /**
     * Same pattern as the recording notification, with its own id and actions. For the current
     * item, item.state is the progress bar maximum and the text shows what remains: state 60000
     * and position 15000 give a bar at a quarter and 45000 formatted by TimeFormat.
     */
    public void showPlayingNotification() {

        Context context = MyApplication.getInstance();
        NotificationManager manager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notice = new NotificationCompat.Builder(context);
        notice.setSmallIcon(R.drawable.icon_luancher);
        notice.setTicker(context.getString(R.string.notice_recording_tip));
        notice.setAutoCancel(false);
        notice.setOngoing(true);
        int layoutResId = R.layout.notification_playing_layout;
        RemoteViews customView = new RemoteViews(context.getPackageName(), layoutResId);
        notice.setContent(customView);
        FileRecord item = AudioRecorder.getInstance().getCurrentItem();
        if (item != null) {
            customView.setTextViewText(R.id.tv_playing_name, item.label);
            customView.setProgressBar(R.id.pb_playing_progress, item.state, AudioRecorder.getInstance().getCurrentPosition(), false);
            customView.setTextViewText(R.id.tv_playing_progress, TimeFormat.formatDuration(item.state - AudioRecorder.getInstance().getCurrentPosition()));
        }
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.evrarel.touchmaster.playing.CLOSE"), PendingIntent.FLAG_UPDATE_CURRENT);
        customView.setOnClickPendingIntent(R.id.iv_playing_close, contentIntent);

        Intent intent2 = new Intent("com.evrarel.touchmaster.playing.START_PAUSE");
        // Shows the stop image while playing and the play image otherwise, so the button changes
        // on the next one-second rebuild after a pause or resume.
        customView.setImageViewResource(R.id.iv_playing_start_stop, AudioRecorder.getInstance().isPlaying() ? R.drawable.ic_notice_stop: R.drawable.ic_notice_play);
        contentIntent = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        customView.setOnClickPendingIntent(R.id.iv_playing_start_stop, contentIntent);

        PendingIntent clickIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.evrarel.touchmaster.recording.BACK_MAIN"), PendingIntent.FLAG_UPDATE_CURRENT);
        notice.setContentIntent(clickIntent);

        Notification realNotice = notice.build();
        manager.notify(65521, realNotice);

        // Unlike onRecordingStateChanged, this loop uses isPlayingOrPaused, so paused playback
        // keeps its notification while the layer is hidden.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (AudioRecorder.getInstance().isPlayingOrPaused() && !isShowing())
                    showPlayingNotification();
                else
                    cancelPlayingNotification();
            }
        };
        MyApplication.getInstance().mainHandler.postDelayed(run, 1000);
    }

    /**
     * The view and its drag listener are created only once, while the params are rebuilt on each
     * call.
     */
    public void showMinimizedView() {
        if (minimizedView == null) {
            minimizedView = createMinimizedView();
            minimizedView.setOnTouchListener(new DragTouchListener());
        }
        if (minimizedView != null) {
            minimizedParams = OverlayLayoutParams.createBase();
            // Not focusable and not touch modal, so key input and touches outside the button go to
            // whatever lies beneath it.
            minimizedParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

            minimizedParams.height =  minimizedParams.width = buttonSize;
            minimizedParams.x = ScreenUtils.dpToPx(20);
            // Starts 20 dp from the left and 20 dp above the bottom: a 1920 px tall screen, a 240
            // px button and 60 px for 20 dp give y = 1620.
            minimizedParams.y = ScreenUtils.getScreenSize().y - minimizedParams.height - ScreenUtils.dpToPx(20);
            TopLayerService.getInstance().attachView(minimizedView, minimizedParams);

            if (!rippleView.isRippleRunning()) {
                rippleView.startRipple();
            }
        }
        minimized = true;
    }

    /**
     * When ActionManager is not active, the layer builds its own full-screen params, pairing the
     * smaller and larger screen sides with the orientation; otherwise the base dialog's params are
     * used.
     */
    @Override
    public WindowManager.LayoutParams getWindowLayoutParams() {

        if (!ActionManager.getInstance().isActive()) {
            WindowManager.LayoutParams lp = OverlayLayoutParams.createBase();
            lp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

            lp.x = 0;
            lp.y = 0;

            Point screenSize = ScreenUtils.getScreenSize();
            int smallWidth = screenSize.x < screenSize.y ? screenSize.x : screenSize.y;
            int bigWidth = screenSize.x < screenSize.y ? screenSize.y : screenSize.x;
            if (ScreenUtils.isLandscape()) {
                lp.width = bigWidth;
                lp.height = smallWidth;
            } else {
                lp.width = smallWidth;
                lp.height = bigWidth;
            }

            return lp;
        }
        return super.getWindowLayoutParams();
    }

    /**
     * Back and taps on the layer both defer to onRecordingStateChanged, so they either close the
     * layer or shrink it into the notification and floating button.
     */
    @Override
    public void onBack() {
        onRecordingStateChanged();
    }

    @Override
    public void onLayerClick() {
        onRecordingStateChanged();
    }

    /**
     * The recording view's visible state is switched off after the dialog itself is dismissed.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (recordingView != null) {
            recordingView.setVisibleState(false);
        }
    }

    /**
     * Notifications are cancelled at once rather than left to their refresh loops, which would
     * also stop at the next tick because isShowing becomes true.
     */
    @Override
    public void show() {
        if (AudioRecorder.getInstance().isRecording()) {
            getInstance().cancelRecordingNotification();
        }
        if (AudioRecorder.getInstance().isPlayingOrPaused()) {
            getInstance().cancelPlayingNotification();
        }
        removeMinimizedView();
        super.show();
        if (recordingView != null) {
            recordingView.setVisibleState(true);
        }
    }

    /**
     * Uses the same id as showPlayingNotification.
     */
    public void cancelPlayingNotification() {

        NotificationManager manager = (NotificationManager)MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(65521);
    }
}
