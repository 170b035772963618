/*
 * Returns the fully qualified runtime class name of a given non-null object.
 */
package app.di;

public abstract class ObjectClassNameKt {
	public static final String getClassName(Object obj) {
		String className = obj.getClass().getName();
		return className;
	}
}
