/*
 * Shows the launcher apps as a list where tapping a row switches that app's notifications between
 * filtered and normal, with a search box that narrows the list by prefix. loadApps indexes the
 * apps on a TaskExecutor thread and moves the apps FilterManager marks as filter to the front. It
 * then refills allItems on the main handler and gives it to NotificationAdapter with a tip row on
 * top. filterApps builds filteredItems from allItems for a non-empty query and passes it without
 * the tip row. A screen-off receiver, registered in onCreate and unregistered in onDestroy, hides
 * the soft keyboard.
 */
package com.selsavan.point.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.activity.BaseToolbarActivity;

import filter.FilterManager;
import app.image.ImageStreamFetcher;
import image.ImageCache;
import app.util.Logger;
import app.util.PackageUtils;
import app.util.TaskExecutor;
import app.util.ToastUtils;
import app.util.TouchFeedback;
import app.util.ViewFinder;

import com.selsavan.point.MyApplication;
import com.selsavan.point.db.DataSave;
import com.selsavan.point.manager.filter.IFilter;
import com.selsavan.point.model.AppInfo;
import com.selsavan.point.model.AppKeyInfo;
import com.evrarel.touchmaster.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NotificationFilterActivity extends BaseToolbarActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private ImageView backButton;
    private ListView listView;

    /**
     * Full, reordered app list; it is only changed inside the Runnable that loadApps posts to the
     * main handler, and filterApps reads it as the source of every search.
     */
    private List<AppKeyInfo> allItems = new ArrayList<>();
    /**
     * Reused for each non-empty query: cleared, refilled, then passed to the adapter, which copies
     * it into its own list.
     */
    private List<AppKeyInfo> filteredItems = new ArrayList<>();

    private ImageView searchButton;

    private EditText searchView;
    private TextView titleView;

    private void reloadApps() {
        loadApps();
    }

    private void initViews() {
        backButton = (ImageView) ViewFinder.findActivityView(this, R.id.iv_back);
        searchButton = (ImageView) ViewFinder.findActivityView(this, R.id.iv_notice_search);
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        TouchFeedback.setImageTouchEffect(backButton);
        TouchFeedback.setImageTouchEffect(searchButton);

        titleView = (TextView) ViewFinder.findActivityView(this, R.id.tv_title);

        searchView = (EditText) ViewFinder.findActivityView(this, R.id.search_view);
        searchView.setHint(" " + getString(R.string.search));
        // The watcher runs filterApps after every edit, including the setText("") in
        // onBackPressed, which brings back the full list with its tip row.
        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable edit) {
                String text = edit.toString();
                filterApps(text);
            }
        });

        listView = (ListView) ViewFinder.findActivityView(this, R.id.lv_filter_app);
        // The adapter is only created when the ListView has none, and updateAdapter later reaches
        // it through listView.getAdapter rather than through a field.
        NotificationAdapter adapter = (NotificationAdapter) listView.getAdapter();
        if (adapter == null) {
            adapter = new NotificationAdapter(this);
            listView.setAdapter(adapter);
        }

        refreshLayout = (SwipeRefreshLayout) ViewFinder.findActivityView(this, R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.color_progress);
        refreshLayout.setOnRefreshListener(this);
        // The spinner's end offset is 24dp converted to pixels with the display density, e.g. 72px
        // at density 3.
        refreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, this.getResources().getDisplayMetrics()));
    }

    /**
     * true registers the receiver for ACTION_SCREEN_OFF and false unregisters it; an exception,
     * such as Android's IllegalArgumentException for unregistering a receiver that is not
     * registered, is printed and otherwise ignored.
     */
    private void registerScreenReceiver(boolean doit) {
        try {
            if (doit) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                registerReceiver(screenOffReceiver, filter);
            } else {
                unregisterReceiver(screenOffReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action check keeps the keyboard code to screen-off broadcasts only; the keyboard
            // is hidden through the search box's window token.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if (searchView != null) {
                    InputMethodManager imm = (InputMethodManager) searchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                }
            }
        }
    };

    private void loadApps() {
        // The spinner is turned on here and only turned off in the Runnable posted back at the
        // end, so it stays visible for the whole background load.
        refreshLayout.setRefreshing(true);
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // Starts empty, so if fetching the apps throws, an empty list is still posted and
                // the spinner still stops; once assigned it refers to the same list object as
                // infos, so the in-place reordering below is what gets posted.
                List<AppKeyInfo> indexedList = new ArrayList<>();
                try {
                    List<AppKeyInfo> infos = PackageUtils
                            .toIndexedList(PackageUtils.getLauncherApps(NotificationFilterActivity.this));
                    indexedList = infos;

                    // Filtered apps are moved to the top of the list
                    List<AppKeyInfo> filterList = new ArrayList<>();
                    // An explicit Iterator is used because removing through it is the only way to
                    // drop items while walking the list without a ConcurrentModificationException.
                    Iterator<AppKeyInfo> indexedInfos = infos.iterator();
                    while (indexedInfos.hasNext()) {
                        AppKeyInfo appkeyInfo = indexedInfos.next();
                        IFilter.FilterType filterType = FilterManager.getInstance().getFilterType(appkeyInfo.appInfo.key);
                        if (filterType == IFilter.FilterType.filter) {
                            indexedInfos.remove();
                            filterList.add(appkeyInfo);
                        }
                    }

                    // Inserting at index 0 puts the filtered apps ahead of the rest while keeping
                    // their relative order, e.g. [A, B(filter), C, D(filter)] becomes [B, D, A,
                    // C].
                    infos.addAll(0, filterList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final List<AppKeyInfo> loaded = indexedList;
                // The result is handed to the main thread because the adapter, refreshLayout and
                // allItems are only touched there.
                MyApplication.getInstance().mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // allItems is refilled in place on the main thread, so the same list
                        // object stays in use as the source for filterApps.
                        allItems.clear();
                        allItems.addAll(loaded);
                        // Passes false, so the adapter adds the tip row; this shows the full list
                        // whatever the search box holds, which is why onRefresh only reloads when
                        // the box is empty.
                        updateAdapter(allItems, false);
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    /**
     * The boolean is passed to setData as hideTip. false adds the tip row, and true shows the list
     * without it.
     */
    private void updateAdapter(List<AppKeyInfo> items, boolean hideTip) {
        NotificationAdapter adapter = (NotificationAdapter) listView.getAdapter();
        if (adapter != null) {
            adapter.setData(items, hideTip);
        }
    }

    /**
     * An empty or null query shows allItems with the tip row; otherwise an item matches when its
     * app name or its key starts with the text, compared case-sensitively, e.g. "Ma" matches a
     * name "Maps" but not "maps". An exception from one item is printed and the scan goes on with
     * the next.
     */
    public void filterApps(String text) {
        List<AppKeyInfo> items;
        boolean hideTip;
        if (TextUtils.isEmpty(text)) {
            items = this.allItems;
            hideTip = false;
        } else {
            filteredItems.clear();
            for (AppKeyInfo keyinfo : this.allItems) {
                try {
                    // The two checks are joined with ||, so an item that matches on both fields is
                    // still added once.
                    if (keyinfo.appInfo.name.startsWith(text) || keyinfo.key.startsWith(text)) {
                        filteredItems.add(keyinfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            items = this.filteredItems;
            hideTip = true;
        }
        updateAdapter(items, hideTip);
    }

    @Override
    public void onBackPressed() {
        // While the search box is open, Back closes it instead of the screen: it restores the
        // title and search button, clears the text (which refills the list through the watcher)
        // and hides the keyboard; only a second Back reaches super.
        if (searchView.getVisibility() == View.VISIBLE) {
            searchView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            searchView.setText("");
            searchView.clearFocus();
            InputMethodManager imm = (InputMethodManager) searchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_notice_search:
                // Opens search mode, the exact reverse of what onBackPressed undoes, and focuses
                // the box before asking for the keyboard.
                searchView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                searchView.requestFocus();
                InputMethodManager imm = (InputMethodManager) searchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchView, 0);
                break;
        }
    }


    /**
     * Caches a row's child views; getView stores it as the tag of both the row view and rootView,
     * so both getView and the row click handler can reach it.
     */
    static class ViewHolder {
        public View rootView;
        public ImageView iconView;
        public TextView nameView;
        public TextView packageNameView;
        public ImageView remindView;
        public View smsReceiveLayout;
        public LinearLayout noticeTipLayout;

    }


    /**
     * Keeps its own copy of the rows; when hideTip is false the row at index 0 is the tip row and
     * app rows start at 1.
     */
    private class NotificationAdapter extends BaseAdapter implements View.OnClickListener {
        private LayoutInflater inflater;
        private List<AppKeyInfo> items;
        /**
         * Must match the contents of items, since getView uses it to decide whether position 0 is
         * the tip row.
         */
        private boolean hideTip;

        public NotificationAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            items = new ArrayList<AppKeyInfo>();
            DataSave dataSave = DataSave.create(DataSave.save_type.save_to_app);
            dataSave.getInt("list_item_bg_color");
        }

        /**
         * When hideTip is false, a blank AppKeyInfo is placed at index 0 as the tip row and the
         * real items start at index 1.
         */
        public void setData(List<AppKeyInfo> indexedList, boolean hideTip) {
            items.clear();
            this.hideTip = hideTip;
            if (!hideTip) {
                // Placeholder entry for the notice tip row
                items.add(new AppKeyInfo());
                items.addAll(indexedList);
            } else {
                items.addAll(indexedList);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // An out-of-range position returns null instead of throwing.
            if (position < 0 || position >= items.size()) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Icons are cached under the app key. Any drawable (an adaptive icon too) is turned into a
         * bitmap.
         */
        private void loadIcon(final ImageView view, final AppInfo appInfo) {

            ImageCache.BitmapLoader provider = new ImageCache.BitmapLoader() {

                @Override
                public String getKey() {
                    return appInfo.key;
                }

                @Override
                public Bitmap load() {
                    Logger.logInfo("直接加载图片。。。");
                    Bitmap bitmap = null;
                    Drawable drawable = appInfo.getIcon();
                    if (drawable != null) {
                        // When the app has no icon, load returns null.
                        bitmap = ImageStreamFetcher.drawableToBitmap(drawable, 256);
                    }
                    return bitmap;
                }
            };
            ImageCache.LoadCallback callback = new ImageCache.LoadCallback() {

                @Override
                public void onLoaded(Bitmap bitmap, String key) {
                    view.setImageBitmap(bitmap);
                }
            };
            ImageCache cache = ImageCache.getInstance();
            cache.load(provider, callback);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder vh = null;
            // A row is inflated only when the ListView passes no recycled view; otherwise the
            // holder stored in its tag is reused.
            if (view == null) {
                view = inflater.inflate(R.layout.app_info_item, null);
                vh = new ViewHolder();

                vh.rootView = ViewFinder.findChildView(view, R.id.not_root);
                vh.iconView = (ImageView) ViewFinder.findChildView(view, R.id.app_icon);
                vh.nameView = (TextView) ViewFinder.findChildView(view, R.id.app_name);
                vh.packageNameView = (TextView) ViewFinder.findChildView(view, R.id.app_package_name);
                vh.remindView = (ImageView) ViewFinder.findChildView(view, R.id.iv_remind);

                vh.smsReceiveLayout = ViewFinder.findChildView(view, R.id.ll_sms_receive);
                View smsReceiveLayoutInner = ViewFinder.findChildView(view, R.id.ll_sms_receive_innner);

                ImageView messageSwitch = (ImageView) ViewFinder.findChildView(view, R.id.iv_remind_2);
                vh.noticeTipLayout = (LinearLayout) ViewFinder.findChildView(view, R.id.ll_notice_tip);

                TextView noticeTipView = (TextView) ViewFinder.findChildView(view, R.id.tv_notice);


                vh.rootView.setOnClickListener(this);
                vh.rootView.setTag(vh);
                TouchFeedback.setupItemView(vh.rootView);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }

            // Both branches set all three visibilities because a recycled view may last have been
            // used for the other kind of row.
            if (!hideTip && position == 0) {
                vh.smsReceiveLayout.setVisibility(View.GONE);
                vh.rootView.setVisibility(View.GONE);
                vh.noticeTipLayout.setVisibility(View.VISIBLE);
            } else {
                vh.smsReceiveLayout.setVisibility(View.GONE);
                vh.rootView.setVisibility(View.VISIBLE);
                vh.noticeTipLayout.setVisibility(View.GONE);

                AppInfo appInfo = items.get(position).appInfo;
                // A row without appInfo keeps the visibilities set above but gets no data bound.
                if (appInfo == null) return view;

                try {
                    // The AppInfo is stored under the R.id.not_root key so the row click handler
                    // knows which app the tapped row shows.
                    vh.rootView.setTag(R.id.not_root, appInfo);
                    loadIcon(vh.iconView, appInfo);

                    vh.nameView.setText(appInfo.name);
                    vh.packageNameView.setText(appInfo.key);
                    // Only the nomal type gets ic_remind2; any other type, filter included, gets
                    // ic_not_remind2.
                    if (FilterManager.getInstance().getFilterType(appInfo.key) == IFilter.FilterType.nomal) {
                        vh.remindView.setImageResource(R.drawable.ic_remind2);
                    } else {
                        vh.remindView.setImageResource(R.drawable.ic_not_remind2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return view;
        }

        @Override
        public void onClick(View v) {
            ViewHolder vh = (ViewHolder) v.getTag();
            AppInfo appInfo = (AppInfo) v.getTag(R.id.not_root);

            String info = null;
            IFilter.FilterType filterType = FilterManager.getInstance().getFilterType(appInfo.key);
            if (filterType == IFilter.FilterType.nomal) {
                vh.remindView.setImageResource(R.drawable.ic_not_remind2);
                FilterManager.getInstance().setFilterType(appInfo.key, IFilter.FilterType.filter);
                info = getString(R.string.tip_remind_close, appInfo.name);
            } else {
                vh.remindView.setImageResource(R.drawable.ic_remind2);
                FilterManager.getInstance().setFilterType(appInfo.key, IFilter.FilterType.nomal);
                info = getString(R.string.tip_remind_open, appInfo.name);
            }
            ToastUtils.showToastMessage(info);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti_filter);
        initToolbarTitle(R.string.notification_setting);
        // initViews must run before reloadApps, because loadApps uses refreshLayout and the
        // adapter it creates.
        initViews();

        reloadApps();

        registerScreenReceiver(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        registerScreenReceiver(false);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads only with an empty search box; otherwise the spinner is stopped
        // at once, because a reload would replace the filtered rows with the full list.
        if (TextUtils.isEmpty(searchView.getText())) {
            loadApps();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }
}
