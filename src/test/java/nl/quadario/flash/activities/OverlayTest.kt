/*
 * Robolectric test of the overlay's load cycle, which drives the WebView's client and chrome
 * client by hand and checks the title, lock icon, stop and refresh entries, and progress bar.
 */
package nl.quadario.flash.activities

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import nl.quadario.flash.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OverlayTest {

    @Test
    fun loadsThePageWithTitleLockAndProgress() {
        val activity = launchOverlay("https://example.com/").get()
        val web = activity.web
        // The overlay loads its launch URL unchanged.
        assertEquals("https://example.com/", shadowOf(web).lastLoadedUrl)
        val client = shadowOf(web).webViewClient
        val chrome = shadowOf(web).webChromeClient
        // Starting an https page shows its URL as the title, the lock rather than the unlock icon,
        // and the stop entry.
        client.onPageStarted(web, "https://example.com/", null)
        assertEquals("https://example.com/", activity.findViewById<TextView>(R.id.toolbar_Title).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<ImageView>(R.id.lock_Button).visibility)
        assertEquals(View.GONE, activity.findViewById<ImageView>(R.id.unlock_Button).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<ImageView>(R.id.simple_stop).visibility)
        // Progress below 100 shows the bar, and 100 hides it.
        chrome.onProgressChanged(web, 40)
        assertEquals(View.VISIBLE, activity.findViewById<ProgressBar>(R.id.sticky_progress).visibility)
        chrome.onProgressChanged(web, 100)
        assertEquals(View.GONE, activity.findViewById<ProgressBar>(R.id.sticky_progress).visibility)
        // Finishing the page swaps the stop entry for refresh.
        client.onPageFinished(web, "https://example.com/")
        assertEquals(View.VISIBLE, activity.findViewById<ImageView>(R.id.simple_refresh).visibility)
        assertEquals(View.GONE, activity.findViewById<ImageView>(R.id.simple_stop).visibility)
    }
}
