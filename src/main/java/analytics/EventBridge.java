package analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Interface to provide communication between the analytics SDK and other Firebase SDK.
 */

public interface EventBridge {
  /** Returns an instance of {@link Registration} on success, and null otherwise. */
  @Nullable
  Registration registerListener(@NonNull String origin, @NonNull EventListener listener);

  /** Logs the event provided with origin designated. */
  void logEvent(@NonNull String origin, @NonNull String name, @Nullable Bundle bundle);

  /** Listener for the {@code onEvent} function. */
  interface EventListener {
    /**
     * Receives events for the origin it was registered under. The bundle may be null.
     */
    void onEvent(int i, @Nullable Bundle bundle);
  }

  /**
   * Returned on success. It carries no methods.
   */
  interface Registration {}
}
