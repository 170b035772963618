/*
 * Four public static int identifier fields with consecutive values, none declared final.
 */
package app.di;

public abstract class AttrIds {
	public static int icon1 = 2130837525;
	public static int icon2 = 2130837526;
	public static int icon3 = 2130837527;
	public static int icon4 = 2130837528;
}
