/*
 * Checks under Robolectric that a disabled injector becomes JsInjector.EMPTY, so a jsInject call
 * with only disabled ones evaluates nothing. It also checks that the combined script keeps enabled
 * injectors and the theme colour. The second test checks that interceptWebRequest answers an ad
 * host with an empty text/plain response only while pro is unlocked or purchased and
 * showFacebookAds is off, and otherwise returns null so the request goes to the network.
 */
package nl.quadario.flash.injectors

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import nl.quadario.flash.utils.Prefs
import nl.quadario.flash.web.interceptWebRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The injector rules: what maybe leaves in the page's script, and which requests are answered
 * empty as ads.
 */
@RunWith(RobolectricTestRunner::class)
class InjectorTest {
    private val webView = WebView(RuntimeEnvironment.getApplication())
    /**
     * Robolectric's shadow keeps the last string passed to evaluateJavascript; null means nothing
     * was evaluated on this WebView.
     */
    private val script get() = shadowOf(webView).lastEvaluatedJavascript

    /**
     * Minimal sub-frame GET request with no headers, where only the URL varies between calls.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun intercept(url: String) = interceptWebRequest(webView, request(url))

    @Test
    fun maybeAddsOnlyEnabledInjectors() {
        assertSame(JsInjector.EMPTY, CssHider.ADS.maybe(false))
        assertSame(CssHider.ADS, CssHider.ADS.maybe(true))
        webView.jsInject(CssHider.ADS.maybe(false), JsActions.AUDIO_OFF.maybe(false))
        // Only disabled injectors were passed, so jsInject evaluated no script at all and the
        // shadow still holds null.
        assertNull(script)

        // 0xFF123456 is opaque, and the test expects themeInjector's script to carry its RGB part
        // as "#123456".
        Prefs.bgColor = 0xFF123456.toInt()
        webView.jsInject(CssHider.CORE, CssHider.ADS.maybe(false), JsActions.AUDIO_OFF.maybe(true), Prefs.themeInjector)
        val js = script!!
        assertTrue(js.contains(CssHider.CORE.js) && js.contains(JsActions.AUDIO_OFF.js))
        assertFalse(js.contains(CssHider.ADS.js))
        assertTrue(js.contains("#123456"))
    }

    @Test
    fun adHostsAnsweredEmptyOnlyWhenHiddenAndPro() {
        // With the default prefs, even a known ad host is passed on to the network (null).
        assertNull(intercept("https://googleads.g.doubleclick.net/ad.js"))

        Prefs.proUnlocked = true
        val response = intercept("https://googleads.g.doubleclick.net/ad.js")
        assertNotNull(response)
        assertEquals("text/plain", response!!.mimeType)
        // A first read() of -1 shows the response body is empty.
        assertEquals(-1, response.data.read())
        assertNull(intercept("https://m.facebook.com/home.php"))

        // A purchase alone also enables the blocking, and setting showFacebookAds then turns it
        // off again for the same host.
        Prefs.proUnlocked = false
        Prefs.proPurchased = true
        assertNotNull(intercept("https://an.facebook.com/x"))
        Prefs.showFacebookAds = true
        assertNull(intercept("https://an.facebook.com/x"))
    }
}
