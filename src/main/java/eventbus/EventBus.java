package eventbus;

import androidx.annotation.GuardedBy;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import w2.a_2;
import w2.b_2;
import w2.c_2;

/** Simple EventBus entry points. */
class EventBus implements w2.d_2, c_2 {

  /** Subscribers and the executors they run on, keyed by event type. */
  @GuardedBy("this")
  private final Map<Class<?>, ConcurrentHashMap<b_2<Object>, Executor>> subscribersByType =
      new HashMap<>();

  /** Events published before {@link #drainQueuedEvents()} runs; null afterwards. */
  @GuardedBy("this") private Queue<a_2<?>> queuedEvents = new ArrayDeque<>();

  /**
   * The executor argument is not stored; each subscriber's own executor from registration is used
   * for dispatch.
   */
  EventBus(Executor executor) {
  }

  /**
   * Looks up by the exact key returned by event.b(); there is no walk over supertypes, and an
   * unknown type yields an empty set.
   */
  private synchronized Set<Map.Entry<b_2<Object>, Executor>> getSubscribers(a_2<?> event) {
    ConcurrentHashMap<b_2<Object>, Executor> subscribers = subscribersByType.get(event.b());

    // The entry set of a ConcurrentHashMap can be iterated while other threads register, so
    // publish can loop over it outside the lock.
    return subscribers == null ? Collections.emptySet() : subscribers.entrySet();
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void notifySubscriber(Map.Entry<b_2<Object>, Executor> entry, a_2<?> event) {
    b_2 subscriber = entry.getKey();
    subscriber.a(event);
  }

  /**
   * Registers a subscriber for events of the given type.
   *
   * @param type subscriber type.
   * @param executor executor to use to dispatch events to this subscriber.
   * @param subscriber subscriber that would receive events.
   */
  @Override
  public synchronized <T> void a(Class<T> type, Executor executor, b_2<? super T> subscriber) {
    Preconditions.requireNonNull(type);
    Preconditions.requireNonNull(subscriber);
    Preconditions.requireNonNull(executor);

    @SuppressWarnings("unchecked")
    b_2<Object> untypedSubscriber = (b_2<Object>) subscriber;
    if (!subscribersByType.containsKey(type)) {
      subscribersByType.put(type, new ConcurrentHashMap<>());
    }

    // The map is keyed by subscriber, so registering the same subscriber again for a type keeps
    // one entry and replaces its executor.
    subscribersByType.get(type).put(untypedSubscriber, executor);
  }

  /** Stops queueing and publishes every event that was queued so far. */
  void drainQueuedEvents() {
    Queue<a_2<?>> oldQueue;
    // The queue is swapped to null under the lock so later publishes dispatch directly. A second
    // call finds null and does nothing.
    synchronized (this) {
      if (queuedEvents != null) {
        oldQueue = queuedEvents;
        queuedEvents = null;
      } else {
        oldQueue = null;
      }
    }

    if (oldQueue != null) {
      // Replays run outside the lock, in the order the events were queued.
      for (a_2<?> event : oldQueue) {
        publish(event);
      }
    }
  }

  /** Queues the event while queueing is on, else hands it to each subscriber's executor. */
  public void publish(a_2<?> event) {
    Preconditions.requireNonNull(event);

    synchronized (this) {
      if (queuedEvents != null) {
        queuedEvents.add(event);
        return;
      }
    }

    // Each subscriber gets its own task on its own executor, so the order across subscribers
    // depends on those executors.
    for (Map.Entry<b_2<Object>, Executor> subscriber : getSubscribers(event)) {
      subscriber.getValue().execute(() -> notifySubscriber(subscriber, event));
    }
  }
}
