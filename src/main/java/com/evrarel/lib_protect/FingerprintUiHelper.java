/*
 * Runs one fingerprint scan through FingerprintManagerCompat and forwards its outcome to a
 * FingerprintCallback. authenticate starts a scan only when the hardware is detected, a
 * fingerprint is enrolled and the screen is on; otherwise it returns without calling back. The
 * helper itself receives the framework callbacks and passes on success, failure and error,
 * dropping help messages. cancel sets the cancelled flag so the error that follows a cancellation
 * is not reported.
 */
package com.evrarel.lib_protect;

import android.content.Context;
import android.os.PowerManager;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import app.fingerprint.DeviceSupport;
import app.fingerprint.FingerprintListener.FingerprintCallback;

/**
 * Runs fingerprint authentication and forwards its results to a callback.
 */
public class FingerprintUiHelper extends FingerprintManagerCompat.AuthenticationCallback {

    private final PowerManager powerManager;
    private final FingerprintManagerCompat fingerprintManager;
    private final FingerprintCallback callback;
    private CancellationSignal cancellationSignal;

    boolean cancelled;


    FingerprintUiHelper(Context context, FingerprintManagerCompat fingerprintManager, FingerprintCallback callback) {
        powerManager = context.getSystemService(PowerManager.class);
        this.fingerprintManager = fingerprintManager;
        this.callback = callback;
    }

    /**
     * Uses isScreenOn below SDK 20 and isInteractive from 20 on, chosen by
     * DeviceSupport.sdkVersion.
     */
    public static boolean isScreenOn(PowerManager powerManager) {
            if (DeviceSupport.sdkVersion < 20) {
                return powerManager.isScreenOn();
            } else {
                return powerManager.isInteractive();
            }
    }

    public boolean isAvailable() {
        return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    public void authenticate(FingerprintManagerCompat.CryptoObject object) {
        // The caller gets no signal when the scan is skipped here.
        if (!isAvailable()) return;
        if (!isScreenOn(powerManager)) return;
        // Each scan gets a fresh signal, and cancelled is reset so errors from this scan reach the
        // callback.
        cancellationSignal = new CancellationSignal();
        cancelled = false;
        fingerprintManager.authenticate(object, 0 /* flags */, cancellationSignal, this, null);
    }

    public void cancel() {
        // Does nothing when no scan was started or cancel already ran, because the signal is
        // cleared after use.
        if (cancellationSignal != null) {
            cancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
         public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Errors raised after cancel() are dropped.
        if (!cancelled && callback != null) {
            callback.onError(errMsgId, errString);
        }
    }

    @Override
    public void onAuthenticationFailed() {
        if (callback != null) {
            callback.onFailed();
        }
    }

    @Override
         public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
    }

    @Override
         public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

}
