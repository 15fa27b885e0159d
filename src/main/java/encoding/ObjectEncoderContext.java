package encoding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * Context for adding the fields of an encoded object.
 */
public interface ObjectEncoderContext {
    /**
     * @param name          the field name
     * @param value         the object value, may be {@code null}
     * @return  itself
     */
    @NonNull
    ObjectEncoderContext addObject(@NonNull FieldDescriptor name, @Nullable Object value) throws IOException;

    /**
     * @param name          the field name
     * @param value         the boolean value to record
     * @return  itself
     */
    @NonNull
    ObjectEncoderContext addBoolean(@NonNull FieldDescriptor name, boolean value) throws IOException;

    /**
     * @param name          the field name
     * @param value         the long value to record
     * @return  itself
     */
    @NonNull
    ObjectEncoderContext addLong(@NonNull FieldDescriptor name, long value) throws IOException;

    /**
     * @param name          the field name
     * @param value         the int value to record
     * @return  itself
     */
    @NonNull
    ObjectEncoderContext addInt(@NonNull FieldDescriptor name, int value) throws IOException;
}
