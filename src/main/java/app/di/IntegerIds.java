/*
 * Holds a single public static int identifier field, not declared final.
 */
package app.di;

public abstract class IntegerIds {
	public static int integer1 = 2131558400;
}
