/*
 * Reflection helpers that test member visibility and open public members of package-private
 * classes. They also hold lookup tables between primitive types and their wrappers, filled once
 * when the class loads.
 */
package app.util;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReflectionUtils {
    /**
     * Lists seven primitive types; boolean and void are not among them.
     */
    private static final Class<?>[] PRIMITIVE_TYPES = new Class[]{Byte.TYPE, Short.TYPE, Character.TYPE, Integer.TYPE, Long.TYPE, Float.TYPE, Double.TYPE};
    private static final Map<Class<?>, Class<?>> PRIMITIVE_TO_WRAPPER = new HashMap();
    private static final Map<Class<?>, Class<?>> WRAPPER_TO_PRIMITIVE = new HashMap();

    public static boolean isPublicMember(Member member) {
        // Null and synthetic members count as not public.
        return member != null && Modifier.isPublic(member.getModifiers()) && !member.isSynthetic();
    }

    /**
     * 公开成员声明在包内可见的类中时，尝试设置为可访问
     */
    public static boolean makeAccessible(AccessibleObject ao) {
        // Returns true only when this call turned access on; null, already accessible,
        // non-matching or refused members give false.
        if (ao != null && !ao.isAccessible()) {
            Member m = (Member)ao;
            if (!ao.isAccessible() && Modifier.isPublic(m.getModifiers()) && isPackagePrivate(m.getDeclaringClass().getModifiers())) {
                // A security manager may refuse setAccessible; that exception is swallowed and
                // false is returned.
                try {
                    ao.setAccessible(true);
                    return true;
                } catch (SecurityException e) {
                }
            }

            return false;
        } else {
            return false;
        }
    }

    private static boolean isPackagePrivate(int modifiers) {
        // No access modifier at all means package-private.
        return !Modifier.isPrivate(modifiers) && !Modifier.isProtected(modifiers) && !Modifier.isPublic(modifiers);
    }

    static {
        PRIMITIVE_TO_WRAPPER.put(Boolean.TYPE, Boolean.class);
        PRIMITIVE_TO_WRAPPER.put(Byte.TYPE, Byte.class);
        PRIMITIVE_TO_WRAPPER.put(Character.TYPE, Character.class);
        PRIMITIVE_TO_WRAPPER.put(Short.TYPE, Short.class);
        PRIMITIVE_TO_WRAPPER.put(Integer.TYPE, Integer.class);
        PRIMITIVE_TO_WRAPPER.put(Long.TYPE, Long.class);
        PRIMITIVE_TO_WRAPPER.put(Double.TYPE, Double.class);
        PRIMITIVE_TO_WRAPPER.put(Float.TYPE, Float.class);
        // void maps to itself, so the reverse pass below skips it and WRAPPER_TO_PRIMITIVE gets
        // the other eight pairs.
        PRIMITIVE_TO_WRAPPER.put(Void.TYPE, Void.TYPE);
        Iterator iterator = PRIMITIVE_TO_WRAPPER.keySet().iterator();

        while(iterator.hasNext()) {
            Class primitiveClass = (Class)iterator.next();
            Class wrapperClass = PRIMITIVE_TO_WRAPPER.get(primitiveClass);
            if (!primitiveClass.equals(wrapperClass)) {
                WRAPPER_TO_PRIMITIVE.put(wrapperClass, primitiveClass);
            }
        }

    }
}
