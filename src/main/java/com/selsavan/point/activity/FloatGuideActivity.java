/*
 * Runs a scripted tutorial. Text lines slide in, GuideController plays a click demo and then a
 * slide demo, and a finished panel fades in with replay and go-to-main buttons. Steps are chained
 * by delayed posts to the application's main handler and by the end_click_anim and end_slide_anim
 * broadcasts, which screenReceiver turns into onClickAnimEnd and onSlideAnimEnd. The guideHidden
 * flag is set by hideGuide on stop, screen off, home or recent apps. Once set, it halts the chain
 * at each checked step and snaps to the final panel. Lifecycle methods keep FeatureFlags and the
 * floating icon layer in step with whether the activity is open and resumed.
 */
package com.selsavan.point.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsavan.point.MainActivity;
import com.selsavan.point.MyApplication;
import com.selsavan.point.TopLayerService;
import com.selsavan.point.db.DataSave;
import com.selsavan.point.layer.DialogLayer;
import com.selsavan.point.layer.FloatIconLayer;
import com.evrarel.touchmaster.R;

import app.media.GuideController;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.TouchFeedback;
import app.util.ViewFinder;
import app.utils.FeatureFlags;

public class FloatGuideActivity extends Activity implements View.OnClickListener {


    private TextView tvAnimTitle;
    private TextView tvAnimTip;
    private TextView tvAnimTitle2;
    private TextView tvAnimTip2;
    private View layoutAnimFinished;
    private ImageView btnAnimReplay;
    private TextView btnGoMain;
    private View rlGoMain;

    private ImageView ivIcon;
    private TextView tvAppName;
    private TextView tvAppIntroduce;

    /**
     * Set true by the last step of showFinishedAnim, 900 ms after that method is called.
     */
    private boolean animFinished;

    /**
     * Holds the most recent slideIn animator. Each slideIn replaces it, and showFinalState cancels
     * it if it is still running.
     */
    private ValueAnimator slideAnimator;

    /**
     * True from hideGuide until a button click clears it. Steps check it before running, so a
     * hidden guide starts no new slides or demos.
     */
    private boolean guideHidden;

    /**
     * Set by goToMain so that the onStop which follows skips scheduling dismissTask.
     */
    private boolean goingToMain;

    /**
     * Posted 500 ms after onStop unless going to main, and removed in onResume. Returning within
     * that time leaves the floating icon and dialog layer as they were; otherwise it hides the
     * icon and any shown dialog layer.
     */
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            FloatIconLayer.getInstance().setIconShown(false);
            if(DialogLayer.getInstance().isShown()) {
                DialogLayer.getInstance().hideIfShown();
            }
        }
    };

    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS carries a reason extra. Only the homekey and recentapps values
     * hide the guide; other reasons and a missing extra are ignored.
     */
    private void handleSystemDialog(Intent intent) {
        String reason = intent.getStringExtra("reason");
        Logger.logInfo("----------reason : " + reason);

        if ("homekey".equals(reason) || "recentapps".equals(reason)) {
            hideGuide();
        }
    }

    /**
     * One receiver serves both the demo-end broadcasts and the system screen-off and close-dialogs
     * broadcasts. The checks are separate ifs, but each action string matches at most one of them.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("end_click_anim".equals(action)) {
                onClickAnimEnd();
            }

            if("end_slide_anim".equals(action)) {
                onSlideAnimEnd();
            }

            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                hideGuide();
            }

            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)){
                handleSystemDialog(intent);
            }
        }

    };
    
    /**
     * Caches every view the animations touch, so it must run after setContentView. Only the replay
     * and go-main buttons get click handling and touch effects.
     */
    private void initViews() {
        tvAnimTitle = (TextView) ViewFinder.findActivityView(this, R.id.tv_anim_title);
        tvAnimTip = (TextView) ViewFinder.findActivityView(this, R.id.tv_anim_tip);
        tvAnimTitle2 = (TextView) ViewFinder.findActivityView(this, R.id.tv_anim_title2);
        tvAnimTip2 = (TextView) ViewFinder.findActivityView(this, R.id.tv_anim_tip2);
        layoutAnimFinished = ViewFinder.findActivityView(this, R.id.layout_anim_finished);
        btnAnimReplay = (ImageView) ViewFinder.findActivityView(this, R.id.btn_anim_replay);
        btnGoMain = (TextView) ViewFinder.findActivityView(this, R.id.btn_go_main);

        ivIcon = (ImageView) ViewFinder.findActivityView(this, R.id.iv_icon);
        tvAppName= (TextView) ViewFinder.findActivityView(this, R.id.tv_app_name);
        tvAppIntroduce = (TextView) ViewFinder.findActivityView(this, R.id.tv_app_introduce);

        rlGoMain = ViewFinder.findActivityView(this, R.id.rl_go_main);

        TouchFeedback.setImageTouchEffect(btnAnimReplay);
        TouchFeedback.setTouchEffect(btnGoMain);

        btnAnimReplay.setOnClickListener(this);
        btnGoMain.setOnClickListener(this);
    }

    /**
     * Registers or unregisters screenReceiver. Any exception is printed and swallowed, including
     * the one unregisterReceiver throws for a receiver that is not registered.
     */
    private void registerScreenReceiver(boolean reg) {
        try {
            if(reg) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("end_click_anim");
                filter.addAction("end_slide_anim");
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                registerReceiver(screenReceiver, filter);
            } else {
                unregisterReceiver(screenReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fades out the click texts over 300 ms and starts the slide step 300 ms later. Since
     * startSlideAnim waits another 100 ms, the slide title begins at 300 + 100 = 400 ms.
     */
    private void onClickAnimEnd() {
        MyApplication.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fadeOut(new View[]{tvAnimTitle, tvAnimTip});
            }
        });

        MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startSlideAnim();
            }
        }, 300);
    }
    
    /**
     * Timeline: the title slides in at 0 ms and the tip at 700 ms, which is when the title's 700
     * ms slide ends. The click demo plays at 2400 ms. A guide hidden before the auto-start keeps
     * its finished panel.
     */
    private void startClickAnim() {
        // This return is what makes the 800 ms auto-start from onCreate do nothing once the guide
        // has been stopped. Replay clears the flag before calling.
        if(guideHidden) {
            return;
        }

        // Resets all texts and the finished panel to invisible so a replay starts from a blank
        // stage. slideIn makes each text visible only as its slide starts.
        tvAnimTitle.setVisibility(View.INVISIBLE);
        tvAnimTip.setVisibility(View.INVISIBLE);
        tvAnimTitle2.setVisibility(View.INVISIBLE);
        tvAnimTip2.setVisibility(View.INVISIBLE);
        layoutAnimFinished.setVisibility(View.INVISIBLE);

        rlGoMain.setVisibility(View.INVISIBLE);

        tvAnimTitle.setText(R.string.str_click_title);
        tvAnimTip.setText(R.string.str_click_tip);

        MyApplication.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                slideIn(tvAnimTitle);
            }
        });

        MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                slideIn(tvAnimTip);
            }
        }, 700);

        // The flag is checked again when the post fires, because the guide may be hidden during
        // the 2400 ms wait.
        MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(guideHidden) {
                    return;
                }

                GuideController.getInstance().playClickAnim();
            }
        }, 2400);
    }
    
    /**
     * Staggers fades 300 ms apart: icon at 0, name and introduction at 300, replay at 600 and
     * go-main at 900 ms. Each fade lasts 700 ms, so the go-main row is fully opaque at 1600 ms.
     */
    private void showFinishedAnim() {
        tvAnimTitle.setVisibility(View.INVISIBLE);
        tvAnimTip.setVisibility(View.INVISIBLE);
        tvAnimTitle2.setVisibility(View.INVISIBLE);
        tvAnimTip2.setVisibility(View.INVISIBLE);

        layoutAnimFinished.setVisibility(View.VISIBLE);

        // The panel children start invisible so each one's fadeIn decides when it appears.
        ivIcon.setVisibility(View.INVISIBLE);
        tvAppName.setVisibility(View.INVISIBLE);
        tvAppIntroduce.setVisibility(View.INVISIBLE);
        btnAnimReplay.setVisibility(View.INVISIBLE);
        rlGoMain.setVisibility(View.INVISIBLE);
        
        MyApplication.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
               fadeIn(ivIcon);
            }
        });

        MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeIn(tvAppName);
                fadeIn(tvAppIntroduce);
            }
        }, 300);

        
        MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeIn(btnAnimReplay);
            }
        }, 600);

        MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeIn(rlGoMain);
                animFinished = true;
            }
        }, 900);

        
    }

    /**
     * Jumps straight to the finished panel with every part visible. Cancelling the slide fires its
     * cancel listener, which hides the view, and then its end listener, which puts the view's left
     * edge back.
     */
    private void showFinalState() {
        if(slideAnimator != null && slideAnimator.isRunning()) {
            slideAnimator.cancel();
        }

        tvAnimTitle.setVisibility(View.INVISIBLE);
        tvAnimTip.setVisibility(View.INVISIBLE);
        tvAnimTitle2.setVisibility(View.INVISIBLE);
        tvAnimTip2.setVisibility(View.INVISIBLE);

        layoutAnimFinished.setVisibility(View.VISIBLE);

        ivIcon.setVisibility(View.VISIBLE);
        tvAppName.setVisibility(View.VISIBLE);
        tvAppIntroduce.setVisibility(View.VISIBLE);
        btnAnimReplay.setVisibility(View.VISIBLE);
        rlGoMain.setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors onClickAnimEnd: fades the slide texts over 300 ms, then after 300 ms shows the
     * finished panel unless the guide was hidden in between.
     */
    private void onSlideAnimEnd() {
        MyApplication.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fadeOut(new View[]{tvAnimTitle2, tvAnimTip2});
            }
        });

        MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(guideHidden) {
                    return;
                }

                showFinishedAnim();
            }
        }, 300);
    }

    /**
     * The slide title starts at 100 ms, the tip at 800 ms (right after the title's 700 ms slide)
     * and the demo at 2500 ms, all counted from this call.
     */
    private void startSlideAnim() {
        if(guideHidden) {
            return;
        }

        tvAnimTitle2.setText(R.string.str_slide_title);
        tvAnimTip2.setText(R.string.str_slide_tip);

        MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                slideIn(tvAnimTitle2);
            }
        }, 100);

        MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                slideIn(tvAnimTip2);
            }
        }, 800);

        MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(guideHidden) {
                    return;
                }

                // Checked again at fire time for the same reason as the 2400 ms click demo.
                GuideController.getInstance().playSlideAnim();
            }
        }, 2500);
    }

    /**
     * Animates alpha from 0 to 1 over 700 ms. The view is made visible only when the animator
     * starts, so it stays hidden until the posted step runs.
     */
    private void fadeIn(final View view) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(700);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                view.setAlpha(v);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Fades all targets together over 300 ms.
     */
    private void fadeOut(final View[] targets) {
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                for(View target : targets) {
                    target.setAlpha(v);
                }
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Hiding the views and resetting alpha to 1 means a later slideIn or fadeIn starts
                // from a fully opaque view instead of one left at alpha 0.
                for(View target : targets) {
                    target.setVisibility(View.INVISIBLE);
                    target.setAlpha(1);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Moves the view's left edge from 200 dp right of its laid-out position back to it while
     * fading in, decelerating over 700 ms.
     */
    private void slideIn(final View view) {
        if(guideHidden) {
            return;
        }

        slideAnimator = ValueAnimator.ofFloat(0, 1);
        slideAnimator.setDuration(700);

        // Read when the slide starts, so the view must already be laid out. setLeft changes only
        // the left edge, so the right edge stays put during the slide.
        final int startLeft = view.getLeft();
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();

                view.setAlpha(v);
                // Example: at v = 0.5 the left edge sits startLeft + 100 dp, and at v = 1 it is
                // back at startLeft.
                view.setLeft((int) (startLeft + (1 - v) * ScreenUtils.dpToPx(200.0F)));
            }
        });
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Also runs after a cancel, so a cancelled slide never leaves the edge offset.
                view.setLeft(startLeft);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled slide hides its view, which showFinalState relies on when it cuts a
                // slide short.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        slideAnimator.setInterpolator(new DecelerateInterpolator());
        slideAnimator.start();
    }

    /**
     * Only the first call acts: it stops the GuideController demo and snaps to the final panel.
     * Later calls return until a button click clears guideHidden.
     */
    private void hideGuide() {
        if(guideHidden) {
            return;
        }

        guideHidden = true;

        GuideController.getInstance().stopAnim();

        showFinalState();
    }

    /**
     * goingToMain is set first so the onStop caused by leaving does not post dismissTask. The
     * saved flag makes should_show_float_guide false before MainActivity opens 400 ms later.
     */
    private void goToMain() {
        goingToMain = true;
        DataSave.getDefault().putBoolean("should_show_float_guide", false);
        TopLayerService.getInstance().setLiveState(true);

        MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(FloatGuideActivity.this, MainActivity.class));
                finish();
            }
        }, 400);
    }

    @Override
    public void finish() {
        super.finish();

        // No enter animation for the next screen; this one fades out.
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Back is swallowed, so the guide cannot be closed with the back button.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Taps on a button whose fade has not yet started, and which is still invisible, do nothing.
     * Clearing guideHidden lets the steps that follow run instead of stopping at their checks.
     */
    @Override
    public void onClick(View view) {
        if(view.getVisibility() != View.VISIBLE) {
            return;
        }

        int id = view.getId();
        if(id == R.id.btn_anim_replay) {
            guideHidden = false;
            startClickAnim();
        } else if(id == R.id.btn_go_main) {
            guideHidden = false;
            goToMain();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FeatureFlags.floatGuideOpen = true;
        setContentView(R.layout.activity_float_guide);
        initViews();

        registerScreenReceiver(true);


        // show_float_guide_first defaults to true and is cleared at once, so only the first launch
        // auto-plays the demo. Later launches keep the layout's own initial visibility.
        if(DataSave.getDefault().getBooleanOrDefault("show_float_guide_first", true)) {
            DataSave.getDefault().putBoolean("show_float_guide_first", false);

            layoutAnimFinished.setVisibility(View.INVISIBLE);
            rlGoMain.setVisibility(View.INVISIBLE);

            // The demo starts 800 ms after creation. startClickAnim's own check skips it if the
            // guide was hidden first.
            MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startClickAnim();
                }
            }, 800);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the open flag and removes the receiver registered in onCreate.
        FeatureFlags.floatGuideOpen = false;
        registerScreenReceiver(false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // floatGuideResumed is true only between onResume and onPause.
        FeatureFlags.floatGuideResumed = false;
        // Hides the floating icon while paused; onResume shows it again.
        FloatIconLayer.getInstance().setIconShown(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FeatureFlags.floatGuideResumed = true;
        // Drops a dismissTask still pending from a recent onStop.
        MyApplication.getInstance().mainHandler.removeCallbacks(dismissTask);
        FloatIconLayer.getInstance().setIconShown(true);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Every stop hides the guide. The dismiss is scheduled only when not leaving for the main
        // screen.
        hideGuide();
        if(!goingToMain) {
            MyApplication.getInstance().mainHandler.postDelayed(dismissTask, 500);
        }
    }

}
