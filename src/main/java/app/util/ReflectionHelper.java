/*
 * Invokes methods by name through reflection, non-public ones included; the short form passes
 * empty type and argument arrays to the full one.
 */
package app.util;

import java.lang.reflect.Method;

public class ReflectionHelper {

    /** Calls the no-argument method of that name. */
    public static Object invokeMethod(Object target, String name) {
        return invokeMethod(target, name, new Class[0], new Object[0]);
    }

    /**
     * Calls the method of that name and parameter types on the target, also a hidden or
     * non-public one declared in its class or a superclass. Any failure is logged and gives null.
     */
    public static Object invokeMethod(Object target, String name, Class<?>[] types, Object[] args) {
        if (target == null) {
            return null;
        }
        // getDeclaredMethod sees only methods declared on that exact class, so the loop climbs the
        // superclass chain until one matches. Types must equal the declared ones, e.g. int.class
        // rather than Integer.class.
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Method method = cls.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method.invoke(target, args);
            } catch (NoSuchMethodException e) {
                // try the superclass
            } catch (Exception e) {
                // Any other error, including one thrown by the invoked method, also yields null,
                // so null cannot tell a failure from a null or void result.
                e.printStackTrace();
                return null;
            }
        }
        Logger.logWarning("no method " + name + " on " + target.getClass().getName());
        return null;
    }
}
