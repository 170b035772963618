package app.di;

/**
 * Private constructor, so INSTANCE is the only object of this type.
 */
public final class SingletonInstance implements core.instance.SingletonType {
	public static final SingletonInstance INSTANCE = new SingletonInstance();

	private SingletonInstance() {}
}
