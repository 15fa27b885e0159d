/*
 * Colors an activity's status bar, darkening the given color by an alpha amount first.
 * setStatusBarColor picks the mechanism by API level; on API 19-20 it adds a status-bar-high tint
 * view to the content frame and makes the activity's root layout fit system windows, so it must
 * run after setContentView.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class StatusBarTint
{

	private static int darkenColor(int color, int alpha)
	{
		// Alpha 0 keeps the color and 255 turns it black; with alpha 51, darken is 0.8 and a red
		// of 200 becomes 160.
		float darken = 1.0F - alpha / 255.0F;

		double red = (color >> 16 & 255) * darken;
		double green = (color >> 8 & 255) * darken;
		double blue = (color >> 0 & 255) * darken;

		// The result is always fully opaque; the input's own alpha byte is dropped and each
		// channel is rounded by adding 0.5.
		return (int) (blue + 0.5D) | (int) (red + 0.5D) << 16 | 0xFF000000 | (int) (green + 0.5D) << 8;
	}

	private static View createTintView(Activity context, int color, int alpha)
	{
		View view = new View(context);
		// Height equals the status bar, so the view covers exactly the strip under the translucent
		// bar.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(context));
		view.setLayoutParams(layoutParams);
		view.setBackgroundColor(darkenColor(color, alpha));

		return view;
	}

	private static int getStatusBarHeight(Context context)
	{
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

		return context.getResources().getDimensionPixelSize(resourceId);
	}

	/**
	 * On API 21+ the window paints the status bar itself, and the FLAG_TRANSLUCENT_STATUS added on API
	 * 19-20 is cleared. On 19-20 the bar stays translucent and a tint view is laid under it instead.
	 * Below 19 nothing changes.
	 */
	public static void setStatusBarColor(Activity activity, int color, int alpha)
	{

		if (Build.VERSION.SDK_INT >= 21)
		{

			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			activity.getWindow().setStatusBarColor(darkenColor(color, alpha));

		}
		else if (Build.VERSION.SDK_INT >= 19)
		{
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			View statusBarTintView = createTintView(activity, color, alpha);

			View decor = activity.getWindow().getDecorView();
			ViewGroup contentView = (ViewGroup) decor.findViewById(android.R.id.content);

			// Appended after the existing root, so getChildAt(0) in adjustContentForStatusBar
			// still returns the activity's own layout.
			contentView.addView(statusBarTintView);

			adjustContentForStatusBar(activity);
		}
	}

	public static void setStatusBarTint(Activity context, int color)
	{
		// Alpha 0 means no darkening; the color is only made opaque.
		setStatusBarColor(context, color, 0);
	}

	private static void adjustContentForStatusBar(Activity context)
	{
		ViewGroup content = (ViewGroup) context.findViewById(android.R.id.content);
		ViewGroup rootView = (ViewGroup) content.getChildAt(0);
		// fitsSystemWindows pads the root by the status bar height so its content starts below the
		// tint view; clipToPadding keeps children from drawing into that padding.
		rootView.setFitsSystemWindows(true);
		rootView.setClipToPadding(true);
	}

}
