/*
 * Runs a memory clean in a full-screen overlay and plays a short animation that ends by reporting
 * how much memory was freed. show adds the layer to TopLayerService and calls startClean, which
 * records available memory, asks MemoryManager to clean, resets the panels and spins the outer
 * ring. Each step is started from the previous animation's end callback: the spin leads to
 * moveRocketUp, the rocket's rise leads to updateResultText and showResult, and showResult slides
 * the circle aside, fades in the result panel and posts hide two seconds later. The showing flag
 * stops a second add and makes hide a no-op when nothing is shown.
 */
package com.selsavan.point.layer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.point.MyApplication;
import com.selsavan.point.TopLayerService;
import com.evrarel.touchmaster.R;

import memory.MemoryManager;
import app.util.OverlayLayoutParams;
import app.util.ScreenUtils;
import app.util.ViewFinder;

public class MemoryCleanLayer implements ITopView {

    /**
     * Single shared instance; its views and state carry over from one clean to the next.
     */
    private static MemoryCleanLayer instance;
    private View rootView;
    private WindowManager.LayoutParams layoutParams;
    private boolean showing;
    private Context context;

    private RelativeLayout circlePanel;
    private RelativeLayout cleanPanel;
    private ImageView outerCircle;
    private ImageView rocketView;
    private TextView infoText;
    /**
     * Both offsets are negative: the rocket moves 150 dp up and the circle panel 80 dp left. They
     * are computed once, when the class is initialised.
     */
    private static final int rocketTravel = -ScreenUtils.dpToPx(150.0F);
    private static final int panelSlide = -ScreenUtils.dpToPx(80.0F);

    /**
     * Read just before cleaning; updateResultText compares it with the figure read about 4 s later
     * (3000 ms spin plus 1000 ms rise).
     */
    private long initialMemory;


    public static MemoryCleanLayer getInstance() {
        if (instance == null) {
            instance = new MemoryCleanLayer();
        }

        return instance;
    }


    private MemoryCleanLayer() {
        // The application object serves as the context for inflating the layout and reading
        // strings.
        context = MyApplication.getInstance();
        initViews();
    }

    // Remembers the memory figure before cleaning so the freed amount can be shown
    private void recordMemory(){
        initialMemory = MemoryManager.getInstance().getAvailableMemory();
        // The clean is requested straight after the reading, so the later difference covers what
        // it released.
        MemoryManager.getInstance().cleanMemory();
    }

    private void initViews(){
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_memory_clean, null);
        circlePanel = (RelativeLayout) ViewFinder.findChildView(rootView, R.id.layout_clean_circle);
        cleanPanel = (RelativeLayout) ViewFinder.findChildView(rootView, R.id.layout_clean_panel);
        outerCircle = (ImageView) ViewFinder.findChildView(rootView, R.id.iv_circle_outer);
        rocketView = (ImageView) ViewFinder.findChildView(rootView, R.id.iv_circle_rocket);
        infoText = (TextView) ViewFinder.findChildView(rootView, R.id.tv_clean_info);
    }

    /**
     * Empty; hide() calls it after removing the view.
     */
    private void onHidden(){
    }


    private void startClean() {
        recordMemory();

        // Reset because a reused instance still shows the finished image, the result panel and the
        // slid circle from the previous run.
        cleanPanel.setVisibility(View.INVISIBLE);
        rocketView.setImageResource(R.drawable.ic_clean_rocket);
        outerCircle.setImageResource(R.drawable.bg_circle_outer_1);

        // A zero-duration animator sets translationX straight back to 0, undoing the slide that
        // showResult applied.
        ObjectAnimator move = ObjectAnimator.ofFloat(circlePanel, "translationX", panelSlide, 0).setDuration(0);
        move.start();

        spinOuterCircle();
    }

    private void spinOuterCircle() {
        // 7200 degrees is 20 full turns in 3000 ms, speeding up and then slowing down.
        ObjectAnimator spin = ObjectAnimator.ofFloat(outerCircle, "rotation", 0, 7200).setDuration(3000);
        spin.setInterpolator(new AccelerateDecelerateInterpolator());
        spin.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Only a normal end moves the sequence on; a cancelled spin stops it, and the
                // timed hide is never posted.
                outerCircle.setImageResource(R.drawable.bg_circle_outer_2);
                moveRocketUp();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        spin.start();
    }

    private void moveRocketUp() {
        // The rocket rises from 0 to rocketTravel (-150 dp) over 1000 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(rocketView, "translationY", 0, rocketTravel).setDuration(1000);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The text is filled in before showResult, so the panel fades in already showing
                // the final figure.
                updateResultText();
                showResult();

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        anim.start();
    }

    private void showResult() {
        // A zero-duration animator puts the rocket back at its start position before its image is
        // swapped.
        ObjectAnimator moveDown = ObjectAnimator.ofFloat(rocketView, "translationY", rocketTravel, 0).setDuration(0);
        moveDown.start();

        rocketView.setImageResource(R.drawable.ic_clean_finished);
        cleanPanel.setVisibility(View.VISIBLE);

        // The panel becomes visible at alpha 0, and the update listener then ties its alpha to the
        // slide's progress, going 0 to 1 over the same 500 ms.
        cleanPanel.setAlpha(0);
        ObjectAnimator anim = ObjectAnimator.ofFloat(circlePanel, "translationX", 0, panelSlide).setDuration(500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                cleanPanel.setAlpha(fraction);
            }
        });

        anim.start();

        // Posted 2000 ms after the slide begins; hide() returns early if the layer was already
        // removed.
        MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, 2000);
    }

    private void updateResultText(){
        // Freed amount equals available memory after cleaning minus before, clamped at 0. For
        // example, 1200 before and 1350 after gives 150, shown as a red "150M"; 1200 before and
        // 1100 after gives 0 and the not-needed string.
        long freedMb = Math.max(0, MemoryManager.getInstance().getAvailableMemory() - initialMemory);
        String cmp = context.getString(R.string.str_clean_info);
        if(freedMb > 0){
            // An HTML font tag is appended, which is why the text goes through Html.fromHtml
            // below.
            cmp += " <font color='red'>" + freedMb + "M</font>";
        }else{
            cmp = context.getString(R.string.str_clean_info_not_need);
        }
        infoText.setText(Html.fromHtml(cmp));
    }


    @Override
    public WindowManager.LayoutParams getWindowLayoutParams() {
        // Built once and cached, so every call returns the same object.
        if (layoutParams == null) {
            layoutParams = OverlayLayoutParams.createBase();
            layoutParams.flags =
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
            layoutParams.x = 0;
            layoutParams.y = 0;
            // MATCH_PARENT in both directions with the in-screen flags makes the layer cover the
            // whole screen.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return layoutParams;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public int getLayerIndex() {
        return ELayerIndex.eye_protect_layer.ordinal();
    }

    @Override
    public View getView() {
        return rootView;
    }


    public void hide() {
        if (!showing) return;
        // The view is removed before showing is cleared and before the onHidden hook runs.
        TopLayerService.getInstance().removeView(this);
        onHidden();
        showing = false;
    }

    public void show() {
        if(rootView == null){
            initViews();
        }

        if(!showing){
            // The layer is added and then the clean starts; showing is set only afterwards, and a
            // second show() during a run does nothing.
            TopLayerService.getInstance().addViewSorted(this);
            startClean();
            showing = true;
        }
    }

}
