/*
 * Hosts a WebView inside a pull-to-refresh layout and loads the URI passed in the fragment
 * arguments, adding request headers built from server settings and the last known location. Page
 * loads go through loadPage, which waits for one settings emission and then one location callback
 * before calling loadUrl; the first view creation, intercepted navigations and reloadFor all go
 * through it. When a page finishes, MetaTagUtils reads meta tags that set a poll interval, store
 * local data, reset the device token, enable pull-to-refresh and replace navigation items. The
 * hosting activity must implement both HostCallback and LastLocationSender, and isLoading and
 * pullToRefreshAllowed carry the load state between the clients and the callbacks.
 */
package org.jallator.android.moapp2.webview

import android.content.Context
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import app.data.DeviceTokenStore
import app.data.ServerRequest
import app.di.createViewModelExtras
import app.di.getClassName
import app.location.FusedLocationProvider
import app.location.LastLocationSender
import app.upload.HostCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jallator.android.moapp2.push.FcmMessagingService
import org.json.JSONArray
import org.json.JSONException
import databinding.WebRefreshBinding
import config.SettingItem
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL

class WebViewFragment : Fragment() {
    /**
     * Set once in onCreate from the fragment arguments; reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var uri: Uri
        private set
    /**
     * Both are the attached activity cast in onAttach and cleared in onDetach, so callbacks
     * arriving after detach see null and do nothing.
     */
    private var listener: HostCallback? = null
    private var host: LastLocationSender? = null
    /**
     * Non-null only between onCreateView and onDestroyView; callbacks use safe calls so that a
     * late result after the view is gone is dropped.
     */
    private var binding: WebRefreshBinding? = null
    private val viewModel: ServerConfigViewModel by viewModels(
        extrasProducer = { createViewModelExtras() },
        factoryProducer = { ServerConfigViewModel.getFactory() }
    )
    /**
     * Created in onViewCreated around the WebView and used from onPageFinished to read meta tags;
     * cleared in onDetach.
     */
    private var metaTags: MetaTagUtils? = null

    /**
     * True from loadPage until onPageFinished; it gates progress forwarding in the chrome client
     * and whether onStop hides progress.
     */
    var isLoading = false
    var pullToRefreshAllowed = false

    /**
     * Only UriAction changes the loaded URL; every other action reloads the stored uri unchanged.
     */
    enum class ReloadAction {
        UriAction,
        PullToRefresh,
        TabReload,
        PermissionsChanged,
        TitleViewAction;
    }

    /**
     * The content is delivered through a main-looper Handler, so viewModel is touched on the main
     * thread. For example "300" calls setPollInterval(300), while "abc" or an empty value leaves
     * the interval unchanged.
     */
    private fun observeConfigChange(utils: MetaTagUtils) {
        utils.requestContent(
            "moapp-config-last-change", Handler(
                Looper.getMainLooper(),
                object : MetaTagUtils.MessageCallback() {
                    override fun onContent(payload: String?) {
                        payload?.let {
                            if (!TextUtils.isEmpty(payload))
                                // The meta content must be a decimal number; any other value is
                                // ignored.
                                payload.toLongOrNull()?.let { viewModel.setPollInterval(it) }
                        }
                    }
                }
            )
        )
    }

    private fun createChromeClient(): WebChromeClient {
        return object : WebChromeClient() {
            /**
             * Progress is forwarded only while a load started by loadPage is running, so late
             * progress events after onPageFinished do not show the bar again.
             */
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                if (isLoading) {
                    listener?.setLoadProgress(newProgress)
                }
            }

            /**
             * Maps console levels to Logcat priorities and returns false in every case, so the
             * WebView's default console handling also runs.
             */
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                if (consoleMessage == null) return false
                val log = "[${consoleMessage.sourceId()}:${consoleMessage.lineNumber()}] ${consoleMessage.message()}"

                when(consoleMessage.messageLevel()) {
                    ConsoleMessage.MessageLevel.LOG -> {
                        Log.i(getClassName(), log)
                    }
                    ConsoleMessage.MessageLevel.TIP,
                    ConsoleMessage.MessageLevel.DEBUG -> {
                        Log.d(getClassName(), log)
                    }
                    ConsoleMessage.MessageLevel.ERROR -> {
                        Log.e(getClassName(), log)
                    }
                    ConsoleMessage.MessageLevel.WARNING -> {
                        Log.w(getClassName(), log)
                    }
                    else -> return false
                }
                return false
            }
        }
    }

    private fun createWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                webView: WebView,
                request: WebResourceRequest
            ): Boolean {
                // Always returns true, so the WebView never navigates on its own. A hit-test type
                // other than UNKNOWN_TYPE hands the URL to the host through openInWebView;
                // otherwise it is loaded here through loadPage so it carries the custom headers.
                // With no listener nothing is loaded at all.
                listener?.let { listener ->
                    val hitTestResult = webView.hitTestResult
                    if (hitTestResult.type != WebView.HitTestResult.UNKNOWN_TYPE) {
                        listener.openInWebView(request.url)
                    } else {
                        // This view is the fragment's root view, not the webView parameter; it is
                        // null after onDestroyView, and the load is then skipped.
                        view?.let { loadPage(it, listener, request.url) }
                    }
                }
                return true
            }

            /**
             * The String overload wraps the URL in a synthetic GET request so both overloads share
             * one path; the other overload reads only its url.
             */
            override fun shouldOverrideUrlLoading(webView: WebView, urlstr: String): Boolean {
                return shouldOverrideUrlLoading(webView, object : WebResourceRequest {
                    override fun getUrl(): Uri {
                        return Uri.parse(urlstr)
                    }

                    override fun isForMainFrame(): Boolean {
                        return true
                    }

                    override fun isRedirect(): Boolean {
                        return false
                    }

                    override fun hasGesture(): Boolean {
                        return false
                    }

                    override fun getMethod(): String {
                        return "GET"
                    }

                    override fun getRequestHeaders(): Map<String, String> {
                        return emptyMap()
                    }
                })
            }

            /**
             * Clears the loading state, allows pull-to-refresh and flushes cookies before any meta
             * tag is read. injectScript runs before every requestContent call below.
             */
            override fun onPageFinished(view: WebView, url: String) {
                listener?.hideProgress()
                isLoading = false
                pullToRefreshAllowed = true
                CookieSyncManager.getInstance().sync()

                metaTags?.run {
                    injectScript()

                    // Observe config-change value
                    observeConfigChange(this)

                    // moapp-local-data
                    bindLocalData(this)

                    // moapp-reset-former-device-tokens
                    bindResetDeviceTokens(this)

                    // moapp-pulltorefresh
                    bindPullToRefresh(this)

                    // moapp-overwrite-nav-items
                    bindNavItems(this)
                }
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                // Only a failed main-frame load swaps in the bundled offline page; errors on
                // subresources leave the page as it is.
                if (request.isForMainFrame) {
                    view.loadUrl("file:///android_asset/no_network.html")
                }
            }
        }
    }

    /**
     * Sets the flags at once, but loadUrl runs only inside the onLocation callback. If host is
     * null or never calls back, nothing loads and isLoading stays true until another page
     * finishes.
     */
    private fun loadPage(view: View, listener: HostCallback, uri: Uri) {
        listener.showProgress()
        isLoading = true
        pullToRefreshAllowed = false

        viewLifecycleOwner.lifecycleScope.launch {

            viewModel.getSettings().take(1)
                .collect {
                    val settings = it
                    withContext(Dispatchers.Main) {
                        val context = context
                        context?.run {
                            host?.sendLastLocation(
                                context,
                                Handler(Looper.getMainLooper(),
                                    object :
                                        FusedLocationProvider.LocationMessageCallback() {
                                        override fun onLocation(location: Location?) {
                                            activity?.let { activity ->
                                                binding?.webView?.let { webView ->
                                                    try {
                                                        val url = URL(uri.toString())
                                                        // buildHeaders may return null values; mapNotNull
                                                        // drops those entries, so {"A" to "1", "B" to null}
                                                        // becomes {"A": "1"}.
                                                        webView.loadUrl(
                                                            uri.toString(),
                                                            ServerRequest.buildHeaders(
                                                                    context = activity,
                                                                    settings = settings,
                                                                    lastKnownLocation = location,
                                                                    url = url,
                                                                ).mapNotNull { (key, value) -> value?.let { key to it } }.toMap(),
                                                            )
                                                        } catch (e: MalformedURLException) {
                                                            Log.e(
                                                                this.getClassName(),
                                                                "Could not parse URL $uri"
                                                            )
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                )
                            )

                        }
                    }
                }
        }
    }

    /**
     * Only the exact value "1" stores the current FCM token in DeviceTokenStore; any other value,
     * or no attached context, does nothing.
     */
    private fun bindResetDeviceTokens(mTags: MetaTagUtils) {
        mTags.requestContent(
            "moapp-reset-former-device-tokens",
            Handler(Looper.getMainLooper(),
                object : MetaTagUtils.MessageCallback() {
                    override fun onContent(payload: String?) {
                        context?.run {
                            if (!TextUtils.isEmpty(
                                    payload) && "1" == payload) {
                                DeviceTokenStore.setToken(this, FcmMessagingService.getFcmToken())
                            }
                        }
                    }
                }
            )
        )
    }

    /**
     * Stores the raw payload, including an empty string, under "moapp-local-data" in the
     * preferences file named by getPreferencesArgKey; commit writes synchronously on the main
     * thread.
     */
    private fun bindLocalData(mTags: MetaTagUtils) {
        mTags.requestContent(
            "moapp-local-data",
            Handler(Looper.getMainLooper(),
                object : MetaTagUtils.MessageCallback() {
                    override fun onContent(payload: String?) {
                        context?.run {
                            payload?.run {
                                val sharedPrefs = getSharedPreferences(getPreferencesArgKey(), Context.MODE_PRIVATE)
                                val edit = sharedPrefs.edit()
                                edit.putString("moapp-local-data", payload)
                                edit.commit()
                            }
                        }
                    }
                }
            )
        )
    }

    /**
     * A null, empty or unparseable payload gives an empty list, which still replaces the settings
     * items. If an element fails to parse, the items added before it are kept. The update runs in
     * viewModelScope, so it can finish after the view is destroyed.
     */
    private fun bindNavItems(mTags: MetaTagUtils) {
        mTags.requestContent("moapp-overwrite-nav-items",
            Handler(Looper.getMainLooper(),
                object : MetaTagUtils.MessageCallback() {
                    override fun onContent(payload: String?) {
                        var array: JSONArray? = null
                        if (payload != null && !payload.contentEquals("")) {
                            try {
                                array = MetaTagUtils.parseBase64Json(payload)
                            } catch (e: IOException) {
                                e.printStackTrace()
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }

                        }
                        val navItems = mutableListOf<SettingItem>()
                        try {
                            array?.run {
                                for (i in 0 until length()) {
                                    navItems.add(SettingItem(array.getJSONObject(i)))
                                }
                            }
                        } catch (e: org.json.JSONException) {
                            e.printStackTrace()
                        }

                        // Use ViewModel
                        viewModel.viewModelScope.launch {
                            viewModel.getSettings().take(1)
                                .collect {
                                    val value = it
                                    withContext(Dispatchers.Main) {
                                        value.setItems(navItems.toList())
                                        listener?.showServiceConfig(value)
                                    }
                                }
                        }
                    }
            })
        )
    }

    /**
     * Any value other than exactly "1", including null, disables the refresh gesture.
     */
    private fun bindPullToRefresh(mTags: MetaTagUtils) {
        mTags.requestContent("moapp-pulltorefresh",
            Handler(Looper.getMainLooper(),
                object : MetaTagUtils.MessageCallback() {
                    override fun onContent(payload: String?) {
                        binding?.run {
                            refreshLayout.isEnabled = !TextUtils.isEmpty(payload) && "1" == payload
                        }
                    }
                })
        )
    }

    /**
     * While a load is still running the progress stays visible; onPageFinished hides it later.
     */
    override fun onStop() {
        super.onStop()
        if (!isLoading) {
            // Still loading is backed by the WebChromeClient
            listener?.hideProgress()
        }
    }

    /**
     * Configures the WebView, registers both clients before the first loadPage, then wires
     * pull-to-refresh. The listener!! call requires that onAttach has already stored a
     * HostCallback.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize WebView
        binding!!.webView.let {
            it.settings.javaScriptEnabled = true

            it.settings.loadWithOverviewMode = true
            it.settings.useWideViewPort = true

            viewLifecycleOwner.lifecycleScope.launch {
                // Collection restarts each time the view reaches STARTED and is cancelled when it
                // stops, so the background follows every settings emission while the view is
                // visible.
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    viewModel.getSettings().collect { settings ->
                        withContext(Dispatchers.Main) {
                            it.setBackgroundColor(settings.backgroundColor)
                        }
                    }
                }
            }

            // zoom support
            it.settings.builtInZoomControls = true
            // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
            it.settings.displayZoomControls = false

            val mTags = MetaTagUtils(it)
            metaTags = mTags

            // Register client classes
            it.webViewClient = createWebViewClient()
            it.webChromeClient = createChromeClient()

            this@WebViewFragment.loadPage(view, listener!!, uri)
        }
        val refreshLayout = binding!!.refreshLayout
        // The spinner is cleared at once because load progress is shown through the host via
        // showProgress instead.
        refreshLayout.setOnRefreshListener {
            reloadFor(ReloadAction.PullToRefresh)
            refreshLayout.isRefreshing = false
        }
        // loadPage has just set pullToRefreshAllowed to false, so here the layout is disabled
        // until onPageFinished reads moapp-pulltorefresh.
        metaTags?.run {
            if (pullToRefreshAllowed) {
                bindPullToRefresh(this)
            } else {
                refreshLayout.isEnabled = false
            }
        }
    }

    @Suppress("SwitchIntDef")
    fun reloadFor(type: ReloadAction) {
        val view = view
        val listener = listener

        if (view != null && listener != null) {
            val loadUrl = when (type) {
                ReloadAction.UriAction -> {
                    this.uri.buildUpon().appendQueryParameter(
                        "appreload", "true"
                    ).build()
                }
                ReloadAction.PullToRefresh,
                ReloadAction.TabReload,
                ReloadAction.PermissionsChanged,
                ReloadAction.TitleViewAction -> this.uri
            }
            loadPage(view, listener, loadUrl)
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the activity implements neither interface, or only one of
        // them.
        this.listener = context as HostCallback
        this.host = context as LastLocationSender
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From API 33 the typed getParcelable overload is used; older versions fall back to the
        // untyped call.
        val uri: Uri? = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                requireArguments().getParcelable(uriArgKey, Uri::class.java)
            }
            else -> {
                requireArguments().getParcelable(uriArgKey)
            }
        }
        if (uri != null) {
            this.uri = uri
        } else {
            // A fragment built without newInstance has no uri argument and fails here at creation.
            throw IllegalArgumentException("$uriArgKey expected")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = WebRefreshBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here stops the fragment from keeping the destroyed view hierarchy
        // in memory.
        binding = null
    }

    /**
     * Resetting the flags means a fragment attached again starts with no load in progress and
     * pull-to-refresh disallowed.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
        host = null
        metaTags = null
        isLoading = false
        pullToRefreshAllowed = false
    }

    companion object {
        /**
         * Keys are prefixed with the class name, so the URI key reads
         * "org.jallator.android.moapp2.webview.WebViewFragment.uri".
         */
        private val uriArgKey = WebViewFragment::class.java.name + ".uri"
        private val preferencesArgKey = WebViewFragment::class.java.name + ".preferences"

        /**
         * @return new instance to a uri
         */
        fun newInstance(uri: Uri) = WebViewFragment().apply {
            arguments = Bundle().apply {
                putParcelable(getUriArgKey(), uri)
            }
        }

        fun getUriArgKey(): String {
            return uriArgKey
        }

        fun getPreferencesArgKey(): String {
            return preferencesArgKey
        }
    }
}
