package org.jallator.android.moapp2

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.webkit.CookieSyncManager
import app.config.ServerConfigRefresher
import app.config.ServerConfigurationRemoteDataSource
import app.data.ServerRequest
import app.di.AppComponents
import app.di.NoOpHolder
import app.di.PreferenceSettings
import app.di.getClassName
import java.lang.ref.WeakReference
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.system.exitProcess
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class MoAppApplication : Application(), AppComponents {
    private class CoroutineErrorHandler(private val app: MoAppApplication) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e(app.getClassName(), "CoroutineExceptionHandler:", exception)
        }
    }
    // One scope for the whole app, so cancelling it stops all its work.
    private val coroutineScope: CoroutineScope by lazy {
        // SupervisorJob keeps one failing child from cancelling its siblings. Uncaught failures
        // are logged by CoroutineErrorHandler instead of crashing.
        val job = SupervisorJob()
        val errorHandler = CoroutineErrorHandler(this)
        CoroutineScope(job + errorHandler)
    }
    private val configRefresher: ServerConfigRefresher = ServerConfigRefresher(applicationCoroutineScope = apiClient, ServerConfigurationRemoteDataSource(apiClient, Dispatchers.IO, this))
    private val serverRequest = ServerRequest(tabSettings)
    private var currentActivity: WeakReference<Activity>? = null

    private fun createNotificationChannel() {
        // Channels müssen seit API 26 explizit registriert werden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NoOpHolder.noOp()
            val channel = NotificationChannel("channel_general", "Allgemein", NotificationManager.IMPORTANCE_DEFAULT)
            val systemService = getSystemService(NotificationManager::class.java)
            if (systemService != null) {
                systemService.createNotificationChannel(channel)
            } else {
                Log.e(this.getClassName(), "NotificationManager not available")
            }
        }
    }

    private fun showInternetDialog() {
        // This uses the most recently created activity. The reference can be null or cleared if no
        // activity is alive at that moment; with no window for the dialog, the app exits at once.
        val builder = AlertDialog.Builder(currentActivity?.get() ?: exitProcess(1))
        builder.setTitle("Fehler")
            .setMessage("Für die Nutzung der App wird eine Internetverbindung benötigt.")
        builder.setPositiveButton("OK"){ dialog, which ->
            exitApp(dialog, which)
        }
        // Back and outside taps cannot close the dialog, so OK, and with it exiting the app, is
        // the only way out.
        builder.setCancelable(false)
        builder.show()
    }
    private fun exitApp(dialog: DialogInterface, which: Int) {
        // This ends the whole process with a nonzero status. The dialog arguments are not used.
        exitProcess(1)
    }

    private fun registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(object :
            ActivityLifecycleCallbacks {
            override fun onActivityCreated(
                activity: Activity,
                bundle: Bundle?
            ) {
                // Only creation updates this. Starting or resuming an earlier activity does not
                // make it current again.
                currentActivity = WeakReference(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                // This clears the reference when any activity is destroyed, even if it is not the
                // one stored.
                currentActivity?.clear()
            }

            override fun onActivityPaused(activity: Activity) {
            }

                override fun onActivityResumed(activity: Activity) {
            }


            override fun onActivitySaveInstanceState(
                activity: Activity,
                outState: Bundle
            ) {
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }
        })
    }

    private fun startServerCheck() {
        GlobalScope.launch {
                    // Warten, bis wir eine ServerConfiguration haben:
                    val configAvailable = withTimeoutOrNull(7.seconds) {
                        // The first configuration, held or still to come (the flow replays the last
                        // one). No configuration within 7 seconds makes the block return null.
                        tabSettings.configFlow.first()
                        true
                    }

                    // configAvailable is only true when a configuration arrived; a timeout
                    // gives null and leads to the error path.
                    if (configAvailable != true) {
                        // Sonst abbrechen und Fehlermeldung anzeigen.
                        apiClient.cancel("ServerConfiguration not available")

                        // Dialog auf Main-Thread (UI) anzeigen.
                        withContext(Dispatchers.Main) {
                            // The dialog needs the UI thread, and this coroutine runs on
                            // GlobalScope's default dispatcher.
                            showInternetDialog()
                        }
                    }
        }
    }

    override fun getPrimaryService(): ServerRequest {
        return serverRequest
    }

    override fun getApiClient(): CoroutineScope {
        return coroutineScope
    }

    override fun getTabSettings(): ServerConfigRefresher {
        return configRefresher
    }

    override fun onCreate() {
        super.onCreate()
        // Registered first so the first activity created is captured and the internet dialog has a
        // window to attach to.
        registerActivityCallbacks()
        CookieSyncManager.createInstance(this)
        PreferenceSettings.seedDefaults(this)
        createNotificationChannel()
        // Refreshing starts before the check. The check then waits for the first configuration,
        // whether it arrives before or after the check begins.
        this.tabSettings.start()
        startServerCheck()
    }
}
