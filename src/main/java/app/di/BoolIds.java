/*
 * Holds a single public static int identifier field, not declared final.
 */
package app.di;

public abstract class BoolIds {
	public static int bool1 = 2131689473;
}
