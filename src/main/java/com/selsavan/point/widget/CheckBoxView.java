/*
 * Shows labelled items in a grid where at most one is checked at a time, like a radio group.
 * Callers fill it with setInfo. A click on a cell makes the inner adapter record that cell's
 * position in selectedIndex, notify the OnCheckListener and redraw, so only that cell shows the
 * checked drawable. setIndex selects by CheckItem.index without notifying, and getCurCheckInfo
 * reads the checked item back.
 */
package com.selsavan.point.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import adapter.BindingAdapter;

import com.evrarel.touchmaster.R;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxView extends GridView {
	public static class CheckItem {
		public String label;
		public int index;
	}
	
	public interface OnCheckListener {
		void onChecked(View view, CheckItem checkItem);
	}
	
	private List<CheckItem> items = new ArrayList<CheckBoxView.CheckItem>();
	private CheckBoxAdapter adapter;
	/**
	 * Position in items of the checked cell, not a CheckItem.index value; -1 means none. It is not
	 * reset when setInfo replaces the items.
	 */
	private int selectedIndex = -1;
	private OnCheckListener listener;
	
	public CheckBoxView(Context context) {
		super(context);
		init();
	}

	public CheckBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CheckBoxView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		adapter = new CheckBoxAdapter(getContext(), items);
		setAdapter(adapter);
	}
	
	private void refresh() {
		if (adapter == null) {
			adapter = new CheckBoxAdapter(getContext(), items);
			setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	public CheckItem getCurCheckInfo() {
		return adapter.getCheckedItem();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec this large lets the grid take the full height of all its rows, so it
		// does not scroll by itself; the shift keeps the size within the bits a MeasureSpec holds.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
	/**
	 * Finds the position whose CheckItem.index equals curIndex. With duplicates the last match
	 * wins, and with no match the earlier selection stays. The listener is not called.
	 */
	public void setIndex(int curIndex) {
		if (adapter != null) {
			for (int i = 0; i < adapter.getItems().size(); i++) {
				if (curIndex == adapter.getItems().get(i).index) {
					selectedIndex = i;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	public void setInfo(List<CheckItem> checkItems) {
		items.clear();
		items.addAll(checkItems);
		refresh();
	}
	
	public void setInfo(CheckItem checkItems[]) {
		items.clear();
		if (checkItems != null) {
			for (CheckItem checkItem : checkItems)
				items.add(checkItem);
		}
		
		refresh();
	}
	
	public void setOnCheckListener(OnCheckListener l) {
		listener = l;
	}
	
	private class CheckBoxAdapter extends BindingAdapter<CheckItem> {

		public CheckBoxAdapter(Context context, List<CheckItem> items) {
			super(context, items);
		}

		@Override
		public View createView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.check_box_item, null);
			}
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectItem(position);
				}
			});
			convertView.findViewById(R.id.iv_check_item_icon).setBackgroundResource(selectedIndex == position ? R.drawable.checkbox_on : R.drawable.checkbox_off);
			((TextView) convertView.findViewById(R.id.tv_check_item_text)).setText(getItems().get(position).label);
			return convertView;
		}
		
		public CheckItem getCheckedItem() {
			// The bounds check covers -1 and a selection left over after setInfo shortened the
			// list.
			if (selectedIndex >= 0 && selectedIndex < getCount()) {
				return getItems().get(selectedIndex);
			}
			return null;
		}
		
		public void selectItem(int position) {
			if (position != selectedIndex) {
				selectedIndex = position;
				if (listener != null) {
					listener.onChecked(CheckBoxView.this, getItems().get(position));
				}
				notifyDataSetChanged();
			}
		}
	}
}
