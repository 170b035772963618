/*
 * Downloads the server configuration over HTTP and publishes it through a shared flow that replays
 * the latest value to new collectors. start runs the first sync only once. sync takes a mutex
 * without waiting, then a coroutine retries the download until one succeeds, emits it and releases
 * the mutex. Each download passes the cached configuration to the request, merges its extras into
 * the new one and saves the result.
 */
package app.config

import android.content.Context
import android.util.Log
import app.data.ServerRequest
import app.di.PreferenceSettings
import app.di.debug
import app.di.getClassName
import config.AppSettings
import app.util.IoUtils
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import org.json.JSONObject

class ServerConfigurationRemoteDataSource(
    private val applicationCoroutineScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher,
    private val applicationContext: Context
) {

    /**
     * replay = 1 keeps only the latest configuration, and sync reads it back as the previous
     * config for the next download.
     */
    private val configChannel = MutableSharedFlow<AppSettings>(replay = 1)
    val configFlow: SharedFlow<AppSettings> = configChannel

    private val mutex = Mutex()
    private var started = false

    fun start() {
        if (started) {
            return
        }
        started = true

        sync(false)
    }

    fun sync(clearCache: Boolean) {
        // tryLock returns false instead of suspending, so a sync call made while a download is
        // running is dropped, including its clearCache request.
        val isLocked = mutex.tryLock()
        debug { "isLocked : $isLocked" }

        if (isLocked) {
            // reset the replay cache only if clearCache is true
            if (clearCache) {
                debug { "clearCache: $clearCache" }
                // After the reset, the next download gets null as the previous config, so no
                // extras are merged into the new one.
                configChannel.resetReplayCache()
            }

            applicationCoroutineScope.launch {
                // retry until a configuration was downloaded; the mutex is released on success or cancellation
                while (true) {
                    try {
                        val initialConfig = configChannel.replayCache.firstOrNull()
                        val newConfig = downloadConfiguration(applicationContext, initialConfig)
                        debug {
                            "Pushing new server configuration downstream productName: ${newConfig.productName}, lastChanged: ${newConfig.lastChanged}"
                        }
                        configChannel.emit(newConfig)
                        // The lock is released only after emit returns, so a new sync cannot start
                        // while this result is still being published.
                        mutex.unlock()
                        return@launch
                    } catch (ex: CancellationException) {
                        // Releasing here keeps later sync calls from being blocked after
                        // cancellation, and the rethrow ends the coroutine.
                        mutex.unlock()
                        throw ex
                    } catch (ex: Exception) {
                        // TODO specific catch
                        Log.e(getClassName(), "Error while downloading server configuration", ex)
                        // Other failures are retried after two seconds with the mutex still held,
                        // so sync calls made in the meantime are ignored.
                        delay(2000)
                    }
                }
            }
        }
    }

    private suspend fun downloadConfiguration(context: Context, config: AppSettings?): AppSettings {
        val getRequiredSetting = PreferenceSettings.getRequiredSetting(
            context,
            "com.jallator.android.moapp2.TABSETTINGS_URL"
        )
        return withContext(ioDispatcher) {
            debug { "Downloading server configuration from $getRequiredSetting" }

            var input: InputStream? = null
            var con: HttpURLConnection? = null

            try {
                con = ServerRequest.openConnection(
                    context,
                    config,
                    null,
                    URL(getRequiredSetting),
                    null
                )
                input = con.inputStream

                // The whole response body is parsed as one JSON object, and a parse error
                // propagates to the retry loop in sync.
                AppSettings(JSONObject(IoUtils.streamToString(input))).also { newConfig ->
                    config?.extras?.let {
                        newConfig.mergeExtras(it)
                    }
                    // Kept where AppSettings.load finds the last downloaded configuration.
                    newConfig.save(context)
                }
            } finally {
                // This runs on success or failure; input is still null if opening the connection
                // threw.
                IoUtils.closeQuietly(input)
                con?.disconnect()
            }
        }
    }
}
