/*
 * Immutable value naming one field, compared by its name and a property map keyed by class.
 */
package encoding;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Map;

/**
 * A descriptor describe a field in a class.
 */
public final class FieldDescriptor {
    private final String name;
    /**
     * Always empty, since of is the only factory.
     */
    private final Map<Class<?>, Object> properties;

    private FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    @NonNull
    public static FieldDescriptor of(@NonNull String name) {
        return new FieldDescriptor(name, Collections.<Class<?>, Object>emptyMap());
    }

    @NonNull
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FieldDescriptor)) return false;

        FieldDescriptor that = (FieldDescriptor) o;
        // Descriptors with the same name are equal, because both property maps are empty. hashCode
        // combines the same two fields, so it stays consistent with equals.
        return name.equals(that.name) && properties.equals(that.properties);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + properties.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        // Prints only the property values, not their class keys.
        return "FieldDescriptor" + "{name=" + name + ", properties=" + properties.values() + "}";
    }
}
