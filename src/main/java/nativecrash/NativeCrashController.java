/*
 * Sits in front of a native crash bridge that a DeferredValue supplies later. Session preparation
 * and opening are passed to whenAvailable as callbacks that receive the bridge. getSessionFiles
 * and hasSession read an AtomicReference that the constructor's callback fills. Until that
 * reference is set, they fall back to empty answers.
 */
package nativecrash;

import androidx.annotation.NonNull;

import deferred.DeferredValue;
import deferred.ValueProvider;
import session.SessionInfo;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

// Forwards calls to the native component once it becomes available; until then calls are deferred.
public final class NativeCrashController implements NativeCrashBridge {

    /**
     * A single shared instance whose directory getters all return null, handed out while no bridge
     * is set.
     */
    private static final SessionFiles noOpSessionFiles = new NoOpSessionFiles();

    /**
     * Filled by onNativeAvailable; while it is null the read-only methods use their fallbacks.
     */
    private final AtomicReference<NativeCrashBridge> nativeBridge;

    private final DeferredValue<NativeCrashBridge> deferredBridge;

    public NativeCrashController(DeferredValue<NativeCrashBridge> deferredBridge) {
        this.nativeBridge = new AtomicReference<>(null);
        this.deferredBridge = deferredBridge;
        // Registering here fills the reference as soon as the deferred bridge supplies a value.
        deferredBridge.whenAvailable(this::onNativeAvailable);
    }

    private static void prepareSessionDeferred(String sessionId, ValueProvider deferredNativeBridge) {
        ((NativeCrashBridge) deferredNativeBridge.get()).prepareSession(sessionId);
    }

    private void onNativeAvailable(ValueProvider deferredNativeBridge) {
        CrashLogger.getLogger().debug("Crashlytics native component now available.");
        nativeBridge.set((NativeCrashBridge) deferredNativeBridge.get());
    }

    private static void openSessionDeferred(
            String sessionId,
            String appQualitySessionId,
            long sessionStartTime,
            SessionInfo settingsProvider,
            ValueProvider deferredNativeBridge) {

        ((NativeCrashBridge) deferredNativeBridge
                .get())
                .openSession(sessionId, appQualitySessionId, sessionStartTime, settingsProvider);
    }

    @Override
    public void prepareSession(@NonNull final String crashlyticsSessionId) {
        // The lambda captures the session id, so the call can run later against the bridge the
        // provider yields.
        deferredBridge.whenAvailable(deferredNativeBridge -> prepareSessionDeferred(crashlyticsSessionId, deferredNativeBridge));
    }

    @NonNull
    @Override
    public SessionFiles getSessionFiles(@NonNull String sessionId) {
        final NativeCrashBridge bridge = nativeBridge.get();
        // Before the bridge is set this returns noOpSessionFiles, so callers get null directories
        // rather than a null object.
        return bridge == null ? noOpSessionFiles : bridge.getSessionFiles(sessionId);
    }

    @Override
    public void openSession(
            @NonNull final String sessionId,
            @NonNull final String appQualitySessionId,
            final long sessionStartTime,
            @NonNull final SessionInfo settingsProvider) {
        CrashLogger.getLogger().info("Deferring native open session: " + sessionId);
        deferredBridge.whenAvailable(deferredNativeBridge ->
                openSessionDeferred(
                        sessionId, appQualitySessionId, sessionStartTime, settingsProvider, deferredNativeBridge));
    }

    @Override
    public boolean hasSession(@NonNull String sessionId) {
        final NativeCrashBridge bridge = nativeBridge.get();
        // Reports false for every id until the bridge is set.
        return bridge != null && bridge.hasSession(sessionId);
    }

    private static final class NoOpSessionFiles implements SessionFiles {
        @Override
        public File getCrashDir() {
            return null;
        }

        @Override
        public File getMetadataDir() {
            return null;
        }

        @Override
        public File getSessionDir() {
            return null;
        }

        @Override
        public File getEventsDir() {
            return null;
        }

        @Override
        public File getNativeDir() {
            return null;
        }

        @Override
        public File getFallbackDir() {
            return null;
        }
    }
}
