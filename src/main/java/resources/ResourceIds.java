/*
 * Gathers view and menu item ids from R.id into one class, grouped by the classes that look them
 * up: the activity frame, the content view controller with its menu items, and the message dialog.
 * Each constant equals its R.id field, so findViewById and menu item comparisons give the same
 * result whichever is used. Removing or renaming an id in the layout or menu XML breaks these
 * lines at compile time rather than at run time.
 */
package resources;

import com.evrarel.touchmaster.R;

/**
 * View and menu item ids of the shared screens and dialogs.
 */
public final class ResourceIds {
    // com.evrarel.frame.BaseActivity
    public static final int toolbar = R.id.toolbar;
    public static final int fragmentContainer = R.id.fragment_container;
    public static final int shadow = R.id.toolbar_shadow;
    public static final int banner = R.id.banner;
    public static final int drawerLayout = R.id.drawer_layout;

    // com.evrarel.frame.ContentViewController
    public static final int headerContainer = R.id.header_container;
    public static final int mainContainer = R.id.main_container;
    public static final int alternateContainer = R.id.alternate_container;
    public static final int menuSettings = R.id.menu_settings;
    public static final int menuFeedback = R.id.menu_feedback;
    public static final int menuSystemBar = R.id.menu_system_bar;
    public static final int menuAbout = R.id.menu_about;

    // app.dialog.MessageDialog
    public static final int dialogPanel = R.id.dialogPanel;
    public static final int dimLayer = R.id.dimLayer;
    public static final int card = R.id.card;
    public static final int contentPanel = R.id.contentPanel;
    public static final int header = R.id.header;
    public static final int icon = R.id.icon;
    public static final int title = R.id.title;
    public static final int list = R.id.list;
    public static final int message = R.id.message;
    public static final int messageScroll = R.id.messageScroll;
    public static final int content = R.id.content;
    public static final int negativeButton = R.id.negativeButton;
    public static final int neutralButton = R.id.neutralButton;
    public static final int positiveButton = R.id.positiveButton;
}
