/*
 * Shows notifications in a ListView inside a SwipeRefreshLayout. onCreateView inflates the layout,
 * and initViews attaches an AppNotiAdapter and sets this fragment as the refresh listener.
 * loadNotifications then turns the spinner on and starts a load through the AppDataManager
 * singleton with an AppNotiLoadCallback holding this fragment. showNotifications passes a list and
 * its newCache flag on to the adapter.
 */
package com.selsavan.point.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selsavan.point.util.AppDataManager;
import com.evrarel.touchmaster.R;

import java.util.ArrayList;
import java.util.List;

public class AppNotiListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout refreshLayout;
    List notifications = new ArrayList<>();
    private ListView listView;
    private List notiCache = new ArrayList<>();

    private void loadNotifications() {
        fetchNotifications();
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.lv_filter_app);
        AppNotiAdapter adapter = (AppNotiAdapter) listView.getAdapter();
        if (adapter == null) {
            adapter = new AppNotiAdapter(this, getContext());
            listView.setAdapter(adapter);
        }

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.color_progress);
        refreshLayout.setOnRefreshListener(this);

        // 24 dp is converted to pixels for the screen density, e.g. 48 px at density 2.0. It
        // becomes the spinner's end offset; the spinner starts at 0 and is not scaled.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        refreshLayout.setProgressViewOffset(false, 0, padding);
    }

    private void fetchNotifications() {
        // This needs refreshLayout to be set already, so initViews must run before
        // loadNotifications.
        refreshLayout.setRefreshing(true);
        AppDataManager.getInstance().load(new AppNotiLoadCallback(this));
    }

    final void showNotifications(List apps, boolean newCache) {
        AppNotiAdapter adapter = (AppNotiAdapter) listView.getAdapter();
        // Without an attached adapter, the list and flag are dropped.
        if (adapter != null) {
            adapter.setNotifications(apps, newCache);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_list, null);

        initViews(view);
        loadNotifications();

        return view;
    }

    @Override
    public void onRefresh() {

    }
}
