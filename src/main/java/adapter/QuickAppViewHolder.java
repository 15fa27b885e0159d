/*
 * Holds the views of one quick-app cell, found once in the constructor, and dims the whole cell
 * while it is dragged. onDragStarted and onDragEnded come from DragStateListener and change only
 * the item view's alpha.
 */
package adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrarel.touchmaster.R;

import app.util.ViewFinder;
import touch.DragStateListener;

class QuickAppViewHolder extends RecyclerView.ViewHolder implements DragStateListener {
    /**
     * Fields are package-private, so an adapter in the same package can bind them directly.
     */
    TextView appNameView;
    ImageView appIconView;
    ImageView addIconView;
    ImageView deleteFlagView;
    View contentLayout;
    View rootLayout;

    public QuickAppViewHolder(View itemView) {
        super(itemView);

        appNameView = (TextView) ViewFinder.findChildView(itemView, R.id.tv_quick_app);

        appIconView = (ImageView) ViewFinder.findChildView(itemView, R.id.iv_quick_app);

        addIconView = (ImageView) ViewFinder.findChildView(itemView, R.id.iv_quick_app_add);

        deleteFlagView = (ImageView) ViewFinder.findChildView(itemView, R.id.iv_delete_flag);

        contentLayout = ViewFinder.findChildView(itemView, R.id.layout_quick_app_content);

        rootLayout = ViewFinder.findChildView(itemView, R.id.layout_root);
    }

    @Override
    public void onDragStarted() {
        // The cell is dimmed to half while a drag is in progress and is fully opaque again once the
        // drag ends.
        itemView.setAlpha(0.5f);
    }

    @Override
    public void onDragEnded() {
        itemView.setAlpha(1);
    }
}
