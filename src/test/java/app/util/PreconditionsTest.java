/*
 * Checks that Preconditions.checkArgument does nothing when its condition holds and otherwise
 * throws IllegalArgumentException with the formatted message.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class PreconditionsTest {
    @Test
    public void failureFormatsTheMessage() {
        Preconditions.checkArgument(true, "unused %s", "x");
        try {
            // %s takes "size" and %d takes 3, giving "bad size of 3".
            Preconditions.checkArgument(false, "bad %s of %d", "size", 3);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("bad size of 3", e.getMessage());
        }
    }
}
