/*
 * Opens HTTP connections to the app's server that carry device, location, display and settings
 * headers and share cookies with the WebView cookie store. The companion's buildHeaders gathers
 * header values from the settings object, system services and shared preferences. connect opens
 * the connection, adds stored cookies and those headers, lets a caller's configurator adjust it,
 * connects, and saves any returned cookies. fetch ties these together: it waits for the first
 * settings value from the refresher's flow, builds headers on the main dispatcher, then connects
 * on the IO dispatcher, while openConnection runs the same two steps on the caller's thread.
 */
package app.data

import android.Manifest
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.location.Location
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.Surface
import android.webkit.CookieManager
import androidx.core.content.ContextCompat
import app.config.ServerConfigRefresher
import app.di.PreferenceSettings
import app.di.getClassName
import config.AppSettings
import app.util.ListJoiner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.withContext
import org.jallator.android.moapp2.push.FcmMessagingService
import org.jallator.android.moapp2.webview.WebViewFragment
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

/**
 * The refresher's configFlow supplies the settings that fetch passes to buildHeaders.
 */
class ServerRequest(private val serverConfigurationRepository: ServerConfigRefresher) {

    companion object RequestFactory {

        /**
         * Runs after connect has set the Cookie property, and setRequestProperty replaces an
         * existing value for the same key, so a Cookie entry in the map would win over the stored
         * cookies.
         */
        private fun applyHeaders(headers: Map<String, String?>, connection: HttpURLConnection) {
            for ((key, value) in headers) {
                connection.setRequestProperty(key, value)
            }
        }

        /**
         * Returns what CookieManager holds for the URL's string form, or null when it has nothing
         * for it.
         */
        fun readCookies(url: URL): String? {
            return CookieManager.getInstance().getCookie(url.toString())
        }

        /**
         * Called once per Set-Cookie response header, so each cookie is stored by its own call.
         */
        private fun storeCookie(url: URL, cookieSet: String) {
            CookieManager.getInstance().setCookie(url.toString(), cookieSet)
        }

        /**
         * Fine is checked first, so an app granted both permissions reports "fine"; "coarse" only
         * when fine is denied, and "notdetermined" when neither is granted.
         */
        private fun locationPermissionState(context: Context): String {
            return if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                "fine"
            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                "coarse"
            } else {
                "notdetermined"
            }
        }

        /**
         * Wifi is checked before mobile, so with both connected the result is "wifi"; when neither
         * is connected it returns null, which buildHeaders stores as a null header value.
         */
        private fun networkType(context: Context): String? {
            val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            val mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            return if (wifi!= null && wifi.isConnected) {
                "wifi"
            } else if (mobile != null && mobile.isConnected) {
                "wwan"
            } else {
                null
            }
        }

        /**
         * Returns an empty map at once when settings exist but no URL pattern matches, so connect
         * then sends only cookies and the configurator's changes. With null settings the request
         * is marked as a first configuration request and the settings-based headers are skipped.
         */
        fun buildHeaders(
            context: Context,
            settings: AppSettings?,
            lastKnownLocation: Location?,
            url: URL
        ): Map<String, String?> {

            val headers = HashMap<String, String?>()

            val applicationContext = context.applicationContext

            settings?.let {
                if (!matchesConfiguredUrl(it, url)) {
                    return HashMap()
                }
                // String concatenation turns the date value into its string form.
                headers["Moapp-Current-Conf-Date"] = "" + it.configDate
            } ?: run {
                Log.w(getClassName(), "serverConfiguration is null. This is an error, if it's not a fresh launch of the app!")
                headers["Moapp-First-Conf"] = "1"
            }

            headers["Moapp-Type"] = "android"
            headers["Moapp-Phone-Name"] = Build.MODEL
            headers["Moapp-Service-Id"] = PreferenceSettings.getRequiredSetting(applicationContext, "com.jallator.android.moapp2.SERVICE_ID")
            // ANDROID_ID identifies the device per app signing key and user.
            headers["Moapp-Udid"] = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
            headers["Moapp-Build-Version"] = PreferenceSettings.buildVersionLabel(applicationContext)
            headers["Moapp-Version-Code"] = "" + PreferenceSettings.getVersionCode(applicationContext)
            headers["Moapp-App-Version"] = PreferenceSettings.getBuildName(applicationContext)
            headers["Moapp-Android-Api-Level"] = "" + Build.VERSION.SDK_INT
            headers["Moapp-Android-Version"] = "" + Build.VERSION.RELEASE

            lastKnownLocation?.let {
                headers["Moapp-Latitude"] = "" + it.latitude
                headers["Moapp-Longitude"] = "" + it.longitude

                // Location.time is milliseconds since the epoch; the pattern formats it to whole
                // seconds in the device's default time zone.
                val timestamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(it.time))
                // The permission state is sent only together with a location, so without a
                // location no GPS headers are added at all.
                headers["Moapp-Gps-Authorization"] = locationPermissionState(context)
                headers["Moapp-Gps-Timestamp"] = timestamp
            }

            // Installed Apps
            settings?.let { settings ->
                val installedApps =  ArrayList<String>()
                // Each package name from the settings is looked up, and names that are not
                // installed throw NameNotFoundException and are dropped. For a settings list a, b,
                // c with only b missing, the header is built from a and c.
                settings.installedApps.forEach {
                    try {
                        val info: ApplicationInfo = applicationContext.packageManager.getApplicationInfo(it, 0)
                        installedApps.add(info.packageName)
                    } catch (e: PackageManager.NameNotFoundException) {
                    }
                }
                // ListJoiner receives a comma as separator.
                headers["Moapp-Installed-Apps"] = ListJoiner.join(installedApps, ",")
            }

            val displayMetrics = DisplayUtils.getDefaultDisplayMetrics(applicationContext)

            // Display
            headers["Moapp-Screen-Width"] = "" + displayMetrics.widthPixels
            headers["Moapp-Screen-Height"] = "" + displayMetrics.heightPixels

            // DPI
            headers["Moapp-XDPI"] = "" + displayMetrics.xdpi
            // xdpi and ydpi are floats, so these strings carry a decimal part.
            headers["Moapp-YDPI"] = "" + displayMetrics.ydpi

            // Classification
            headers["Moapp-DPI-Classification"] = densityClass(displayMetrics)

            // Orientation
            val display = DisplayUtils.getDefaultDisplay(applicationContext)
            headers["Moapp-Screen-Orientation"] = screenOrientation(display)

            // Network connection type
            headers["Moapp-Internet-Connection"] = networkType(applicationContext)

            // Push Token
            headers["Moapp-Device-Token"] = FcmMessagingService.getFcmToken()

            // Local storage data
            val sharedPreferences = applicationContext.getSharedPreferences(
                WebViewFragment.getPreferencesArgKey(), Context.MODE_PRIVATE)
            // An absent key yields the empty default, which the isEmpty check below keeps out of
            // the headers.
            val localStorageJson = sharedPreferences.getString("moapp-local-data", "")
            if (!TextUtils.isEmpty(localStorageJson)) {
                headers["Moapp-Local-Data"] = localStorageJson
            }

            // Send former push tokens
            val formerTokens = DeviceTokenStore.removeToken(applicationContext, FcmMessagingService.getFcmToken())
            if (!DeviceTokenStore.isEmptyTokens(formerTokens)) {
                headers["Moapp-Former-Device-Tokens"] = formerTokens
            }

            // Background restriction
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val am = applicationContext.getSystemService(android.app.ActivityManager::class.java)
                if (am == null) {
                    Log.e(getClassName(), "Could not get activity manager")
                }
                else {
                    val isBackgroundRestricted = am.isBackgroundRestricted
                    headers["Moapp-Is-Background-Restricted"] = if (isBackgroundRestricted) "1" else  "0"
                }
            }

            // Dark mode
            val configuration = context.resources.configuration

            // Read from the passed context, not applicationContext, so the caller's own
            // configuration decides the scheme.
            headers["Moapp-Color-Scheme"] = colorScheme(configuration)

            return headers
        }

        /**
         * Only exact density buckets are named; a 420 dpi screen matches none of the cases and is
         * reported as DENSITY_UNKNOWN.
         */
        private fun densityClass(displayMetrics: DisplayMetrics): String {
            val density = displayMetrics.densityDpi
            return when (density) {
                DisplayMetrics.DENSITY_LOW -> "DENSITY_LOW" // 120dpi (.75)
                DisplayMetrics.DENSITY_DEFAULT -> "DENSITY_MEDIUM" // 160dpi (1) (default baseline)
                DisplayMetrics.DENSITY_HIGH -> "DENSITY_HIGH" // 240dpi (1.5)

                // These buckets are 320, 480 and 640 dpi.
                DisplayMetrics.DENSITY_XHIGH -> "DENSITY_XHIGH"
                DisplayMetrics.DENSITY_XXHIGH -> "DENSITY_XXHIGH"

                DisplayMetrics.DENSITY_XXXHIGH -> "DENSITY_XXXHIGH"
                else -> "DENSITY_UNKNOWN"
            }
        }
        /**
         * The label follows the rotation value alone, so a device whose natural orientation is
         * landscape reports "portrait" at ROTATION_0.
         */
        private fun screenOrientation(display: Display): String {
            return when (display.rotation) {
                Surface.ROTATION_0 -> {"portrait"}
                Surface.ROTATION_90-> {"landscape"}
                Surface.ROTATION_180-> {"portrait"}
                Surface.ROTATION_270-> {"landscape"}
                else -> {"unknown"}
            }
        }

        private fun colorScheme(config: Configuration): String {
            // The mask keeps only the night bits; UI_MODE_NIGHT_UNDEFINED falls to "unknown".
            return when (config.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_YES -> {"dark"}
                Configuration.UI_MODE_NIGHT_NO-> {"light"}
                else -> {"unknown"}
            }
        }

        private fun matchesConfiguredUrl(appSettings: AppSettings, url: URL): Boolean {
            appSettings.urlPatterns.forEach {
                // matches() requires the pattern to cover the whole URL string, not just part of
                // it; the first match returns true, and an empty pattern list gives false.
                if (it.matcher(url.toString()).matches()) {
                    return true;
                }
            }
            return false
        }

        /**
         * Both steps block, so this is meant for a background thread.
         */
        fun openConnection(context: Context, serverConfiguration: AppSettings?, lastKnownLocation: Location?, url: URL, configurator: ConnectionConfigurator?): HttpURLConnection {
            val headers = buildHeaders(context, serverConfiguration, lastKnownLocation, url)
            val connection = connect(headers, url, configurator)
            return connection
        }

        /**
         * The order is cookies, then headers, then configurator, so the configurator sees every
         * property and can override any of them; an IOException from configure propagates before
         * connect() is reached.
         */
        fun connect(headers: Map<String, String?>, url: URL, configurator: ConnectionConfigurator?): HttpURLConnection {
            val connection = url.openConnection() as HttpURLConnection
            val serviceUrl = connection.url
            val cookieSet = readCookies(serviceUrl)
            if (cookieSet != null) {
                connection.setRequestProperty("Cookie", cookieSet)
            }

            applyHeaders(headers, connection)

            configurator?.configure(connection)

            try {
                connection.connect()
            } catch (e: NullPointerException) {
                e.printStackTrace()
                throw IOException("Could not connect()", e)
            }

            // Reading the header fields waits for the response, so cookies are stored only after
            // the server has answered.
            val receivedCookies: List<String>? = connection.getHeaderFields()["Set-Cookie"]
            if (receivedCookies != null) {
                for (receivedCookie in receivedCookies) {
                    storeCookie(connection.getURL(), receivedCookie)
                }
            }

            return connection
        }
    }

    /**
     * Exceptions from buildHeaders or connect propagate out of await, so fetch fails with them.
     */
    suspend fun fetch(context: Context, lastKnownLocation: Location?, requestUrl: URL, configurator: (HttpURLConnection) -> Unit): HttpURLConnection {
        return coroutineScope {
            val deferred = async {
                var connection: HttpURLConnection? = null
                // take(1) ends the collection after the first settings value, so later settings
                // emissions never trigger another request.
                serverConfigurationRepository.configFlow.take(1).collect { settings ->
                    // Headers are built on the main thread, the connection is opened on the IO dispatcher
                    val headers = withContext(Dispatchers.Main) {
                        RequestFactory.buildHeaders(context, settings, lastKnownLocation, requestUrl)
                    }
                    withContext(Dispatchers.IO) {
                        // The Kotlin lambda is wrapped in ConnectionConfigurator to fit connect's
                        // parameter type.
                        val conn = RequestFactory.connect(headers, requestUrl, ConnectionConfigurator { connection -> configurator(connection) })
                        connection = conn
                    }
                }
                // Non-null only if the collect block ran and connect returned without throwing.
                return@async connection!!
            }

            deferred.await()
        }
    }

    fun interface ConnectionConfigurator {
        @Throws(IOException::class)
        fun configure(connection: HttpURLConnection)
    }
}
