package app.di;

import app.config.ServerConfigRefresher;
import app.data.ServerRequest;
import app.network.ApiClient;

/**
 * Accessors for the request service, API client and tab settings refresher.
 */
public interface AppComponents {
	ServerRequest getPrimaryService();

	ApiClient getApiClient();

	ServerConfigRefresher getTabSettings();
}
