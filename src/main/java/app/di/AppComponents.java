/*
 * Interface that exposes three shared objects: a request service, a coroutine scope and a config
 * refresher.
 */
package app.di;

import app.config.ServerConfigRefresher;
import app.data.ServerRequest;
import kotlinx.coroutines.CoroutineScope;

public interface AppComponents {
	ServerRequest getPrimaryService();

	CoroutineScope getApiClient();

	ServerConfigRefresher getTabSettings();
}
