package common;

public abstract class ObjectUtils {
    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean equal(Object a, Object b) {
        // a == b covers two nulls, so equals is never called on null.
        return a == b || (a != null && a.equals(b));
    }
}
