package org.jallator.android.moapp2.webview;

import Y1.l_2;

import Z1.m_2;

import app.di.AppComponents;
import app.di.SingletonInstance;
import app.config.ServerConfigRefresher;

/**
 * Builds ServerConfigViewModel from the app's singleton components for the factory.
 */
final class ServerConfigInitializer extends m_2 implements l_2 {

    public static final ServerConfigInitializer INSTANCE = new ServerConfigInitializer();

    ServerConfigInitializer() {
        super(1);
    }

    public ServerConfigViewModel create(final G.a_2 initializer) {

        Z1.l_2.e(initializer, "$this$initializer");

        final AppComponents appComponents =
                (AppComponents) initializer.a(SingletonInstance.INSTANCE);
        // Fails when the components are not registered with the initializer.
        Z1.l_2.b(appComponents);

        final ServerConfigRefresher configRepository = appComponents.getTabSettings();

        final AppComponents appComponents2 =
                (AppComponents) initializer.a(SingletonInstance.INSTANCE);
        Z1.l_2.b(appComponents2);

        // The primary service is fetched only for its side effect; the result is unused.
        appComponents2.getPrimaryService();

        return new ServerConfigViewModel(configRepository);
    }

    @Override
    public Object h(Object initializer) {
        // Entry point called by the factory with an untyped argument.
        return create((G.a_2) initializer);
    }

}
