/*
 * Singleton key for fetching an AppComponents value from ViewModel creation extras. The private
 * constructor leaves INSTANCE as the only key object.
 */
package app.di;

import androidx.lifecycle.viewmodel.CreationExtras;

public final class SingletonInstance implements CreationExtras.Key<AppComponents> {
	public static final SingletonInstance INSTANCE = new SingletonInstance();

	private SingletonInstance() {}
}
