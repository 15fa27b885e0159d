/*
 * Binds a list of ThemeInfo entries to a RecyclerView grid of theme previews and marks the one
 * whose package is the current theme. setThemes copies the list and reads the current package.
 * Each bound cell keeps its ThemeInfo as the root view's tag, and onClick passes it to applyTheme.
 * For installed themes, applyTheme switches through ThemeManager behind a loading indicator and
 * rebinds on success; for any other list, it opens the theme's market page. SpaceItemDecoration
 * pads every cell by the same amount on each side.
 */
package adapter;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selsavan.point.model.ThemeInfo;
import com.evrarel.touchmaster.R;

import java.util.ArrayList;
import java.util.List;

import app.activity.BaseToolbarActivity;
import app.theme.ThemeManager;
import app.util.ScreenUtils;

/**
 * Grid of themes. A click applies the theme directly in a list of installed themes, and opens its
 * market page in any other list.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeViewHolder> implements View.OnClickListener {
    /**
     * Package of the current theme, read in setThemes and after a successful switch;
     * onBindViewHolder compares each theme's package with it.
     */
    private String usedPackage;
    private List<ThemeInfo> themes = new ArrayList<>();
    private Context context;
    /**
     * Chooses between applying a theme and opening its market page in applyTheme.
     */
    private boolean installed;

    public ThemeAdapter(Context context, boolean installed) {
        super();

        this.context = context;
        this.installed = installed;
    }

    private void setImageHeightRatio(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            // Two columns share the screen width less 16dp, and each cell is 1.22 times as tall as
            // it is wide. For example, a 1080px screen with 16dp equal to 48px gives (1080 - 48) /
            // 2 = 516, then 516 * 1.22 = 629.52, so the height is 629.
            double width = (ScreenUtils.getScreenSize().x - ScreenUtils.dpToPx(16.0F)) / 2;
            lp.height = (int) (width * 1.22);
            view.setLayoutParams(lp);
        }
    }

    private void setLoading(boolean showing) {
        // The indicator appears only when the context is a BaseToolbarActivity; otherwise nothing
        // is shown.
        if (context instanceof BaseToolbarActivity) {
            BaseToolbarActivity activity = (BaseToolbarActivity) context;
            activity.showLoading(showing);
        }
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        setImageHeightRatio(holder.rootLayout);

        ThemeInfo theme = themes.get(position);
        if (theme == null) {
            return;
        }

        // An empty pic clears the image, so a recycled cell does not keep the previous theme's
        // picture.
        if (!TextUtils.isEmpty(theme.pic)) {
            if ("default".equals(theme.pic)) {
                holder.imageView.setImageResource(R.drawable.theme_show_image_default);
            } else {
                Glide.with(context)
                        .load(theme.pic)
                        .into(holder.imageView);
            }
        } else {
            holder.imageView.setImageDrawable(null);
        }

        holder.rootLayout.setOnClickListener(this);
        holder.rootLayout.setTag(theme);

        // TextUtils.equals also matches when both packages are null.
        if (TextUtils.equals(usedPackage, theme.pkgName)) {
            holder.selectIconView.setVisibility(View.VISIBLE);
            holder.selectIconView.setImageResource(R.drawable.ic_theme_used);
        } else {
            holder.selectIconView.setImageResource(R.drawable.ic_theme_unused);
            holder.selectIconView.setVisibility(View.GONE);
        }


    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rv_item_theme, null);
        return new ThemeViewHolder(view);
    }

    public void applyTheme(final ThemeInfo theme) {
        if (theme == null) {
            return;
        }

        // Picking the theme already in use does nothing: no loading indicator and no market page.
        if (theme.pkgName.equals(ThemeManager.getInstance().getCurrentPackage())) {
            return;
        }

        if (installed) {
            setLoading(true);
            ThemeManager.getInstance().setTheme(theme.pkgName, new ThemeManager.ThemeCallback() {
                @Override
                public void onResult(boolean isOk) {
                    // The indicator is hidden whatever the result. On failure, usedPackage and the
                    // marks stay as they were.
                    setLoading(false);

                    if (isOk) {
                        usedPackage = ThemeManager.getInstance().getCurrentPackage();
                        notifyDataSetChanged();
                    }
                }
            });
        } else {
            ThemeManager.getInstance().openMarket(context, theme.pkgName);
        }
    }

    public void setThemes(List<ThemeInfo> themes) {
        // Entries are copied into the adapter's own list, so later changes to the caller's list
        // only show after the next setThemes; null leaves the grid empty.
        this.themes.clear();

        if (themes != null) {
            this.themes.addAll(themes);
        }

        usedPackage = ThemeManager.getInstance().getCurrentPackage();

        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() == null) {
            return;
        }

        if (view.getTag() instanceof ThemeInfo) {
            final ThemeInfo theme = (ThemeInfo) view.getTag();
            applyTheme(theme);
        }
    }

    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every side gets the full space, so neighbouring cells end up 2 * space apart and the
            // outer cells space from the edge.
            outRect.set(space, space, space, space);
        }
    }
}
