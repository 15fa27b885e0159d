/*
 * Shows the floating guide window for one Permission, which startGuide passes to this service as a
 * parcelable extra. createGuideView fills the header with this app's label and icon.
 * createContentView then reads the permission and sets visibility, texts and the switch state on
 * that same view. createContentView therefore depends on guideView having been set by
 * createGuideView first.
 */
package com.evrarel.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import guide.GuideLayoutId;
import guide.GuideWindowService;
import guide.GuideStrings;

public class PermissionGuideService extends GuideWindowService {

    private Permission permission;
    private View guideView;

    protected static void startGuide(Context context, Permission permission) {
        Intent it = new Intent(context, PermissionGuideService.class);
        it.putExtra("com.evrarel.EXTRA_PERMISSION", permission);
        context.startService(it);
    }

    @Override
    public int getDisplayDuration() {
        return 5000;
    }

    @Override
    public View createGuideView(LayoutInflater inflater, Intent intent) {
        // The header gets the app label and icon here; if the package lookup fails, the layout's
        // own texts and icon stay.
        guideView = inflater.inflate(GuideLayoutId.layout, null);

        try {
            final PackageManager pm = getPackageManager();
            final ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), 0);

            ((TextView)guideView.findViewById(android.R.id.title)).setText(appInfo.loadLabel(pm));
            ((TextView)guideView.findViewById(android.R.id.message)).setText(getString(GuideStrings.guide_perm_tip3, appInfo.loadLabel(pm)));
            ((ImageView)guideView.findViewById(android.R.id.icon)).setImageDrawable(appInfo.loadIcon(pm));
        } catch (Exception e) {
        }
        return guideView;
    }

    @Override
    public View createContentView(Intent intent) {
        // guideView must already hold the inflated layout, since the texts below are set on it.
        permission = intent.getParcelableExtra("com.evrarel.EXTRA_PERMISSION");

        findChildView(android.R.id.icon).setVisibility(permission.iconVisible ? View.VISIBLE : View.GONE);
        findChildView(android.R.id.summary).setVisibility(permission.summaryVisible ? View.VISIBLE : View.GONE);
        boolean isGranted = permission.isGranted(this);
        ((TextView) findChildView(android.R.id.summary)).setText(isGranted ? GuideStrings.guide_perm_tip2 : GuideStrings.guide_perm_tip1);

        // Precedence for the message view: permission.message first, then tip3 formatted with
        // permission.title, and otherwise tip3 with the app label from createGuideView.
        if (permission.title != null) {
            ((TextView)guideView.findViewById(android.R.id.title)).setText(permission.title);
            ((TextView)guideView.findViewById(android.R.id.message)).setText(getString(GuideStrings.guide_perm_tip3, permission.title));
        }

        if (permission.message != null) {
            ((TextView)guideView.findViewById(android.R.id.message)).setText(permission.message);
        }

        findChildView(android.R.id.checkbox).setVisibility(permission.checkboxVisible ? View.VISIBLE : View.GONE);

        if (permission.checkboxVisible) {
            ((SwitchCompat) findChildView(android.R.id.checkbox)).setChecked(isGranted);
        }

        return guideView;
    }

    /**
     * Returns null, so clients cannot bind; the guide is launched through startService only.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
