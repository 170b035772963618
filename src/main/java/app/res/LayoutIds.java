/*
 * Holds three non-final static int identifiers that the static initializer sets once.
 */
package app.res;

public abstract class LayoutIds {

    public static int layoutA;

    public static int layoutB;

    public static int layoutC;

    static {
        layoutA = 2130903084;
        layoutB = 2130903631;
        layoutC = 2130903859;
    }

}
