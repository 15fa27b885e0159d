/*
 * Lists ThemeInfo entries as cards and marks the one whose package matches the theme in use.
 * setThemes replaces the list and reads the used package from ThemeManager; tapping a card applies
 * its theme, either asynchronously with the owning BaseActivity's loading dialog shown or
 * synchronously, as chosen by showProgress at construction. ItemOffsetDecoration gives every item
 * the same spacing on all four sides.
 */
package com.selsavan.point.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.selsavan.point.activity.BaseActivity;
import com.selsavan.point.manager.theme.ThemeManager;
import com.selsavan.point.model.ThemeInfo;
import com.selsavan.point.util.DimenUtils;
import com.evrarel.touchmaster.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题列表适配器
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeViewHolder> implements View.OnClickListener {

    /**
     * setThemes copies elements into this list, so later changes to the caller's list do not show
     * here.
     */
    private List themes = new ArrayList();
    private boolean showProgress;

    private Context context;

    /**
     * Read from ThemeManager in setThemes; bindThemeView compares each theme's pkgName with it to
     * show the used mark.
     */
    String usedThemePkg;

    public ThemeAdapter(Context context, boolean showProgress) {
        this.context = context;
        this.showProgress = showProgress;
    }

    private void setCardHeight(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            // Half of the screen width less 16 dp, times 1.22: a 1080 px screen with 16 dp = 48 px
            // gives (1080 - 48) / 2 * 1.22 = 629.52, stored as 629.
            lp.height = (int) ((DimenUtils.getScreenSize().x - DimenUtils.dpToPx(16.0F)) / 2 * 1.22);
            view.setLayoutParams(lp);
        }
    }

    final void setLoading(boolean loading) {
        // Only a BaseActivity context can show the loading dialog; with any other context this
        // does nothing.
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            activity.setProgressVisible(loading);
        }
    }

    public void setThemes(List themes) {
        this.themes.clear();
        // A null list just clears the adapter.
        if (themes != null) {
            this.themes.addAll(themes);
        }

        usedThemePkg = ThemeManager.getInstance().getUsedThemePkg();
        notifyDataSetChanged();
    }

    public void bindThemeView(ThemeViewHolder viewHolder, int position) {
        setCardHeight(viewHolder.cardView);

        ThemeInfo themeInfo = (ThemeInfo) themes.get(position);
        // A null entry leaves the holder as it was, apart from the card height.
        if (themeInfo == null) {
            return;
        }

        // A load still running for the theme this holder showed before must not land here.
        Glide.with(context).clear(viewHolder.previewImage);
        // The value "default" selects the bundled preview, any other non-empty pic is loaded by
        // Glide, and an empty or null pic clears the image.
        if (!TextUtils.isEmpty(themeInfo.pic)) {
            if ("default".equals(themeInfo.pic)) {
                viewHolder.previewImage.setImageResource(R.drawable.theme_show_image_default);
            } else {
                Glide.with(context).load(themeInfo.pic).into(viewHolder.previewImage);
            }
        } else {
            viewHolder.previewImage.setImageDrawable(null);
        }

        viewHolder.cardView.setOnClickListener(this);
        // onClick reads the theme back from this tag.
        viewHolder.cardView.setTag(themeInfo);

        // TextUtils.equals treats two nulls as equal, so a null used package matches a theme whose
        // pkgName is null.
        if (TextUtils.equals(usedThemePkg, themeInfo.pkgName)) {
            viewHolder.usedIcon.setVisibility(View.VISIBLE);
            viewHolder.usedIcon.setImageResource(R.drawable.ic_theme_used);
        } else {
            viewHolder.usedIcon.setImageResource(R.drawable.ic_theme_unused);
            viewHolder.usedIcon.setVisibility(View.GONE);
        }
    }

    public void applyTheme(ThemeInfo themeInfo) {
        // Applying the theme already in use does nothing; the check asks ThemeManager again
        // instead of using the cached usedThemePkg.
        if (themeInfo != null && !themeInfo.pkgName.equals(ThemeManager.getInstance().getUsedThemePkg())) {
            if (showProgress) {
                setLoading(true);

                ThemeManager.getInstance().applyThemeAsync(themeInfo.pkgName, new ThemeApplyCallback(this));
            } else {
                ThemeManager.getInstance().setThemeSync(context, themeInfo.pkgName);
            }
        }
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder viewHolder, int position) {
        bindThemeView(viewHolder, position);
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() == null || !(view.getTag() instanceof ThemeInfo)) {
            return;
        }

        ThemeInfo themeInfo = (ThemeInfo) view.getTag();
        applyTheme(themeInfo);
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create new views (invoked by the layout manager)
        View rootView = LayoutInflater.from(context).inflate(R.layout.rv_item_theme, null);
        return new ThemeViewHolder(rootView);
    }

    public static class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public ItemOffsetDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every item gets the spacing on all sides, so neighbours are 2 * spacing apart:
            // spacing 8 gives 16 between cards and 8 at the list border.
            outRect.set(this.spacing, this.spacing, this.spacing, this.spacing);
        }
    }
}
