/*
 * Creates c2.d_2 registrations of ComponentEntry values. createRegistration builds the entry at
 * once from a known key and value. createContextRegistration waits until a Context is taken from
 * the container and lets a ContextNamer compute the value from it.
 */
package app.registry;

import android.content.Context;

import c2.q_2;

public class RegistrationFactory {

    public static c2.d_2<?> createRegistration(String key, String value) {
        return c2.d_2.i(ComponentEntry.create(key, value), ComponentEntry.class);
    }

    public static c2.d_2<?> createContextRegistration(String key, ContextNamer<Context> namer) {
        return c2.d_2.j(ComponentEntry.class).b(q_2.i(Context.class)).e(container -> buildRegistration(key, namer, container)).c();
    }

    /**
     * Runs only when a container is supplied, so the namer sees the Context from that container,
     * not one captured when the registration was made.
     */
    private static ComponentEntry buildRegistration(String key, ContextNamer namer, c2.e_2 container) {
        Context context = (Context) container.a(Context.class);
        return ComponentEntry.create(key, namer.nameFor(context));
    }

    public interface ContextNamer<T> {
        String nameFor(T instance);
    }
}
