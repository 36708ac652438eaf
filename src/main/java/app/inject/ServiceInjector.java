package app.inject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps an object in a proxy of its interface. Calls go to the target; with a null target they do
 * nothing and return the type's default (null, 0, false).
 */
public class ServiceInjector {

    @SuppressWarnings("unchecked")
    public static <T> T inject(final T target, Class<T> type) {
        // type must be an interface, or Proxy.newProxyInstance throws IllegalArgumentException.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // The target is fixed when inject is called. A null target stays null for the life of
            // the proxy.
            if (target == null) {
                return defaultValue(method);
            }
            try {
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                // Rethrows the target's own exception instead of the reflection wrapper.
                throw e.getCause();
            }
        });
    }

    private static Object defaultValue(Method method) {
        Class<?> returnType = method.getReturnType();
        // Object and void return types give null. Only primitive returns get a zero value.
        if (!returnType.isPrimitive() || returnType == void.class) return null;
        if (returnType == boolean.class) return false;
        if (returnType == char.class) return '\0';
        if (returnType == long.class) return 0L;
        if (returnType == float.class) return 0f;
        if (returnType == double.class) return 0d;
        if (returnType == byte.class) return (byte) 0;
        if (returnType == short.class) return (short) 0;
        // Only int is left at this point, so it gets 0.
        return 0;
    }
}
