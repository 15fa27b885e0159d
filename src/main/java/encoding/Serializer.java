package encoding;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.Writer;

/**
 * A simple serialization service.
 */
public interface Serializer {
    /**
     * Serializes the given object and returns the serialized data.
     *
     * @param obj   the object to serialize, must not be {@code null}
     * @return  the serialized data, must not be {@code null}
     */
    @NonNull
    String format(@NonNull Object obj);

    /**
     * Serializes an object and writes the serialized data to the writer.
     *
     * @param obj the object to serialize, must not be {@code null}
     * @param writer the writer to write the serialized data, must not be {@code null}
     */
    void writeTo(@NonNull Object obj, @NonNull Writer writer) throws IOException;
}
