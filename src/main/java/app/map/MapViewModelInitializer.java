/*
 * Creates a MapViewModel from CreationExtras. It takes the AppComponents stored under
 * SingletonInstance.INSTANCE, gets its ServerConfigRefresher through getTabSettings and hands that
 * to the constructor.
 */
package app.map;

import androidx.lifecycle.viewmodel.CreationExtras;

import app.config.ServerConfigRefresher;
import app.di.AppComponents;
import app.di.SingletonInstance;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class MapViewModelInitializer extends Lambda implements Function1 {
    public static final MapViewModelInitializer INSTANCE = new MapViewModelInitializer();

    MapViewModelInitializer() {
        // super(1) declares a one-argument function, matching invoke below.
        super(1);
    }

    public final MapViewModel create(CreationExtras $this$initializer) {
        Object obj = $this$initializer.get(SingletonInstance.INSTANCE);
        // Intrinsics.checkNotNull throws when the extras hold nothing under that key, so the
        // components must be supplied before the factory is used.
        Intrinsics.checkNotNull(obj);
        ServerConfigRefresher serverConfigurationRepository = ((AppComponents) obj).getTabSettings();
        return new MapViewModel(serverConfigurationRepository);
    }

    @Override
    public Object invoke(Object obj) {
        return create((CreationExtras) obj);
    }
}
