/*
 * Dialog content that shows the notification list when AccessibilityChecker reports access
 * enabled, and otherwise a tip with a button that hides the dialog layer and opens settings.
 * initView wires the views and a NotificationListController over the list, and the list-or-tip
 * choice is rechecked whenever the dialog becomes visible to the user. onShow, onHidden and
 * toggleMsgEncrypt re-post the last loaded list, while onRelease forces a fresh load.
 */
package ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selsavan.point.db.DataSave;
import com.selsavan.point.layer.DialogLayer;
import com.evrarel.touchmaster.R;

import app.utils.DeviceUtils;
import app.utils.FeatureFlags;
import app.util.ThemeResources;
import app.util.VersionUtils;
import app.util.ViewFinder;
import permission.AccessibilityChecker;

/**
 * 通知面板弹窗
 */
public class NotificationPermissionDialog extends BaseDialogView {
    private NotificationListController notificationList;
    private ListView listView;
    private LinearLayout permissionTipLayout;
    private TextView tipText;
    private TextView confirmButton;
    /**
     * Holds the last value passed to setUserVisible, starting false, so calls that repeat the
     * current state are ignored.
     */
    private boolean shown;

    public NotificationPermissionDialog(Context context) {
        super(context);
    }

    private void updateTipVisibility() {
        if (AccessibilityChecker.isEnabled(context)) {
            listView.setVisibility(View.VISIBLE);
            permissionTipLayout.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            permissionTipLayout.setVisibility(View.VISIBLE);
        }
    }

    private void refreshNotifications() {
        notificationList.refresh(true, true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_message;
    }

    @Override
    protected void initView(View rootView) {
        ListView listView = (ListView) ViewFinder.findChildView(rootView, R.id.lv_notification);
        this.listView = listView;
        // These fields have no initializers, so values set here, while the base constructor is
        // still running, are not reset when this subclass's construction resumes.
        this.notificationList = new NotificationListController(listView);
        permissionTipLayout = (LinearLayout) ViewFinder.findChildView(rootView, R.id.ll_tip_open_permission);
        tipText = (TextView) ViewFinder.findChildView(rootView, R.id.tv_tip_open_permission);
        confirmButton = (TextView) ViewFinder.findChildView(rootView, R.id.btn_confirm);

        // Below API 18 the tip names the accessibility permission, otherwise the notification
        // permission; onShow repeats the same choice.
        if (VersionUtils.isBelowApi18()) {
            tipText.setText(context.getString(R.string.grant_permission, context.getString(R.string.permission_accessibility)));
        } else {
            tipText.setText(context.getString(R.string.grant_permission, context.getString(R.string.permission_notification)));
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogLayer.getInstance().hideIfShown();
                AccessibilityChecker.openSettings(context);
            }
        });

        // Sets the starting list or tip visibility before the dialog is first shown.
        updateTipVisibility();
    }

    @Override
    public void onShow() {
        // refresh(false, false) reuses the cached list without selecting the first row; before any
        // forced load the cache is null and the list is left unchanged.
        notificationList.refresh(false, false);
        if (VersionUtils.isBelowApi18()) {
            tipText.setText(context.getString(R.string.grant_permission, context.getString(R.string.permission_accessibility)));
        } else {
            tipText.setText(context.getString(R.string.grant_permission, context.getString(R.string.permission_notification)));
        }

        confirmButton.setText(R.string.permission);
    }

    @Override
    public void setUserVisible(boolean visible) {
        super.setUserVisible(visible);
        // Only a change is acted on: becoming visible rechecks the permission, and becoming hidden
        // only records the new state.
        if (visible == shown) {
            return;
        }

        shown = visible;
        if (visible) {
            updateTipVisibility();
        }


    }

    @Override
    public void onHidden() {
        ThemeResources.setTextThemeColor(tipText, R.color.color_tv_msg_title);
        notificationList.refresh(false, false);

        // ColorDrawable(0) is fully transparent, so child rows get an invisible divider.
        if (notificationList.getListView() instanceof ExpandableListView) {
            ((ExpandableListView) notificationList.getListView()).setChildDivider(new ColorDrawable(0));
        }
    }

    @Override
    public void onRelease() {
        // Forces a reload through NotificationCenter and selects the first row when the grouped
        // list is non-empty.
        refreshNotifications();
    }

    public void toggleMsgEncrypt() {
        // Flips the stored "msg_encrypt" value, saves it, and mirrors it in FeatureFlags.msgEncrypt.
        FeatureFlags.msgEncrypt = !DataSave.create(DataSave.save_type.save_to_app).getBoolean("msg_encrypt");
        DataSave.create(DataSave.save_type.save_to_app).putBoolean("msg_encrypt", FeatureFlags.msgEncrypt);
        DeviceUtils.vibrate(200L);
        // Re-posts the cached list after the flag changes; no new load happens.
        notificationList.refresh(false, false);
    }
}
