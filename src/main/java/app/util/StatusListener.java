/*
 * Callbacks for an operation's start, success with an APK path, or error.
 */
package app.util;

public interface StatusListener {
    public void onStart();

    public void onSuccess(String apkPath);

    public void onError(String error);
}
