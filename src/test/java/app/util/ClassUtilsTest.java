/*
 * Checks that ClassUtils.getAllInterfaces returns a class's interfaces in the order they are
 * found, each once, and null for null.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.Serializable;
import java.util.Arrays;
import java.util.RandomAccess;
import org.junit.Test;

public class ClassUtilsTest {
    interface Base {}
    interface Child extends Base, Serializable {}
    static class Parent implements Child {}
    static class Leaf extends Parent implements RandomAccess, Base {}

    @Test
    public void interfacesInDiscoveryOrderWithoutRepeats() {
        // Leaf declares RandomAccess and Base. Its superclass Parent adds Child, and Child brings
        // Serializable. Base, also reached through Child, is not listed again.
        assertEquals(Arrays.asList(RandomAccess.class, Base.class, Child.class, Serializable.class),
                ClassUtils.getAllInterfaces(Leaf.class));
        assertNull(ClassUtils.getAllInterfaces(null));
    }
}
