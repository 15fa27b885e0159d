package eventbus;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import androidx.core.util.Supplier;

/** Provides a set by resolving and collecting all providers for type {@code T}. */
class SetProvider<T> implements Supplier<Set<T>> {

  /** The resolved set. Once this is produced, we clear the list of the pending ones. */
  private volatile Set<T> resolvedSet = null;
  private volatile Set<Supplier<T>> pendingProviders =
      Collections.newSetFromMap(new ConcurrentHashMap<>());

  /**
   * The backing set is concurrent and hash-based, so duplicate providers collapse into one and
   * order is not kept.
   */
  SetProvider(Collection<Supplier<T>> providers) {
    pendingProviders.addAll(providers);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  static SetProvider<?> fromCollection(Collection<Supplier<?>> providers) {
    // The raw cast means the argument must be a Set at runtime, or it throws ClassCastException.
    return new SetProvider<>((Set) providers);
  }

  /** Resolves every pending provider into the resolved set and drops the pending set. */
  private synchronized void resolveAll() {
    for (Supplier<T> provider : pendingProviders) {
      // Each pending provider is called exactly once here, and equal results become one element.
      resolvedSet.add(provider.get());
    }
    // From now on addProvider takes the resolved branch, because resolvedSet is already non-null.
    pendingProviders = null;
  }

  /** Adds a provider; resolves it at once if the set has already been resolved. */
  synchronized void addProvider(Supplier<T> provider) {
    // This shares its lock with resolveAll, so a provider is either still pending or resolved at
    // once, never both.
    if (resolvedSet == null) {
      pendingProviders.add(provider);
    } else {
      resolvedSet.add(provider.get());
    }
  }

  @Override
  public Set<T> get() {
    // resolvedSet is set before resolveAll fills it, so only the cleared pending set shows that
    // the set is complete.
    if (pendingProviders != null) {
      synchronized (this) {
        if (resolvedSet == null) {
          resolvedSet = Collections.newSetFromMap(new ConcurrentHashMap<>());
          resolveAll();
        }
      }
    }

    // Callers get a read-only view, and results added later by addProvider still show through it.
    return Collections.unmodifiableSet(resolvedSet);
  }
}
