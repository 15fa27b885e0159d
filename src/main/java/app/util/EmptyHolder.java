/*
 * Holds nothing; only classes in app.util can create an instance.
 */
package app.util;

public class EmptyHolder {
    EmptyHolder() {}
}
