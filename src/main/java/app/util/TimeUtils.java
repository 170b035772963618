/*
 * toSeconds keeps -1 as it is and otherwise divides by 1000 with truncation, so 2500 becomes 2 and
 * -2500 becomes -2.
 */
package app.util;

public abstract class TimeUtils {
    public static int toSeconds(final int n) {
        int n2;
        if (n == -1) {
            n2 = -1;
        }
        else {
            n2 = n / 1000;
        }
        return n2;
    }
}
