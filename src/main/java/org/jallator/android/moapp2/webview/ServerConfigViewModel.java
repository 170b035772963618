package org.jallator.android.moapp2.webview;

import G.c_2;

import Z1.l_2;
import Z1.t_2;

import androidx.lifecycle.J_2;
import androidx.lifecycle.M_2;

import app.config.ServerConfigRefresher;
import k2.h_2;

@SuppressWarnings("unused")
public final class ServerConfigViewModel extends J_2 {

    /**
     * Exposes the shared factory to callers through Companion.getFactory.
     */
    public static final Companion Companion = new Companion();

    private static final M_2.b_2 FACTORY;

    static {

        // The factory is built once, mapping this view model class to ServerConfigInitializer.
        final c_2 factoryBuilder = new c_2();

        factoryBuilder.a(
                t_2.b(ServerConfigViewModel.class),
                ServerConfigInitializer.INSTANCE
        );

        FACTORY = factoryBuilder.b();

    }

    private final ServerConfigRefresher repository;

    private final h_2 settings;

    public ServerConfigViewModel(ServerConfigRefresher serverConfigurationRepository) {
        super();

        // Rejects a null repository before any field is set.
        l_2.e(serverConfigurationRepository, "serverConfigurationRepository");

        this.repository = serverConfigurationRepository;
        // The flow is read once at construction, so getSettings always returns the same instance.
        this.settings = serverConfigurationRepository.getConfigFlow();

    }

    public h_2 getSettings() {
        return this.settings;
    }

    /**
     * Passes the interval straight to the repository, which schedules its refreshes.
     */
    public void setPollInterval(final long interval) {
        this.repository.scheduleRefresh(interval);
    }

    public static final class Companion {

        private Companion() {
        }

        public M_2.b_2 getFactory() {
            return ServerConfigViewModel.FACTORY;
        }

    }

}
