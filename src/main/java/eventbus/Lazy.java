package eventbus;

import androidx.core.util.Supplier;

/** Resolves the delegate's value once and caches it. */
public class Lazy<T> implements Supplier<T> {

  /**
   * A private sentinel is used instead of null, so a delegate that returns null is still cached.
   */
  private static final Object UNINITIALIZED = new Object();

  private volatile Supplier<T> delegate;
  private volatile Object value = UNINITIALIZED;

  public Lazy(Supplier<T> delegate) {
    this.delegate = delegate;
  }

  @SuppressWarnings("unchecked")
  @Override
  public T get() {
    Object result = value;
    // If delegate.get() throws, value stays UNINITIALIZED and the next call tries again.
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = value;
        if (result == UNINITIALIZED) {
          value = result = delegate.get();
          // Released for GC. Since delegate is volatile, all threads will see this change.
          delegate = null;
        }
      }
    }

    return (T) result;
  }
}
