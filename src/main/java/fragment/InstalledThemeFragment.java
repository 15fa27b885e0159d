/*
 * Builds a two-column RecyclerView with a pull-to-refresh spinner and fills it from
 * ThemeListLoader. loadData and onRefresh go through fetchThemes, which starts the spinner and,
 * unless a request is running, shows the loader's list at once. onThemesLoaded stops the spinner
 * and lists the built-in entry first, then each loaded theme whose package is installed.
 * fetchThemes uses refreshLayout without a null check, so it needs onCreateView to have run.
 */
package fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import adapter.ThemeAdapter;
import adapter.ThemeAdapter.SpaceItemDecoration;
import app.media.ThemeListLoader;
import app.util.ScreenUtils;
import app.util.ViewFinder;
import com.selsavan.point.model.ThemeInfo;
import com.selsavan.point.widget.WrapGridLayoutManager;
import com.evrarel.touchmaster.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Installed themes in a two-column grid. Data loads through loadData when the page becomes
 * visible, and again on pull-to-refresh.
 */
public class InstalledThemeFragment extends ThemeListFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Package-private, and null until onCreateView; onThemesLoaded and onRefresh treat null as
     * meaning there is no view yet.
     */
    SwipeRefreshLayout refreshLayout;
    ThemeAdapter themeAdapter;
    private RecyclerView recyclerView;

    private void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) ViewFinder.findChildView(view, R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.color_progress);
        refreshLayout.setOnRefreshListener(this);

        // Converts 24 dp to pixels. For example, at density 3.0 the spinner's end offset is 72 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        // false turns off scaling, and the spinner travels from the top edge (0) down to the
        // converted offset.
        refreshLayout.setProgressViewOffset(false, 0, padding);
        recyclerView = (RecyclerView) ViewFinder.findChildView(view, R.id.rv_themes);

        recyclerView.setLayoutManager(new WrapGridLayoutManager(getContext(), 2));
        // Adds 8 dp of spacing around each grid cell.
        recyclerView.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dpToPx(8.0F)));
        // Passes true, where NewestThemeFragment passes false for the same adapter.
        themeAdapter = new ThemeAdapter(getActivity(), true);
        recyclerView.setAdapter(themeAdapter);
    }

    private void fetchThemes() {
        // The spinner serves as the loading indicator for both the first load and pull-to-refresh.
        refreshLayout.setRefreshing(true);
        // The activity feeds ThemeListLoader's list. While a load is running, its result arrives
        // through onThemesLoaded.
        if (!ThemeListLoader.getInstance().isRequesting()) {
            // When no request is running, the cached list is shown right away and the spinner
            // stops in the same call.
            onThemesLoaded(ThemeListLoader.getInstance().getThemes());
        }
    }

    /**
     * Shows the built-in theme first, then the listed themes whose app is installed. A null list
     * leaves only the built-in theme.
     */
    public void onThemesLoaded(List<ThemeInfo> themes) {
        // A result that comes before the view is made is read from the loader by loadData.
        if (refreshLayout == null) {
            return;
        }

        refreshLayout.setRefreshing(false);
        // A fresh list is built each time, so the adapter never holds the loader's own list.
        List<ThemeInfo> installed = new ArrayList<>();
        // The built-in entry is made here rather than taken from the loader, so it is present even
        // with no list, and its pic and pkgName are fixed values.
        ThemeInfo defaultTheme = new ThemeInfo();
        defaultTheme.pic = "default";
        defaultTheme.pkgName = "com.evrarel.touchmaster";
        installed.add(defaultTheme);
        if (themes != null) {
            for (ThemeInfo theme : themes) {
                // Installation is checked on every load; for example, five listed themes with two
                // installed give three rows, counting the built-in one.
                if (ThemeListLoader.isPackageInstalled(getContext(), theme.pkgName)) {
                    installed.add(theme);
                }
            }
        }

        themeAdapter.setThemes(installed);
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

    /**
     * Called by a pull, and by the activity on THEME_LIST_UPDATE. A pull starts the spinner before
     * it calls here and asks the activity to download the list again; otherwise the list is shown
     * again as it stands.
     */
    @Override
    public void onRefresh() {
        if (refreshLayout == null) {
            return;
        }

        // For a pull, the broadcast is the only work done here; the spinner keeps turning until
        // onThemesLoaded stops it.
        if (refreshLayout.isRefreshing()) {
            getContext().sendBroadcast(new Intent("request_theme_list"));
            return;
        }

        fetchThemes();
    }
}
