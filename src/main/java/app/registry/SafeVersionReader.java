/*
 * Returns Version.CURRENT as a string, or null when that class cannot be loaded at runtime.
 */
package app.registry;

import androidx.annotation.Nullable;

import app.version.Version;

public final class SafeVersionReader {
    @Nullable
    public static String readVersion() {
        try {
            return Version.CURRENT.toString();
        } catch (NoClassDefFoundError swallowed) {
            return null;
        }
    }
}
