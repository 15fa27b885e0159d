/*
 * Holds the preview image, the selection mark and the root view of one theme cell, found once when
 * the holder is created, for ThemeAdapter to bind.
 */
package adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrarel.touchmaster.R;

import app.util.ViewFinder;

class ThemeViewHolder extends RecyclerView.ViewHolder {
    ImageView imageView;
    ImageView selectIconView;
    View rootLayout;

    public ThemeViewHolder(View itemView) {
        super(itemView);

        imageView = (ImageView) ViewFinder.findChildView(itemView, R.id.iv_theme_image);

        selectIconView = (ImageView) ViewFinder.findChildView(itemView, R.id.iv_theme_select);

        rootLayout = ViewFinder.findChildView(itemView, R.id.layout_root);
    }
}
