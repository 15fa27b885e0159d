/*
 * Draws the "more" row that ends the collapsed list of a group with more than five messages. When
 * tapped, it asks the owning adapter to show the group's full list. The row shows only the
 * load-more text. Its root view keeps this item under its own id and the group position under id +
 * 1, and onClick reads the position back.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selsavan.point.model.NotificationWrapper;
import com.evrarel.touchmaster.R;

import app.util.Logger;
import app.util.ThemeResources;
import app.util.TouchFeedback;

/**
 * 更多条目信息及点击处理类。
 */
public class NotifyMoreItem extends ClickableAdapter {
    /**
     * Target of the showAllChildren callback; when null, taps do nothing.
     */
    private NotifyExpandableAdapter adapter;

    public NotifyMoreItem(NotifyExpandableAdapter adapter, NotificationWrapper item, LayoutInflater inflater) {
        super(item, inflater);

        this.adapter = adapter;
    }

    private void bindRemindTag(View view, NotificationWrapper item, int groupPosition) {
        view.setTag(view.getId(), this );
        view.setTag(view.getId() + 1, groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, int childPosition, View convertView,
                              ViewGroup parent) {

        // Logs the group and child position on every bind.
        Logger.logInfo("-------------------" + groupPosition + "," + childPosition);

        View view = convertView;
        BaseItemAdapter.ItemViews holder;

        if (view == null) {
            view = inflater.inflate(R.layout.notification_item, null);

            // Uses the "more" row touch setup instead of the one for message rows.
            TouchFeedback.setupMoreItemView(view);

            holder = this.createHolder(view);

            holder.rootLayout.setOnClickListener(clickListener);

            view.setTag(holder);
        } else {
            holder = (BaseItemAdapter.ItemViews) view.getTag();
        }

        NotificationWrapper data = item;
        if (data == null) {
            return view;
        }

        if (holder == null) {
            return view;
        }

        // 对排版进行填充
        try {
            // Tags are rebound on every bind, because a recycled view may carry another group's
            // position.
            bindRemindTag(holder.rootLayout, item, groupPosition);

            holder.titleBar.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.GONE);
            holder.loadMoreText.setVisibility(View.VISIBLE);

            this.applyTextColors(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, View convertView, ViewGroup parent) {
        return null;
    }

    protected void applyTextColors(BaseItemAdapter.ItemViews holder) {

        ThemeResources.setTextThemeColor(holder.loadMoreText, R.color.color_tv_msg_app_name);

        ThemeResources.setViewBackgroundColor(holder.contentDivider, R.color.color_tv_msg_app_msg_count);

    }

    @Override
    public void onClick(View v) {
        Object tagItem = v.getTag(v.getId() + 1);
        if (tagItem == null || !(tagItem instanceof Integer)) {
            return;
        }

        int groupPosition = (int) tagItem;
        if (adapter != null) {
            // The group shows all its messages until the next setData rebuilds the groups and
            // resets showAll.
            adapter.showAllChildren(groupPosition);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
