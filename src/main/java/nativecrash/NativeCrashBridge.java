/*
 * Operations for a native crash component: preparing and opening a session, fetching its file
 * locations and asking whether a session id is known.
 */
package nativecrash;

import androidx.annotation.NonNull;

import session.SessionInfo;

public interface NativeCrashBridge {

    void prepareSession(@NonNull String sessionId);

    @NonNull
    SessionFiles getSessionFiles(@NonNull String sessionId);

    void openSession(
            @NonNull String sessionId,
            @NonNull String appQualitySessionId,
            long startedAt,
            @NonNull SessionInfo settingsProvider);

    boolean hasSession(@NonNull String sessionId);
}
