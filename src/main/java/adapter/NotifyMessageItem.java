/*
 * Draws one notification as a child row and handles taps on it. getGroupView fills the title and
 * text, or a fixed title when msgEncrypt is on. It stores this item and the notification in the
 * root view's tags and wires the root to the adapter's shared listeners, which route taps back to
 * onClick. A tap closes open dialog layers, sends the notification and dismisses it from
 * NotificationCenter.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selsavan.point.layer.DialogLayer;
import com.selsavan.point.model.NotificationWrapper;
import com.selsavan.point.model.SystemNotification;
import com.evrarel.touchmaster.R;

import app.utils.FeatureFlags;
import app.util.ThemeResources;
import app.util.VersionUtils;
import app.util.TouchFeedback;
import notification.NotificationCenter;

/**
 * 消息条目信息及点击处理类
 */
public class NotifyMessageItem extends ClickableAdapter {

    public NotifyMessageItem(NotificationWrapper item, LayoutInflater inflater) {
        super(item, inflater);
    }

    /**
     * 记录点击
     */
    private void recordClick(NotificationWrapper data) {
        NotificationCenter.getInstance().dismiss(data);
    }

    private void hideQuickPanel(View view) {
        DialogLayer.getInstance().dismissAll();
    }

    /**
     * 标记已读
     */
    private void markRead(NotificationWrapper data) {
        if (data == null) {
            return;
        }

        // Sending the wrapped notification is how a row is marked read; a null wrapper is skipped.
        data.send();
    }

    private void bindTagData(View view, NotificationWrapper data) {
        // 将处理类保存在 ITEM 中
        view.setTag(view.getId(), this);
        // 保存数据
        view.setTag(view.getId() + 1, data);
    }

    /**
     * 绑定系统消息结构
     */
    private void bindSameTimeItem(NotificationWrapper wrapper, BaseItemAdapter.ItemViews holder) {
        // Runs only when no system notification is attached yet. The first one in
        // NotificationCenter with exactly the same time is attached; with no match, it stays null.
        if (wrapper.getSbn() == null) {
            for (SystemNotification notification : NotificationCenter.getInstance().getNotifications()) {
                if (wrapper.getTime() == notification.getTime()) {
                    wrapper.setSbn(notification);
                    break;
                }
            }
        }
    }

    @Override
    public View getGroupView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        View view = convertView;
        BaseItemAdapter.ItemViews holder;
        if (view == null) {
            view = inflater.inflate(R.layout.notification_item, null);

            TouchFeedback.setupItemView(view);

            holder = createHolder(view);

            holder.rootLayout.setOnClickListener(clickListener);
            // Long clicks are bound only on API 18 and above. onLongClick returns true, so a long
            // press is consumed and does nothing else.
            if (!VersionUtils.isBelowApi18()) {
                holder.rootLayout.setOnLongClickListener(longClickListener);
            }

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
            bindSameTimeItem(data, holder);

            // Tags are rebound on every bind, because a recycled row may still hold another
            // notification.
            bindTagData(holder.rootLayout, data);

            holder.titleBar.setVisibility(View.GONE);
            holder.loadMoreText.setVisibility(View.GONE);
            holder.customContent.setVisibility(View.VISIBLE);

            if (FeatureFlags.msgEncrypt) {
                // With msgEncrypt, the real title and text are never put on screen, and onClick
                // ignores taps.
                holder.contentTitle.setText("您有加密新消息");
                holder.contentText.setVisibility(View.GONE);
                holder.contentLayout.setVisibility(View.VISIBLE);
            } else {
                // A null title or text makes trim throw. The exception is caught, and the row
                // keeps what was set before it.
                holder.contentTitle.setText(data.getTitle().trim());
                holder.contentText.setText(data.getText().trim());

                holder.contentText.setVisibility(View.VISIBLE);
                holder.contentLayout.setVisibility(View.VISIBLE);
            }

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

        ThemeResources.setTextThemeColor(holder.contentTitle, R.color.color_tv_msg_title);
        ThemeResources.setTextThemeColor(holder.contentText, R.color.color_tv_msg_content);

        ThemeResources.setViewBackgroundColor(holder.contentDivider, R.color.color_tv_msg_app_msg_count);
    }

    @Override
    public void onClick(View v) {

        if (!FeatureFlags.msgEncrypt) {
            // Dialog layers are dismissed before the tag check, so even a tap without a tag closes
            // them.
            hideQuickPanel(v);

            Object tagItem = v.getTag(v.getId() + 1);
            if (tagItem == null || !(tagItem instanceof NotificationWrapper)) {
                return;
            }

            NotificationWrapper wrapper = (NotificationWrapper) tagItem;
            // The notification is sent first and dismissed from NotificationCenter after.
            markRead(wrapper);
            recordClick(wrapper);
        }

    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
