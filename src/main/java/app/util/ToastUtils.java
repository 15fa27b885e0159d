/*
 * Shows short messages either through HighToastLayer or as system toasts; the toast variants post
 * to the application's main handler, so they may be called from any thread.
 */
package app.util;

import android.widget.Toast;

import com.selsavan.point.MyApplication;
import com.selsavan.point.layer.HighToastLayer;

public class ToastUtils
{
	public static void showMessage(String message)
	{
		HighToastLayer.getInstance().setMessage(message).postShow();
	}

	public static void showToastResource(final int resid)
	{
		MyApplication.getInstance().mainHandler.post(new Runnable()
		{

			@Override
			public void run()
			{
				// The string id is resolved when the post runs on the main thread, not when it is
				// queued.
				Toast.makeText(MyApplication.getInstance(), MyApplication.getInstance().getString(resid), Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToastMessage(final String message)
	{
		MyApplication.getInstance().mainHandler.post(new Runnable()
		{

			@Override
			public void run()
			{
				Toast.makeText(MyApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
