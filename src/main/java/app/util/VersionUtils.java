/*
 * Reports the platform API level and package version codes, using the application singleton's
 * package manager; a package that cannot be found yields 0 rather than an exception.
 */
package app.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.selsavan.point.MyApplication;

public class VersionUtils
{

	public static int getSdkVersion()
	{
		int version = 0;
		try
		{
			version = Integer.valueOf(Build.VERSION.SDK_INT);

		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}

		return version;
	}

	public static int getAppVersionCode()
	{
		String packagename = MyApplication.getInstance().getPackageName();

		return VersionUtils.getVersionCode(packagename);
	}

	public static int getVersionCode(String packagename)
	{
		// Stays 0 when the package is not installed, after the stack trace is printed.
		int versionCode = 0;

		try
		{
			PackageManager manager = MyApplication.getInstance().getPackageManager();
			PackageInfo info = manager.getPackageInfo(packagename, 0);

			versionCode = info.versionCode;

		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return versionCode;
	}

	public static boolean isBelowApi18()
	{
		// True on API 17 and lower.
		return VersionUtils.getSdkVersion() < 18;
	}

}
