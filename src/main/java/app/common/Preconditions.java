/*
 * Returns a non-null reference unchanged; a null one throws NullPointerException whose message is
 * String.valueOf(message).
 */
package app.common;

public abstract class Preconditions {
    public static <T> T checkNotNull(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
