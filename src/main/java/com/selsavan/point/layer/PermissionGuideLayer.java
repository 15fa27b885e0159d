/*
 * Keeps one guide window, filled in once with the app's label, icon and a message built from that
 * label, that closes on the back key or a tap anywhere on it. Once its 800 ms delay has passed,
 * showAfterDelay either adds the window to TopLayerService with a fade-in of the content view, or
 * starts GuideActivity with the stored message. close fades the content out, then dismissLayer
 * removes the window and calls the click listener 300 ms later. The activity path sets showing and
 * leaves it set, so later showAfterDelay calls on that path return early until showing is cleared,
 * for example through setShowing.
 */
package com.selsavan.point.layer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsavan.point.MyApplication;
import com.selsavan.point.TopLayerService;
import com.selsavan.point.activity.GuideActivity;
import com.evrarel.touchmaster.R;

import app.util.Logger;
import app.util.OverlayLayoutParams;
import app.util.ScreenUtils;
import app.util.ViewFinder;

/**
 * Singleton overlay that explains the overlay permission. showAfterDelay draws it as a window when
 * overlayAllowed is true, and otherwise opens GuideActivity instead.
 */
public class PermissionGuideLayer implements ITopView {

    private View rootView;
    /**
     * The child with id android.R.id.content; both fades change only its alpha, not the whole
     * window.
     */
    private View contentView;
    /**
     * Same view as rootView; showAfterDelay looks up the title and summary through it.
     */
    private View guideView;
    private TextView messageView;

    private View.OnClickListener clickListener;
    /**
     * Kept so the activity path can pass it to GuideActivity under "key_extra".
     */
    private String message;

    private boolean animating;
    private boolean showing;
    private boolean animated = true;
    /**
     * Read when the delayed runnable in showAfterDelay runs, not when showAfterDelay is called.
     */
    private boolean overlayAllowed;

    private static PermissionGuideLayer instance;

    public static PermissionGuideLayer getInstance() {
        if (instance == null) {
            instance = new PermissionGuideLayer();
        }
        // Runs on every lookup, so a value given to setOverlayAllowed only holds until the next
        // getInstance() call. Set it after obtaining the instance.
        instance.updatePermission();

        return instance;
    }

    private PermissionGuideLayer() {
        ensureView();
    }

    private View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.permission_guide_window, null);
        guideView = view;
        contentView = ViewFinder.findChildView(view, android.R.id.content);

        // All setup sits in one try block: if any step throws, the remaining steps, including the
        // key and click listeners, are skipped without notice and the view is still returned.
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            TextView titleView = (TextView) view.findViewById(android.R.id.title);
            titleView.setText(appInfo.loadLabel(pm));

            messageView = (TextView) view.findViewById(android.R.id.message);
            // The app label is passed as the format argument of the message string.
            messageView.setText(context.getString(R.string.permission_guide_message, appInfo.loadLabel(pm)));

            ImageView imageView = (ImageView) view.findViewById(android.R.id.icon);
            imageView.setImageDrawable(appInfo.loadIcon(pm));
            view.findViewById(android.R.id.icon).setVisibility(View.VISIBLE);
            view.findViewById(android.R.id.checkbox).setVisibility(View.GONE);

            // Lets the view receive key events, so the back key handler below can fire.
            view.setFocusableInTouchMode(true);
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        close();
                    }
                    // Returns false, so the back event is not consumed; close() runs on both the
                    // down and up events, and the second call returns early because showing is
                    // already false.
                    return false;
                }
            });

            // A tap anywhere on the root view closes the guide.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    close();
                }
            });
        } catch (Exception e) {
        }

        return view;
    }

    private void ensureView() {
        if (rootView == null) {
            rootView = createView(MyApplication.getInstance().getApplicationContext());
        }
    }

    private void updatePermission(){
        // Recomputed on every getInstance() call.
        overlayAllowed = !OverlayLayoutParams.lacksOverlayPermission();
    }

    private void fadeIn() {
        int duration = 500;
        ObjectAnimator anim = ObjectAnimator.ofFloat(contentView, "alpha", 0.0F, 1.0F);
        anim.setDuration(duration);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.start();
    }

    private void fadeOut() {
        int duration = 500;

        ObjectAnimator anim = ObjectAnimator.ofFloat(contentView, "alpha", 1.0F, 0.0F);
        anim.setDuration(duration);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
                // End and cancel both dismiss, so an interrupted fade still removes the window and
                // fires the listener.
                dismissLayer();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                animating = false;
                dismissLayer();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        anim.start();
    }

    private void show() {
        if (animating) {
            Logger.logInfo("正在动画，return");
            return;
        }

        ensureView();

        if (!showing) {
            // Returns without setting showing, so a later attempt can still add the window.
            if (TopLayerService.getInstance() == null){
                return;
            }

            showing = true;

            TopLayerService.getInstance().addViewSorted(this);

            if (animated) {
                fadeIn();
            }
        }
    }


    @Override
    public WindowManager.LayoutParams getWindowLayoutParams() {
        WindowManager.LayoutParams layoutParams = OverlayLayoutParams.createBase();
        // No FLAG_NOT_FOCUSABLE here, which lets the window take focus and receive the back key.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        layoutParams.x = 0;
        layoutParams.y = 0;
        // Sized to the current oriented screen size rather than MATCH_PARENT; the size is read
        // again on every call.
        layoutParams.width = ScreenUtils.getOrientedScreenSize().x;
        layoutParams.height = ScreenUtils.getOrientedScreenSize().y;
        return layoutParams;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public int getLayerIndex() {
        return ITopView.ELayerIndex.guide_dialog.ordinal();
    }

    @Override
    public View getView() {
        return rootView;
    }

    public void dismissLayer() {
        TopLayerService.getInstance().removeView(this);
        // The listener runs 300 ms after removal and receives a null view, so it must not rely on
        // its argument.
        MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (clickListener != null) {
                    clickListener.onClick(null);
                }
            }
        }, 300);
    }

    public void close() {
        if (!showing) {
            return;
        }

        // Cleared before the fade, so a repeated close during the fade-out returns early.
        showing = false;
        if (animated) {
            fadeOut();
        } else {
            dismissLayer();
        }
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Lets outside code reset the flag, for example after the GuideActivity path has set it.
     */
    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public PermissionGuideLayer setMessage(String message) {
        // Stored even when empty, and that stored value is what GuideActivity receives; the label
        // only changes for a non-empty message.
        this.message = message;

        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }

        return this;
    }


    public PermissionGuideLayer setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public PermissionGuideLayer setOverlayAllowed(boolean overlayAllowed) {
        this.overlayAllowed = overlayAllowed;

        return this;
    }

    public void showAfterDelay() {
        // The branch is decided 800 ms later, using overlayAllowed as it stands when the runnable
        // runs.
        MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (overlayAllowed) {
                    try {
                        PackageManager pm = MyApplication.getInstance().getPackageManager();
                        ApplicationInfo appInfo = pm.getApplicationInfo(MyApplication.getInstance().getPackageName(), 0);
                        // Title and summary are refreshed before showing; if this throws, the
                        // error is printed and show() still runs.
                        TextView titleView = (TextView) guideView.findViewById(android.R.id.title);
                        titleView.setText(appInfo.loadLabel(pm));

                        TextView summaryView = (TextView) guideView.findViewById(android.R.id.summary);
                        summaryView.setText(R.string.off);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    show();
                } else {
                    // Without this check, each delayed call would start another GuideActivity.
                    if (showing){
                        return;
                    }

                    // Without the overlay window the guide is shown as an activity instead
                    showing = true;
                    Intent intent = new Intent(MyApplication.getInstance(), GuideActivity.class);
                    intent.putExtra("key_extra", message);
                    // NEW_TASK is needed because the activity is started from the application
                    // context rather than from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    MyApplication.getInstance().startActivity(intent);
                }
            }
        }, 800);
    }

}
