package eventbus;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import y2.a_2;
import y2.b_2;

/** A provider whose delegate can be supplied later; handlers get it once it is set. */
@SuppressWarnings({"unchecked", "rawtypes"})
class DelayedProvider<T> implements b_2<T>, a_2<T> {

  private static final a_2.a_3<Object> noOpConsumer = DelayedProvider::ignore;
  // Compared by identity to mean "not set yet". Its get() returns null, so get() before
  // setDelegate yields null.
  private static final b_2<Object> absentProvider = DelayedProvider::absentValue;

  /**
   * Can be null. Cleared by {@link #setDelegate(b_2)}.
   */
  @GuardedBy("this")
  private a_2.a_3<T> consumer;

  /**
   * {@code absentProvider} until {@link #setDelegate(b_2)} supplies the real provider.
   */
  private volatile b_2<T> delegate;

  private DelayedProvider(a_2.a_3<T> consumer, b_2<T> delegate) {
    this.consumer = consumer;
    this.delegate = delegate;
  }

  static <T> DelayedProvider<T> create() {
    return new DelayedProvider<>((a_2.a_3<T>) noOpConsumer, (b_2<T>) absentProvider);
  }

  private static void ignore(b_2<Object> ignored) {}

  private static Object absentValue() {
    return null;
  }

  private static <T> void deliverToBoth(
      a_2.a_3<T> consumer1, a_2.a_3<T> consumer2, b_2<T> provider) {
    consumer1.a(provider);
    consumer2.a(provider);
  }

  /**
   * @param delegate provider that is available right away
   */
  static <T> DelayedProvider<T> ofProvider(b_2<T> delegate) {
    // With a real delegate from the start, a() hands it over at once, and setDelegate throws
    // before the null consumer is reached.
    return new DelayedProvider<>(null, delegate);
  }

  /**
   * Hands the provider to {@code handler} now if it is set, else once {@link #setDelegate(b_2)}
   * runs.
   */
  @Override
  public void a(@NonNull a_2.a_3<T> handler) {
    // This is a lock-free fast path on the volatile field, used once a delegate is in place.
    b_2<T> localDelegate = delegate;
    if (localDelegate != absentProvider) {
      handler.a(localDelegate);
      return;
    }

    b_2<T> providedDelegate = null;
    synchronized (this) {
      // Re-read under the lock, since setDelegate may have run after the first read. The consumer
      // swap and the delegate write share this lock.
      localDelegate = delegate;
      if (localDelegate != absentProvider) {
        providedDelegate = localDelegate;
      } else {
        // Still no delegate: chain the handler onto the pending consumer.
        a_2.a_3<T> oldHandler = consumer;
        // Handlers run in the order they were added: the older chain first, then this one.
        consumer = event -> deliverToBoth(oldHandler, handler, event);
      }
    }
    if (providedDelegate != null) {
      // The handler is called outside the lock.
      handler.a(localDelegate);
    }
  }

  @Override
  public T get() {
    return delegate.get();
  }

  /**
   * Sets the real provider and passes it to the pending consumer.
   */
  void setDelegate(b_2<T> provider) {
    // Only the first call finds absentProvider; any later call throws.
    if (delegate != absentProvider) {
      throw new IllegalStateException("provide() can be called only once.");
    }

    a_2.a_3<T> localConsumer;
    synchronized (this) {
      localConsumer = consumer;
      consumer = null;
      delegate = provider;
    }

    // Runs outside the lock and calls every chained handler in order. On a create()d instance with
    // no handlers, it is the no-op consumer.
    localConsumer.a(provider);
  }
}
