package com.selsavan.point.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that wraps the adapter with one padding page at each end, so swiping past either end
 * wraps around.
 */
public class CycleViewPager extends ViewPager {
	
	public CycleViewPager(Context context) {
		super(context);
		// Installs the wrapper even without a client listener, so the padding-page jump always
		// runs.
		setOnPageChangeListener(null);
	}
	
	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnPageChangeListener(null);
	}
	
	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		// Every listener gets wrapped. The positions passed on are wrapper positions, shifted one
		// above the real page.
		super.setOnPageChangeListener(new PageChangeWrapper(listener));
	}
	
	private LoopPagerAdapter wrapper;
	@Override
	public void setAdapter(PagerAdapter adapter) {
		wrapper = new LoopPagerAdapter(adapter);
		super.setAdapter(wrapper);
		// Page 1 is the first real page, and page 0 is its padding neighbour.
		this.setCurrentItem(1);
	}
	
	private class PageChangeWrapper implements OnPageChangeListener
	{
		private OnPageChangeListener delegate;
		
		private int position;
		
		public PageChangeWrapper(OnPageChangeListener listener)
		{
			delegate = listener;
		}
		
		@Override
		public void onPageScrollStateChanged(int state)
		{
			if (delegate != null)
			{
				delegate.onPageScrollStateChanged(state);
			}
			
			// Once scrolling settles on a padding page, jump to the matching real page
			if (state == SCROLL_STATE_IDLE)
			{
				// The last page copies real page 0, so jump to 1.
				// Page 0 copies the last real page, so jump to count-2. Neither jump is animated.
				if (position == wrapper.getCount() - 1)
				{
					setCurrentItem(1, false);
				}
				else if (position == 0)
				{
					setCurrentItem(wrapper.getCount() - 2, false);
				}
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			if (delegate != null)
			{
				delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}
		
		@Override
		public void onPageSelected(int position)
		{
			this.position = position;
			if (delegate != null)
			{
				delegate.onPageSelected(position);
			}
		}
	}
	
	private class LoopPagerAdapter extends PagerAdapter
	{
		private PagerAdapter wrapped;
		
		public LoopPagerAdapter(PagerAdapter adapter)
		{
			this.wrapped = adapter;
			// Forwards data changes so the wrapper's count stays wrapped count + 2.
			adapter.registerDataSetObserver(new DataSetObserver()
			{
				@Override
				public void onChanged()
				{
					notifyDataSetChanged();
				}
				
				@Override
				public void onInvalidated()
				{
					notifyDataSetChanged();
				}
			});
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Maps the wrapper position to the real page as instantiateItem does.
			int count = wrapped.getCount();
			int index = position == 0 ? count - 1 : position == count + 1 ? 0 : position - 1;
			wrapped.destroyItem(container, index, object);
		}
		
		@Override
		public int getCount()
		{
			// For example, 3 real pages give 5 positions, showing real pages 2,0,1,2,0. No real
			// pages give none.
			int count = wrapped.getCount();
			return count == 0 ? 0 : count + 2;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The first and last pages show the last and first real pages
			int index = position - 1;
			if (position == 0)
			{
				index = wrapped.getCount() - 1;
			}
			if (position == wrapped.getCount() + 1)
			{
				index = 0;
			}

			return wrapped.instantiateItem(container, index);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return wrapped.isViewFromObject(view, object);
		}
		
	}
	
}
