/*
 * Shows a list of protection types (0 default, 1 fingerprint, 2 app lock) and saves the one the
 * user picks. Leaving fingerprint or app lock first requires verifying with the current method, if
 * that method is still usable. handleSelection records the target in pendingType and opens a
 * fingerprint dialog or the lock app's verify activity. onSuccess or onActivityResult then applies
 * the target. applyProtectType is the only method here that saves the type, and the fields
 * protectType, pendingType and dialog are shared by every row holder.
 */
package app.fingerprint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrarel.frame.BaseFragment;

import app.dialog.MessageDialog;
import applock.LockHelper;
import common.AppConstants;
import common.AppUtils;

public class ProtectTypeFragment extends BaseFragment {
    /**
     * Type values in row order; getItemCount reads this array, so onCreate must fill it before the
     * adapter is queried.
     */
    private int[] typeIds;

    // 0: default, 1: fingerprint, 2: app lock
    private int protectType = 0;
    /**
     * -1 means no change is waiting; any other value is the target type waiting for verification.
     */
    private int pendingType = -1;

    private RecyclerView listView;

    /**
     * Holds the fingerprint dialog from handleSelection so the callbacks can close it; null when
     * that call returned no dialog.
     */
    private MessageDialog dialog;

    private void applyProtectType(int value) {
        DeviceSupport.setProtectType(hostActivity, value);

        protectType = value;

        // Type 0 is saved without any confirmation message.
        if(protectType == 2) {
            AppConstants.showMessage(hostActivity, hostActivity.getString(StringIds.protectTypeSelected, hostActivity.getString(StringIds.appLockTitle)));
        } else if(protectType == 1) {
            AppConstants.showMessage(hostActivity, hostActivity.getString(StringIds.protectTypeSelected, hostActivity.getString(StringIds.fingerprintTitle)));
        }

        // Rebinding every row moves the checked radio, because bind compares against protectType.
        listView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.pageLayout, null);

        listView = (RecyclerView) findViewInRoot(android.R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(hostActivity));
        listView.setAdapter(new TypeAdapter());
    }

    @Override
    public void onMessageReceived(int what, Message msg) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful verification applies the pending type. A cancelled one leaves
        // pendingType set until the next selection overwrites it.
        if(LockHelper.REQUEST_VERIFY == requestCode) {
            if(Activity.RESULT_OK == resultCode) {
                if(pendingType > -1) {
                    applyProtectType(pendingType);
                    pendingType = -1;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        protectType = DeviceSupport.getProtectType(hostActivity);

        // The fingerprint row appears whenever a sensor is detected, even with no enrolled
        // fingerprints; onClick then reports fingerprint as unavailable.
        if(DeviceSupport.hasFingerprintEnrolled(hostActivity)) {
            typeIds = new int[]{0, 1, 2};
        } else {
            typeIds = new int[]{0, 2};
        }

        LockHelper.init(hostActivity);
    }

    /**
     * Each row holder is also the callback for the fingerprint dialog opened from its own click.
     */
    private class TypeViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, FingerprintListener.FingerprintCallback {
        private int typeId;
        private RadioButton radio;
        private ImageView icon;
        private TextView title;
        private TextView summary;

        public TypeViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            radio = itemView.findViewById(android.R.id.checkbox);
            icon = itemView.findViewById(android.R.id.icon);
            title = itemView.findViewById(android.R.id.title);
            summary = itemView.findViewById(android.R.id.summary);
        }

        // The current type has to be verified before it is changed
        private boolean handleSelection(int type) {
            // Stays true when the change can apply now; becomes false when it waits for
            // verification.
            boolean isModified = true;

            // Leaving default needs no verification. For example, protectType 0 and a tap on row 1
            // go straight to applyProtectType(1).
            if(protectType == 0) {
            } else if(protectType == 1) {
                // If fingerprint is no longer usable, verification is skipped and the change
                // applies at once. Otherwise, for example, protectType 1 and a tap on row 2 store
                // pendingType 2 and open the dialog, and onSuccess then applies 2.
                if(DeviceSupport.isFingerprintAvailable(hostActivity)) {
                    pendingType = type;
                    isModified = false;

                    dialog = DeviceSupport.showFingerprintDialog(hostActivity, this);
                }
            } else if(protectType == 2) {
                // Without the lock app installed, the change applies at once without verification.
                if(LockHelper.isInstalled(hostActivity)) {
                    pendingType = type;
                    isModified = false;
                    // The app-lock app verifies the user; the pending type is applied by
                    // onActivityResult.
                    AppConstants.showMessageRes(hostActivity, StringIds.verifyWithAppLock);
                    // If the verify activity cannot start, the error is ignored and the type stays
                    // unchanged while pendingType stays set.
                    try {
                        startActivityForResult(LockHelper.getVerifyIntent(), LockHelper.REQUEST_VERIFY);
                    } catch (Exception e) {
                    }
                }
            } else {
                // An unknown stored type blocks any change.
                return false;
            }

            if(isModified)
                applyProtectType(type);

            return isModified;
        }

        @Override
        public void onFailed() {

        }

        @Override
        public void onError(int errMsgId, CharSequence errString) {
            // Shows the system error text and closes the dialog after 1000 ms; the pending type is
            // not applied.
            AppConstants.showMessage(hostActivity, errString.toString());

            if(dialog != null)
                dialog.dismissDelayed(1000);
        }

        @Override
        public void onSuccess() {
            // Applies a change only when one is waiting, then closes the dialog after 2000 ms.
            if(pendingType > -1) {
                if(dialog != null)
                    dialog.dismissDelayed(2000);

                applyProtectType(pendingType);
                pendingType = -1;
            }
        }

        public void bind(int type) {
            typeId = type;
            // The check comes from the saved protectType, not from the last tap, so a tap that
            // waits for verification leaves the old row checked.
            radio.setChecked(protectType == type);

            if(type == 0) {
                title.setText(StringIds.defaultTitle);
                summary.setText(StringIds.defaultSummary);
                icon.setImageResource(IconIds.iconDefault);
            } else if(type == 1) {
                title.setText(StringIds.fingerprintTitle);
                summary.setText(StringIds.fingerprintSummary);
                icon.setImageResource(IconIds.iconFingerprint);
            } else if(type == 2) {
                title.setText(StringIds.appLockTitle);
                summary.setText(StringIds.appLockSummary);
                icon.setImageResource(IconIds.iconAppLock);
            }

        }

        @Override
        public void onClick(View v) {
            // A tap on the already active type does nothing.
            if(typeId == protectType)
                return;

            // Each target type must pass its own precondition before handleSelection runs; default
            // has none.
            if(typeId == 0) {
            } else if(typeId == 1) {
                if(!DeviceSupport.isFingerprintAvailable(hostActivity)) {
                    // This local dialog is separate from the dialog field, so the fingerprint
                    // callbacks never close it; the user closes it with OK or by cancelling.
                    MessageDialog dialog = new MessageDialog(hostActivity);
                    dialog.setMessage(hostActivity.getString(StringIds.featureUnavailable, hostActivity.getString(StringIds.fingerprintTitle)));
                    dialog.setCancelable(true).setNegativeButtonResource(android.R.string.ok, null).show();

                    return;
                }
            } else if(typeId == 2) {
                if(!LockHelper.isInstalled(hostActivity)) {
                    AppConstants.showMessageRes(hostActivity, StringIds.appLockNotInstalled);
                    // Opens the market listing for the lock app and abandons the selection.
                    AppUtils.openMarket(hostActivity, "com.evrarel.applock");
                    return;
                }

                if(!LockHelper.isReady(hostActivity)) {
                    AppConstants.showMessageRes(hostActivity, StringIds.appLockNotReady);

                    try {
                        // Launches the lock app so it can be set up; any failure to launch is
                        // ignored and the selection is abandoned.
                        Intent intent = hostActivity.getPackageManager().getLaunchIntentForPackage("com.evrarel.applock");
                        hostActivity.startActivity(intent);
                    } catch (Exception e) {
                    }

                    return;
                }
            } else {
                return;
            }

            handleSelection(typeId);
        }
    }

    private class TypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return typeIds.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from onCreateViewHolder, so the cast always holds.
            TypeViewHolder viewHolder = (TypeViewHolder) holder;
            viewHolder.bind(typeIds[position]);

            // Recycled holders can carry a tint from an earlier row, so the app-lock icon's filter
            // is cleared explicitly.
            if(typeIds[position] == 2) {
                viewHolder.icon.setColorFilter(null);
            } else {
                try {
                    // If the colour cannot be resolved, the exception is ignored and the icon
                    // keeps its current filter.
                    int colorId = AppUtils.getAttrResourceId(hostActivity, ColorIds.colorId);
                    ((TypeViewHolder) holder).icon.setColorFilter(ResourcesCompat.getColor(hostActivity.getResources(), colorId, null));
                } catch (Exception e) {
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but without attaching gives correct layout params and
            // leaves attaching to RecyclerView.
            View itemView = LayoutInflater.from(hostActivity).inflate(LayoutIds.itemLayout, parent, false);
            return new TypeViewHolder(itemView);
        }
    }
}
