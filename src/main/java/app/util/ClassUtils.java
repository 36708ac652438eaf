/*
 * Small class and string helpers, chiefly collecting every interface a class implements, including
 * those inherited from superclasses and superinterfaces.
 */
package app.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public class ClassUtils {
    public static final Class<?>[] EMPTY_CLASS_ARRAY = new Class[0];
    public static final Object[] EMPTY_ARRAY = new Object[0];

    public ClassUtils() {
    }

    public static void printStackTrace(Throwable e) {
        if (e != null) {
            e.printStackTrace();
        }

    }

    public static List<Class<?>> getAllInterfaces(Class<?> cls) {
        // A null class yields null rather than an empty list.
        if (cls == null) {
            return null;
        } else {
            // Insertion order keeps interfaces in the order first found, walking from the class up
            // its superclass chain.
            LinkedHashSet interfacesFound = new LinkedHashSet();
            collectInterfaces(cls, interfacesFound);
            return new ArrayList(interfacesFound);
        }
    }

    private static void collectInterfaces(Class<?> cls, HashSet<Class<?>> interfacesFound) {
        for(Class superclass = cls; superclass != null; superclass = superclass.getSuperclass()) {
            Class[] interfaces = superclass.getInterfaces();
            int count = interfaces.length;

            for(int i = 0; i < count; ++i) {
                Class anInterface = interfaces[i];
                // add returns false for an interface already seen, so each interface appears once
                // and its superinterfaces are not walked again.
                if (interfacesFound.add(anInterface)) {
                    collectInterfaces(anInterface, interfacesFound);
                }
            }
        }

    }

    /**
     * Whitespace-only text counts as not empty.
     */
    public static boolean isEmpty(final CharSequence cs) {
        return cs == null || cs.length() == 0;
    }
}
