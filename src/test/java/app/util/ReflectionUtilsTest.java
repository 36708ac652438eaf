/*
 * Checks ReflectionUtils.isPublicMember and makeAccessible on methods of a package-private nested
 * class and of a public one.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import org.junit.Test;

public class ReflectionUtilsTest {
    static class Hidden {
        public void open() {}
        void closed() {}
    }

    public static class Visible {
        public void open() {}
    }

    @Test
    public void publicMemberOfPackagePrivateClassIsOpenedOnly() throws Exception {
        Method open = Hidden.class.getDeclaredMethod("open");
        assertTrue(ReflectionUtils.isPublicMember(open));
        // A public method of a non-public class is opened: true the first time, then false once it
        // is already accessible.
        assertTrue(ReflectionUtils.makeAccessible(open));
        assertFalse(ReflectionUtils.makeAccessible(open));

        Method closed = Hidden.class.getDeclaredMethod("closed");
        assertFalse(ReflectionUtils.isPublicMember(closed));
        // A method that is not public is not opened, and a public method of a public class needs
        // no opening, so both give false.
        assertFalse(ReflectionUtils.makeAccessible(closed));
        assertFalse(ReflectionUtils.makeAccessible(Visible.class.getDeclaredMethod("open")));
    }
}
