/*
 * Holds two non-final static int identifiers set by the static initializer.
 */
package app.res;

public abstract class StringIds {

    public static int stringA;

    public static int stringB;

    static {
        stringA = 2131099748;
        stringB = 2131099749;
    }
}
