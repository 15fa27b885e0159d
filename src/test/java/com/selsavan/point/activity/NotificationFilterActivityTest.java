/*
 * Opens NotificationFilterActivity from the main screen's row and reads its list as app names in
 * row order. The tests check the order, with the tip row first and filtered apps ahead of the
 * others. They also check the remind toggle and its toasts, that a toggle survives
 * Host.resetSingletons, search by name or pinyin, back closing the search before the screen, and
 * pull-to-refresh that reloads only when the search box is empty.
 */
package com.selsavan.point.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrarel.touchmaster.R;
import com.selsavan.point.manager.filter.IFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import filter.FilterManager;
import notification.Notices;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class NotificationFilterActivityTest extends Notices.Case {

    /**
     * Clicking the row only queues the start; after 600 ms the queued intent is checked, and the
     * screen is then started through Host and settled so its app list has loaded.
     */
    private static Activity start() throws Exception {
        Activity main = Host.start();
        main.findViewById(R.id.layout_filter_notification).performClick();
        Notices.idleFor(600);
        assertEquals(NotificationFilterActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        Activity activity = Host.startActivity(NotificationFilterActivity.class.getName());
        Notices.settle();
        return activity;
    }

    /** The app names the list shows, in order; "tip" for the tip row. */
    private static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.lv_filter_app);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row whose tip container is shown counts as "tip"; any other row is named by its
            // first text, the app name.
            rows.add(row.findViewById(R.id.ll_notice_tip).isShown() ? "tip" : Host.texts(row).get(0));
        }
        return rows;
    }

    private static View row(Activity activity, String name) {
        ListView list = activity.findViewById(R.id.lv_filter_app);
        // The child index equals the position in rows; a name that is not listed gives -1, and
        // getChildAt then returns null.
        return list.getChildAt(rows(activity).indexOf(name));
    }

    /**
     * Resource id of the row's remind icon, used to tell the remind and not-remind drawables
     * apart.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_remind)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void filteredAppsComeFirstAndTapSwitchesRemind() throws Exception {
        Notices.install("com.chat", "Chat");
        Notices.install("com.zoo", "Zoo");
        FilterManager.getInstance().setFilterType("com.zoo", IFilter.FilterType.filter);

        Activity activity = start();

        // Zoo is filtered, so it comes before Chat even though it sorts later by name; the app's
        // own entry is last.
        assertEquals("[tip, Zoo, Chat, Touch Master]", rows(activity).toString());
        assertEquals(R.drawable.ic_not_remind2, icon(row(activity, "Zoo")));
        // Tapping the row root flips Chat to filter, swaps its icon and shows an off toast.
        row(activity, "Chat").findViewById(R.id.not_root).performClick();
        Host.idle();
        assertEquals(R.drawable.ic_not_remind2, icon(row(activity, "Chat")));
        assertEquals(IFilter.FilterType.filter, FilterManager.getInstance().getFilterType("com.chat"));
        assertEquals("Reminders for Chat are off", ShadowToast.getTextOfLatestToast());
        // After the singletons are reset, the filter type is read again from scratch, so the
        // change must have been persisted and not just held in memory.
        Host.resetSingletons();
        assertEquals(IFilter.FilterType.filter, FilterManager.getInstance().getFilterType("com.chat"));

        row(activity, "Zoo").findViewById(R.id.not_root).performClick();
        Host.idle();
        assertEquals(R.drawable.ic_remind2, icon(row(activity, "Zoo")));
        // Zoo goes back to nomal and shows the remind icon and an on toast.
        assertEquals(IFilter.FilterType.nomal, FilterManager.getInstance().getFilterType("com.zoo"));
        assertEquals("Reminders for Zoo are on", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchMatchesNameOrPinyinAndBackClosesItFirst() throws Exception {
        Notices.install("com.chat", "Chat");
        Notices.install("com.tencent.mm", "微信");
        Activity activity = start();
        EditText search = activity.findViewById(R.id.search_view);

        // The search icon shows the search field and hides the title.
        activity.findViewById(R.id.iv_notice_search).performClick();
        assertTrue(search.isShown());
        assertFalse(activity.findViewById(R.id.tv_title).isShown());
        // "Ch" matches by app name; "wei" matches the app whose name is in Chinese characters by
        // its pinyin, and the other app drops out.
        search.setText("Ch");
        Host.idle();
        assertEquals("[Chat]", rows(activity).toString());
        search.setText("wei");
        Host.idle();
        assertEquals("[微信]", rows(activity).toString());

        // The first back press only closes the search and restores all four rows, the tip plus
        // three apps; the screen finishes only from the back view.
        activity.onBackPressed();
        Host.idle();
        assertFalse(search.isShown());
        assertEquals(4, rows(activity).size());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pullToRefreshReloadsOnlyWithoutSearchText() throws Exception {
        Activity activity = start();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefreshLayout);
        // Chat is installed after the list has loaded, so it can appear only if a refresh reloads
        // the list.
        Notices.install("com.chat", "Chat");
        EditText search = activity.findViewById(R.id.search_view);
        search.setText("T");
        Host.idle();

        ((SwipeRefreshLayout.OnRefreshListener) activity).onRefresh();
        Notices.settle();
        assertFalse(refresh.isRefreshing());
        assertEquals("[Touch Master]", rows(activity).toString());

        search.setText("");
        ((SwipeRefreshLayout.OnRefreshListener) activity).onRefresh();
        assertTrue(refresh.isRefreshing());
        Notices.settle();
        assertFalse(refresh.isRefreshing());
        assertEquals("[tip, Chat, Touch Master]", rows(activity).toString());
    }
}
