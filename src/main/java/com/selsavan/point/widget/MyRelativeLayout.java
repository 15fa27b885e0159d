/*
 * Reports every context-menu request from a descendant as handled without showing a menu, so the
 * request is not passed on to ancestor views.
 */
package com.selsavan.point.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class MyRelativeLayout extends RelativeLayout {

	public MyRelativeLayout(Context context) {
		super(context);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean showContextMenuForChild(View originalView) {
		return true;
	}
	
}
