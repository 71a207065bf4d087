/*
 * Robolectric tests for the web overlay's sticky header, its card overflow menu, bookmarks,
 * downloads and back handling. Each test launches the overlay through launchOverlay and drives it
 * through the shadowed WebView's clients, synthetic touches and the toolbar menu. It then idles
 * the main looper so animations and posted work finish before it asserts. Bookmarks live in the
 * default Realm, which noBookmarks empties before every test. The pick, openMenu, reportHeight and
 * scrollTo helpers always idle after acting, so the asserts that follow see the settled state.
 */
package nl.quadario.flash.activities

import android.app.Activity
import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.afollestad.materialdialogs.MaterialDialog
import io.realm.Realm
import nl.quadario.flash.R
import nl.quadario.flash.model.BookmarkModel
import nl.quadario.flash.utils.Prefs
import nl.quadario.flash.utils.launchBookmarks
import nl.quadario.flash.views.VerticalScrollView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.time.Duration
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [OverlayMenuTest.PageWebView::class])
class OverlayMenuTest {

    /** ShadowWebView, plus a count of stopLoading (otherwise lost) and a page title apart from the URL. */
    @Implements(WebView::class)
    class PageWebView : ShadowWebView() {
        /**
         * Counts stopLoading calls, and one pick of the stop entry must raise it to exactly 1.
         */
        var stops = 0
        /**
         * Stays null unless a test sets it, in which case getTitle falls back to ShadowWebView's
         * own title.
         */
        var pageTitle: String? = null
        /**
         * The method body is replaced by the counter, so the real stopLoading never runs under
         * these tests.
         */
        @Implementation protected fun stopLoading() { stops++ }
        @Implementation override fun getTitle(): String? = pageTitle ?: super.getTitle()
    }

    /**
     * An https page, so the info entry shows the private text; pageInfoAndGoForwardFollowThePage
     * covers the plain-http case.
     */
    private val page = "https://example.com/page"
    private val WebView.page get() = Shadow.extract<PageWebView>(this)
    private val StickyHeaderWebViewActivity.menu: View get() = findViewById(R.id.main_menu)
    private val StickyHeaderWebViewActivity.scroll: VerticalScrollView get() = findViewById(R.id.scroll)
    /**
     * The header moves by translationY, which is 0 while it is shown and minus the spacer height
     * while it is hidden.
     */
    private val StickyHeaderWebViewActivity.headerY get() = findViewById<View>(R.id.header).translationY

    /**
     * Queries the default Realm afresh on each call, so the result reflects every write made since
     * the last call.
     */
    private fun bookmarks() = Realm.getDefaultInstance().where(BookmarkModel::class.java).findAll()
    /**
     * Advances the looper clock by ms and runs the delayed posts and animation frames that fall
     * due in that window, which idle() alone would not run.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Sends a single synthetic event of the given action straight to the view, so the window's hit
     * testing is skipped.
     */
    private fun touch(view: View, action: Int) = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, 10f, 0))
    /**
     * Walks the view tree depth first and collects the text of every TextView, so a string can be
     * found wherever it sits in the layout; other leaves add nothing.
     */
    private fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else listOfNotNull((v as? TextView)?.text?.toString())

    /**
     * Runs before every test so bookmark counts always start from an empty table.
     */
    @Before
    fun noBookmarks() {
        bookmarks().deleteAllFromRealm()
    }

    /** Robolectric runs a view animation on Choreographer frames and calls its listener there: the card's
     *  slide-in (or out) starts, and so shows (or hides) the card, only when the looper is idled. */
    private fun StickyHeaderWebViewActivity.openMenu() {
        // Performs the overflow action as a tap on the toolbar would, without needing the item's
        // view to be laid out.
        findViewById<Toolbar>(R.id.sticky_toolbar).menu.performIdentifierAction(R.id.simple_overflow, 0)
        // Idling starts the slide-in, and only then does the card become visible.
        idle()
        assertEquals(View.VISIBLE, menu.visibility)
    }

    /** Opens the card and taps the entry as a finger does: a touch at its place, through the activity's window. */
    private fun StickyHeaderWebViewActivity.pick(entry: Int) {
        // Opening the card first means each entry is reached from a freshly shown menu, even after
        // an earlier entry closed it.
        openMenu()
        val view = findViewById<View>(entry)
        // Takes window coordinates, because the events below go through
        // Activity.dispatchTouchEvent and are routed from the window root by hit testing.
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Sends down and then up at the view's centre. For example, a view at (100, 200) sized
            // 80 by 40 gets both events at (140, 220) and sees a real click.
            dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
        }
        idle()
    }

    /** The page reports its height as its script does once loaded: through the JS interface "AndroidFunction", from the bridge's thread. */
    private fun StickyHeaderWebViewActivity.reportHeight(height: Float) {
        // The bridge is null, and the lookup below fails, if the activity never registered an
        // interface named AndroidFunction.
        val bridge = shadowOf(web).getJavascriptInterface("AndroidFunction")
        val resize = bridge.javaClass.getMethod("resize", Float::class.java)
        // Checks the annotation because a real WebView exposes only annotated methods to page
        // script.
        assertTrue(resize.isAnnotationPresent(JavascriptInterface::class.java))
        // Calls resize from a worker thread and joins it, as the bridge thread would, so the
        // activity has to pass the change to the UI thread; the idle that follows runs that
        // change.
        thread { resize.invoke(bridge, height) }.join()
        idle()
    }

    /** An overlay whose page is taller than the screen, so that the scroll view can scroll. */
    private fun tallPage(): StickyHeaderWebViewActivity = launchOverlay(page).get().apply {
        shadowOf(web).webViewClient.onPageFinished(web, page)
        // Once the page has finished loading, the overlay evaluates this URL, and the page answers
        // by calling resize with its body height.
        assertEquals("javascript:AndroidFunction.resize(document.body.getBoundingClientRect().height)", shadowOf(web).lastLoadedUrl)
        // 4000 is far taller than the test screen, which gives the scroll view room to scroll.
        reportHeight(4000f)
    }

    /** Scrolls the page to y; on release the scroll view reports its scroll state and the header animates. */
    private fun StickyHeaderWebViewActivity.scrollTo(y: Int, release: Boolean = true) {
        // Moves the scroll view directly, without simulating a drag or a fling.
        scroll.scrollTo(0, y)
        // The header decides on release whether to show or hide, so release = false moves the page
        // without letting the header react.
        if (release) touch(scroll, MotionEvent.ACTION_UP)
        // 500 ms covers the header's translation animation, so the asserts read its final value.
        idleFor(500)
    }

    @Test
    fun headerHidesOnScrollUpShowsOnScrollDownAndSwipeReloads() {
        // Starts with a short page: a reported height of 100 must not shrink the web view below
        // the screen.
        val short = launchOverlay(page).get()
        val screen = short.findViewById<View>(R.id.swipe_web).height
        short.reportHeight(100f)
        // The height stays at the screen height, so small reported heights are raised to it and
        // nothing can scroll.
        assertEquals(screen, short.findViewById<View>(R.id.swipe_web).height)
        assertFalse(short.scroll.canScrollVertically(1))

        val a = tallPage()
        a.scrollTo(500)
        // After a release at 500 the header is moved up by exactly the spacer height, and a
        // release at 0 brings it back to 0.
        assertEquals(-a.findViewById<View>(R.id.sticky_spacer).height.toFloat(), a.headerY)
        a.scrollTo(0)
        assertEquals(0f, a.headerY)

        // A pull sets the spinner going, but its end (View.onAnimationEnd), which calls the listener, is not run
        // by Robolectric's view animations: the listener the overlay set is called as the spinner would call it.
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipe_web)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Calling the listener reloads the web view exactly once.
        assertEquals(1, shadowOf(a.web).reloadInvocations)
    }

    @Test
    fun headerHidesOnlyOnScrollUpBeyondTheSpacer() {
        // Checks the threshold: a release at the spacer height hides the header, and one at spacer
        // minus one shows it again.
        val a = tallPage()
        val spacer = a.findViewById<View>(R.id.sticky_spacer).height
        a.scrollTo(spacer)
        assertEquals(-spacer.toFloat(), a.headerY)
        // Moves back to 0 without a release, so the header stays hidden until the next release
        // decides from spacer minus one.
        a.scrollTo(0, release = false)
        a.scrollTo(spacer - 1)
        assertEquals(0f, a.headerY)
        a.scrollTo(500)
        assertEquals(-spacer.toFloat(), a.headerY)
        a.scrollTo(400)
        assertEquals(0f, a.headerY)
    }

    @Test
    fun overflowOpensTheCardMenuWhoseEntriesAct() {
        // One overlay goes through every entry in turn, and the reload counts add up across
        // entries: desktop, desktop again, then refresh give 1, 2 and 3.
        val a = launchOverlay(page).get()
        val web = a.web
        a.openMenu()
        // A touch on the holder, outside the card, closes the card.
        touch(a.findViewById(R.id.sticky_menu_holder), MotionEvent.ACTION_DOWN)
        idle()
        assertEquals(View.GONE, a.menu.visibility)

        a.pick(R.id.simple_info)
        assertEquals(a.getString(R.string.private_info), dialogMessage())
        a.pick(R.id.simple_open_link)
        // Open link hands the page to another app through ACTION_VIEW, with the page URL as the
        // data.
        shadowOf(a).nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals(Uri.parse(page), it.data) }
        a.pick(R.id.simple_copy_link)
        assertEquals(page, a.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        // Share wraps a text intent carrying the page URL inside a chooser.
        a.pick(R.id.action_share)
        shadowOf(a).nextStartedActivity.let {
            assertEquals(Intent.ACTION_CHOOSER, it.action)
            assertEquals(page, it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        }
        a.pick(R.id.action_bookmark)
        assertEquals(BookmarksActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        // Kept so that the second desktop toggle can be checked to restore exactly this user
        // agent.
        val mobile = web.settings.userAgentString
        a.pick(R.id.action_desktop)
        assertTrue(web.settings.userAgentString.contains("Windows NT"))
        assertEquals(1, shadowOf(web).reloadInvocations)
        a.pick(R.id.action_desktop)
        assertEquals(mobile, web.settings.userAgentString)
        assertEquals(2, shadowOf(web).reloadInvocations)
        a.pick(R.id.simple_refresh)
        assertEquals(3, shadowOf(web).reloadInvocations)
        a.pick(R.id.simple_stop)
        assertEquals(1, web.page.stops)
        // Two history entries followed by goBack leave one forward entry for the go-forward entry
        // to use.
        shadowOf(web).pushEntryToHistory(page)
        shadowOf(web).pushEntryToHistory("https://example.com/next")
        web.goBack()
        a.pick(R.id.simple_go_forward)
        assertEquals(1, shadowOf(web).goForwardInvocations)
        // The card is gone after go-forward here, whereas with nothing to go forward to it stays
        // open.
        assertEquals(View.GONE, a.menu.visibility)

    }

    /**
     * Reads the message of the latest dialog, which these entries show as a MaterialDialog.
     */
    private fun dialogMessage() =
            (ShadowDialog.getLatestDialog() as MaterialDialog).findViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun pageInfoAndGoForwardFollowThePage() {
        // A plain http page gets the non-private info text, and with no forward history go-forward
        // makes no call and leaves the card open.
        val a = launchOverlay("http://example.com/plain").get()
        a.pick(R.id.simple_info)
        assertEquals(a.getString(R.string.none_private_info), dialogMessage())
        a.pick(R.id.simple_go_forward)
        assertEquals(0, shadowOf(a.web).goForwardInvocations)
        assertEquals(View.VISIBLE, a.menu.visibility)
    }

    @Test
    fun bookmarkEntryAddsThePageThenRemovesItOnceTheMenuKnowsItIsSaved() {
        // The bookmark entry toggles: the first pick saves the URL and title, the second removes
        // them and the third saves them again.
        val a = launchOverlay(page).get()
        // The title is set on the shadow, so the saved title has to come from WebView.getTitle.
        a.web.page.pageTitle = "Example page"
        a.pick(R.id.addbookmark)
        assertEquals(listOf(page to "Example page"), bookmarks().map { it.bookMark to it.title })
        a.pick(R.id.addbookmark)
        assertTrue(bookmarks().isEmpty())
        a.pick(R.id.addbookmark)
        assertEquals("a removed page can be saved again", listOf(page to "Example page"), bookmarks().map { it.bookMark to it.title })
        // This pick removes the page again, which leaves the table empty before the other row is
        // added.
        a.pick(R.id.addbookmark)
        // Adds a row with the same title but another URL, so the next pick must add the page
        // rather than treat this row as it, which gives 2 rows.
        Realm.getDefaultInstance().createObject(BookmarkModel::class.java).apply { bookMark = "https://example.com/other"; title = "Example page" }
        a.pick(R.id.addbookmark)
        assertEquals("another page's title is no match", 2, bookmarks().size)
    }

    @Test
    fun pageDownloadsAndTheSeenVideoGoToDownloadManager() {
        // The page itself is a video address, yet the download entry only appears once a video
        // resource is loaded.
        val a = launchOverlay("https://example.com/watch/clip.mp4").get()
        val downloads = shadowOf(a.getSystemService(DownloadManager::class.java))
        fun lastDownload() = shadowOf(downloads.getRequest(downloads.requestCount - 1L)).uri.toString()  // ids count from 0

        // The download listener queues the file with DownloadManager and shows the downloading
        // toast.
        shadowOf(a.web).downloadListener.onDownloadStart("https://example.com/file.pdf", "agent", "attachment", "application/pdf", 10L)
        assertEquals("https://example.com/file.pdf", lastDownload())
        assertEquals(a.getString(R.string.downloading), ShadowToast.getTextOfLatestToast())

        val entry = a.findViewById<View>(R.id.action_download)
        assertEquals(View.GONE, entry.visibility)
        // Loading a video resource reveals the entry, and picking it downloads that resource's URL
        // rather than the page's.
        shadowOf(a.web).webViewClient.onLoadResource(a.web, "https://cdn.example.com/v/clip.mp4")
        assertEquals(View.VISIBLE, entry.visibility)
        a.pick(R.id.action_download)
        assertEquals(2, downloads.requestCount)
        assertEquals("https://cdn.example.com/v/clip.mp4", lastDownload())
    }

    @Test
    fun backClosesTheMenuThenScrollsToTopThenGoesBackThenFinishes() {
        // Back works in a fixed order: an open menu closes first, then a scrolled page scrolls to
        // the top when backToTop is on, then web history, and finally the activity finishes.
        val a = tallPage()
        a.scrollTo(500)
        shadowOf(a.web).setCanGoBack(true)
        a.openMenu()
        // With the menu open, back only closes it and takes no history step.
        a.onBackPressed()
        idle()
        assertEquals(View.GONE, a.menu.visibility)
        assertEquals(0, shadowOf(a.web).goBackInvocations)

        // With backToTop off, back goes straight to history even though the page is scrolled.
        Prefs.backToTop = false
        a.onBackPressed()
        assertEquals(1, shadowOf(a.web).goBackInvocations)
        Prefs.backToTop = true
        // With backToTop on and the page at 500, back scrolls to 0 and shows the header while the
        // goBack count stays at 1; the 1000 ms lets the scroll finish.
        a.onBackPressed()
        idleFor(1000)
        assertEquals(0, a.scroll.scrollY)
        assertEquals(0f, a.headerY)
        assertEquals(1, shadowOf(a.web).goBackInvocations)

        // Now at the top, back uses history again, and once canGoBack is false it finishes the
        // activity.
        a.onBackPressed()
        assertEquals(2, shadowOf(a.web).goBackInvocations)
        assertFalse(a.isFinishing)
        shadowOf(a.web).setCanGoBack(false)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun bookmarksListShowsTheSavedTitlesAndOpensOneInTheOverlay() {
        // Both bookmarks are written in one transaction, and the list shows their titles in
        // insertion order.
        Realm.getDefaultInstance().executeTransaction(object : Realm.Transaction {
            override fun execute(realm: Realm) {
                for (name in listOf("a", "b")) realm.createObject(BookmarkModel::class.java).apply { bookMark = "https://$name.example/"; title = "Page $name" }
            }
        })
        // launchBookmarks is called on a plain Activity, and the intent it starts is used to build
        // BookmarksActivity.
        val opener = Robolectric.buildActivity(Activity::class.java).setup().get()
        opener.launchBookmarks()
        val list = Robolectric.buildActivity(BookmarksActivity::class.java, shadowOf(opener).nextStartedActivity).setup().get()
        // The list is taken to be the first child of the content root.
        val view = list.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        assertEquals(listOf("Page a", "Page b"), (0 until view.count).map { view.adapter.getItem(it) })
        // Position 1 holds the second bookmark, so the overlay must open with that bookmark's URL
        // as its data.
        shadowOf(view).performItemClick(1)
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(StickyHeaderWebViewActivity::class.java.name, opened.component!!.className)
        assertEquals(Uri.parse("https://b.example/"), opened.data)
    }

    @Test
    fun onlyTheFirstOverlayShowsTheSwipeHint() {
        // Only the first overlay launched in a test shows the hint, so whatever records that it
        // was seen outlives a single activity.
        val first = launchOverlay(page).get()
        val hint = first.getString(R.string.web_overlay_swipe_hint)
        assertTrue(hint in texts(first.window.decorView))
        assertFalse(hint in texts(launchOverlay(page).get().window.decorView))
    }
}
