/*
 * Wraps a MeasurementApi behind the EventBridge interface as a single static instance. getInstance
 * builds that instance once under a class lock. When firebaseApp.r() is true, it also subscribes
 * to events whose payload turns measurement on or off, and it seeds the
 * dataCollectionDefaultEnabled flag. registerListener keeps at most one registrar per origin in a
 * concurrent map. logEvent passes an event to the MeasurementApi only after b_2 accepts its
 * origin, name and bundle.
 */
package analytics;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;
import androidx.annotation.WorkerThread;

import com.google.android.gms.internal.measurement.s2_2;
import com.google.firebase.analytics.connector.internal.b_2;
import com.google.firebase.analytics.connector.internal.d_2;
import com.google.firebase.analytics.connector.internal.f_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import common.Checks;
import events.EventSubscriber;
import measurement.MeasurementApi;

/**
 * An implementation for providing communication among the analytics SDK and other Firebase SDK.
 */
public class AnalyticsBridge implements EventBridge {
  /**
   * volatile lets the unlocked null check in getInstance see a fully built instance.
   */
  private static volatile EventBridge instance;
  final MeasurementApi measurementApi;
  /**
   * Maps each origin to its registrar; a present key blocks any further registration for that
   * origin.
   */
  final Map<String, Object> listeners;

  /** For internal use only */
  AnalyticsBridge(MeasurementApi measurementApi) {
    Checks.checkNotNull(measurementApi);
    this.measurementApi = measurementApi;
    this.listeners = new ConcurrentHashMap<>();
  }

  /** Returns the shared instance, creating it on first use. */
  @NonNull
  @RequiresPermission(
      allOf = {
          Manifest.permission.INTERNET,
          Manifest.permission.ACCESS_NETWORK_STATE,
          Manifest.permission.WAKE_LOCK
      })
  public static EventBridge getInstance(
      @NonNull com.google.firebase.c_2 firebaseApp,
      @NonNull Context context,
      @NonNull EventSubscriber subscriber) {
    Checks.checkNotNull(firebaseApp);
    Checks.checkNotNull(context);
    Checks.checkNotNull(subscriber);
    Checks.checkNotNull(context.getApplicationContext());
    // Double-checked locking: the outer check skips the lock once the instance exists, and the
    // inner check stops two threads from both building it.
    if (AnalyticsBridge.instance == null) {
      synchronized (AnalyticsBridge.class) {
        if (AnalyticsBridge.instance == null) {
          Bundle bundle = new Bundle(1);
          if (firebaseApp.r()) {
            // Runnable::run delivers each event on the publishing thread. The handler takes the
            // same class lock as creation before it changes the instance's measurement setting.
            subscriber.subscribe(
                com.google.firebase.a_2.class,
                Runnable::run,
                 event -> {
                      boolean enabled = ((com.google.firebase.a_2) event.getPayload()).a;
                      synchronized (AnalyticsBridge.class) {
                        ((AnalyticsBridge) Checks.checkNotNull(AnalyticsBridge.instance))
                            .measurementApi.setMeasurementEnabled(enabled);
                      }
                    });
            // The bundle holds at most this one key and stays empty when r() is false.
            bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.q());
          }
          AnalyticsBridge.instance =
              new AnalyticsBridge(s2_2.r(context, null, null, null, bundle).o());
        }
      }
    }
    return AnalyticsBridge.instance;
  }

  private final boolean hasListener(@NonNull String origin) {
    // An empty origin never counts as registered.
    return origin.isEmpty() ? false : listeners.containsKey(origin) && listeners.get(origin) != null;
  }

  @NonNull
  @WorkerThread
  @Override
  public Registration registerListener(
      @NonNull String origin,
      @NonNull EventListener listener) {
    Checks.checkNotNull(listener);
    // Each early null means no registrar was stored: the origin was rejected, was already
    // registered, or was something other than fiam, crash or clx.
    if (!b_2.f(origin)) {
      return null;
    }
    if (hasListener(origin)) {
      return null;
    }
    MeasurementApi api = measurementApi;
    Object registrar = null;
    // fiam gets a d_2 registrar, while crash and clx share f_2.
    if ("fiam".equals(origin)) {
      registrar = new d_2(api, listener);
    } else if ("crash".equals(origin) || "clx".equals(origin)) {
      registrar = new f_2(api, listener);
    }

    if (registrar != null) {
      listeners.put(origin, registrar);
      // The Registration handed back is empty; only the map entry marks the origin as taken.
      return new Registration() {};
    }

    return null;
  }

  @Override
  public void logEvent(@NonNull String origin, @NonNull String name, @NonNull Bundle bundle) {
    // A null bundle becomes an empty one, in line with the interface's nullable parameter.
    bundle = (bundle == null ? (new Bundle()) : bundle);
    // A failed b_2 check drops the event silently. The checks run on the origin first, then on the
    // name with the bundle, then on all three together.
    if (!b_2.f(origin)) {
      return;
    }
    if (!b_2.d(name, bundle)) {
      return;
    }
    if (!b_2.c(origin, name, bundle)) {
      return;
    }
    // b_2.b receives the same bundle object just before it goes to the MeasurementApi.
    b_2.b(origin, name, bundle);
    measurementApi.logEvent(origin, name, bundle);
  }
}
