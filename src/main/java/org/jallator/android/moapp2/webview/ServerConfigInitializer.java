/*
 * Kotlin one-argument function that builds a ServerConfigViewModel from view model creation
 * extras, taking the app component container from them and passing its ServerConfigRefresher to
 * the constructor.
 */
package org.jallator.android.moapp2.webview;

import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.di.AppComponents;
import app.di.SingletonInstance;
import app.config.ServerConfigRefresher;

final class ServerConfigInitializer extends Lambda implements Function1 {

    public static final ServerConfigInitializer INSTANCE = new ServerConfigInitializer();

    ServerConfigInitializer() {
        super(1);
    }

    public ServerConfigViewModel create(final CreationExtras initializer) {

        Intrinsics.checkNotNullParameter(initializer, "$this$initializer");

        // The container is stored under the SingletonInstance.INSTANCE key; checkNotNull throws
        // when it is absent.
        final AppComponents appComponents =
                (AppComponents) initializer.get(SingletonInstance.INSTANCE);
        Intrinsics.checkNotNull(appComponents);

        final ServerConfigRefresher configRepository = appComponents.getTabSettings();

        appComponents.getPrimaryService();

        return new ServerConfigViewModel(configRepository);
    }

    @Override
    public Object invoke(Object initializer) {
        // Untyped Function1 entry point; the cast fails for anything but CreationExtras.
        return create((CreationExtras) initializer);
    }

}
