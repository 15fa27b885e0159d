/*
 * Opens external destinations for the app (a social profile, the store listing and rating, a
 * support email, the website, a community page) through AppUtils with the application context, and
 * checks which social apps are installed. Exceptions from the openUrl calls are caught and
 * dropped, so callers get no signal when nothing opens.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import common.AppConstants;
import common.AppUtils;
import com.selsavan.point.MyApplication;

public class SocialLinks extends AppUtils
{

	public static void openTwitter()
	{
		Context context = MyApplication.getInstance();

		try
		{
			String twitterUrl = "https://twitter.example/vendorapp";
			AppUtils.openUrl(context, twitterUrl);

		}
		catch (Exception e)
		{
		}
	}

	public static void openAppRating()
	{
		Context context = MyApplication.getInstance();

		AppUtils.rateApp(context);
	}

	public static boolean isGooglePlusOnly()
	{
		PackageManager pm = MyApplication.getInstance().getPackageManager();
		String gplusname = "com.google.android.apps.plus";
		String facebookname = "com.facebook.katana";

		// True only when the Facebook package is absent and the Google+ package is present.
		return (!isPackageInstalled(pm, facebookname)) && isPackageInstalled(pm, gplusname);
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a missing package, so reaching the next line
	 * means it is installed; any exception yields false.
	 */
	public static boolean isPackageInstalled(PackageManager pm, String packagename)
	{
		boolean installed = false;

		try
		{
			PackageInfo packageInfo = pm.getPackageInfo(packagename, 0);
			installed = true;

		}
		catch (Exception e)
		{
		}

		return installed;
	}

	public static void openAppInStore()
	{
		Context context = MyApplication.getInstance();

		// Passes this app's own package name, so the store opens this app's listing.
		AppUtils.openMarket(context, context.getPackageName());
	}

	public static void openSupportEmail()
	{
		Context context = MyApplication.getInstance();

		AppUtils.sendEmail(context, "support@vendor.example");
	}

	public static void openWebsite()
	{
		Context context = MyApplication.getInstance();

		try
		{
			String websiteUrl = "http://www.vendor.example";
			AppUtils.openUrl(context, websiteUrl);

		}
		catch (Exception e)
		{
		}
	}

	public static void openFacebookPage()
	{
		Context context = MyApplication.getInstance();

		String path = "https://facebook.example/vendorapp/";

		try
		{
			String facebookPackage = "com.facebook.katana";
			PackageManager pm = context.getPackageManager();
			// Throws NameNotFoundException when the app is not installed; the catch below then
			// leaves path as the plain https URL.
			ApplicationInfo ai = pm.getApplicationInfo(facebookPackage, 0);

			// open the page inside the Facebook app when it is enabled
			if (ai.enabled)
			{
				path = AppConstants.concat("fb://facewebmodal/f?href=", path);
			}

		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		// A separate try, so a failed lookup above still leads to opening the web URL.
		try
		{
			AppUtils.openUrl(context, path);

		}
		catch (Exception e)
		{
		}
	}

	public static void openGooglePlusCommunity()
	{
		Context context = MyApplication.getInstance();

		try
		{
			String freemoUrl = "https://plus.example/communities/vendorapp";
			AppUtils.openUrl(context, freemoUrl);

		}
		catch (Exception e)
		{
		}
	}

}
