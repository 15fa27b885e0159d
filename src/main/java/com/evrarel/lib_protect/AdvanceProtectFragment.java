/*
 * Shows the protect types the user can pick in a list and stores the chosen one through
 * ProtectSettings. onCreate reads the stored type and builds the list of offered types, leaving
 * out 1 when no fingerprint is available. setProtectType saves a value, updates the field, shows
 * which type is now active and redraws the list. A type kept in pendingProtectType is applied only
 * when a result with request code 4132 comes back as RESULT_OK.
 */
package com.evrarel.lib_protect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evrarel.common.SystemInfo;
import com.evrarel.frame.DoMoFragment;
import com.evrarel.frame.util.AppUtils;
import com.evrarel.widget.ProtectTypeSelector;

public class AdvanceProtectFragment extends DoMoFragment {
    private RecyclerView recyclerView;

    ProtectTypeSelector protectSelector;

    /**
     * -1 means nothing is waiting; any value above -1 is applied on a successful 4132 result and
     * then reset to -1.
     */
    int pendingProtectType = -1;

    // 0 = none, 1 = fingerprint, 2 = app lock
    int protectType = 0;
    /**
     * Type values offered in the list, for example {0, 2} when fingerprint is unavailable and {0,
     * 1, 2} when it is.
     */
    int[] protectTypes;

    @Override
    public void handleMessage(int i, Message message) {

    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ProtectLayouts.activity_advance_protect_fragment, null);
        recyclerView = (RecyclerView) findView(android.R.id.list);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new ProtectTypeAdapter(this));
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // 4132: request to enroll a fingerprint before switching the protect type
        if (4132 == requestCode) {
            // On a cancelled or failed result the pending value stays as it was and nothing is
            // saved.
            if (resultCode == Activity.RESULT_OK && pendingProtectType > -1) {
                setProtectType(pendingProtectType);
                pendingProtectType = -1;
            }
        }
    }

    /**
     * Saves before changing the field, so the stored setting and protectType agree. Only types 1
     * and 2 show a message; 0 switches silently.
     */
    final void setProtectType(final int value) {
        ProtectSettings.setProtectType(activity, value);
        protectType = value;

        if (protectType == 2) {
            AppUtils.showMessage(activity, activity.getString(ProtectStrings.lib_protect_alert_current_protect_type, activity.getString(ProtectStrings.title_protect_applock)));
        } else if (protectType == 1) {
            AppUtils.showMessage(activity, activity.getString(ProtectStrings.lib_protect_alert_current_protect_type, activity.getString(ProtectStrings.title_protect_fingerprint)));
        }
        // recyclerView is assigned in createView, so this needs the view to exist first.
        recyclerView.getAdapter().notifyDataSetChanged();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, which runs before createView builds the list.
        protectType = ProtectSettings.getProtectType(activity);
        if (!ProtectSettings.isFingerprintAvailable(activity)) {
            protectTypes = new int[] {
                    0,
                    2,
            };
        } else {
            protectTypes = new int[] {
                    0,
                    1,
                    2,
            };
        }

        SystemInfo.update(activity);
    }
}
