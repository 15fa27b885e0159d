/*
 * Holds makeDefault, which builds the Version used as Version.CURRENT.
 */
package app.version;

final class Versions {
    static {
        new Versions();
    }

    private Versions() {
        super();
    }

    public static final Version makeDefault() {
        return new Version(1, 4, 0x20);
    }
}
