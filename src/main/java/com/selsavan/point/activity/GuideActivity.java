/*
 * Fills the permission-guide card with this app's own label and icon, an "off" state and no
 * checkbox. It then shows a message taken from the starting intent, or a default that names the
 * app. Tapping anywhere on the content root finishes the screen, and onDestroy tells
 * PermissionGuideLayer that the guide is no longer showing.
 */
package com.selsavan.point.activity;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsavan.point.layer.PermissionGuideLayer;
import com.evrarel.touchmaster.R;

/**
 * The overlay-permission guide as a translucent screen, for when the guide cannot be drawn as a
 * window. It shows the message passed as "key_extra" (or the default one) on the same card as the
 * window; a tap or Back closes it.
 */
public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_guide_window);

        PackageManager pm = getPackageManager();
        ApplicationInfo appInfo = getApplicationInfo();
        ((TextView) findViewById(android.R.id.title)).setText(appInfo.loadLabel(pm));
        ((ImageView) findViewById(android.R.id.icon)).setImageDrawable(appInfo.loadIcon(pm));
        ((TextView) findViewById(android.R.id.summary)).setText(R.string.off);
        findViewById(android.R.id.checkbox).setVisibility(View.GONE);

        // An intent with no "key_extra", or an empty one, falls back to the default text with the
        // app label filled into the string.
        String message = getIntent().getStringExtra("key_extra");
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.permission_guide_message, appInfo.loadLabel(pm));
        }
        ((TextView) findViewById(android.R.id.message)).setText(message);

        // android.R.id.content is the window's content root, so a tap anywhere on the card or
        // around it closes the screen.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The layer marks itself showing when it starts this screen; closing it frees the guide.
        PermissionGuideLayer.getInstance().setShowing(false);
    }
}
