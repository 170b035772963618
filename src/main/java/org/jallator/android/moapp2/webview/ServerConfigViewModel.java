/*
 * View model exposing app settings as a Flow and letting callers set how often they are refreshed,
 * both through one ServerConfigRefresher. Its factory is built once when the class loads, with
 * ServerConfigInitializer registered for this class, so view model providers create instances from
 * creation extras instead of a no-argument constructor.
 */
package org.jallator.android.moapp2.webview;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder;

import config.AppSettings;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlinx.coroutines.flow.Flow;

import app.config.ServerConfigRefresher;

@SuppressWarnings("unused")
public final class ServerConfigViewModel extends ViewModel {

    public static final Companion Companion = new Companion();

    private static final ViewModelProvider.Factory FACTORY;

    static {

        final InitializerViewModelFactoryBuilder factoryBuilder = new InitializerViewModelFactoryBuilder();

        // Keyed by the Kotlin class, so the factory serves requests for this view model type.
        factoryBuilder.addInitializer(
                Reflection.getOrCreateKotlinClass(ServerConfigViewModel.class),
                ServerConfigInitializer.INSTANCE
        );

        FACTORY = factoryBuilder.build();

    }

    private final ServerConfigRefresher repository;

    private final Flow<AppSettings> settings;

    public ServerConfigViewModel(ServerConfigRefresher serverConfigurationRepository) {
        super();

        Intrinsics.checkNotNullParameter(serverConfigurationRepository, "serverConfigurationRepository");

        this.repository = serverConfigurationRepository;
        // The flow is fetched once, so getSettings returns the same flow object for the life of
        // this instance.
        this.settings = serverConfigurationRepository.getConfigFlow();

    }

    /**
     * The factory for callers that cannot reach the Companion field (Kotlin).
     */
    public static ViewModelProvider.Factory getFactory() {
        return FACTORY;
    }

    public Flow<AppSettings> getSettings() {
        return this.settings;
    }

    public void setPollInterval(final long interval) {
        this.repository.scheduleRefresh(interval);
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Returns the same static factory as getFactory.
         */
        public ViewModelProvider.Factory getFactory() {
            return ServerConfigViewModel.FACTORY;
        }

    }

}
