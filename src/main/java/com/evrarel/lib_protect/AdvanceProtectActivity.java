package com.evrarel.lib_protect;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.evrarel.frame.BaseActivity;

import app.fingerprint.ProtectScreenTitle;
import app.fingerprint.ProtectTypeFragment;
import applock.LockHelper;

public class AdvanceProtectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the protect status as on every time this screen is created, before the fragment is
        // shown.
        LockHelper.setBoolean(this, "key_applock_protect_status", true);
        ProtectTypeFragment fragment = new ProtectTypeFragment();
        replaceFragment(fragment);

        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), 0);
            // Falls back to ProtectScreenTitle.defaultTitle when the manifest gives this activity no
            // label; if the lookup fails, the toolbar title is left unchanged.
            int textRes = info.labelRes == 0 ? ProtectScreenTitle.defaultTitle : info.labelRes;
            setToolbarTitle(textRes);
        } catch (Exception e) {
        }
    }

}
