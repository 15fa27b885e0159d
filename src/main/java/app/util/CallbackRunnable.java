/*
 * Runs a task on the worker thread that calls it, then, if a callback was given, posts a
 * CallbackNotifier to the application's main handler so onComplete runs on the main thread.
 */
package app.util;

import com.selsavan.point.MyApplication;

class CallbackRunnable implements Runnable
{
	final Runnable runnable;
	final TaskExecutor.Callback callback;

	CallbackRunnable(TaskExecutor taskExecutor, Runnable runnable, TaskExecutor.Callback callback)
	{
		this.runnable = runnable;
		this.callback = callback;
	}

	@Override
	public void run()
	{
		// If the task throws, the callback is never posted.
		runnable.run();

		if (callback != null)
		{
			MyApplication.getInstance().mainHandler.post(new CallbackNotifier(CallbackRunnable.this));
		}
	}
}
