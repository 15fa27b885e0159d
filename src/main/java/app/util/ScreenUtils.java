/*
 * Static screen helpers that read display and resource values through the application singleton:
 * orientation checks, dp-to-pixel conversion, system bar heights, screen sizes, and dialog and
 * layout rectangles. Dialog sizes start from 72% of the shorter screen side, except getLayoutRect
 * in portrait, which uses the full width. getDialogRectWithPadding centers itself inside the size
 * returned by getLayoutRect, so changing one moves the other.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.selsavan.point.MyApplication;
import com.selsavan.point.layer.EyeProtectLayer;

public class ScreenUtils
{

	/**
	 * True only when the device reports neither a permanent menu key nor a hardware back key; both
	 * flags are logged on each call.
	 */
	public static boolean hasNoHardwareKeys(Context context)
	{
		boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

		Logger.logInfo("-----------------" + hasMenuKey + "," + hasBackKey);

		return !hasMenuKey && !hasBackKey;
	}

	public static boolean isLandscape()
	{
		return MyApplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static int dpToPx(float dpValue)
	{
		float scale = MyApplication.getInstance().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 3dp gives 4.5
		// + 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getOrientation()
	{
		return MyApplication.getInstance().getResources().getConfiguration().orientation;
	}

	/**
	 * In landscape the square is centered on the screen; in portrait it is centered horizontally
	 * and placed 30dp from the top. Landscape 1920x1080: side (int)(0.72*1080) = 777, left
	 * (1920-777)/2 = 571, top (1080-777)/2 = 151, giving Rect(571, 151, 1348, 928).
	 */
	public static Rect getDialogRect()
	{
		WindowManager wm = (WindowManager) MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		int smallest = (width > height) ? height : width;
		int largest = (width > height) ? width : height;
		int dialogSize = (int) (0.72 * smallest);

		int dlgLeft = 0;
		int dlgTop = 0;
		int dlgRight = 0;
		int dlgBottom = 0;

		if (isLandscape())
		{
			dlgLeft = (largest - dialogSize) / 2;
			dlgTop = (smallest - dialogSize) / 2;
		}
		else
		{
			dlgLeft = (smallest - dialogSize) / 2;
			dlgTop = dpToPx(30);
		}

		dlgRight = dlgLeft + dialogSize;
		dlgBottom = dlgTop + dialogSize;

		return new Rect(dlgLeft, dlgTop, dlgRight, dlgBottom);
	}

	public static int getDefaultMargin()
	{
		// dpToPx(0) truncates 0.5 to 0, so this always returns 0.
		return dpToPx(0);
	}

	/**
	 * Returns a box 72% of the shorter side wide and 72dp taller, centered within the width and
	 * height of getLayoutRect; offsets are relative to that rect's origin, not the screen.
	 * Portrait 1080x1920 at density 2: layout 1080x1332, dialog 777x921, so Rect(151, 205, 928,
	 * 1126); in landscape both sizes match and the result starts at 0,0.
	 */
	public static Rect getDialogRectWithPadding()
	{
		WindowManager wm = (WindowManager) MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		int smallest = (width > height) ? height : width;
		int dialogSize = (int) (0.72 * smallest);

		int dialogHeight = dialogSize + dpToPx(72);
		Rect rcLayout = getLayoutRect();
		int dlgLeft = (rcLayout.width() - dialogSize) / 2;
		int dlgTop = (rcLayout.height() - dialogHeight) / 2;

		int dlgRight = dlgLeft + dialogSize;
		int dlgBottom = dlgTop + dialogHeight;

		return new Rect(dlgLeft, dlgTop, dlgRight, dlgBottom);
	}

	public static int getNavigationBarHeight()
	{
		Context context = MyApplication.getInstance();
		Resources resources = context.getResources();

		// The identifier is not checked here; getDimensionPixelSize throws
		// Resources.NotFoundException when it is 0.
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

		return resources.getDimensionPixelSize(resourceId);
	}

	/**
	 * Landscape: a box 72% of the shorter side wide and 72dp taller, centered on screen. Portrait:
	 * full width, 110% of the width plus 72dp tall, centered vertically; at 1080x1920 and density
	 * 2 the height is 1188 + 144 = 1332, top (1920-1332)/2 = 294, giving Rect(0, 294, 1080, 1626).
	 */
	public static Rect getLayoutRect()
	{
		WindowManager wm = (WindowManager) MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		int smallest = (width > height) ? height : width;
		int largest = (width > height) ? width : height;
		int dialogSize = 0;
		int dialogHeight = 0;

		int left = 0;
		int top = 0;

		if (isLandscape())
		{
			dialogSize = (int) (0.72 * smallest);
			dialogHeight = dialogSize + dpToPx(72);

			left = (largest - dialogSize) / 2;
			top = (smallest - dialogHeight) / 2;
		}
		else
		{
			dialogSize = (int) (1.0 * smallest);
			dialogHeight = (int) (1.1 * smallest) + dpToPx(72);

			left = (smallest - dialogSize) / 2;
			top = (largest - dialogHeight) / 2;
		}

		int right = left + dialogSize;
		int bottom = top + dialogHeight;

		return new Rect(left, top, right, bottom);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static Point getRealScreenSize()
	{
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
		// getRealMetrics reports the full display including system decoration areas, unlike the
		// getWidth/getHeight values used by the other methods here; it needs API 17, which the
		// annotation marks.
		windowManager.getDefaultDisplay().getRealMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		return new Point(width, height);
	}

	public static int getStatusBarHeight()
	{
		Context context = MyApplication.getInstance();
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");

		// Returns 0 when the platform has no status_bar_height dimen instead of letting the lookup
		// throw.
		return ((resourceId > 0) ? MyApplication.getInstance().getResources().getDimensionPixelSize(resourceId) : 0);
	}

	public static Point getScreenSize()
	{
		WindowManager wm = (WindowManager) MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		return new Point(width, height);
	}

	public static Point getOrientedScreenSize()
	{
		WindowManager wm = (WindowManager) MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		int smallest = (width > height) ? height : width;
		int largest = (width > height) ? width : height;

		// Width and height follow the configuration's orientation, not the raw display values: x
		// is the longer side in landscape and the shorter side otherwise.
		Point point = new Point();

		if (isLandscape())
		{
			point.x = largest;
			point.y = smallest;
		}
		else
		{
			point.x = smallest;
			point.y = largest;
		}

		return point;
	}

	public static boolean isOverlayShowing()
	{
		return EyeProtectLayer.getInstance().isFullScreen();
	}

}
