/*
 * Shows a list in a fragment: onCreateView inflates the layout, attaches an AppListAdapter to its
 * ListView, then starts a load through the AppDataManager singleton with an AppListLoadCallback
 * holding this fragment. A list passed to showApps is forwarded to the adapter.
 */
package com.selsavan.point.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selsavan.point.util.AppDataManager;
import com.evrarel.touchmaster.R;

import java.util.ArrayList;
import java.util.List;

public class AppListFragment extends BaseFragment {
    private ListView listView;
    List apps = new ArrayList<>();

    private void loadApps() {
        fetchApps();
    }

    private void initListView(View view) {
        listView = (ListView) view.findViewById(R.id.lv_filter_app);
        // The adapter is created and attached only when the ListView has none, so an existing
        // adapter is reused.
        AppListAdapter adapter = (AppListAdapter) listView.getAdapter();
        if (adapter == null) {
            adapter = new AppListAdapter(this, getContext());
            listView.setAdapter(adapter);
        }
    }

    private void fetchApps() {
        showLoading(true);
        AppDataManager.getInstance().load(new AppListLoadCallback(this));
    }

    final void showApps(List list) {
        AppListAdapter adapter = (AppListAdapter) listView.getAdapter();
        // With no adapter attached, the list is dropped.
        if (adapter != null) {
            adapter.setApps(list);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_list, null);

        // The ListView and its adapter are set up before the load starts, so they exist when a
        // result reaches showApps.
        initListView(view);
        loadApps();

        return view;
    }
}
