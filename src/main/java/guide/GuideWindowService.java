/*
 * Shows a full-screen guide overlay from a service. Each start builds the window view once, queues
 * a show message and asks the subclass to fill in the content. The handler runs show and hide in
 * turn: showing attaches the view and fades in its content, then queues a hide when
 * getDisplayDuration is positive. A tap, a matching broadcast or the hide timer starts the
 * fade-out, whose end removes the view and stops the service. guideView, windowManager and
 * layoutParams are shared by these paths and stay null until the first showGuideWindow call.
 */
package guide;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import com.evrarel.permission.PermissionHelper;

public abstract class GuideWindowService extends Service implements View.OnClickListener, ViewPropertyAnimatorListener, View.OnKeyListener {

    /**
     * The service registers for this action in onCreate; receiving it while the guide is attached
     * hides the guide.
     */
    private static final String ACTION_REMOVE_GUIDE_WINDOW = "com.evrarel.ACTION_REMOVE_GUIDE_WINDOW";
    // Fades the guide out; the view is removed once the animation ends.
    private static final int MSG_HIDE = 256;
    // Attaches the guide to the window and fades it in.
    private static final int MSG_SHOW = 257;

    /**
     * Above KitKat the overlay uses the toast window type; on KitKat and below it uses the
     * system-alert type.
     */
    private static final boolean isHighApi = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;
    private View guideView;
    private WindowManager windowManager;
    private LayoutParams layoutParams;
    /**
     * Built with no explicit Looper, so it uses the looper of the thread that constructs the
     * service, which is the main thread; all window changes therefore run there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE: {
                    // The fade targets the android.R.id.content child rather than guideView, and
                    // the view is removed only when onAnimationEnd fires.
                    View view = guideView.findViewById(android.R.id.content);
                    ViewCompat.animate(view)
                            .alpha(0f)
                            .setDuration(300)
                            .setListener(GuideWindowService.this)
                            .start();
                    break;
                }
                case MSG_SHOW: {
                    try {
                        // addView would throw for a view that is already attached, so it is added
                        // only when it has no parent; any add failure is dropped and the fade-in
                        // still runs.
                        if (guideView.getParent() == null) {
                            windowManager.addView(guideView, layoutParams);
                        }
                    } catch (Exception ignored) {
                    }

                    View view = guideView.findViewById(android.R.id.content);
                    // The fade-in starts from full transparency and clears the listener, so its
                    // end does not call onAnimationEnd and remove the view.
                    ViewCompat.setAlpha(view, 0f);
                    ViewCompat.animate(view).setListener(null)
                            .alpha(1f)
                            .setDuration(300)
                            .start();

                    // For example, a value of 3000 hides the guide three seconds after it shows;
                    // zero or a negative value keeps it until a tap or a broadcast.
                    int duration = getDisplayDuration();
                    if (duration > 0) {
                        sendEmptyMessageDelayed(MSG_HIDE, duration);
                    }

                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    private BroadcastReceiver removeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores the broadcast when the guide was never built or is already detached.
            if (ACTION_REMOVE_GUIDE_WINDOW.equals(intent.getAction()) && guideView != null && guideView.getParent() != null) {
                // Dropping any pending timed hide first keeps it from starting a second fade on
                // top of this one.
                handler.removeMessages(MSG_HIDE);
                handler.sendEmptyMessage(MSG_HIDE);
            }
        }
    };

    public abstract int getDisplayDuration();

    public View findChildView(int id) {
        return guideView.findViewById(id);
    }

    protected void showGuideWindow(Intent intent) {

        // The view and layout parameters are built only on the first call; later starts reuse them
        // and only queue another show.
        if (windowManager == null) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            final LayoutParams params = new LayoutParams();
            params.type = isHighApi ? LayoutParams.TYPE_TOAST : LayoutParams.TYPE_SYSTEM_ALERT;
            // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it,
            // while the other flags keep the screen on and hide the status bar.
            params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | LayoutParams.FLAG_KEEP_SCREEN_ON
                    | LayoutParams.FLAG_FULLSCREEN
                    ;

            params.format = PixelFormat.TRANSLUCENT;

            params.height = LayoutParams.MATCH_PARENT;
            params.width = LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            layoutParams = params;

            guideView = createGuideView(LayoutInflater.from(this), intent);
            guideView.setOnClickListener(this);
            // Focus and the key listener let the overlay receive the back key.
            guideView.setFocusableInTouchMode(true);
            guideView.setFocusable(true);
            guideView.requestFocus();
            guideView.setOnKeyListener(this);
        }

        handler.sendEmptyMessage(MSG_SHOW);
    }

    public abstract View createGuideView(LayoutInflater layoutInflater, Intent intent);

    public abstract View createContentView(Intent intent);

    @Override
    public void onAnimationCancel(View view) {
    }

    @Override
    public void onAnimationEnd(View view) {

        // The view is removed only if still attached, and the whole service then stops, so showing
        // the guide again needs a new start.
        if (guideView.getParent() != null) {
            windowManager.removeView(guideView);
        }

        stopSelf();
    }

    @Override
    public void onAnimationStart(View view) {
    }

    @Override
    public void onClick(View view) {
        // Only taps on the root guide view hide it.
        if (view == guideView) {
            handler.removeMessages(MSG_HIDE);
            handler.sendEmptyMessage(MSG_HIDE);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        setTheme(GuideThemeId.theme);

        // The receiver stays registered for the service's whole life and is unregistered in
        // onDestroy.
        registerReceiver(removeReceiver, new IntentFilter(GuideWindowService.ACTION_REMOVE_GUIDE_WINDOW));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops queued show and hide messages so that none touches the window after the service is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(removeReceiver);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Acts once per back press, on key release; repeats, down events and other keys return
        // false and pass on.
        if (event.getRepeatCount() == 0) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    PermissionHelper.sendRemoveGuideBroadcast(this);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        try {

            showGuideWindow(intent);
            // The content is filled into the guide view that showGuideWindow made and queued.
            createContentView(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // If building or showing fails, only this start request is stopped.
            stopSelf(startId);
        }
    }

}
