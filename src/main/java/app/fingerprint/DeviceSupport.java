/*
 * Decides whether fingerprint authentication can be used, stores the chosen protection type, and
 * shows a fingerprint prompt dialog. The fingerprint checks need SDK 23 or above, and
 * isFingerprintAvailable also requires detected hardware and at least one enrolled fingerprint.
 * The protection type is one int under a single key in the default shared preferences, read back
 * as 0 when nothing was saved. showFingerprintDialogWithListener builds a
 * FingerprintAuthenticator, starts authentication and shows a MessageDialog. The authenticator's
 * callback updates the FingerPrintStateView before forwarding to the caller, and dismissing the
 * dialog cancels authentication before the caller's dismiss listener runs.
 */
package app.fingerprint;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.evrarel.lib_protect.FingerPrintStateView;

import app.dialog.MessageDialog;

public class DeviceSupport {

    public static final int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * True only from SDK 23 (> 22), the level where the platform fingerprint API and
     * KeyGenParameterSpec used by FingerprintAuthenticator exist.
     */
    public static final boolean supportsFingerprint = sdkVersion > 22;

    /**
     * Returns null when the platform is too old or no enrolled fingerprint is available, so every
     * caller must handle a null result.
     */
    public static FingerprintAuthenticator createAuthenticator(Context context,
                                                               FingerprintListener.FingerprintCallback callback) {

        if(!supportsFingerprint)
            return null;

        if(!isFingerprintAvailable(context))
            return null;

        return new FingerprintAuthenticator(context, callback);
    }

    public static int getProtectType(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 (default protection) when the key was never written.
        return preferences.getInt("key_advance_protected_type", 0);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isFingerprintAvailable(Context context) {
        if(!supportsFingerprint)
            return false;

        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
        return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasFingerprintEnrolled(Context context) {
        if(!supportsFingerprint)
            return false;

        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
        return fingerprintManager.isHardwareDetected();
    }

    public static void setProtectType(Context context, int value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the value is stored before the call returns.
        preferences.edit().putInt("key_advance_protected_type", value).commit();
    }

    public static MessageDialog showFingerprintDialog(Activity activity, FingerprintListener.FingerprintCallback callback) {
        // Same dialog with no extra dismiss listener.
        return showFingerprintDialogWithListener(activity, callback, null);
    }

    public static MessageDialog showFingerprintDialogWithListener(Activity activity,
                                                                  FingerprintListener.FingerprintCallback callback,
                                                                  PopupWindow.OnDismissListener listener) {
        final View view = LayoutInflater.from(activity).inflate(LayoutIds.popupLayout, null);

        final FingerPrintStateView stateView = view.findViewById(ViewIds.fingerprintView);

        final FingerprintAuthenticator authenticator =
                createAuthenticator(activity, new FingerprintListener.FingerprintCallback() {
            @Override
            public void onFailed() {
                stateView.showResult(2);

                if(callback != null)
                    callback.onFailed();
            }

            @Override
            public void onError(int errMsgId, CharSequence errString) {
                // Errors only forward to the caller; the state view is left as it was.
                if(callback != null)
                    callback.onError(errMsgId, errString);
            }

            @Override
            public void onSuccess() {
                stateView.showResult(1);

                if(callback != null)
                    callback.onSuccess();
            }
        });

        // A null authenticator means nothing was started, so no dialog is shown and the caller
        // gets null.
        if(authenticator == null)
            return null;

        // Authentication starts before the dialog appears. If key or cipher setup failed inside
        // the authenticator, its listener is null and this call does nothing, but the dialog is
        // still shown.
        authenticator.authenticate();

        MessageDialog dialog = new MessageDialog(activity, (StyleIds.dialogStyle));
        dialog.setContentView(view, true);
        dialog.setCloseOnTouchOutside(true).setCancelable(true);
        dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Stops the sensor session whenever the dialog goes away, whatever caused the
                // dismissal, so listening never outlives the dialog.
                authenticator.cancel();

                if(listener != null)
                    listener.onDismiss();
            }
        }).show();

        return dialog;
    }
}
