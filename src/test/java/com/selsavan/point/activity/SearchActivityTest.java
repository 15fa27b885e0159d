/*
 * Exercises the search page in Robolectric: openSearch reaches it through the floating panel as a
 * user would, and rows lays out the suggestion list and reads back each row. Each test seeds
 * "search_history" in DataSave before the page opens, then checks both the rows shown and the
 * stored list after every action.
 */
package com.selsavan.point.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrarel.touchmaster.R;
import com.selsavan.point.db.DataSave;
import com.selsavan.point.layer.DialogLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testing.Host;
import ui.Panel;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends Host.Case {

    /** Opens the search page from the panel's search field, as a user does. */
    private static SearchActivity openSearch() throws Exception {
        Panel.start();
        Panel.open();
        // This tap must hide the panel and queue the page's intent. After 500 ms of idling, the
        // intent is taken from the app's started-activity queue and launched through Host.
        DialogLayer.getInstance().getView().findViewById(R.id.layout_topbar).performClick();
        Panel.idle(500);
        assertFalse(DialogLayer.getInstance().getView().isShown());
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        return (SearchActivity) Host.startActivity(intent.getComponent().getClassName());
    }

    /** The texts of the suggestion rows, the clear row last. */
    private static List<String> rows(SearchActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Robolectric does not lay out this list on its own, so it is measured and laid out by
        // hand. The 2000 px height gives every row a child view, so getChildCount equals the row
        // count.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView history = list.getChildAt(i).findViewById(R.id.tv_search_history);
            // The clear row is the one whose history text is hidden.
            rows.add(history.isShown() ? history.getText().toString() : "clear");
        }
        return rows;
    }

    @Test
    public void typingSuggestsUpToFivePrefixMatchesAndTheClearRowWipesHistory() throws Exception {
        DataSave.getDefault().putStringList("search_history", Arrays.asList("abc", "x", "abd", "ab1", "ab2", "ab3", "ab4"));
        SearchActivity activity = openSearch();
        // With an empty field, the first five entries show in stored order, "x" included.
        assertEquals(Arrays.asList("abc", "x", "abd", "ab1", "ab2", "clear"), rows(activity));

        ((EditText) activity.findViewById(R.id.et_search)).setText("ab");
        // "ab" keeps only the entries that start with it, in stored order. Six match, so ab4 is
        // dropped and the clear row sits at index 5.
        assertEquals(Arrays.asList("abc", "abd", "ab1", "ab2", "ab3", "clear"), rows(activity));

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.getChildAt(5).findViewById(R.id.layout_search_item).performClick();
        assertEquals(Arrays.asList(), rows(activity));
        assertTrue(DataSave.getDefault().getStringList("search_history").isEmpty());
    }

    @Test
    public void submitOpensTheAddressOrAWebSearchAndKeepsHistoryNewestFirst() throws Exception {
        DataSave.getDefault().putStringList("search_history", Arrays.asList("old", "example.com/news"));
        SearchActivity activity = openSearch();
        EditText field = activity.findViewById(R.id.et_search);

        // The icon still floats over the search page: the panel may be open again.
        Panel.open();
        assertTrue(DialogLayer.getInstance().getView().isShown());
        field.setText("example.com/news");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Panel.idle(500);
        assertFalse(DialogLayer.getInstance().getView().isShown());
        assertEquals("http://example.com/news", shadowOf(Host.app()).getNextStartedActivity().getDataString());
        assertEquals(Arrays.asList("example.com/news", "old"), DataSave.getDefault().getStringList("search_history"));
        assertEquals("", field.getText().toString());

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // This call is made for its layout, so that getChildAt(1) finds the "old" row.
        rows(activity);
        list.getChildAt(1).findViewById(R.id.layout_search_item).performClick();
        // "old" is not an address, so it becomes a web search, and it moves back to the front of
        // history.
        assertEquals("https://www.google.com/?gws_rd=cr#q=old", shadowOf(Host.app()).getNextStartedActivity().getDataString());
        assertEquals(Arrays.asList("old", "example.com/news"), DataSave.getDefault().getStringList("search_history"));

        field.setText("");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // getNextStartedActivity removes each intent it returns, so null means the empty submit
        // started nothing.
        assertEquals(null, shadowOf(Host.app()).getNextStartedActivity());
    }
}
