/*
 * Starts MainActivity under Robolectric and checks three things in order. The first is the start
 * URL and the chrome client. The second is how touches and overscroll switch pull-to-refresh on
 * and off. The third is the split between URLs kept in the view and URLs sent to the overlay.
 */
package nl.quadario.flash.activities

import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.webkit.WebResourceRequest
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import nl.quadario.flash.R
import nl.quadario.flash.web.MainWebView
import nl.quadario.flash.web.VideoChromeClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Sends a synthetic event at (10, 10) straight to the web view's onTouchEvent, skipping the
     * usual dispatch.
     */
    private fun touch(web: MainWebView, action: Int) =
            web.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10f, 10f, 0))

    @Test
    fun launcherShowsTheStartPageAndOpensOtherSitesInTheOverlay() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val web = activity.findViewById<MainWebView>(R.id.flash_content_web)
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        // The shadow records the last loadUrl, so this check needs no network.
        assertEquals(MainActivity.START_URL, shadowOf(web).lastLoadedUrl)
        assertTrue(shadowOf(web).webChromeClient is VideoChromeClient)

        // Pull-to-refresh is off while a touch is down and on again after an overscroll or the up.
        touch(web, MotionEvent.ACTION_DOWN)
        assertFalse(swipe.isEnabled)
        // onOverScrolled is protected, so it is called by reflection. The arguments are scrollX 0,
        // scrollY 0, clampedX false and clampedY true, an overscroll clamped at a vertical edge.
        MainWebView::class.java.getDeclaredMethod("onOverScrolled", Int::class.java, Int::class.java, Boolean::class.java, Boolean::class.java)
                .apply { isAccessible = true }.invoke(web, 0, 0, false, true)
        assertTrue(swipe.isEnabled)
        touch(web, MotionEvent.ACTION_DOWN)
        touch(web, MotionEvent.ACTION_UP)
        assertTrue(swipe.isEnabled)

        val client = shadowOf(web).webViewClient
        // The start host stays in the view, so the answer is false; another host returns true and
        // starts an activity.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://m.facebook.com/home.php")))
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://example.com/page")))
        // nextStartedActivity takes the intent that launchWebOverlay started.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(StickyHeaderWebViewActivity::class.java.name, started.component!!.className)
        assertEquals(Uri.parse("https://example.com/page"), started.data)
    }

    companion object {
        /**
         * A minimal request whose URL is the only part the client reads; the other answers are
         * fixed.
         */
        fun request(url: String): WebResourceRequest = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders(): Map<String, String> = emptyMap()
        }
    }
}
