/*
 * Builds and drives a lazily created singleton radial menu of three buttons (home, back and a
 * recent-apps toggle) in its own overlay window around the float icon. Construction inflates each
 * button and themes its icon and label. It then builds a FloatMenu sized and centred from
 * FloatIconLayer's measured view and window position, and leaves it hidden. Callers open, close,
 * move and show the menu. A tap on a button and a drag release over a sector both end in
 * performAction, which dismisses ActionManager before the quick action. The index order of the
 * arrays ties labels, icons, menu sectors and actions together.
 */
package com.selsavan.point.layer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsavan.point.MyApplication;
import com.selsavan.point.layer.expand.SubActionButton;
import com.evrarel.touchmaster.R;

import action.ActionManager;
import floatmenu.FloatMenu;
import app.util.Logger;
import app.util.QuickActions;
import app.util.TaskExecutor;
import app.util.ThemeResources;

public class ExpandMenuLayer implements ITopView {
    private Context context;
    private static ExpandMenuLayer instance;
    private FloatMenu menu;
    private ImageView[] iconViews;
    private TextView[] labelViews;

    public static ExpandMenuLayer getInstance() {
        if(instance == null) {
            instance = new ExpandMenuLayer();
        }

        return instance;
    }

    private ExpandMenuLayer() {
        context = MyApplication.getInstance();
        init();
    }

    private void init() {
        // Sub action buttons for the menu items.
        int menu_button_size = context.getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_size);
        int menu_button_margin = context.getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_content_margin);

        SubActionButton.SubActionButtonBuilder subActionButtonBuilder = new SubActionButton.SubActionButtonBuilder(context);

        // Content views fill the button minus an equal margin on every side, while the builder's
        // own params fix each button to a square of menu_button_size pixels.
        FrameLayout.LayoutParams parameters = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        parameters.setMargins(menu_button_margin, menu_button_margin, menu_button_margin, menu_button_margin);
        subActionButtonBuilder.setLayoutParams(new FrameLayout.LayoutParams(menu_button_size, menu_button_size));

        // Position in this array is the action index (0 home, 1 back, 2 recent apps), matching
        // performAction, the icon array in loadIcons and the labels in refreshLabels; reordering
        // one without the others mismatches text, icon and action.
        int[] labelIds = new int[] { R.string.key_home, R.string.back, R.string.key_cutover };
        final SubActionButton[] buttons = new SubActionButton[labelIds.length];
        iconViews = new ImageView[labelIds.length];
        labelViews = new TextView[labelIds.length];

        for (int i = 0; i < labelIds.length; ++i) {
            // Inflated with a null parent, so the item gets its layout params only from
            // setContentView below.
            View item = LayoutInflater.from(context).inflate(R.layout.layout_circle_item, null);
            ImageView iconView = (ImageView) item.findViewById(R.id.iv_circle_item);
            iconViews[i] = iconView;
            TextView labelView = (TextView) item.findViewById(R.id.tv_circle_item);
            labelView.setText(labelIds[i]);
            labelViews[i] = labelView;
            // The same builder is reused for each item; only the content view changes between
            // build calls.
            buttons[i] = subActionButtonBuilder.setContentView(item, parameters).build();

            // Copied to a final local so each anonymous listener captures its own index rather
            // than the loop variable.
            final int position = i;
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performAction(position);
                }
            });
        }

        // Runs before menu is assigned, so loadIcons skips refreshColors on this call.
        loadIcons();

        // Items are added in array order so the sector index from getTouchedSector lines up with
        // the action positions.
        menu = new FloatMenu.MenuBuilder(context)
                .addItem(buttons[0], buttons[0].getLayoutParams().width, buttons[0].getLayoutParams().height)
                .addItem(buttons[1], buttons[1].getLayoutParams().width, buttons[1].getLayoutParams().height)
                .addItem(buttons[2], buttons[2].getLayoutParams().width, buttons[2].getLayoutParams().height)
                .build();
        menu.setLayer(this);
        // Reads FloatIconLayer's measured size and window position, so building this menu also
        // creates the float icon singleton if it does not exist yet.
        menu.setSize(FloatIconLayer.getInstance().getView().getMeasuredWidth(), FloatIconLayer.getInstance().getView().getMeasuredHeight());
        menu.setCenter(FloatIconLayer.getInstance().getWindowLayoutParams().x, FloatIconLayer.getInstance().getWindowLayoutParams().y);
        menu.setListener(new FloatMenu.MenuListener() {});
        // Starts hidden; openMenu and setMenuShown bring it up later.
        menu.hide();
    }

    /**
     * Every known case dismisses ActionManager before its quick action; any other index, including
     * -1 from a miss in clickAt, matches no case and does nothing.
     */
    private void performAction(int position) {
        switch (position) {
            case 0: {
                ActionManager.getInstance().dismiss();
                QuickActions.goHome();

                break;
            }
            case 1: {
                ActionManager.getInstance().dismiss();
                QuickActions.pressBack(true);

                break;
            }
            case 2:{
                ActionManager.getInstance().dismiss();
                QuickActions.toggleRecentApps();

                break;
            }
        }
    }

    @Override
    public WindowManager.LayoutParams getWindowLayoutParams() {
        return menu.getLayoutParamsValue();
    }

    @Override
    public View getView() {
        return menu.getMenuView();
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public int getLayerIndex() {
        // Stacking slot is the ordinal of expand_view in ELayerIndex, so reordering that enum
        // changes this value.
        return ELayerIndex.expand_view.ordinal();
    }

    public void closeMenu() {
        // Collapses only when expanded, so repeated calls do nothing.
        if(menu != null && menu.isExpanded()) {
            menu.collapse(false);
        }
    }

    public void openMenu() {
        if(menu != null && !menu.isExpanded()) {
            // Labels are set again from resources just before opening, so the text follows the
            // current resource values.
            refreshLabels();
            menu.openMenu(false);
        }
    }

    public boolean clickAt(int x, int y) {
        // Sector lookup happens on the calling thread; only the action itself runs on
        // TaskExecutor.
        final int index = menu.getTouchedSector(x, y);

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                performAction(index);
            }
        });
        // True when the point fell on a sector; the action is queued either way, but an index of
        // -1 does nothing.
        return (index > -1);
    }

    public boolean dispatchTouch(int x, int y) {
        // Highlights the sector under the point, passing -1 through unchanged when there is none.
        int index = menu.getTouchedSector(x, y);

        menu.setHighlight(index);

        return index > -1;
    }

    public void updatePosition(int x, int y) {
        Logger.logInfo("---------------");
        // Moves the menu to follow the icon's window position.
        menu.showAt(x, y);
    }

    public void setMenuShown(boolean show) {
        // getView delegates to menu.getMenuView, so nothing happens while the menu has no view.
        if(getView() != null) {
            if(show) {
                menu.show();
            } else {
                menu.hideWindow();
            }
        }
    }

    public boolean isMenuShowing() {
        return menu!=null && menu.isExpanded();
    }

    public void loadIcons() {
        // Same order as labelIds in init; calling this again re-applies themed icons and label
        // colours to the existing items.
        int[] iconIds = new int[] { R.drawable.ic_float_expand_home, R.drawable.ic_float_expand_back, R.drawable.ic_float_expand_cutover };

        for (int i = 0; i < iconIds.length; ++i) {
            ThemeResources.setImageThemeDrawable(iconViews[i], iconIds[i]);
            ThemeResources.setTextThemeColor(labelViews[i], R.color.color_tv_float_expand_item_title);
        }

        // Null only during init, when this runs before the menu is built.
        if(menu != null) {
            menu.refreshColors();
        }
    }

    public void refreshLabels() {
        int[] labelIds = new int[] { R.string.key_home, R.string.back, R.string.key_cutover };

        // Loops over labelViews, so labelIds here must have at least as many entries.
        for (int i = 0; i < labelViews.length; ++i) {
            labelViews[i].setText(labelIds[i]);
        }
    }
}
