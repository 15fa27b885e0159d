/*
 * Builds the top bar of the home dialog from topbar_view: a search row that opens SearchActivity,
 * three tabs, and an action area on the right whose button depends on the tab (QR scan, open the
 * main activity, or clear notifications). The constructor inflates the layout with the application
 * context and wires each button. It then binds the tabs, selects tab 0 and applies theme colours,
 * in that order, because selectTab and applyTheme use views found by the earlier steps. Tapping a
 * tab does not change the selection here; onClick asks the HomeDialog to scroll to the matching
 * page, and the highlight moves only when selectTab is called. selectedTab is shared with
 * applyTheme, so a theme change keeps the same tab highlighted.
 */
package ui;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsavan.point.MyApplication;
import com.selsavan.point.activity.SearchActivity;
import com.selsavan.point.layer.DialogLayer;
import com.evrarel.touchmaster.R;

import permission.AccessibilityChecker;
import app.util.QuickActions;
import app.util.ThemeResources;
import app.util.ToastUtils;
import app.util.TouchFeedback;
import app.util.ViewFinder;
import notification.NotificationCenter;

public class TopBarView implements View.OnClickListener {

    /**
     * This is the application context, not an activity, so starting an activity from it needs
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;
    /**
     * Set through setListener. onClick calls it without a null check, so it has to be set before a
     * tab can be tapped.
     */
    private HomeDialog listener;

    // top bar
    private ImageView searchIcon;
    private TextView searchText;
    private ImageView qrIcon;
    private ImageView settingIcon;
    private ImageView cleanIcon;
    private View homeLayout;
    private View innerQrLayout;
    private View innerMsgLayout;
    private TextView hotKeyTab;
    private TextView hotAppTab;
    private TextView notificationTab;
    private View line1;
    private View line2;
    private View line3;
    /**
     * Index of the highlighted tab, normally 0 to 2. applyTheme reads it to choose tab colours.
     */
    private int selectedTab;

    protected View topBarView;

    public TopBarView() {
        this.context = MyApplication.getInstance();
        // Inflated without a parent; the owner attaches the view obtained from getView().
        topBarView = LayoutInflater.from(context).inflate(R.layout.topbar_view, null);
        initSearch();
        initQrButton();
        initCleanButton();
        initHomeButton();
        bindTabs(topBarView);
        resetTab();
        applyTheme();
    }

    private void initHomeButton() {
        homeLayout = findView(topBarView, R.id.layout_bar_home);
        settingIcon = (ImageView) findView(topBarView, R.id.btn_goto_home);
        TouchFeedback.styleButton(settingIcon);
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All overlay dialogs are closed first, so the main activity is not opened
                // underneath them.
                DialogLayer.getInstance().dismissAll();
                QuickActions.openMainActivity();
            }
        });
    }

    private void initCleanButton() {
        innerMsgLayout = findView(topBarView, R.id.layout_bar_inner_msg);
        cleanIcon = (ImageView) findView(topBarView, R.id.btn_msg_clean);
        TouchFeedback.styleButton(cleanIcon);
        cleanIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the accessibility service is off, the tap does nothing and shows no message.
                // Otherwise the success toast is shown before clearAll runs.
                if (!AccessibilityChecker.isEnabled(context)) return;

                ToastUtils.showMessage(context.getString(R.string.tip_delete_success));
                NotificationCenter.getInstance().clearAll();
            }
        });
    }

    private void resetTab() {
        selectTab(0);
    }

    private void bindTabs(View convertView) {
        LinearLayout topBarLayout = (LinearLayout) ViewFinder.findChildView(convertView, R.id.view_pager_bar);
        hotKeyTab = (TextView) ViewFinder.findChildView(convertView, R.id.tv_hot_key);
        hotAppTab = (TextView) ViewFinder.findChildView(convertView, R.id.tv_hot_app);
        notificationTab = (TextView) ViewFinder.findChildView(convertView, R.id.tv_notification);

        line1 = ViewFinder.findChildView(convertView, R.id.line_1);
        line2 = ViewFinder.findChildView(convertView, R.id.line_2);
        line3 = ViewFinder.findChildView(convertView, R.id.line_3);

        // All three tabs get the same touch styling; the look of the selected tab comes from
        // selectTab.
        TouchFeedback.styleTab(hotKeyTab);
        TouchFeedback.styleTab(hotAppTab);
        TouchFeedback.styleTab(notificationTab);

        hotKeyTab.setOnClickListener(this);
        hotAppTab.setOnClickListener(this);
        notificationTab.setOnClickListener(this);
    }

    private void initQrButton() {
        innerQrLayout = findView(topBarView, R.id.layout_bar_inner_qr);
        qrIcon = (ImageView) findView(topBarView, R.id.btn_qr_code);
        TouchFeedback.styleButton(qrIcon);
        qrIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogLayer.getInstance().dismissAll();
                // The scanner opens 500 ms after the dialogs are dismissed rather than straight
                // away.
                MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        QuickActions.openQrScanner();
                    }
                }, 500L);
            }
        });
    }

    private void initSearch() {
        // The whole layout_topbar row is the click target, not only the icon or the text.
        findView(topBarView, R.id.layout_topbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogLayer.getInstance().dismissAll();

                Intent intent = new Intent(context, SearchActivity.class);
                // NEW_TASK is required when starting an activity from a non-activity context.
                // EXCLUDE_FROM_RECENTS keeps the search screen out of the recent-tasks list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(intent);
            }
        });

        searchIcon = (ImageView) findView(topBarView, R.id.iv_search);
        searchText = (TextView) findView(topBarView, R.id.tv_search);
    }

    protected <E extends View> E findView(View parent, int id) {
        // An exception during lookup is printed and turned into null. The generic return type lets
        // callers assign the result without a cast or with a narrowing cast.
        try {
            return parent.findViewById(id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public View getView() {
        return topBarView;
    }

    /**
     * Reloads all label text from resources, so the texts match the resources that are currently
     * active.
     */
    public void updateLabels() {
        searchText.setText(R.string.str_search);
        hotKeyTab.setText(R.string.hotKey);
        hotAppTab.setText(R.string.HotApp);
        notificationTab.setText(R.string.notification);
    }

    public void selectTab(int index) {
        selectedTab = index;

        // 0 shows the QR button, 1 the home button and 2 the clean button. Any other index leaves
        // their visibility as it was.
        switch (index) {
            case 0:
                innerQrLayout.setVisibility(View.VISIBLE);
                homeLayout.setVisibility(View.GONE);
                innerMsgLayout.setVisibility(View.GONE);
                break;
            case 1:
                innerQrLayout.setVisibility(View.GONE);
                homeLayout.setVisibility(View.VISIBLE);
                innerMsgLayout.setVisibility(View.GONE);
                break;
            case 2:
                innerQrLayout.setVisibility(View.GONE);
                homeLayout.setVisibility(View.GONE);
                innerMsgLayout.setVisibility(View.VISIBLE);
                break;
        }

        TextView[] tabs = {hotKeyTab, hotAppTab, notificationTab};
        // Tabs and indicator lines are paired out of order: tab 0 uses line2, tab 1 uses line3 and
        // tab 2 uses line1.
        View[] lines = {line2, line3, line1};

        for (int i = 0; i < tabs.length; i ++) {
            TextView tab = tabs[i];

            // The selected tab is drawn at 13sp with its line visible; the others at 10sp with
            // their lines invisible. An index outside 0 to 2 leaves every tab unselected and every
            // line hidden.
            if (i == index) {
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                ThemeResources.setTextThemeColor(tab, R.color.color_tv_top_bar_item_selected);
                lines[i].setVisibility(View.VISIBLE);
            } else {
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                ThemeResources.setTextThemeColor(tab, R.color.color_tv_search);
                lines[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setListener(HomeDialog listener) {
        this.listener = listener;
    }

    public void applyTheme() {
        ThemeResources.setImageThemeDrawable(searchIcon, R.drawable.ic_search);
        ThemeResources.setTextThemeColor(searchText, R.color.color_tv_search);
        ThemeResources.setImageThemeDrawable(qrIcon, R.drawable.ic_qr_code);
        ThemeResources.setImageThemeDrawable(cleanIcon, R.drawable.ic_msg_clean);
        ThemeResources.setImageThemeDrawable(settingIcon, R.drawable.ic_msg_setting);

        TextView[] tabs = {hotKeyTab, hotAppTab, notificationTab};
        for (int i = 0; i < tabs.length; i ++) {
            TextView tab = tabs[i];

            // Only colours are reapplied here; text size and line visibility stay as selectTab
            // left them.
            if (i == selectedTab) {
                ThemeResources.setTextThemeColor(tab, R.color.color_tv_top_bar_item_selected);
            } else {
                ThemeResources.setTextThemeColor(tab, R.color.color_tv_search);
            }
        }

        // All three lines use the same colour, so only their visibility shows which tab is
        // selected.
        ThemeResources.setViewBackground(line1, R.color.color_tv_top_bar_item_normal);
        ThemeResources.setViewBackground(line2, R.color.color_tv_top_bar_item_normal);
        ThemeResources.setViewBackground(line3, R.color.color_tv_top_bar_item_normal);
    }

    @Override
    public void onClick(View v) {
        // Maps notification to 2 and hot app to 1; hot key keeps the starting value 0.
        if (v.getId() == R.id.tv_hot_key || v.getId() == R.id.tv_hot_app || v.getId() == R.id.tv_notification) {
            int index = 0;
            switch (v.getId()) {
                case R.id.tv_notification:
                    index = 2;
                    break;
                case R.id.tv_hot_app:
                    index = 1;
                    break;
            }

            // Only the listener is told. The highlight does not change until selectTab is called.
            listener.scrollToPage(index);
        }
    }
}
