/*
 * Four public static int identifier fields with ascending values, none declared final.
 */
package app.di;

public abstract class ViewIds {
	public static int view1 = 2131165379;
	public static int view2 = 2131165384;
	public static int view3 = 2131165385;
	public static int view4 = 2131165388;
}
