/*
 * Shows an about screen under a toolbar, with a back image, website and email texts, and three
 * social icons that each open a destination. The website and email texts get touch feedback and
 * open their targets 500 ms after a tap through the application's main handler. The three icons
 * open theirs at once. Apart from back, every view routes through the shared onClick switch.
 */
package com.selsavan.point.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.activity.BaseToolbarActivity;

import com.selsavan.point.MyApplication;
import com.evrarel.touchmaster.R;

import app.util.SocialLinks;
import app.util.TouchFeedback;
import app.util.ViewFinder;

public class AboutUsActivity extends BaseToolbarActivity implements View.OnClickListener {

    /**
     * The back image has its own listener rather than this class's onClick, which is why the
     * switch below has no case for it.
     */
    private void initViews() {
        ImageView ivBack = (ImageView) ViewFinder.findActivityView(this, R.id.iv_back);
        TouchFeedback.setImageTouchEffect(ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView tvDomoWebUrl = (TextView) ViewFinder.findActivityView(this,R.id.tv_domo_web_url);
        tvDomoWebUrl.setOnClickListener(this);
        TouchFeedback.setTouchEffect(tvDomoWebUrl);

        TextView tvDomoEmail = (TextView) ViewFinder.findActivityView(this,R.id.tv_domo_email);
        tvDomoEmail.setOnClickListener(this);
        TouchFeedback.setTouchEffect(tvDomoEmail);

        ((ImageView) ViewFinder.findActivityView(this, R.id.iv_support_faceboock)).setOnClickListener(this);
        ((ImageView) ViewFinder.findActivityView(this, R.id.iv_support_google)).setOnClickListener(this);
        ((ImageView) ViewFinder.findActivityView(this, R.id.iv_support_twitter)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.tv_domo_web_url:
                // The open runs 500 ms later on the main handler. Each tap posts its own runnable,
                // so two taps within that time open the site twice.
                MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SocialLinks.openWebsite();
                    }
                }, 500);

                break;
            case R.id.tv_domo_email:
                MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SocialLinks.openSupportEmail();
                    }
                }, 500);

                break;
            // Icon taps open their pages at once, with no delay and no touch effect set in
            // initViews.
            case R.id.iv_support_faceboock:
                SocialLinks.openFacebookPage();
                break;
            case R.id.iv_support_google:
                SocialLinks.openGooglePlusCommunity();
                break;
            case R.id.iv_support_twitter:
                SocialLinks.openTwitter();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up every view in it.
        setContentView(R.layout.activity_about_us);

        initViews();
        initToolbarTitle(R.string.about_us);
    }

}
