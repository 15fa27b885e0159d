package app.encoding;

import androidx.annotation.Nullable;

/**
 * An interface for callbacks to be informed if an exception occurs.
 */
public interface ExceptionCallback {
    /**
     * Notified when an error occurs.
     *
     * @param e The exception that occurred; may be {@code null}.
     */
    void onError(@Nullable Exception e);
}
