/*
 * Holds a single public static int identifier field, not declared final.
 */
package app.di;

public abstract class ColorIds {
	public static int color1 = 2131755128;
}
