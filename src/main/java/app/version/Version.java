/*
 * Represents a major.minor.patch version whose parts each lie in 0..255. The parts are packed into
 * one int, which drives ordering, equality and hashing, while toString prints the three parts
 * joined by dots. CURRENT is built once in the static initializer from Versions.makeDefault.
 */
package app.version;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Version implements Comparable<Version> {
    public static final class Companion {
        private Companion() {
            super();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final Version CURRENT;
    private final int major;
    private final int minor;
    private final int patch;
    private final int packed;

    static {
        new Companion(null);
        CURRENT = Versions.makeDefault();
    }

    public Version(int major, int minor, int patch) {
        super();
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.packed = this.packVersion(major, minor, patch);
    }

    // Packs the three components (each 0..255) into one int so versions compare numerically
    private final int packVersion(int major, int minor, int patch) {
        boolean inRange = false;
        // Any part below 0 or above 255 makes the check fail, and the exception message names all
        // three parts, for example 1.256.0.
        if(major >= 0 && 255 >= major && minor >= 0 && 255 >= minor && patch >= 0 && 255 >= patch) {
            inRange = true;
        }

        if(!inRange) {
            StringBuilder message = new StringBuilder();
            message.append("Version components are out of range: ");
            message.append(major);
            message.append('.');
            message.append(minor);
            message.append('.');
            message.append(patch);
            throw new IllegalArgumentException(message.toString());
        }

        // Major takes bits 16 to 23, minor 8 to 15 and patch 0 to 7; for example, 2.1.3 gives
        // 131072 + 256 + 3 = 131331.
        return (major << 16) + (minor << 8) + patch;
    }

    @Override
    public int compareTo(Version other) {
        Intrinsics.checkNotNullParameter(other, "other");
        // Plain subtraction cannot overflow, since both packed values lie in 0..16777215, and its
        // sign alone gives the order. A null other throws from the parameter check.
        return this.packed - other.packed;
    }

    @Override  // java.lang.Object
    public boolean equals(Object other) {
        boolean result;
        if(this == other) {
            return true;
        }

        Version version = other instanceof Version ? ((Version)other) : null;
        if(version != null) {
            // Two versions are equal exactly when their packed ints are, which keeps equals
            // consistent with hashCode.
            result = this.packed == version.packed;
        }
        else {
            result = false;
        }

        return result;
    }

    @Override  // java.lang.Object
    public int hashCode() {
        return this.packed;
    }

    @Override  // java.lang.Object
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(this.major);
        builder.append('.');
        builder.append(this.minor);
        builder.append('.');
        builder.append(this.patch);
        return builder.toString();
    }
}
