/*
 * Holds one public static final double array field, initialised to null.
 */
package app.di;

public abstract class ArrayConstants {
	public static final double[] values = null;
}
