/*
 * Shows the start page in a MainWebView with JavaScript and DOM storage on and videos handled by
 * VideoChromeClient. Navigation within the start site stays in the view, and any other host goes
 * to launchWebOverlay. The SwipeRefreshLayout reloads on a pull and stops its spinner when a page
 * finishes; onOverscrolled sets whether it is enabled.
 */
package nl.quadario.flash.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import nl.quadario.flash.R
import nl.quadario.flash.utils.launchWebOverlay
import nl.quadario.flash.web.MainWebView
import nl.quadario.flash.web.VideoChromeClient

/**
 * The launcher: the start page in a MainWebView inside a SwipeRefreshLayout. Links off the start
 * site open in the web overlay.
 */
class MainActivity : BaseActivity() {

    /**
     * Looked up on every access rather than cached, so it only works after setContentView.
     */
    private val swipe: SwipeRefreshLayout
        get() = findViewById(R.id.swipe_refresh)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val web = findViewById<MainWebView>(R.id.flash_content_web)
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.webChromeClient = VideoChromeClient(this)
        web.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Matched by suffix, so m.facebook.com returns false and loads here; example.com,
                // or a URL with no host, goes to the overlay.
                if (request.url.host?.endsWith(START_SITE) == true) return false
                launchWebOverlay(request.url.toString())
                // Returning true stops this view from loading the URL itself.
                return true
            }

            override fun onPageFinished(view: WebView, url: String?) {
                // Clears the spinner after both pull-to-refresh and ordinary page loads.
                swipe.isRefreshing = false
            }
        }
        // A pull reloads the current page, not START_URL.
        swipe.setOnRefreshListener { web.reload() }
        web.loadUrl(START_URL)
    }

    /** Pull-to-refresh is on only while the web view reports an overscroll. */
    fun onOverscrolled(overscrolled: Boolean) {
        swipe.isEnabled = overscrolled
    }

    companion object {
        const val START_URL = "https://m.facebook.com/"
        private const val START_SITE = "facebook.com"
    }
}
