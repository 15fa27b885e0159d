package app.encoding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A class representing an encoding by its name.
 * This class is immutable.
 */
public final class Encoding {
    private final String name;

    private Encoding(@NonNull String name) {
        // @NonNull is only an annotation. A null name fails here instead of later in equals or
        // hashCode.
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        this.name = name;
    }

    /**
     * Factory for creating an instance for a specified encoding.
     *
     * @param name The name of the encoding to which the instance should correspond.
     * @return A newly created instance.
     */
    public static Encoding of(@NonNull String name) {
        // Each call creates a new instance, so compare with equals rather than ==.
        return new Encoding(name);
    }

    /**
     * Returns the name of the encoding represented by this instance.
     */
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof Encoding)) {
            return false;
        }
        Encoding other = (Encoding) o;
        // Names compare case-sensitively, so "UTF-8" and "utf-8" are not equal.
        return (name.equals(other.name));
    }

    @Override
    public int hashCode() {
        // arbitrary non-zero number
        return 1000003 ^ name.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "Encoding{name=\"" + name + "\"}";
    }
}
