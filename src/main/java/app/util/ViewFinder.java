/*
 * Small view helpers: two casting wrappers around findViewById and a hit test in screen
 * coordinates.
 */
package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

public class ViewFinder
{

	/**
	 * Because of type erasure, a mismatched E fails with ClassCastException at the caller's
	 * assignment, not inside this try.
	 */
	public static <E extends View> E findActivityView(Activity activity, int id)
	{
		try
		{
			// A null activity throws NullPointerException here, which is caught and turned into
			// null.
			return (E) activity.findViewById(id);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	public static <E extends View> E findChildView(View root, int id)
	{
		try
		{
			return (E) root.findViewById(id);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * x and y must be screen coordinates, such as raw touch positions. Left and top edges count as
	 * inside, right and bottom do not.
	 */
	public static boolean isPointInView(View view, int x, int y)
	{
		// Example: an unscrolled 50x40 view at screen position (100, 200) contains (100, 200) and
		// (149, 239) but not (150, 240).
		Rect rect = new Rect();
		view.getDrawingRect(rect);

		int[] location = new int[2];
		view.getLocationOnScreen(location);
		rect.left = location[0];
		rect.top = location[1];
		rect.right += location[0];
		rect.bottom += location[1];

		return rect.contains(x, y);
	}

}
