/*
 * Decides for each request whether to block it: a non-null answer replaces the network load, and
 * null lets it through.
 */
package nl.quadario.flash.web

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import nl.quadario.flash.utils.Prefs
import java.io.ByteArrayInputStream

/** Ad and tracking hosts; a subdomain of one matches too. */
private val adHosts = listOf(
        "doubleclick.net", "googlesyndication.com", "googleadservices.com", "adservice.google.com",
        "an.facebook.com", "ads.facebook.com", "pixel.facebook.com", "connect.facebook.net")

/**
 * Answers a request to an ad host with an empty response when ads are hidden (the rule of
 * CssHider.ADS in the overlay); lets every other request through (null).
 */
fun interceptWebRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
    // Blocking happens only when ads are hidden and one of the two pro flags is set; otherwise
    // every request goes through.
    if (Prefs.showFacebookAds || !(Prefs.proUnlocked || Prefs.proPurchased)) return null
    val host = request.url?.host ?: return null
    // Matches the host itself or a dot-prefixed subdomain, so x.doubleclick.net is blocked but
    // notdoubleclick.net is not.
    if (adHosts.none { host == it || host.endsWith(".$it") }) return null
    // The empty body gives the page a finished load with no content.
    return WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream(ByteArray(0)))
}
