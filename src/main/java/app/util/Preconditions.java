/*
 * Throws IllegalArgumentException with a formatted message when a required condition is false.
 */
package app.util;

public class Preconditions {

    public static void checkArgument(boolean value, String message, Object... args) {
        if (!value) {
            throw new IllegalArgumentException(String.format(message, args));
        }
    }

}
