/*
 * Holds one public int, assigned once by the static initializer.
 */
package res;

public abstract class AttrIds {
    public static int attrId;

    static {
        attrId = 2130903356;
    }
}
