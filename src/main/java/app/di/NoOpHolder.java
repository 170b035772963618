/*
 * Provides a static method whose empty body does nothing when called.
 */
package app.di;

public abstract class NoOpHolder {
	public static void noOp() {}
}
