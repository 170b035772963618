/*
 * Holds one public int, assigned once by the static initializer.
 */
package res;

public abstract class StringIds {
    public static int stringId;

    static {
        stringId = 2131821664;
    }
}
