package com.selsavan.point.adapter;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class ThemeAdapter$ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public ThemeAdapter$ItemOffsetDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Equal spacing on all four sides, so neighbouring items end up 2 × spacing apart.
        outRect.set(this.spacing, this.spacing, this.spacing, this.spacing);
    }
}
