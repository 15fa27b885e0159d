/*
 * A single-method interface; callers pass a lambda that takes the count.
 */
package callback;

/**
 * Row count from an asynchronous store query, reported on the main thread.
 */
public interface CountCallback {
    void onCount(int count);
}
