/*
 * A single-method interface; callers pass a lambda that takes the boolean.
 */
package callback;

/**
 * Result of an asynchronous store operation, reported on the main thread.
 */
public interface BooleanCallback {
    void onResult(boolean result);
}
