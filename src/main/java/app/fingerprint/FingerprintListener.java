/*
 * Adapts FingerprintManagerCompat authentication callbacks to the three-method FingerprintCallback
 * and runs one authentication session at a time. A session starts only when hardware and enrolled
 * fingerprints are present and the screen is interactive, and each session gets its own
 * CancellationSignal. stopListening cancels the session and sets cancelled, so an error reported
 * after cancelling is not passed on. The constructor is private, so instances come only from
 * AuthenticatorFactory, which supplies the FingerprintManagerCompat.
 */
package app.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.PowerManager;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

public class FingerprintListener extends  FingerprintManagerCompat.AuthenticationCallback {

    private final PowerManager powerManager;
    private final FingerprintManagerCompat fingerprintManager;
    private final  FingerprintCallback callback;

    private CancellationSignal cancellationSignal;
    /**
     * True from stopListening until the next startAuthentication; it gates only
     * onAuthenticationError.
     */
    boolean cancelled;

    @TargetApi(23)
    private FingerprintListener(Context context, FingerprintManagerCompat fingerprintManager,
                                FingerprintCallback callback) {
        // getSystemService(Class) exists only from API 23, which matches the @TargetApi(23) on
        // this constructor.
        this.powerManager = context.getSystemService(PowerManager.class);
        this.fingerprintManager = fingerprintManager;
        this.callback = callback;
    }

    @TargetApi(20)
    public static boolean isScreenActive(PowerManager powerManager) {
        // Uses isInteractive from API 20 and falls back to the older isScreenOn below that.
        return DeviceSupport.sdkVersion >= 20 ? powerManager.isInteractive() : powerManager.isScreenOn();
    }

    // Authentication error; ignored after cancelling
    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        if (!cancelled) {
            if ( callback != null) {
                callback.onError(errMsgId, errString);
            }
        }
    }

    // Authentication failed
    @Override
    public void onAuthenticationFailed() {
        // Reports one unrecognised finger; the session keeps listening, so this can fire several
        // times before success or an error.
        if (callback != null) {
            callback.onFailed();
        }
    }

    // Authentication help
    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

    }

    // Authentication succeeded
    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public boolean canAuthenticate() {
        return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    public void startAuthentication(FingerprintManagerCompat.CryptoObject cryptoObject) {
        // When either check fails, no session starts and no callback fires, and cancellationSignal
        // keeps its previous value.
        if(canAuthenticate() && isScreenActive(this.powerManager)) {
            // A cancelled signal stays cancelled, so each session needs a new one; cancelled is
            // reset so the errors of this session are forwarded.
            this.cancellationSignal = new CancellationSignal();
            this.cancelled = false;
            // Passes this as the callback, so results arrive through the onAuthentication methods
            // above; flags are 0.
            this.fingerprintManager.authenticate(
                    cryptoObject, 0, cancellationSignal, this, null
            );
        }
    }

    public void stopListening() {
        // The signal is cleared after cancelling, so a second call does nothing.
        if(cancellationSignal != null) {
            // The flag is set before cancel() so that an error raised by the cancellation already
            // sees it.
            cancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    public interface  FingerprintCallback {
        public void onFailed();
        public void onError(int errMsgId, CharSequence errString);
        public void onSuccess();
    }

    public static class AuthenticatorFactory {

        private final FingerprintManagerCompat manager;

        public AuthenticatorFactory(FingerprintManagerCompat manager) {
            this.manager = manager;
        }

        public FingerprintListener create(Context context, FingerprintCallback callback) {
            return new FingerprintListener(context, this.manager, callback);
        }
    }
}
