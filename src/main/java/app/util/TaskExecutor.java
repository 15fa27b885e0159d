/*
 * Process-wide runner that sends tasks to a pool of two worker threads, optionally delaying the
 * start and posting a completion callback back to the main thread. A null runnable is ignored
 * without error, and a null callback just skips the notification.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import com.selsavan.point.MyApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor
{

	private static TaskExecutor instance;

	/**
	 * Used only to time executeDelayed; completion callbacks go through the application's main
	 * handler instead.
	 */
	private Handler mainHandler;
	private ExecutorService executor;

	public interface Callback
	{
		public void onComplete();
	}

	private TaskExecutor()
	{
		this.mainHandler = new Handler(Looper.getMainLooper());
		this.executor = Executors.newFixedThreadPool(2);
	}

	public static TaskExecutor getInstance()
	{
		if (instance == null)
		{
			instance = new TaskExecutor();
		}

		return instance;
	}

	public void execute(Runnable runnable)
	{
		if ((executor != null) && (runnable != null))
		{
			executor.submit(runnable);
		}
	}

	public void executeWithCallback(final Runnable runnable, final Callback callback)
	{
		if ((executor != null) && (runnable != null))
		{
			executor.submit(new CallbackRunnable(this, runnable, callback));

		}
	}

	public void executeDelayed(final Runnable runnable, long delay, final Callback callback)
	{
		if ((executor != null) && (runnable != null))
		{
			// The delay is counted on the main looper; only after it elapses is the task queued on
			// the pool, where it may wait longer if both threads are busy.
			mainHandler.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					executor.submit(new Runnable()
					{

						@Override
						public void run()
						{
							runnable.run();

							if (callback != null)
							{
								MyApplication.getInstance().mainHandler.post(new Runnable()
								{

									@Override
									public void run()
									{
										callback.onComplete();
									}
								});
							}
						}

					});
				}
			}, delay);
		}
	}

}
