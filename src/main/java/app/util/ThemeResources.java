/*
 * Looks up colors and drawables in the resources supplied by ThemeManager and, when that lookup
 * throws, retries the same id in the caller's own resources, then applies the results to views.
 * Lookup failures do not reach callers: colors fall back to 0 and drawables to null, which the
 * setters apply as transparent or empty.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.theme.ThemeManager;
import com.selsavan.point.MyApplication;

public class ThemeResources
{

	public static String getThemeName()
	{
		return ThemeManager.getInstance().getCurrentPackage();
	}

	public static int getThemeColor(Context context, int resid)
	{
		try
		{
			// Any exception here, such as a missing theme package or id, takes the fallback path.
			return ThemeManager.getInstance().getResources().getColor(resid);

		}
		catch (Exception e)
		{
			Logger.logInfo("未安装皮肤包或皮肤包中没有对应的Color资源：" + getThemeName() + ", " + Integer.toHexString(resid));

			Resources res = context.getResources();

			try
			{
				return res.getColor(resid);

			}
			catch (Exception e2)
			{
			}
		}

		// Reached only when both lookups failed; 0 is a fully transparent color.
		return 0;
	}

	public static Drawable getThemeDrawable(Context context, int resid)
	{
		try
		{
			return ResourceUtils.getDrawableCompat(ThemeManager.getInstance().getResources(), resid);

		}
		catch (Exception e)
		{

			try
			{
				Logger.logInfo("未安装皮肤包或皮肤包中没有对应的Drawable资源：" + getThemeName() + " : " + resid);

				Resources res = context.getResources();

				return ResourceUtils.getDrawableCompat(res, resid);

			}
			catch (Exception e2)
			{
				// Null when neither resource set has the id; the setters then clear the image or
				// background.
				return null;
			}
		}
	}

	public static boolean isPackageInstalled(String packagename)
	{
		boolean installed = false;

		try
		{
			PackageInfo packageInfo = MyApplication.getInstance().getPackageManager().getPackageInfo(packagename, 0);

			// Installed only when getPackageInfo returns a non-null result; a missing package
			// throws and leaves false.
			installed = packageInfo != null;

		}
		catch (Exception e)
		{
		}

		return installed;
	}

	@TargetApi(16)
	public static void setViewBackground(View view, int resid)
	{
		// setBackground exists from API 16; older releases use the deprecated
		// setBackgroundDrawable for the same effect.
		if (VersionUtils.getSdkVersion() >= 16)
		{
			try
			{
				view.setBackground(getThemeDrawable(view.getContext(), resid));

			}
			catch (Exception e)
			{
				view.setBackground(null);
			}

		}
		else
		{
			try
			{
				view.setBackgroundDrawable(getThemeDrawable(view.getContext(), resid));

			}
			catch (Exception e)
			{
				view.setBackgroundDrawable(null);
			}
		}
	}

	@TargetApi(16)
	public static void setViewBackgroundColor(View view, int resid)
	{
		try
		{
			view.setBackgroundColor(getThemeColor(view.getContext(), resid));

		}
		catch (Exception e)
		{
		}
	}

	public static void setImageThemeDrawable(ImageView view, int resid)
	{
		try
		{
			view.setImageDrawable(getThemeDrawable(view.getContext(), resid));

		}
		catch (Exception e)
		{
			view.setImageDrawable(null);
		}
	}

	public static void setTextThemeColor(TextView view, int resid)
	{
		try
		{
			view.setTextColor(getThemeColor(view.getContext(), resid));

		}
		catch (Exception e)
		{
		}
	}

}
