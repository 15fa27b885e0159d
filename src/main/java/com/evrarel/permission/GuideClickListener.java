package com.evrarel.permission;

import android.content.Context;
import android.os.Handler;
import android.view.View;

/**
 * On click, opens the permission's settings screen, then posts a GuideShowTask built from this
 * listener to the context's main looper 500 ms later.
 */
class GuideClickListener implements View.OnClickListener {
    final Permission permission;
    final Context context;

    GuideClickListener(Permission permission, Context context) {
        this.permission = permission;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        permission.openSettings(context);
        Handler handler = new Handler(context.getMainLooper());
        handler.postDelayed(new GuideShowTask(this), 500);
    }
}
