/*
 * A generic single-method interface; T is the type of the loaded data.
 */
package callback;

/**
 * Receives data loaded in the background; LightDataCache calls it on the main thread.
 */
public interface DataCallback<T> {
    void onDataLoaded(T data);
}
