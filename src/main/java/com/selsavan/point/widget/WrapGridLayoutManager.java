/*
 * Lays out a grid with the given number of columns. An IndexOutOfBoundsException from the normal
 * layout pass is caught, its message is logged, and that pass is skipped instead of crashing the
 * app.
 */
package com.selsavan.point.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.Logger;

/**
 * GridLayoutManager for grids whose lists are refilled off the main thread. A layout pass that
 * meets a list changed under it is logged and skipped; the notify that follows lays out again.
 */
public class WrapGridLayoutManager extends GridLayoutManager {

	public WrapGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		// Only this exception type is caught; any other error from the layout pass still
		// propagates.
		try {
			super.onLayoutChildren(recycler, state);
		} catch (IndexOutOfBoundsException e) {
			Logger.logInfo("布局时列表已变化：" + e.getMessage());
		}
	}
}
