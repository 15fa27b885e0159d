package com.selsavan.point.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selsavan.point.adapter.ThemeAdapter;
import com.selsavan.point.adapter.ThemeAdapter.ItemOffsetDecoration;
import com.selsavan.point.util.AppDataManager;
import com.selsavan.point.util.DimenUtils;
import com.selsavan.point.util.ViewUtils;
import com.selsavan.point.widget.WrapGridLayoutManager;
import com.evrarel.touchmaster.R;

/**
 * New themes in a two-column grid. Data loads through loadData when the page becomes visible, and
 * again on pull-to-refresh.
 */
public class NewThemeListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout refreshLayout;
    ThemeAdapter themeAdapter;
    private RecyclerView recyclerView;

    private void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) ViewUtils.findView(view, R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.color_progress);
        refreshLayout.setOnRefreshListener(this);

        // Converts 24 dp to pixels. For example, at density 3.0 the spinner's end offset is 72 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        refreshLayout.setProgressViewOffset(false, 0, padding);
        recyclerView = (RecyclerView) ViewUtils.findView(view, R.id.rv_themes);

        recyclerView.setLayoutManager(new WrapGridLayoutManager(getContext(), 2));
        // Adds 8 dp of spacing around each grid cell.
        recyclerView.addItemDecoration(new ItemOffsetDecoration(DimenUtils.dp(8.0F)));
        // Passes false, where InstalledThemeListFragment passes true for the same adapter.
        themeAdapter = new ThemeAdapter(getActivity(), false);
        recyclerView.setAdapter(themeAdapter);
    }

    private void fetchThemes() {
        // The spinner serves as the loading indicator for both the first load and pull-to-refresh.
        refreshLayout.setRefreshing(true);
        AppDataManager.getInstance().load(new NewThemeLoadCallback(this));
    }

    @Override
    protected void loadData() {
        fetchThemes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_theme, null);

        initViews(view);

        return view;
    }

    @Override
    public void onRefresh() {
        fetchThemes();
    }
}
