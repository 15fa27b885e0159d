/*
 * Main-thread step that calls a finished CallbackRunnable's callback; CallbackRunnable posts it
 * only when that callback is non-null.
 */
package app.util;

class CallbackNotifier implements Runnable
{
    final CallbackRunnable callbackRunnable;

    CallbackNotifier(CallbackRunnable callbackRunnable)
    {
        this.callbackRunnable = callbackRunnable;
    }

    @Override
    public void run()
    {
        callbackRunnable.callback.onComplete();
    }
}
