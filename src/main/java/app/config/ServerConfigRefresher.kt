package app.config

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class ServerConfigRefresher(
    private val applicationCoroutineScope: CoroutineScope,
    private val serverConfigurationRemoteDataSource: ServerConfigurationRemoteDataSource
) {

    val configFlow = serverConfigurationRemoteDataSource.configFlow

    private var started = false
    private var lastSyncTime: Long? = null

    /**
     * Start the refresh
     */
    fun start() {
        if (started) {
            return
        }
        started = true

        // Every emission, including the replayed one, sets the last sync time.
        applicationCoroutineScope.launch {
            configFlow.onEach {
                lastSyncTime = System.currentTimeMillis()
            }.collect()
        }

        // start the data sync.
        serverConfigurationRemoteDataSource.start()
    }

    /**
     * Trigger a new sync; with clearCache the cached config and the last sync time are dropped.
     */
    fun reset(clearCache: Boolean = false) {
        if (clearCache) {
            // A null last sync time counts as 0, so the next refreshIfStale call always triggers a
            // sync.
            lastSyncTime = null
        }
        serverConfigurationRemoteDataSource.sync(clearCache)
    }

    /**
     * On each new server config, check if it is stale and update the remote data source if needed.
     */
    fun scheduleRefresh(maxAge: Long): Job =
        applicationCoroutineScope.launch {
            configFlow
                .drop(1)
                .collect {
                    if (it.isStale(maxAge)) {
                        // A stale download causes another sync, so this repeats while the server
                        // keeps returning stale configs.
                        reset()
                    }
                }
        }


    fun refreshIfStale(maxAge: Int) {
        val currentTime = System.currentTimeMillis()
        val lastSyncTime = lastSyncTime ?: 0L

        // maxAge is in seconds; for example, 300 means a sync when more than 300000 ms have
        // passed.
        if (currentTime - lastSyncTime > maxAge * 1000) {
            reset()
        }
    }
}
