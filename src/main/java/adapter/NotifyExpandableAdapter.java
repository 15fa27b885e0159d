/*
 * Shows notifications as an expandable list with one group for each run of adjacent notifications
 * from the same package. setData rebuilds the AppGroup list, installs a group click listener that
 * toggles a group and marks it read, and then expands every group. Group and child views are drawn
 * by the ClickableAdapter items stored in each group. Those items use this adapter as their click,
 * long-click and item-action listener, so onClick and onLongClick find the item stored under the
 * view's id tag and pass the event to it. The "more" row calls back into showAllChildren to switch
 * its group to the full message list.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.selsavan.point.db.light.LightData;
import com.selsavan.point.db.light.LightDataCache;
import com.selsavan.point.manager.filter.IFilter;
import com.selsavan.point.model.AppGroup;
import com.selsavan.point.model.NewCountInfo;
import com.selsavan.point.model.NotificationWrapper;
import com.evrarel.touchmaster.R;

import java.util.ArrayList;
import java.util.List;

import callback.DataCallback;
import filter.FilterManager;
import notification.NotificationCenter;

/**
 * Groups adjacent notifications by package. Each group has a header item, allItems with every
 * message, and items, a list capped at five messages plus a "more" row. showAll picks which of the
 * two lists is shown.
 */
public class NotifyExpandableAdapter extends BaseExpandableAdapter<NotificationWrapper>
        implements ClickableAdapter.ItemClickListener, View.OnClickListener, View.OnLongClickListener {

    /**
     * Shared with every header, message and "more" item that buildGroups creates, so all rows
     * inflate through the same context.
     */
    private LayoutInflater inflater;

    /**
     * Rebuilt as a whole by buildGroups. Group positions in getters, in click callbacks and in
     * view tags all index into this list.
     */
    private List<AppGroup> groups;
    /**
     * Last group passed to expandGroup; it starts at 0. It is only read when expandOther is true,
     * to collapse the group that was open before.
     */
    private int expandedGroup;
    /**
     * Set only by setData, and only when the list it is given is an ExpandableListView. Until then
     * expandGroup and toggleGroup do nothing.
     */
    private ExpandableListView listView;

    public NotifyExpandableAdapter(Context context) {
        super();

        inflater = LayoutInflater.from(context);

        groups = new ArrayList<>();
    }


    /**
     * 应用过滤规则
     */
    private void applyPackageFilter(String pkgName) {
        // Called from onItemAction after the header's remind switch is turned off. The package's
        // posted notifications are cancelled, and its filter type is set to the same value the
        // header's switch uses.
        NotificationCenter.getInstance().cancelByPackage(pkgName);
        FilterManager.getInstance().setFilterType(pkgName, IFilter.FilterType.filter);
    }

    /**
     * 标记指定组已读
     */
    private void markGroupRead(int groupPosition) {
        // Read before the async load and captured as final, so the callback uses this group's
        // package even if the groups are rebuilt before it runs.
        final NotificationWrapper data = groups.get(groupPosition).header.getItem();
        // NewCountInfo arrives through a callback. Only after the package is marked read is the
        // adapter refreshed, so rows that depend on read state redraw with the new value.
        LightDataCache.getInstance().loadAsync(NewCountInfo.class, new DataCallback<LightData>() {
            @Override
            public void onDataLoaded(LightData lightData) {
                ((NewCountInfo) lightData).setHasRead(data.getPackageName());
                NotifyExpandableAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * 构造 item list-group 数据
     */
    private void buildGroups(List<NotificationWrapper> data) {

        // Cleared before the null check, so null data leaves the adapter with zero groups.
        groups.clear();

        if (data == null) {
            return;
        }

        AppGroup currentGroup = null;
        // 相邻的相同包名归为一组
        NotificationWrapper last = null;
        for (NotificationWrapper notification : data) {

            // Only a change from the previous notification's package starts a group. Packages A,
            // A, B, A therefore give three groups, A(2), B(1) and A(1). TextUtils.equals treats
            // two null package names as equal.
            if (last == null || !TextUtils.equals(last.getPackageName(), notification.getPackageName())) {

                currentGroup = new AppGroup();

                // The header is built from the first notification of the run. setGroup links the
                // header back to its AppGroup, and the header reads the unread count from allItems
                // there.
                NotifyGroupHeaderItem item = new NotifyGroupHeaderItem(notification, inflater);
                item.setClickListener(this);
                item.setItemClickListener(this);
                item.setGroup(currentGroup);

                currentGroup.header = item;
                currentGroup.allItems = new ArrayList<>();
                currentGroup.items = new ArrayList<>();
                currentGroup.showAll = false;

                groups.add(currentGroup);
            }

            // Every notification gets a message item in allItems, whether or not it also goes into
            // the capped list.
            ClickableAdapter childItem = new NotifyMessageItem(notification, inflater);
            childItem.setClickListener(this);
            childItem.setLongClickListener(this);
            childItem.setItemClickListener(this);
            currentGroup.allItems.add(childItem);

            // The first five notifications go in as messages. The sixth becomes a NotifyMoreItem,
            // and after that the size is 6, so nothing more is added. For example, 8 notifications
            // give 5 messages + 1 "more" row in items and all 8 in allItems.
            if (currentGroup.items.size() <= 5) {
                if (currentGroup.items.size() >= 5) {
                    // NotifyMoreItem uses this notification only for its null check; the row never
                    // shows its content.
                    childItem = new NotifyMoreItem(this, notification, inflater);
                    childItem.setClickListener(this);
                }

                currentGroup.items.add(childItem);
            }

            last = notification;
        }
    }

    @Override
    public void onItemAction(int groupPosition) {
        // The position comes from a view tag set at bind time, so it is checked against the
        // current group count before use.
        if (groupPosition < 0 || groupPosition >= groups.size()) {
            return;
        }

        final NotificationWrapper wrapper = groups.get(groupPosition).header.getItem();
        applyPackageFilter(wrapper.getPackageName());
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    public void expandAll() {
        for (int i = 0; i < groups.size(); i++) {
            // expandOther is false here, so no group collapses; expandedGroup ends as the last
            // index.
            expandGroup(i, false);
        }
    }

    public void expandGroup(int groupPosition, boolean expandOther) {

        if (listView == null) {
            return;
        }

        listView.expandGroup(groupPosition);

        if (expandOther) {
            // With expandOther, only one group stays open: the group that was open before is
            // collapsed unless it is the one just expanded.
            if (expandedGroup >= 0 && expandedGroup != groupPosition) {
                listView.collapseGroup(expandedGroup);
            }
        }

        expandedGroup = groupPosition;
    }

    public void toggleGroup(int groupPosition) {

        if (listView == null) {
            return;
        }

        if (listView.isGroupExpanded(groupPosition)) {
            listView.collapseGroup(groupPosition);
        } else {
            listView.expandGroup(groupPosition);
        }

        // The group is marked read on every toggle, on collapse as well as on expand.
        markGroupRead(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

    public void showAllChildren(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= groups.size()) {
            return;
        }

        // The group switches to allItems, its full list, until the groups are rebuilt.
        groups.get(groupPosition).showAll = true;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // getChild, getChildView and getChildrenCount all make the same showAll test, so the count
        // and the views always come from the same list.
        List<? extends ClickableAdapter> items = groups.get(groupPosition).showAll ? groups.get(groupPosition).allItems : groups.get(groupPosition).items;
        return items.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        try {
            if (groups.get(groupPosition).showAll) {
                // Child rows are drawn by the item's getGroupView. Any exception is printed and
                // null is returned.
                return groups.get(groupPosition).allItems.get(childPosition).getGroupView(groupPosition, childPosition, convertView, parent);
            } else {
                return groups.get(groupPosition).items.get(childPosition).getGroupView(groupPosition, childPosition, convertView, parent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<ClickableAdapter> items = groups.get(groupPosition).showAll ? groups.get(groupPosition).allItems : groups.get(groupPosition).items;
        return items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition).header;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        try {
            // Headers draw through the item's getChildView, which receives the group position and
            // uses it to hide the divider above group 0.
            return groups.get(groupPosition).header.getChildView(groupPosition, convertView, parent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setData(ListView listView, List<NotificationWrapper> data, boolean isClick) {
        // A null or plain ListView leaves any list view stored by an earlier call in place.
        if (listView != null && listView instanceof ExpandableListView) {
            this.listView = (ExpandableListView) listView;
        }

        // Groups are rebuilt and the list is notified before expandAll, so the expanded indexes
        // refer to the new groups.
        buildGroups(data);

        notifyDataSetChanged();

        bindGroupClick(listView, data);

        expandAll();
    }

    public void bindGroupClick(ListView list, List<NotificationWrapper> data) {

        if (list == null) {
            return;
        }

        if (list instanceof ExpandableListView) {
            ExpandableListView expandableListView = (ExpandableListView) list;
            if (data != null) {
                // Returning true tells ExpandableListView the click is handled. Its own expand and
                // collapse is then skipped, and toggleGroup alone decides. No listener is
                // installed when data is null.
                expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                        toggleGroup(groupPosition);
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View view) {
        // layout_not_root dispatches to the item in its tag and returns. iv_remind falls through
        // to the same tag lookup below. Any other id is ignored.
        switch (view.getId()) {
            case R.id.layout_not_root:
                // 交给条目的处理类处理
                Object tagGroup = view.getTag(view.getId());
                if (tagGroup != null && tagGroup instanceof ClickableAdapter) {
                    ((ClickableAdapter) tagGroup).onClick(view);
                }

                return;
            case R.id.iv_remind:
                break;
            default:
                return;
        }

        Object tagItem = view.getTag(view.getId());
        if (tagItem != null && tagItem instanceof ClickableAdapter) {
            ((ClickableAdapter) tagItem).onClick(view);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Long clicks reach the tagged item the same way. Without such an item, false is returned
        // and the long click is not consumed.
        Object tag = view.getTag(view.getId());
        if (tag != null && tag instanceof ClickableAdapter) {
            return ((ClickableAdapter) tag).onLongClick(view);
        }

        return false;
    }
}
