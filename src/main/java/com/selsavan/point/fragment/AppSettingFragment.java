/*
 * Shows a list configured by fragment arguments. onCreate reads a list type byte and a setting
 * type string, and onCreateView attaches an AppSettingAdapter and starts a load through the
 * AppDataManager singleton with an AppSettingLoadCallback holding this fragment.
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

public class AppSettingFragment extends BaseFragment {
    private ListView listView;
    List apps = new ArrayList<>();
    String settingType;
    /**
     * This stays 1 when there are no arguments or when the byte is neither 0 nor 1.
     */
    int listType = 1;

    private void loadApps() {
        fetchApps();
    }

    private void initListView(View view) {
        listView = (ListView) view.findViewById(R.id.lv_filter_app);
        AppSettingAdapter adapter = (AppSettingAdapter) listView.getAdapter();
        if (adapter == null) {
            adapter = new AppSettingAdapter(this, getContext());
            listView.setAdapter(adapter);
        }
    }

    private void fetchApps() {
        showLoading(true);
        AppDataManager.getInstance().load(new AppSettingLoadCallback(this));
    }

    final void showApps(List list) {
        AppSettingAdapter adapter = (AppSettingAdapter) listView.getAdapter();
        if (adapter != null) {
            adapter.setApps(list);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Bundle.getByte returns 0 for a missing key, so arguments without list_type give
            // listType 0. A value such as 5 matches no case and keeps the default of 1.
            switch (getArguments().getByte("list_type")) {
                case 0:
                    listType = 0;
                    break;
                case 1:
                    listType = 1;
                    break;
            }
            // getString returns null when the key is absent, which leaves settingType null.
            settingType = getArguments().getString("app_setting_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_list, null);

        // The adapter is attached before loadApps runs, so showApps can find it when a result
        // arrives.
        initListView(view);
        loadApps();

        return view;
    }
}
