package encoding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * Context for adding simple values.
 */
public interface ValueEncoderContext {
    /**
     * @param value         the string value, may be {@code null}
     * @return  itself
     */
    @NonNull
    ValueEncoderContext addString(@Nullable String value) throws IOException;

    /**
     * @param value         the boolean value to record
     * @return  itself
     */
    @NonNull
    ValueEncoderContext addBoolean(boolean value) throws IOException;
}
