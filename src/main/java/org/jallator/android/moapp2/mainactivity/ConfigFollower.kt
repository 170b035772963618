package org.jallator.android.moapp2.mainactivity

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import config.AppSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Hands each configuration the flow holds to onConfig, on the main thread, while the activity is
 * started (the latest one again after each start).
 */
fun followConfig(activity: AppCompatActivity, configFlow: Flow<AppSettings>, onConfig: (AppSettings) -> Unit) {
    activity.lifecycleScope.launch {
        // Collection stops at onStop and begins again at onStart, so onConfig never runs while the
        // activity is stopped.
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            configFlow.collect { onConfig(it) }
        }
    }
}
