/*
 * Draws the header row of a notification group and handles its remind switch. The adapter renders
 * the header through getChildView, which fills the remind icon, app icon, app name and unread
 * count from the group's first notification and from the AppGroup given by setGroup. A tap on the
 * remind icon reaches onClick through the adapter's shared listener. It flips the package between
 * the filter and nomal filter types in FilterManager. When reminders are turned off, it also asks
 * the adapter to cancel that package's notifications.
 */
package adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsavan.point.MyApplication;
import com.selsavan.point.manager.filter.IFilter;
import com.selsavan.point.model.AppGroup;
import com.selsavan.point.model.AppInfo;
import com.selsavan.point.model.NotificationWrapper;
import com.evrarel.touchmaster.R;

import app.util.PackageUtils;
import app.util.ThemeResources;
import app.util.ToastUtils;
import app.util.VersionUtils;
import app.util.TouchFeedback;
import app.util.Logger;
import filter.FilterManager;
import app.image.ImageStreamFetcher;
import image.ImageCache;
import notification.NotificationStoreFacade;

/**
 * 组标题排版。
 */
public class NotifyGroupHeaderItem extends ClickableAdapter {
    /**
     * Must be set through setGroup before the row is drawn, because updateUnreadCount reads
     * allItems from it. Without it the fill step throws, and the exception is caught and printed.
     */
    private AppGroup groupInfo;

    public NotifyGroupHeaderItem(NotificationWrapper item, LayoutInflater inflater) {
        super(item, inflater);
    }

    private void setAppName(final TextView textView, NotificationWrapper notificationWrapper) {

        if (textView == null) {
            return;
        }

        // When the package is not found, the text view keeps whatever text it already had.
        AppInfo appInfo = PackageUtils.getAppInfo(MyApplication.getInstance().getApplicationContext(), notificationWrapper.getPackageName());
        if (null != appInfo) {
            textView.setText(appInfo.name);
        }
    }

    private void loadAppIcon(final ImageView view, final NotificationWrapper notificationWrapper) {
        if (view == null) {
            return;
        }

        if (notificationWrapper == null) {
            return;
        }

        // Icons are keyed by package name, so every group of one package shares a cached bitmap.
        // Any drawable (an adaptive icon too) is turned into a bitmap; a missing app yields null.
        ImageCache.BitmapLoader bitmapLoader = new ImageCache.BitmapLoader() {
            @Override
            public Bitmap load() {
                Logger.logInfo("直接加载应用图片。。。");
                AppInfo appInfo = PackageUtils.getAppInfo(MyApplication.getInstance().getApplicationContext(), notificationWrapper.getPackageName());
                if (null != appInfo) {
                    Drawable icon = appInfo.getIcon();
                    if (icon != null) {
                        return ImageStreamFetcher.drawableToBitmap(icon, 256);
                    }
                }

                return null;
            }

            @Override
            public String getKey() {
                return notificationWrapper.getPackageName();
            }
        };

        ImageCache.LoadCallback loadCallback = new ImageCache.LoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap, String id) {
                // A null bitmap means the app, or its icon, could not be loaded. The notifications
                // stored under the id returned by the cache are then deleted.
                if (bitmap == null) {
                    NotificationStoreFacade.deleteByPackage(id);
                } else {
                    view.setImageBitmap(bitmap);
                }
            }
        };

        ImageCache.getInstance().load(bitmapLoader, loadCallback);

    }

    private void updateRemindIcon(ImageView imageView, int groupPosition) {
        // The icon shows FilterManager's remind state for this header's notification, so it
        // matches what onClick will flip.
        boolean remindable = FilterManager.getInstance().isRemind(item);
        int iconResId = remindable ? R.drawable.ic_msg_remind : R.drawable.ic_msg_not_remind;
        ThemeResources.setImageThemeDrawable(imageView, iconResId);

        // 将处理类保存在 ITEM 中
        imageView.setTag(imageView.getId(), this);
        // 保存当前 GROUP 位置
        imageView.setTag(imageView.getId() + 1, groupPosition);
    }

    private void updateUnreadCount(BaseItemAdapter.ItemViews holder, NotificationWrapper data) {
        // The count is the full allItems size, not the capped list shown while collapsed.
        int allItemsSize = groupInfo.allItems.size();
        holder.titleNum.setText(String.format(MyApplication.getInstance().getString(R.string.unread_msg_num), allItemsSize));
    }

    @Override
    public View getGroupView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public View getChildView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        BaseItemAdapter.ItemViews holder;
        // The view is inflated once and reused through the holder kept in its tag. The remind
        // click listener is bound only at inflation; below API 18 the icon is hidden instead, so
        // the switch cannot be tapped there.
        if (view == null) {
            view = inflater.inflate(R.layout.notification_item, null);

            TouchFeedback.setupItemView(view);

            holder = this.createHolder(view);

            if (VersionUtils.isBelowApi18()) {
                holder.remindIcon.setVisibility(View.GONE);
            } else {
                holder.remindIcon.setOnClickListener(clickListener);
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

        holder.titleBar.setVisibility(View.VISIBLE);
        holder.customContent.setVisibility(View.GONE);
        holder.loadMoreText.setVisibility(View.GONE);

        View titleDivider = holder.titleDivider;
        // Here the position is the group position. The first group's divider is made INVISIBLE,
        // which keeps its space in the layout but hides the line.
        if (position == 0) {
            titleDivider.setVisibility(View.INVISIBLE);
        } else {
            titleDivider.setVisibility(View.VISIBLE);
        }

        // 对排版进行填充
        try {
            // All steps share one try block, so a failure in one skips the steps after it, and the
            // failure is only printed.
            this.updateRemindIcon(holder.remindIcon, position);

            this.loadAppIcon(holder.titleIcon, data);

            this.setAppName(holder.titleText, data);

            this.updateUnreadCount(holder, data);

            applyTextColors(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    public void setGroup(AppGroup groupInfo) {
        this.groupInfo = groupInfo;
    }

    protected void applyTextColors(BaseItemAdapter.ItemViews holder) {

        ThemeResources.setTextThemeColor(holder.titleText, R.color.color_tv_msg_app_name);
        ThemeResources.setTextThemeColor(holder.titleNum, R.color.color_tv_msg_app_msg_count);

        ThemeResources.setViewBackgroundColor(holder.titleDivider, R.color.color_tv_msg_app_msg_count);

    }

    @Override
    public void onClick(View v) {

        // The cast holds because this listener is only bound to the remind icon, which is an
        // ImageView.
        ImageView imageView = (ImageView) v;

        AppInfo appInfo = PackageUtils.getAppInfo(MyApplication.getInstance().getApplicationContext(), item.getPackageName());
        String appName = null;
        if (null != appInfo) {
            appName = appInfo.name;
        }

        // The group position is stored under id + 1 by updateRemindIcon. Without it, the tap
        // changes nothing.
        Object tagItem = v.getTag(v.getId() + 1);
        if (tagItem == null || !(tagItem instanceof Integer)) {
            return;
        }

        int groupPosition = (int) tagItem;

        // Turning reminders off changes the icon first, then sets the filter, then calls
        // onItemAction to cancel the package's current notifications. The toast is shown only when
        // the app name is known.
        if (FilterManager.getInstance().isRemind(item)) {
            final int remindResId = R.drawable.ic_msg_not_remind;
            ThemeResources.setImageThemeDrawable(imageView, remindResId);

            FilterManager.getInstance().setFilterType(item.getPackageName(), IFilter.FilterType.filter);

            if (itemClickListener != null) {
                itemClickListener.onItemAction(groupPosition);
            }

            if (TextUtils.isEmpty(appName)) {
                return;
            }
            ToastUtils.showMessage(MyApplication.getInstance().getString(R.string.tip_remind_close, appName));
        } else {
            final int remindResId = R.drawable.ic_msg_remind;
            ThemeResources.setImageThemeDrawable(imageView, remindResId);

            // Turning reminders back on only sets nomal; itemClickListener is not called, so
            // cancelled notifications stay gone.
            FilterManager.getInstance().setFilterType(item.getPackageName(), IFilter.FilterType.nomal);

            if (TextUtils.isEmpty(appName)) {
                return;
            }
            ToastUtils.showMessage(MyApplication.getInstance().getString(R.string.tip_remind_open, appName));
        }


    }

    @Override
    public boolean onLongClick(View v) {
        // Long presses on the header are not consumed.
        return false;
    }
}
