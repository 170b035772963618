/*
 * Eight public static int identifier fields whose values run consecutively from 2131427393 to
 * 2131427400, one value per field.
 */
package app.di;

public abstract class StringIds {
	public static int string1 = 2131427393;
	public static int string2 = 2131427394;
	public static int string3 = 2131427395;
	public static int string4 = 2131427396;
	public static int string5 = 2131427397;
	public static int string6 = 2131427398;
	public static int string7 = 2131427399;
	public static int string8 = 2131427400;
}
