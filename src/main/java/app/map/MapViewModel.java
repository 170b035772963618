/*
 * Provides a ViewModel that exposes the server configuration as a Flow, taken from a
 * ServerConfigRefresher when constructed. Its factory is built once in the static initializer,
 * with MapViewModelInitializer registered as the single initializer for MapViewModel. Both the
 * static getFactory and Companion.getFactory return that same instance.
 */
package app.map;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder;

import app.config.ServerConfigRefresher;
import config.AppSettings;
import kotlinx.coroutines.flow.Flow;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Reflection;

public final class MapViewModel extends ViewModel {
    private final Flow<AppSettings> serverConfig;

    public MapViewModel(ServerConfigRefresher serverConfigurationRepository) {
        super();
        // getConfigFlow is called once here, so every collector of getServerConfig gets the same
        // Flow instance.
        this.serverConfig = serverConfigurationRepository.getConfigFlow();
    }

    public static final ViewModelProvider.Factory getFactory() {
        return factory;
    }

    public final Flow<AppSettings> getServerConfig() {
        return serverConfig;
    }

    public static final Factory Companion = new Factory(null);

    public static final class Factory {
        private Factory() {
        }

        /**
         * The marker parameter is ignored; this only forwards to the private constructor so
         * Companion can be created here.
         */
        public /* synthetic */ Factory(DefaultConstructorMarker marker) {
            this();
        }

        public final ViewModelProvider.Factory getFactory() {
            return MapViewModel.getFactory();
        }
    }

    private static final ViewModelProvider.Factory factory;

    static {
        InitializerViewModelFactoryBuilder builder = new InitializerViewModelFactoryBuilder();
        MapViewModelInitializer init = MapViewModelInitializer.INSTANCE;

        // Keyed by the Kotlin class of MapViewModel, so the built factory can create only this
        // ViewModel type.
        builder.addInitializer(Reflection.getOrCreateKotlinClass(MapViewModel.class), init);

        factory = builder.build();
    }
}
