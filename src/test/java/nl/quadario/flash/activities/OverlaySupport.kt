/*
 * Shared helpers for the overlay tests: launchOverlay starts the overlay through the app's own
 * launchWebOverlay, idle runs the main looper's due work, and web finds the overlay's WebView.
 */
package nl.quadario.flash.activities

import android.app.Activity
import android.os.Looper
import nl.quadario.flash.R
import nl.quadario.flash.StartApp
import nl.quadario.flash.utils.launchWebOverlay
import nl.quadario.flash.web.WebViewFlash
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts the web overlay on the URL as launchWebOverlay starts it. */
fun launchOverlay(url: String): ActivityController<StickyHeaderWebViewActivity> {
    // Registers the browser before every launch, since each overlay test starts here.
    StartApp.registerBrowser()
    val opener = Robolectric.buildActivity(Activity::class.java).setup().get()
    opener.launchWebOverlay(url)
    // Builds the overlay from the exact intent that launchWebOverlay started, so its data and
    // extras match a real launch.
    val controller = Robolectric.buildActivity(StickyHeaderWebViewActivity::class.java, shadowOf(opener).nextStartedActivity).setup()
    // Runs the work posted during creation, so tests begin with a settled overlay.
    idle()
    return controller
}

/**
 * Runs only the tasks due now without moving the clock, so delayed work needs idleFor.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

val StickyHeaderWebViewActivity.web: WebViewFlash
    get() = findViewById(R.id.sticky_web)
