/*
 * Robolectric tests for the overlay's search, link routing, page injection, long-press sheets,
 * error dialog, geolocation prompt and favicon tint. Each test launches a fresh overlay and calls
 * the shadowed WebView's client and chrome client callbacks by hand, as the WebView would. The
 * extension properties read the shadow's last loaded URL and last evaluated script, so an assert
 * sees only the most recent load or injection. Search opens offline by default, so only the
 * suggestions test, which runs its own local SuggestServer, ever fetches.
 */
package nl.quadario.flash.activities

import android.Manifest
import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.webkit.GeolocationPermissions
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.palette.graphics.Palette
import ca.allanwang.kau.searchview.SearchItem
import ca.allanwang.kau.searchview.SearchView
import com.afollestad.materialdialogs.MaterialDialog
import nl.quadario.flash.R
import nl.quadario.flash.activities.MainActivityTest.Companion.request
import nl.quadario.flash.injectors.CssHider
import nl.quadario.flash.injectors.JsActions
import nl.quadario.flash.injectors.JsContract
import nl.quadario.flash.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import suggest.SuggestServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OverlayPageTest {

    /**
     * The default is an https page on a host that is not Facebook, and the injection test uses it
     * as the page that gets nothing.
     */
    private fun overlay(url: String = "https://example.com/") = launchOverlay(url).get()
    private val StickyHeaderWebViewActivity.client get() = shadowOf(web).webViewClient
    private val StickyHeaderWebViewActivity.chrome get() = shadowOf(web).webChromeClient
    /**
     * Null until the WebView loads something, and each later load overwrites it.
     */
    private val StickyHeaderWebViewActivity.loaded get() = shadowOf(web).lastLoadedUrl
    private val StickyHeaderWebViewActivity.script get() = shadowOf(web).lastEvaluatedJavascript

    /** Opens the search from the toolbar's search item, as a tap does; offline unless asked, so typing never reaches the network. */
    private fun StickyHeaderWebViewActivity.openSearch(online: Boolean = false): SearchView {
        // Clearing the active network makes the search show its no-suggestions row instead of
        // fetching.
        if (!online) shadowOf(getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Asserts that the toolbar handled the item; searchView must then be non-null and open.
        assertTrue(findViewById<Toolbar>(R.id.sticky_toolbar).menu.performIdentifierAction(R.id.custom_search, 0))
        return searchView!!.also { assertTrue(it.isOpen) }
    }

    private fun SearchView.submit(text: String) {
        editText.setText(text)
        // Submits through the IME search action, as the keyboard's search key does.
        editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /**
     * Reads each row's text in display order, which requires every row to be a TextView.
     */
    private fun SearchView.rows() = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }

    private fun StickyHeaderWebViewActivity.longPress(type: Int, url: String) {
        // The hit-test result tells the overlay what was pressed, showContextMenu sets off its
        // long-press handling, and idle lets the sheet appear.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(type, url))
        web.showContextMenu()
        idle()
    }

    @Test
    fun searchOfflineShowsNoSuggestionsAndSubmittingADomainLoadsIt() {
        val activity = overlay()
        val search = activity.openSearch()
        search.editText.setText("cats")
        // Gives the background suggestion work time to run before idling the looper, which posts
        // its result.
        Thread.sleep(300)
        idle()
        assertEquals(listOf(activity.getString(R.string.no_suggestions)), search.rows())
        search.submit("example.com")
        assertEquals("http://example.com", activity.loaded)
        assertFalse(search.isOpen)
    }

    @Test
    fun typingListsTheSuggestionServersMatchingPhrasesThenShowAll() {
        // use stops the server even when an assertion fails.
        SuggestServer(File("stubs/suggest/phrases.txt")).use {
            val activity = overlay()
            val search = activity.openSearch(online = true)
            fun typed(text: String): List<String> {
                // Clearing the rows first lets the loop below tell new results apart from the
                // previous query's.
                search.list.removeAllViews()
                search.editText.setText(text)
                // Polls up to 250 times at 20 ms each, about 5 s in all, idling each time so the
                // posted results land.
                for (wait in 1..250) if (search.list.childCount == 0) { Thread.sleep(20); idle() }
                return search.rows()
            }
            // The matching phrases come from the stub file, in the server's order, followed by a
            // show-all row.
            assertEquals(listOf("cat videos", "Catalonia", "cats and dogs", activity.getString(R.string.show_all_results)), typed("cat"))
            assertEquals(listOf(activity.getString(R.string.no_suggestions)), typed("zebra"))
        }
    }

    @Test
    fun searchSubmitLoadsAddressesAsTheyAreAndSearchesOtherText() {
        val activity = overlay()
        val search = activity.openSearch()
        // Text with a scheme loads unchanged, while any other text becomes a Google search query.
        search.submit("https://example.org")
        assertEquals("https://example.org", activity.loaded)
        activity.openSearch().submit("cats")
        assertEquals("https://www.google.com/search?q=cats", activity.loaded)
    }

    @Test
    fun suggestionClickSearchesAndClosesLongClickCopies() {
        val activity = overlay()
        val search = activity.openSearch()
        // Sets one row directly instead of typing.
        search.setResults(listOf(SearchItem("dogs")))
        // A long click copies the row's text, and a plain click then searches it and closes the
        // search.
        search.list.getChildAt(0).performLongClick()
        val clip = activity.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("dogs", clip.getItemAt(0).text.toString())
        search.list.getChildAt(0).performClick()
        assertEquals("https://www.google.com/search?q=dogs", activity.loaded)
        assertFalse(search.isOpen)
    }

    @Test
    fun linksLoadInTheOverlayOrLeaveThroughActionView() {
        val activity = overlay()
        val shadow = shadowOf(activity)
        // For http and https links the client returns false, so the WebView loads them itself and
        // no activity starts.
        assertFalse(activity.client.shouldOverrideUrlLoading(activity.web, request("https://example.com/next")))
        assertFalse(activity.client.shouldOverrideUrlLoading(activity.web, request("http://example.com/next")))
        assertNull(shadow.nextStartedActivity)
        // Each of these schemes or hosts leaves through ACTION_VIEW and finishes the overlay.
        for (url in listOf("market://details?id=x", "mailto:a@example.com", "intent://scan#Intent;end",
                "https://play.google.com/store", "geo:0,0?q=x", "magnet:?xt=urn:btih:x")) {
            // Resets isFinishing so that each URL's finish is observed on its own.
            shadow.resetIsFinishing()
            assertTrue(activity.client.shouldOverrideUrlLoading(activity.web, request(url)))
            val started = shadow.nextStartedActivity
            assertEquals(url, Intent.ACTION_VIEW, started.action)
            assertEquals(Uri.parse(url), started.data)
            assertTrue(url, activity.isFinishing)
        }
        shadow.resetIsFinishing()
        // tel links also leave through ACTION_VIEW, but the overlay stays open.
        assertTrue(activity.client.shouldOverrideUrlLoading(activity.web, request("tel:123")))
        assertEquals(Uri.parse("tel:123"), shadow.nextStartedActivity.data)
        assertFalse(activity.isFinishing)
        // with no app for the link the overlay stays
        shadowOf(activity.application).checkActivities(true)
        // The client still returns true, so the WebView does not try to load the market link
        // itself.
        assertTrue(activity.client.shouldOverrideUrlLoading(activity.web, request("market://details?id=x")))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun facebookPagesGetTheThemeStylingOtherPagesNothing() {
        // The Facebook mobile page gets the theme script and the core CSS hider in one evaluated
        // script.
        val facebook = overlay("https://m.facebook.com/home.php")
        facebook.client.onPageCommitVisible(facebook.web, facebook.web.url)
        val js = facebook.script!!
        assertTrue(js.contains((Prefs.themeInjector as JsContract).js))
        assertTrue(js.contains(CssHider.CORE.js))

        val other = overlay()
        other.client.onPageCommitVisible(other.web, other.web.url)
        // Other hosts have no script evaluated at all, so the last evaluated script stays null.
        assertNull(other.script)
    }

    @Test
    fun injectorsAndAdRequestsFollowPrefsAndTheProCheck() {
        val activity = overlay("https://m.facebook.com/home.php")
        // Replays the page commit and returns the script that this commit injected.
        fun injected(): String {
            activity.client.onPageCommitVisible(activity.web, activity.web.url)
            return activity.script!!
        }
        // True when the client answers the ad request itself instead of leaving it to the network.
        fun adsAnsweredEmpty() = activity.client.shouldInterceptRequest(activity.web, request("https://googleads.g.doubleclick.net/ad.js")) != null
        var js = injected()
        // By default the ad CSS, the audio-off script and ad interception are all off.
        assertFalse(js.contains(CssHider.ADS.js) || js.contains(JsActions.AUDIO_OFF.js) || adsAnsweredEmpty())

        // Pro unlocked together with mute turns on all three.
        Prefs.proUnlocked = true
        Prefs.muteAudio = true
        js = injected()
        assertTrue(js.contains(CssHider.ADS.js) && js.contains(JsActions.AUDIO_OFF.js) && adsAnsweredEmpty())

        Prefs.proUnlocked = false
        // A purchase alone also hides ads, but showFacebookAds then turns off both hiding and
        // interception despite the purchase.
        Prefs.proPurchased = true
        assertTrue(injected().contains(CssHider.ADS.js))
        Prefs.showFacebookAds = true
        assertFalse(injected().contains(CssHider.ADS.js) || adsAnsweredEmpty())
    }

    @Test
    fun longPressOnAnImageOpensTheSheetWhichSharesAndSaves() {
        val activity = overlay()
        val image = "https://example.com/cat.jpg"
        // Long-presses afresh before each pick, so every entry is reached from a newly shown sheet
        // found by its fragment tag.
        fun sheetEntry(id: Int) {
            activity.longPress(WebView.HitTestResult.IMAGE_TYPE, image)
            val sheet = activity.supportFragmentManager.findFragmentByTag("Custom Bottom Sheet")!!
            sheet.view!!.findViewById<TextView>(id).performClick()
            idle()
        }
        sheetEntry(R.id.ID_CONTEXT_MENU_SHARE_IMAGE)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Share image sends the image URL as text inside a chooser.
        assertEquals(image, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        sheetEntry(R.id.ID_CONTEXT_MENU_SAVE_IMAGE)
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        // Save image queues exactly one download, for the image URL.
        assertEquals(1, downloads.requestCount)
        assertEquals(Uri.parse(image), shadowOf(downloads.getRequest(0)).uri)
    }

    @Test
    fun longPressOnALinkOpensThePageSheetWhichOpensANewOverlay() {
        val activity = overlay()
        // A link's sheet shows as a dialog, whereas the image sheet is a tagged fragment.
        activity.longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.com/other")
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        sheet.findViewById<TextView>(R.id.ID_CONTEXT_MENU_OPEN_PAGE).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(StickyHeaderWebViewActivity::class.java.name, started.component!!.className)
        assertEquals(Uri.parse("https://example.com/other"), started.data)
        // Opening the page starts a new overlay on the link and dismisses the sheet.
        assertFalse(sheet.isShowing)
    }

    @Test
    fun aFailedMainPageShowsTheNoNetworkDialogWhoseOkReloads() {
        val activity = overlay()
        // An error on a subresource shows no dialog; only an error on the page's own URL does.
        activity.client.onReceivedError(activity.web, -2, "offline", "https://example.com/ad.js")
        assertNull(ShadowDialog.getLatestDialog())
        activity.client.onReceivedError(activity.web, -2, "offline", activity.web.url)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(activity.getString(R.string.no_network), shadowOf(dialog).message.toString())
        // OK reloads once and closes the dialog.
        dialog.getButton(MaterialDialog.BUTTON_POSITIVE).performClick()
        assertEquals(1, shadowOf(activity.web).reloadInvocations)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aGeolocationPromptAsksForThePermissionThenPassesOnTheAnswer() {
        val granted = ArrayList<String>()
        // Runs twice, granting and then denying; the index counts the answers already passed to
        // callbacks, so it is 0 before the first run and 1 before the second.
        for ((answered, answer) in listOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED).withIndex()) {
            val activity = overlay()
            activity.chrome.onGeolocationPermissionsShowPrompt("https://example.com", GeolocationPermissions.Callback { origin, allow, retain ->
                granted.add("$origin $allow $retain")
            })
            // The prompt asks only for fine location, and the callback is not called until the
            // permission result arrives.
            val asked = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), asked.requestedPermissions.toList())
            assertEquals(answered, granted.size)
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(answer))
        }
        // Each entry is the origin, the allow flag taken from the answer, and retain, which is
        // false in both.
        assertEquals(listOf("https://example.com true false", "https://example.com false false"), granted)
    }

    @Test
    fun aFaviconTintsTheToolbar() {
        val activity = overlay()
        val toolbar = activity.findViewById<Toolbar>(R.id.sticky_toolbar)
        val before = (toolbar.background as ColorDrawable).color
        // A solid red 32 by 32 icon, whose vibrant swatch must differ from the toolbar's starting
        // colour.
        val icon = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        activity.chrome.onReceivedIcon(activity.web, icon)
        var color = before
        for (i in 0 until 50) { // Palette works in an AsyncTask, then the colour animates on the main looper
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            color = (toolbar.background as ColorDrawable).color
            if (color != before) break
        }
        // The extra 500 ms lets the colour animation reach its end value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        color = (toolbar.background as ColorDrawable).color
        // The expected colour is computed synchronously from the same icon, with 0 used when there
        // is no vibrant swatch.
        assertEquals(Palette.from(icon).generate().getVibrantColor(0), color)
        assertNotEquals(before, color)
    }
}
