/*
 * Shows one web page in a WebView under a toolbar with back, forward and share actions. onCreate
 * reads the target Uri from the intent extra keyed by getUri(), then inflates the layout,
 * configures the WebView and loads the page. Page start, finish and error callbacks toggle the
 * progress bar and invalidate the options menu, so onPrepareOptionsMenu re-reads canGoBack and
 * canGoForward after each change. Action bar and icon colors come from configFlow, collected while
 * the activity is at least STARTED and again each time the menu is prepared.
 */
package org.jallator.android.moapp2.webview

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.config.ServerConfigRefresher
import databinding.WebAppBarBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jallator.android.moapp2.R
import app.di.AppComponents
import app.di.getClassName
import java.net.MalformedURLException
import java.net.URL

class StandaloneWebViewActivity : AppCompatActivity() {
    /**
     * Set to null in onDestroy; the WebView callbacks reach it through safe calls, so a callback
     * that arrives after destruction does nothing.
     */
    private var binding: WebAppBarBinding? = null
    /**
     * These three are assigned in onCreateOptionsMenu, and onPrepareOptionsMenu dereferences them
     * with !!, relying on Android creating the menu before preparing it.
     */
    private var backItem: MenuItem? = null
    private var forwardItem: MenuItem? = null
    private var shareItem: MenuItem? = null
    private var toolbar: Toolbar? = null

    private fun resolveServiceLocator(): ServerConfigRefresher {
        return (application as AppComponents).getTabSettings()
    }

    /**
     * Clears the cache and history before the first load, so no earlier content or back stack
     * carries over; JavaScript runs, but scripts may not open windows on their own.
     */
    private fun configureWebView() = binding?.webView?.apply {
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                binding?.progressBar?.progress = newProgress
            }
        }
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                binding?.progressBar?.visibility = View.GONE
                // invalidateOptionsMenu makes Android call onPrepareOptionsMenu again, so the back
                // and forward items follow the new navigation state.
                invalidateOptionsMenu()
            }

            override fun onPageStarted(
                view: WebView,
                url: String,
                favicon: Bitmap?
            ) {
                super.onPageStarted(view, url, favicon)
                binding?.progressBar?.visibility = View.VISIBLE
                invalidateOptionsMenu()
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)
                binding?.progressBar?.visibility = View.GONE
                invalidateOptionsMenu()
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                // Returning false keeps every link inside this WebView instead of handing it to
                // another app.
                return false
            }
        }
        clearCache(true)
        clearHistory()
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = false
    }

    private fun loadUrl(uri: Uri) {
        try {
            // java.net.URL rejects text without a known protocol; a Uri with no scheme, for
            // example, throws MalformedURLException, which is logged, and nothing is loaded.
            val url = URL(uri.toString())
            binding?.webView?.loadUrl(url.toString())
        } catch (ex: MalformedURLException) {
            Log.e(this.getClassName(), "Could not parse URL $uri")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From API 33 the typed getParcelableExtra overload is used; older versions fall back to
        // the deprecated untyped one.
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(getUri(), Uri::class.java)
        } else {
            @Suppress("deprecation")
            intent.getParcelableExtra(getUri())
        }
        // Returns before inflating, so in this case binding stays null and no WebView is created.
        if (uri == null) {
            finish()
            return
        }

        binding = WebAppBarBinding.inflate(layoutInflater)
        val layout = binding!!.root
        setContentView(layout)

        toolbar = binding!!.toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        configureWebView()
        loadUrl(uri)

        lifecycleScope.launch {
            // Collection is cancelled when the activity stops and restarted when it starts again,
            // so config changes are applied only while the activity is visible.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                resolveServiceLocator().configFlow.collect {
                    withContext(Dispatchers.Main) {
                        // When hasBackgroundColor is false, the current background is left as it
                        // is rather than reset.
                        if (it.hasBackgroundColor) {
                            supportActionBar!!.setBackgroundDrawable(
                                ColorDrawable(
                                    it.backgroundColor
                                )
                            )
                        }
                        if (it.isTintEnabled) {
                            binding?.toolbar?.navigationIcon?.apply {
                                // SRC_ATOP keeps the icon's shape and transparency but replaces
                                // its color with tintColor.
                                colorFilter = PorterDuffColorFilter(
                                    it.tintColor, PorterDuff.Mode.SRC_ATOP
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_webview, menu)
        backItem = menu.findItem(R.id.action_back)
        forwardItem = menu.findItem(R.id.action_forward)
        shareItem = menu.findItem(R.id.action_share)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        binding?.webView?.apply {
            if (item.itemId == R.id.action_back) {
                goBack()
                return true
            }
            if (item.itemId == R.id.action_forward) {
                goForward()
                return true
            }
            // The chooser gets an ACTION_VIEW intent for the WebView's current url, so after
            // navigating it shares the page on screen, not the Uri the activity was started with.
            if (item.itemId == R.id.action_share) {
                startActivity(
                    Intent.createChooser(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url)
                        ), getString(R.string.chooser_title)
                    )
                )
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Each menu preparation launches a new coroutine that takes only the first config emitted,
        // so the tint lands asynchronously, after this method has returned.
        lifecycleScope.launch {
            // Tint the menu icons with the current configuration only
            resolveServiceLocator().configFlow.take(1).collect {
                withContext(Dispatchers.Main) {
                    if (it.isTintEnabled) {
                        backItem!!.icon!!.setTint(it.tintColor)
                        forwardItem!!.icon!!.setTint(it.tintColor)
                        shareItem!!.icon!!.setTint(it.tintColor)
                    }
                }
            }
        }
        binding?.webView?.apply {
            if (canGoBack()) {
                backItem!!.apply {
                    isEnabled = true
                    // An alpha of 255 is fully opaque; the disabled value 90 out of 255 leaves the
                    // icon at about 35% opacity.
                    icon!!.alpha = 255
                }

            } else {
                backItem!!.apply {
                    isEnabled = false
                    icon!!.alpha = 90
                }
            }
            if (canGoForward()) {
                forwardItem!!.apply {
                    isEnabled = true
                    icon!!.alpha = 255
                }
            } else {
                forwardItem!!.apply {
                    isEnabled = false
                    icon!!.alpha = 90
                }
            }
        }
        return true
    }

    companion object {
        /**
         * The extra key is this class's full name plus ".uri"; callers must store the Uri under
         * getUri() for onCreate to find it.
         */
        private val EXTRA_URI = StandaloneWebViewActivity::class.java.name + ".uri"
        fun getUri(): String {
            return EXTRA_URI
        }
    }
}
