/*
 * Static helpers for joining object arrays and for testing whether an int or object array contains
 * a value; null arrays count as empty in both contains checks.
 */
package app.util;

import java.lang.reflect.Array;
import java.util.Arrays;

import common.ObjectUtils;

public abstract class ArrayUtils {
    /**
     * Sizes the result from all inputs, copies the first array with Arrays.copyOf (which keeps its
     * runtime element type) and appends the rest in order. For example, {a,b} and {c} give length
     * 3, with c written at index 2. A null inner array throws.
     */
    public static Object[] concat(final Object[]... array2) {
        if (array2.length == 0) {
            return (Object[]) Array.newInstance(array2.getClass(), 0);
        }
        int n = 0;
        for (int i = 0; i < array2.length; ++i) {
            n += array2[i].length;
        }
        final Object[] original = Arrays.copyOf(array2[0], n);
        int sourcePos = array2[0].length;
        for (int j = 1; j < array2.length; ++j) {
            final Object[] array3 = array2[j];
            final int length = array3.length;
            System.arraycopy(array3, 0, original, sourcePos, length);
            sourcePos += length;
        }
        return original;
    }

    public static boolean containsInt(final int[] array, final int b) {
        if (array == null) {
            return false;
        }
        for (int length = array.length, i = 0; i < length; ++i) {
            if (array[i] == b) {
                return true;
            }
        }
        return false;
    }

    /**
     * Equality is decided by ObjectUtils.equal, and the loop stops at the first match.
     */
    public static boolean containsElement(final Object[] array, final Object o) {
        int length;
        if (array != null) {
            length = array.length;
        } else {
            length = 0;
        }
        int i = 0;
        int n = -1;
        while (i < length) {
            if (ObjectUtils.equal(array[i], o)) {
                n = i;
                break;
            }
            ++i;
        }
        return n >= 0;
    }
}
