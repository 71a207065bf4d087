/*
 * Hosts an in-app browser whose page scrolls under a collapsible sticky header, with an overflow
 * menu card, a search bar with suggestions, bookmarks stored in Realm, and bottom sheets for
 * long-pressed links and images. onCreate wires everything: it themes views from Prefs, configures
 * the WebView and cookies, and installs a WebViewClient and VideoChromeClient that drive the
 * progress bar, refresh spinner, lock icons, title, toolbar colour and script injection. Two
 * scroll callback objects share the header fields: a touch on the page arms them, the outer scroll
 * view then moves the header, and on release the header snaps fully shown or hidden. The Realm
 * instance opened in onCreate is closed in onDestroy.
 */
package nl.quadario.flash.activities

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.ContextMenu
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.palette.graphics.Palette
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ca.allanwang.kau.permissions.kauRequestPermissions
import ca.allanwang.kau.searchview.SearchItem
import ca.allanwang.kau.searchview.SearchView
import ca.allanwang.kau.searchview.SearchViewHolder
import ca.allanwang.kau.searchview.bindSearchView
import ca.allanwang.kau.swipe.kauSwipeOnCreate
import ca.allanwang.kau.swipe.kauSwipeOnDestroy
import ca.allanwang.kau.utils.AnimHolder
import ca.allanwang.kau.utils.colorToForeground
import ca.allanwang.kau.utils.copyToClipboard
import ca.allanwang.kau.utils.finishSlideOut
import ca.allanwang.kau.utils.setIcon
import ca.allanwang.kau.utils.setMenuIcons
import ca.allanwang.kau.utils.shareText
import ca.allanwang.kau.utils.tint
import ca.allanwang.kau.utils.toDrawable
import ca.allanwang.kau.utils.withAlpha
import ca.allanwang.kau.utils.withMinAlpha
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks
import com.github.ksoichiro.android.observablescrollview.ScrollState
import com.github.ksoichiro.android.observablescrollview.ScrollUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.mikepenz.google_material_typeface_library.GoogleMaterial
import com.nineoldandroids.view.ViewHelper
import com.nineoldandroids.view.ViewPropertyAnimator
import io.realm.OrderedRealmCollection
import io.realm.Realm
import nl.quadario.flash.R
import nl.quadario.flash.contracts.OverlayContext
import nl.quadario.flash.fragments.GridBottomSheet
import nl.quadario.flash.injectors.CssAssets
import nl.quadario.flash.injectors.CssHider
import nl.quadario.flash.injectors.CssPadding
import nl.quadario.flash.injectors.CssPinner
import nl.quadario.flash.injectors.JsActions
import nl.quadario.flash.injectors.JsAssets
import nl.quadario.flash.injectors.jsInject
import nl.quadario.flash.model.BookmarkModel
import nl.quadario.flash.utils.FlashLogger
import nl.quadario.flash.utils.Prefs
import nl.quadario.flash.utils.Showcase
import nl.quadario.flash.utils.ThemeColorizer
import nl.quadario.flash.utils.WebStateUtils
import nl.quadario.flash.utils.downloadFile
import nl.quadario.flash.utils.downloadImage
import nl.quadario.flash.utils.flashSnackbar
import nl.quadario.flash.utils.flashToast
import nl.quadario.flash.utils.flashToastRes
import nl.quadario.flash.utils.launchBookmarks
import nl.quadario.flash.utils.launchWebOverlay
import nl.quadario.flash.utils.logFlashError
import nl.quadario.flash.utils.materialDialogThemed
import nl.quadario.flash.utils.selectedImageUrl
import nl.quadario.flash.utils.showBookmarkSnackbar
import nl.quadario.flash.views.FlashVideoView
import nl.quadario.flash.views.VerticalScrollView
import nl.quadario.flash.web.VideoChromeClient
import nl.quadario.flash.web.WebViewFlash
import nl.quadario.flash.web.interceptWebRequest
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder
import kotlin.properties.Delegates

/**
 * Implements SearchViewHolder so the kau search helpers can store the bound view in searchView and
 * skip binding again once it is set.
 */
class StickyHeaderWebViewActivity : BaseActivity(), SearchViewHolder {

    /**
     * One listener serves every menu view and dispatches on the clicked view's id; most branches
     * close the menu card through hideMenu first, while refresh and stop leave it open.
     */
    private val menuClickListener = View.OnClickListener { v ->
        when (v.id) {
            // Navigates only when the WebView has a forward history entry; otherwise it just
            // redraws the arrow at alpha 100 as a disabled cue and keeps the menu open.
            R.id.simple_go_forward -> {
                if (findViewById<WebViewFlash>(R.id.sticky_web).canGoForward()) {
                    findViewById<ImageView>(R.id.simple_go_forward).setIcon(GoogleMaterial.Icon.gmd_arrow_forward, 18, if (Prefs.whiteIcons) Color.WHITE else Prefs.textColor)
                    findViewById<WebViewFlash>(R.id.sticky_web).goForward()
                    hideMenu()
                } else {
                    findViewById<ImageView>(R.id.simple_go_forward).setIcon(GoogleMaterial.Icon.gmd_arrow_forward, 18, if (Prefs.whiteIcons) Color.WHITE.withAlpha(100) else Prefs.textColor.withAlpha(100))
                }
            }
            R.id.simple_info -> {
                hideMenu()
                materialDialogThemed {
                    title(findViewById<WebViewFlash>(R.id.sticky_web).title)
                    if (findViewById<WebViewFlash>(R.id.sticky_web).url.contains("https://")) {
                        content(resources.getString(R.string.private_info))
                    } else {
                        content(resources.getString(R.string.none_private_info))
                    }
                    positiveText(R.string.kau_ok)
                    onPositive { dialog, _ -> dialog.dismiss() }
                }
            }
            R.id.simple_open_link -> {
                hideMenu()
                // Hands the current page URL to whatever app resolves ACTION_VIEW for it.
                val browserIntent = Intent(Intent.ACTION_VIEW)
                browserIntent.data = Uri.parse(findViewById<WebViewFlash>(R.id.sticky_web).url)
                startActivity(browserIntent)
            }
            R.id.simple_copy_link -> {
                hideMenu()
                copyToClipboard(findViewById<WebViewFlash>(R.id.sticky_web).url)
            }
            R.id.action_download -> {
                hideMenu()
                // videoUri is filled by onLoadResource when the page loads a media resource;
                // orEmpty turns a missing value into "" so the checks below simply fail.
                val currentUrl = findViewById<FlashVideoView>(R.id.video).videoUri.orEmpty()
                if (currentUrl.contains("mp4")
                        || currentUrl.contains("webm")
                        || currentUrl.contains("avi")
                        || currentUrl.contains("mkv")
                        || currentUrl.contains("mpg")
                        || currentUrl.contains("flv")
                        || currentUrl.contains("swv")
                        || currentUrl.contains("rm")
                        || currentUrl.contains("wmv")
                        || currentUrl.contains("mov")
                        || currentUrl.contains("m4v")) {
                    downloadFile(findViewById<FlashVideoView>(R.id.video).videoUri)
                    findViewById<TextView>(R.id.action_download).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.action_download).visibility = View.GONE
                }
            }
            R.id.action_share -> {
                hideMenu()
                shareText(findViewById<WebViewFlash>(R.id.sticky_web).url)
            }
            R.id.action_bookmark -> {
                hideMenu()
                launchBookmarks()
            }
            // Adds or removes a bookmark for the current page depending on bookmarked, which
            // showMenuAnimated recomputes each time the menu opens.
            R.id.addbookmark -> {
                hideMenu()
                // Realm only allows createObject and deleteAllFromRealm inside a write
                // transaction, so both the add and the remove path run in this block.
                realm.executeTransaction(object : Realm.Transaction {
                    override fun execute(transactionRealm: Realm) {
                        // Builds the snackbar message as added text, then the page title, then
                        // added_string; start is taken before the title is appended so the colour
                        // and bold spans cover only the title.
                        val builder = SpannableStringBuilder()
                        builder.append(getString(R.string.added))
                        val start = builder.length
                        builder.append(findViewById<WebViewFlash>(R.id.sticky_web).title)
                        builder.setSpan(ForegroundColorSpan(Prefs.iconColor), start, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        builder.setSpan(StyleSpan(Typeface.BOLD), start, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        builder.append(getString(R.string.added_string))
                        if (!bookmarked) {
                            findViewById<ImageView>(R.id.addbookmark).setIcon(GoogleMaterial.Icon.gmd_bookmark, 18, if (!Prefs.whiteIcons) Prefs.textColor else Color.WHITE)
                            // The new record stores the page URL in bookMark and the page title,
                            // the same URL string the removal path and showMenuAnimated compare
                            // against.
                            val bookmark = realm.createObject(BookmarkModel::class.java)
                            bookmark.bookMark = findViewById<WebViewFlash>(R.id.sticky_web).url.toString()
                            bookmark.title = findViewById<WebViewFlash>(R.id.sticky_web).title.toString()
                            this@StickyHeaderWebViewActivity.showBookmarkSnackbar(this@StickyHeaderWebViewActivity, findViewById<CoordinatorLayout>(R.id.root), builder)
                        } else {
                            findViewById<ImageView>(R.id.addbookmark).setIcon(GoogleMaterial.Icon.gmd_bookmark_border, 18, if (!Prefs.whiteIcons) Prefs.textColor else Color.WHITE)
                            // Deletes every record whose bookMark equals the current URL, so
                            // duplicate entries for one page all go at once.
                            realm.where(BookmarkModel::class.java).equalTo("bookMark", findViewById<WebViewFlash>(R.id.sticky_web).url.toString()).findAll().deleteAllFromRealm()
                        }
                    }

                })

            }

            R.id.simple_refresh -> {
                findViewById<WebViewFlash>(R.id.sticky_web).reload()
            }
            R.id.simple_stop -> {
                findViewById<WebViewFlash>(R.id.sticky_web).stopLoading()
            }
            R.id.cancel_big -> {
                hideMenu()
            }
            else -> {
                hideMenu()

            }
        }
    }

    /**
     * Attached to the outer scroll view; it moves the header only while webScrolling is true, that
     * is, between a touch-down on the WebView and the following release.
     */
    private val toolbarScrollCallbacks = object : ObservableScrollViewCallbacks {
        override fun onDownMotionEvent() {}
        override fun onScrollChanged(scrollY: Int, firstScroll: Boolean, dragging: Boolean) {
            if (webScrolling) {
                // headerAnimating is true only for the first scroll event after touch-down; if the
                // header is not fully hidden at that moment, the current scrollY becomes the new
                // anchor so the header moves from where the drag began instead of jumping.
                val headerSpacerHeight = headerSpacer!!.height
                if (headerAnimating) {
                    headerAnimating = false
                    if (-headerSpacerHeight < ViewHelper.getTranslationY(header!!)) {
                        headerOffset = scrollY
                    }
                }
                // follow the scroll with the header, clamped between hidden and fully shown
                val effectiveScrollY = scrollY - headerOffset
                // Translation is minus the scroll since the anchor, clamped to the range from
                // minus the spacer height to 0. With a spacer of 150 and headerOffset 200: scrollY
                // 260 gives -60, scrollY 400 gives -200 clamped to -150, and scrollY 180 gives 20
                // clamped to 0.
                val headerTranslation = ScrollUtils.getFloat((-effectiveScrollY).toFloat(), (-headerSpacerHeight).toFloat(), 0f)
                // Cancels any running show or hide animation so it cannot overwrite the
                // translation set by the finger.
                ViewPropertyAnimator.animate(header).cancel()
                ViewHelper.setTranslationY(header!!, headerTranslation)
            }
        }

        // On release, touch tracking ends and the header snaps to a resting position based on the
        // drag direction.
        override fun onUpOrCancelMotionEvent(scrollState: ScrollState?) {
            webScrolling = false
            // The reset value stays the anchor for the next drag only when that drag begins with
            // the header fully hidden, because the anchor is captured again only when the header
            // is not fully hidden.
            headerOffset = 50
            val headerSpacerHeight = headerSpacer!!.height
            val webViewScrollY = scrollView!!.currentScrollY
            // Dragging down always reveals the header. Dragging up hides it only once the page has
            // scrolled at least the spacer height; otherwise the header is shown again so it never
            // leaves the spacer area empty.
            if (scrollState == ScrollState.DOWN) {
                showHeader()
            } else if (scrollState == ScrollState.UP) {
                if (headerSpacerHeight <= webViewScrollY) {
                    hideHeader()
                } else {
                    showHeader()
                }
            } else {
                //restore toolbar position
                if (!isHeaderAtTop && !isHeaderAtBottom) {
                    showHeader()
                }
            }
        }


    }

    /**
     * Attached to the WebView itself; it only reports touch-down, arming both flags so the outer
     * scroll callbacks start moving the header and take a fresh anchor.
     */
    private val webScrollCallbacks = object : ObservableScrollViewCallbacks {
        override fun onDownMotionEvent() {
            webScrolling = true
            headerAnimating = webScrolling
        }

        override fun onScrollChanged(scrollY: Int, firstScroll: Boolean, dragging: Boolean) {}
        override fun onUpOrCancelMotionEvent(scrollState: ScrollState?) {}
    }


    /**
     * Created on the first suggest call and kept for the life of the activity; the parser is
     * reused too, and setInput resets it for each new stream, so concurrent suggest calls would
     * share one parser.
     */
    private var parserFactory: XmlPullParserFactory? = null
    private var xmlParser: XmlPullParser? = null

    /**
     * These three views are assigned in onCreate; the !! reads in the header and scroll code
     * assume onCreate has already run.
     */
    private var header: View? = null
    private var headerSpacer: View? = null
    private var scrollView: VerticalScrollView? = null
    /**
     * Set by touch-down and cleared by the first following scroll event, so the anchor is captured
     * only once per drag.
     */
    private var headerAnimating: Boolean = false
    private var webScrolling: Boolean = false
    /**
     * Scroll position from which the header translation is measured.
     */
    private var headerOffset: Int = 0

    /**
     * Exact float comparisons: a header caught in the middle of an animation counts as neither at
     * the top nor at the bottom.
     */
    private val isHeaderAtTop: Boolean
        get() = ViewHelper.getTranslationY(header!!) == 0f

    private val isHeaderAtBottom: Boolean
        get() = ViewHelper.getTranslationY(header!!) == (-headerSpacer!!.height).toFloat()

    /**
     * Animates to translation 0 over 200 ms, but only when not already there; the running
     * animation is cancelled first so a show and a hide never overlap.
     */
    private fun showHeader() {
        if (ViewHelper.getTranslationY(header!!) != 0f) {
            ViewPropertyAnimator.animate(header).cancel()
            ViewPropertyAnimator.animate(header).translationY(0f).setDuration(200L).start()
        }
    }

    /**
     * Hidden means translated up by the full spacer height, the same lower bound used when
     * clamping during a drag.
     */
    private fun hideHeader() {
        val hiddenTranslationY = (-headerSpacer!!.height).toFloat()
        if (ViewHelper.getTranslationY(header!!) != hiddenTranslationY) {
            ViewPropertyAnimator.animate(header).cancel()
            ViewPropertyAnimator.animate(header).translationY(hiddenTranslationY).setDuration(200L).start()
        }
    }

    /**
     * Filled by searchViewBindIfNull from onCreateOptionsMenu; the item click handler reads it
     * with !! after a search view exists.
     */
    override var searchView: SearchView? = null

    /**
     * Reads the overlay context from the intent extras; the result may be null, in which case no
     * extra menu items are added.
     */
    private fun parseIntentExtras(): OverlayContext? {
        return OverlayContext.fromBundle(intent.extras)
    }

    /**
     * Taken from the intent data URI in onCreate; when the intent carries no data, the string
     * becomes the text "null".
     */
    private lateinit var startUrl: String
    /**
     * Last site icon reported to the chrome client, or null if the page sent none.
     */
    var favicon: Bitmap? = null
    /**
     * Whether the current page URL was found among the bookmarks when the menu last opened; it
     * decides whether the bookmark button adds or removes.
     */
    private var bookmarked: Boolean = false

    /**
     * Maps exact query text to the suggestion rows shown for it, including empty lists; it is
     * cleared when the search view closes.
     */
    private val suggestionCache = LinkedHashMap<String, List<SearchItem>>()
    private val animationDuration: Long = 1000

    /**
     * Delegates.notNull throws IllegalStateException if realm is read before onCreate assigns it.
     */
    var realm: Realm by Delegates.notNull()

    /**
     * Builds the screen in a fixed order: layout, menu listeners, Realm, header and scroll wiring,
     * theming, WebView settings and first load, then listeners and clients. setContentView must
     * come first because every later step looks up views by id.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web_sticky_header)
        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar?.setDisplayShowTitleEnabled(true)

        setupMenuClicks()
        // Realm.init has to run before Realm.getDefaultInstance further down.
        Realm.init(this@StickyHeaderWebViewActivity)
        setSupportActionBar(findViewById(R.id.sticky_toolbar))

        header = findViewById(R.id.header)
        ViewCompat.setElevation(header!!, resources.getDimension(R.dimen.webviewscroll_z))
        headerSpacer = findViewById(R.id.sticky_spacer)
        scrollView = findViewById(R.id.scroll)
        // The outer scroll view reports scroll positions, while the WebView callbacks only mark
        // when a drag starts on the page.
        scrollView!!.setScrollViewCallbacks(toolbarScrollCallbacks)

        findViewById<WebViewFlash>(R.id.sticky_web).setScrollViewCallbacks(webScrollCallbacks)

        findViewById<VerticalScrollView>(R.id.scroll).isVerticalScrollBarEnabled = false
        findViewById<VerticalScrollView>(R.id.scroll).isHorizontalScrollBarEnabled = false

        findViewById<CoordinatorLayout>(R.id.root).setBackgroundColor(Prefs.bgColor)
        findViewById<Toolbar>(R.id.sticky_toolbar).navigationIcon = GoogleMaterial.Icon.gmd_close.toDrawable(this, 16, if (Prefs.whiteIcons) Color.WHITE else Prefs.textColor)
        findViewById<Toolbar>(R.id.sticky_toolbar).setNavigationOnClickListener { finishSlideOut() }
        findViewById<Toolbar>(R.id.sticky_toolbar).setTitleTextColor(if (Prefs.whiteIcons) Color.WHITE else Prefs.textColor)

        findViewById<TextView>(R.id.toolbar_Title).setTextColor(if (Prefs.whiteIcons) Color.WHITE else Prefs.textColor)
        findViewById<TextView>(R.id.toolbar_Sub).setTextColor(if (Prefs.whiteIcons) Color.WHITE else Prefs.textColor)

        // The title card uses the header colour shifted 0.2 toward its foreground colour so it
        // stands out from the toolbar behind it.
        findViewById<CardView>(R.id.sticky_title_background).setCardBackgroundColor(Prefs.headerColor.colorToForeground(0.2f))

        // The range 0 to 100 matches the progress values that onProgressChanged receives; starting
        // at 1 shows a sliver before the first report.
        findViewById<ProgressBar>(R.id.sticky_progress).max = 100
        findViewById<ProgressBar>(R.id.sticky_progress).progress = 1
        findViewById<ProgressBar>(R.id.sticky_progress).tint(if (Prefs.whiteIcons) Color.WHITE.withAlpha(180) else Prefs.accentColor.withAlpha(180))
        findViewById<SwipeRefreshLayout>(R.id.swipe_web).setColorSchemeColors(if (Prefs.whiteIcons) Color.WHITE else Prefs.textColor)

        realm = Realm.getDefaultInstance()


        findViewById<CardView>(R.id.main_menu).setCardBackgroundColor(Prefs.headerColor.withAlpha(255))
        findViewById<ImageView>(R.id.simple_refresh).setIcon(GoogleMaterial.Icon.gmd_refresh, 18, if (Prefs.whiteIcons) Color.WHITE else Prefs.textColor)
        findViewById<ImageView>(R.id.simple_stop).setIcon(GoogleMaterial.Icon.gmd_close, 18, if (Prefs.whiteIcons) Color.WHITE else Prefs.textColor.withAlpha(255).colorToForeground())
        findViewById<ImageView>(R.id.simple_info).setIcon(GoogleMaterial.Icon.gmd_info_outline, 18, if (Prefs.whiteIcons) Color.WHITE else Prefs.textColor)
        findViewById<ImageView>(R.id.addbookmark).setIcon(GoogleMaterial.Icon.gmd_bookmark_border, 18, if (Prefs.whiteIcons) Color.WHITE else Prefs.textColor)
        findViewById<TextView>(R.id.action_bookmark).setTextColor(if (Prefs.whiteIcons) Color.WHITE else Prefs.textColor)
        findViewById<TextView>(R.id.action_share).setTextColor(if (Prefs.whiteIcons) Color.WHITE else Prefs.textColor)
        findViewById<TextView>(R.id.simple_copy_link).setTextColor(if (Prefs.whiteIcons) Color.WHITE else Prefs.textColor)
        findViewById<CheckBox>(R.id.action_desktop).setTextColor(if (Prefs.whiteIcons) Color.WHITE else Prefs.textColor)
        // Kept in a local var because the desktop checkbox listener swaps it between the blank and
        // checked box icons.
        var desktopIcon = GoogleMaterial.Icon.gmd_check_box_outline_blank.toDrawable(this, 16, if (Prefs.whiteIcons) Color.WHITE else Prefs.textColor)
        findViewById<CheckBox>(R.id.action_desktop).setCompoundDrawablesWithIntrinsicBounds(null, null, desktopIcon, null)
        // Set before the change listener is attached further down, so it triggers no user-agent
        // change or reload.
        findViewById<CheckBox>(R.id.action_desktop).isChecked = false
        findViewById<TextView>(R.id.simple_open_link).setTextColor(if (Prefs.whiteIcons) Color.WHITE else Prefs.textColor)
        findViewById<TextView>(R.id.action_download).setTextColor(if (!Prefs.whiteIcons) Prefs.textColor else Color.WHITE)

        // Exposes this activity to page scripts as AndroidFunction; only methods marked with
        // JavascriptInterface, here resize, can be called from the page.
        findViewById<WebViewFlash>(R.id.sticky_web).addJavascriptInterface(this, "AndroidFunction")

        val adamantColors = ThemeColorizer()

        // With the gradient option the toolbar fades from the header colour at the top to the
        // background colour at the bottom; otherwise ThemeColorizer paints it.
        if (Prefs.gradientToolbar) {
            findViewById<Toolbar>(R.id.sticky_toolbar).background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(
                    Prefs.headerColor,
                    Prefs.bgColor))
        } else {
            findViewById<Toolbar>(R.id.sticky_toolbar).let { adamantColors.toolbar(it) }
        }
        adamantColors.headers(header!!)
        adamantColors.themeWindow(false)
        adamantColors.applyTo(this@StickyHeaderWebViewActivity)


        if (Showcase.firstWebOverlay) {
            findViewById<CoordinatorLayout>(R.id.root).flashSnackbar(getString(R.string.web_overlay_swipe_hint)) {}
        }
        // Enables swipe-to-dismiss for the activity; kauSwipeOnDestroy in onDestroy releases it.
        kauSwipeOnCreate {}

        // label the "open link" entry with the default browser's name
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://"))
        // Resolves the app that would open a plain http URL by default, to read its display label.
        val defaultBrowser = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
        val browserName = defaultBrowser.loadLabel(packageManager).toString()
        val unnamedBrowser = "..."
        // A label containing "Android" gives "open_link in ..."; a label containing the second
        // checked word uses the browser's own label; any other label leaves the text from the
        // layout.
        when {
            browserName.contains("Android") -> {
                val title = resources.getString(R.string.open_link) + " in $unnamedBrowser"
                findViewById<TextView>(R.id.simple_open_link).text = title
            }
            browserName.contains("Chrome") -> {
                val title = resources.getString(R.string.open_link) + " in $browserName"
                findViewById<TextView>(R.id.simple_open_link).text = title
            }
        }

        WebStateUtils.update(this)

        val midSwipePos = resources.getDimensionPixelSize(R.dimen.mid_swipe_position)
        val fullSwipePos = resources.getDimensionPixelSize(R.dimen.full_swipe_position)

        // The spinner scales in and travels between the mid and full swipe positions from the
        // dimension resources.
        findViewById<SwipeRefreshLayout>(R.id.swipe_web).setProgressViewOffset(true, midSwipePos, fullSwipePos)
        findViewById<SwipeRefreshLayout>(R.id.swipe_web).setProgressBackgroundColorSchemeColor(Prefs.headerColor.withAlpha(255))

        // Reloads, then hides the spinner at once when a network is connected or connecting; with
        // no network it stays visible for 3000 ms so the failed attempt is noticeable. Any
        // exception just ends the handler.
        findViewById<SwipeRefreshLayout>(R.id.swipe_web).setOnRefreshListener {
            try {
                findViewById<WebViewFlash>(R.id.sticky_web).reload()
                val cm = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork = cm.activeNetworkInfo
                if (activeNetwork != null && activeNetwork.isConnectedOrConnecting) {
                    findViewById<SwipeRefreshLayout>(R.id.swipe_web).isRefreshing = false
                } else {
                    Handler().postDelayed({ findViewById<SwipeRefreshLayout>(R.id.swipe_web).isRefreshing = false }, 3000)
                }
            } catch (e: Exception) {
                return@setOnRefreshListener
            }
        }


        // Read before the settings are applied but loaded only after them, so the first request
        // already uses the user agent and zoom options below.
        startUrl = this.intent.data.toString()

        // JavaScript, DOM storage and databases are on for script-heavy pages; file access from
        // pages and file URLs stays off; mixed content uses compatibility mode. The user agent set
        // here is the same mobile string that setDesktopMode restores.
        findViewById<WebViewFlash>(R.id.sticky_web).settings.apply {
            javaScriptEnabled = true
            userAgentString = "Mozilla/5.0 (Linux; Android 8.0.0; ONEPLUS A3000) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/73.0.3683.90 Mobile Safari/537.36"
            textZoom = Prefs.webTextScaling
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            javaScriptCanOpenWindowsAutomatically = true
            allowFileAccess = false
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            setAppCacheEnabled(true)
            domStorageEnabled = true
            databaseEnabled = true
        }
        findViewById<WebViewFlash>(R.id.sticky_web).isVerticalScrollBarEnabled = false
        findViewById<WebViewFlash>(R.id.sticky_web).isFocusable = true
        // Pinch zoom works through the built-in controls while the on-screen zoom buttons stay
        // hidden; wide viewport and overview mode start on, and setDesktopMode later sets both to
        // match the desktop flag.
        findViewById<WebViewFlash>(R.id.sticky_web).settings.apply {
            mediaPlaybackRequiresUserGesture = true
            setSupportZoom(true)
            displayZoomControls = false
            builtInZoomControls = true
            useWideViewPort = true
            loadWithOverviewMode = true
            setRenderPriority(WebSettings.RenderPriority.HIGH)
        }
        // Cookies, including third-party cookies for this WebView, are accepted so sign-ins and
        // embedded content persist.
        CookieManager.getInstance().apply {
            setAcceptCookie(true)
            setAcceptThirdPartyCookies(findViewById<WebViewFlash>(R.id.sticky_web), true)
        }


        findViewById<WebViewFlash>(R.id.sticky_web).settings.pluginState = WebSettings.PluginState.ON
        // A failure to start the first load is swallowed; the activity stays open on an empty
        // page.
        try {
            findViewById<WebViewFlash>(R.id.sticky_web).loadUrl(startUrl)
        } catch (e: Exception) {
        }


        // Setting isChecked to the value it already has inside the listener fires no new change
        // event. Each toggle switches the user agent, which reloads the page, swaps the box icon
        // and closes the menu.
        findViewById<CheckBox>(R.id.action_desktop).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<CheckBox>(R.id.action_desktop).isChecked = true
                setDesktopMode(findViewById<WebViewFlash>(R.id.sticky_web), true)
                desktopIcon = GoogleMaterial.Icon.gmd_check_box.toDrawable(this, 16, if (!Prefs.whiteIcons) Prefs.textColor else Color.WHITE)
                findViewById<CheckBox>(R.id.action_desktop).setCompoundDrawablesWithIntrinsicBounds(null, null, desktopIcon, null)
                hideMenu()
                println("true")
            } else {
                findViewById<CheckBox>(R.id.action_desktop).isChecked = false
                setDesktopMode(findViewById<WebViewFlash>(R.id.sticky_web), false)
                desktopIcon = GoogleMaterial.Icon.gmd_check_box_outline_blank.toDrawable(this, 16, if (!Prefs.whiteIcons) Prefs.textColor else Color.WHITE)
                findViewById<CheckBox>(R.id.action_desktop).setCompoundDrawablesWithIntrinsicBounds(null, null, desktopIcon, null)
                hideMenu()
                println("false")
            }
        }


        // The full-screen holder closes an open menu on any touch; returning false leaves the
        // touch unconsumed.
        findViewById<FrameLayout>(R.id.sticky_menu_holder).setOnTouchListener { _, _ ->
            if (findViewById<CardView>(R.id.main_menu).visibility == View.VISIBLE) {
                hideMenu()
            }
            println("1 Finger touch-------sticky_menu_holder-------")
            false
        }
        findViewById<WebViewFlash>(R.id.sticky_web).webViewClient = object : WebViewClient() {

            // Every request goes through interceptWebRequest; a null return lets the WebView load
            // the resource normally.
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                return interceptWebRequest(view, request)
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                FlashLogger.v { "web client: " + "Url loading: ${request.url}" }

                val url = request.url
                if (url != null) {
                    // Opaque URIs such as "geo:0,0" have no path, so the scheme-specific part
                    // stands in; when both are missing the load is dropped through the final
                    // return true.
                    val path = url.path ?: url.schemeSpecificPart
                    if (path != null) {
                        FlashLogger.v { "web client: " + "Url path $path" }
                        val requestUrl = request.url.toString()
                        // links that belong to other apps leave the overlay
                        if (requestUrl.startsWith("market:")
                                || requestUrl.startsWith("https://play.google.com")
                                || requestUrl.startsWith("magnet:")
                                || requestUrl.startsWith("mailto:")
                                || requestUrl.startsWith("intent:")
                                || requestUrl.startsWith("https://mail.google.com")
                                || requestUrl.startsWith("https://plus.google.com")
                                || requestUrl.startsWith("geo:")
                                || requestUrl.startsWith("https://mega.nz/")
                                || requestUrl.startsWith("google.streetview:")) {
                            try {
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(requestUrl)))
                                // The overlay finishes only after the other app started; if none
                                // can handle the URL, the error is logged, the overlay stays, and
                                // the load is still cancelled.
                                this@StickyHeaderWebViewActivity.finish()
                            } catch (ex: ActivityNotFoundException) {
                                Log.e("shouldOverrideUrlLoad", "No Activity to handle action", ex)
                            }
                            return true
                        } else if (!requestUrl.contains("http://") && !requestUrl.contains("https://")) {
                            val i = Intent(Intent.ACTION_VIEW, Uri.parse(requestUrl))
                            try {
                                startActivity(i)

                            } catch (ex: ActivityNotFoundException) {
                                Log.e("shouldOverrideUrlLoad", "No Activity to handle action", ex)
                                ex.printStackTrace()
                            }

                            return true
                        }
                        return false
                    }
                }
                return true
            }

            override fun onLoadResource(view: WebView, url: String) {
                if (url.contains(".mp4")
                        || url.contains(".webm")
                        || url.contains(".avi")
                        || url.contains(".mkv")
                        || url.contains(".mpg")
                        || url.contains(".flv")
                        || url.contains(".swv")
                        || url.contains(".rm")
                        || url.contains(".wmv")
                        || url.contains(".mov")
                        || url.contains(".m4v")) {
                    findViewById<FlashVideoView>(R.id.video).videoUri = url
                    findViewById<TextView>(R.id.action_download).visibility = View.VISIBLE
                } else {
                    super.onLoadResource(view, url)
                }
            }

            // Resets the UI for a new page: the WebView is hidden until onPageFinished reveals it,
            // the spinner starts, the forward arrow shows whether forward history exists, and
            // refresh gives way to stop.
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                try {

                    hideWebViewPrivate(view)

                    WebStateUtils.update(this@StickyHeaderWebViewActivity)
                    findViewById<SwipeRefreshLayout>(R.id.swipe_web).isRefreshing = true
                    findViewById<SwipeRefreshLayout>(R.id.swipe_web).isEnabled = true
                    if (findViewById<WebViewFlash>(R.id.sticky_web).canGoForward()) {
                        findViewById<ImageView>(R.id.simple_go_forward).setIcon(GoogleMaterial.Icon.gmd_arrow_forward, 18, if (!Prefs.whiteIcons) Prefs.textColor else Color.WHITE)
                    } else {
                        findViewById<ImageView>(R.id.simple_go_forward).setIcon(GoogleMaterial.Icon.gmd_arrow_forward, 18, if (Prefs.whiteIcons) Color.WHITE.withAlpha(100) else Prefs.textColor.withAlpha(100))
                    }
                    // The URL fills the title slot only until onReceivedTitle replaces it with the
                    // page title.
                    findViewById<TextView>(R.id.toolbar_Title).text = url
                    if (url != null) {
                        if (url.contains("https://")) {
                            findViewById<ImageView>(R.id.lock_Button).setIcon(GoogleMaterial.Icon.gmd_lock, 16, Color.GREEN)
                            findViewById<ImageView>(R.id.lock_Button).visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.unlock_Button).visibility = View.GONE
                        } else {
                            findViewById<ImageView>(R.id.unlock_Button).setIcon(GoogleMaterial.Icon.gmd_lock_open, 16, Color.RED)
                            findViewById<ImageView>(R.id.lock_Button).visibility = View.GONE
                            findViewById<ImageView>(R.id.unlock_Button).visibility = View.VISIBLE
                        }
                    }
                    findViewById<ImageView>(R.id.simple_stop).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.simple_refresh).visibility = View.GONE
                } catch (e: NullPointerException) {
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onPageFinished(view: WebView, url: String?) {
                if (url != null) {
                    // Calls the AndroidFunction bridge with the page body height in CSS pixels;
                    // resize converts it to device pixels for the swipe layout.
                    view.loadUrl("javascript:AndroidFunction.resize(document.body.getBoundingClientRect().height)")
                    revealWebView(view)
                    FlashLogger.v { "web client: " + "finished $url" }
                    try {
                        WebStateUtils.update(this@StickyHeaderWebViewActivity)
                        findViewById<SwipeRefreshLayout>(R.id.swipe_web).isRefreshing = false
                        findViewById<ImageView>(R.id.simple_stop).visibility = View.GONE
                    } catch (e: Exception) {
                    }

                    findViewById<SwipeRefreshLayout>(R.id.swipe_web).isRefreshing = false
                    findViewById<ImageView>(R.id.simple_refresh).visibility = View.VISIBLE
                    findViewById<ProgressBar>(R.id.sticky_progress).visibility = View.GONE
                    // Pages whose URL contains neither of the two host substrings stop the spinner
                    // here; the others reach the same state through the unconditional line above.
                    if (!url.contains("facebook.com") && !url.contains("fbcdn.net")) {
                        findViewById<SwipeRefreshLayout>(R.id.swipe_web).isRefreshing = false
                    }
                }

            }


            // Runs once the new page is first drawn. Only when the current URL contains one of the
            // two host substrings are the style and script assets injected, each paired through
            // maybe with the preference that gates it; several hiders also need a pro flag. Any
            // other page only stops the spinner.
            override fun onPageCommitVisible(view: WebView, url: String?) {
                super.onPageCommitVisible(view, url)
                val facebook = findViewById<WebViewFlash>(R.id.sticky_web).url?.run {
                    contains("facebook.com") || contains("fbcdn.net")
                }
                if (facebook == true) {
                    view.jsInject(*arrayOf(
                            CssAssets.ROUND_ICONS.maybe(Prefs.showRoundedIcons),
                            CssHider.CORE,
                            CssHider.COMPOSER.maybe(!Prefs.showComposer),
                            CssPinner.COMPOSER_FIXED.maybe(Prefs.composerFixed),
                            CssPadding.COMPOSER_PADDING.maybe(Prefs.composerPadding),
                            CssHider.COMPOSER_BOTTOM.maybe(Prefs.composerBottom),
                            CssHider.PEOPLE_YOU_MAY_KNOW.maybe(!Prefs.showSuggestedFriends && (Prefs.proUnlocked || Prefs.proPurchased)),
                            CssHider.SUGGESTED_GROUPS.maybe(!Prefs.showSuggestedGroups && (Prefs.proUnlocked || Prefs.proPurchased)),
                            Prefs.themeInjector,
                            CssHider.NON_RECENT.maybe(findViewById<WebViewFlash>(R.id.sticky_web).url.contains("?sk=h_chr") && Prefs.aggressiveRecents),
                            CssHider.VIDEOS,
                            CssHider.VIDEOS2,
                            CssHider.HEADER, CssHider.HEADER_TOP, JsAssets.DOCUMENT_WATCHER, JsAssets.HEADER_HIDER, JsAssets.CLICK_A,
                            CssHider.ADS.maybe(!Prefs.showFacebookAds && (Prefs.proUnlocked || Prefs.proPurchased)),
                            JsAssets.CONTEXT_A,
                            JsActions.AUDIO_OFF.maybe(Prefs.muteAudio),
                            JsAssets.MEDIA))
                }
                else {
                    findViewById<SwipeRefreshLayout>(R.id.swipe_web).isRefreshing = false
                }

            }

            // Shows the no-network dialog only when the failure is for the main page URL, so
            // failing sub-resources do not raise it; OK reloads the page.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                if (view.url == failingUrl) {
                    materialDialogThemed {
                        title(findViewById<WebViewFlash>(R.id.sticky_web).title)
                        content(resources.getString(R.string.no_network))
                        positiveText(R.string.kau_ok)
                        onPositive { _, _ -> findViewById<WebViewFlash>(R.id.sticky_web).reload() }
                    }
                }
                super.onReceivedError(view, errorCode, description, failingUrl)
                Log.d("Browser : ", "Failed to load page")

            }

        }

        // Downloads that the page starts are passed to downloadFile with their content disposition
        // and MIME type, followed by a toast.
        findViewById<WebViewFlash>(R.id.sticky_web).setDownloadListener { url, _, contentDisposition, mimetype, _ ->
            downloadFile(url, contentDisposition, mimetype)

            flashToast(getString(R.string.downloading))
        }
        // VideoChromeClient is constructed with this activity; the overrides below add location
        // prompts, console logging, progress, title and icon handling.
        findViewById<WebViewFlash>(R.id.sticky_web).webChromeClient = object : VideoChromeClient(this@StickyHeaderWebViewActivity) {

            // Requests the fine-location runtime permission and passes the result to the page;
            // retain is false, so the WebView asks again on the next request.
            override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
                FlashLogger.i { "Requesting geolocation" }
                this@StickyHeaderWebViewActivity.kauRequestPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION) { granted, _ -> callback.invoke(origin, granted, false) }
            }

            // Console messages go to logcat, and returning true marks them as handled.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                Log.d("WebViewLogs", consoleMessage.message())
                return true
            }

            // Progress arrives as 0 to 100; at 100 the bar hides and the spinner stops, and any
            // lower value shows the bar again.
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                findViewById<ProgressBar>(R.id.sticky_progress).progress = newProgress
                if (newProgress == 100) {
                    findViewById<ProgressBar>(R.id.sticky_progress).visibility = View.GONE
                    findViewById<SwipeRefreshLayout>(R.id.swipe_web).isRefreshing = false
                } else {
                    findViewById<ProgressBar>(R.id.sticky_progress).visibility = View.VISIBLE
                }

            }

            // Replaces the URL shown by onPageStarted with the page title and fades it in.
            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                try {
                    findViewById<TextView>(R.id.toolbar_Title).text = title
                    fadeInToolbarTitle()
                } catch (e: Exception) {
                }

            }

            // The icon is kept in favicon; only with white icons enabled is a colour taken from
            // it. Palette works asynchronously, prefers the vibrant swatch and otherwise uses the
            // muted colour, falling back to the badge colour when that is also missing.
            override fun onReceivedIcon(webView: WebView, icon: Bitmap?) {
                super.onReceivedIcon(webView, icon)
                try {
                    favicon = icon
                    if (icon != null && Prefs.whiteIcons) {
                        // tint the toolbar with a color taken from the site icon
                        Palette.from(icon).generate { palette ->
                            if (palette!!.vibrantSwatch != null) {
                                animateToolbarColor(palette.getVibrantColor(ContextCompat.getColor(this@StickyHeaderWebViewActivity, R.color.material_drawer_badge)))
                            } else {
                                animateToolbarColor(palette.getMutedColor(ContextCompat.getColor(this@StickyHeaderWebViewActivity, R.color.material_drawer_badge)))
                            }

                        }
                    }
                } catch (e: Exception) {
                }
            }


        }

    }

    /**
     * Returns up to ten suggestion strings for the first query, or an empty list when offline.
     * Only queries[0] is used, so callers must pass at least one.
     */
    private fun suggest(vararg queries: String): List<String> {
        if (!isConnected(this)) return ArrayList()

        val results = ArrayList<String>()
        var resultsSet = 0
        var query = queries[0]
        try {
            query = query.replace(" ", " ")
            // URL-encoding turns spaces into "+", so "red fox" is sent as "red+fox".
            query = URLEncoder.encode(query, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        // The toolbar output format returns XML in which each suggestion element carries its text
        // in a data attribute.
        val url = "https://suggestqueries.google.com/complete/search?output=toolbar&q=$query"
        var data: InputStream? = null
        try {
            data = URL(url).openStream()
            if (parserFactory == null) {
                parserFactory = XmlPullParserFactory.newInstance()
                parserFactory!!.isNamespaceAware = true
            }
            if (xmlParser == null) xmlParser = parserFactory!!.newPullParser()
            xmlParser!!.setInput(data, "UTF-8")

            var eventType = xmlParser!!.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "suggestion" == xmlParser!!.name) {
                    results.add(xmlParser!!.getAttributeValue(null, "data"))
                    // The pre-increment counts this result before the check, so the loop stops
                    // right after the tenth suggestion.
                    if (++resultsSet >= 10) break
                }
                eventType = xmlParser!!.next()
            }
        } catch (e: FileNotFoundException) {
        } catch (e: MalformedURLException) {
        } catch (e: IOException) {
        } catch (e: XmlPullParserException) {
        } finally {
            // The stream is closed in every case, including after errors, and a failing close is
            // ignored.
            try {
                data?.close()
            } catch (e: IOException) {
            }

        }
        return results
    }

    /**
     * Connected means an active network exists and reports isConnected; with no active network the
     * result is false.
     */
    private fun isConnected(context: Context): Boolean {
        val networkInfo = getNetworkInfo(context)
        return networkInfo != null && networkInfo.isConnected
    }

    private fun getNetworkInfo(context: Context): NetworkInfo? {
        return (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
    }

    /**
     * Inflates the menu, lets the overlay context add its items, tints the toolbar and menu icons,
     * and binds the search view only the first time.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.webview_sticky_header, menu)
        parseIntentExtras()?.onMenuCreate(this, menu)
        findViewById<Toolbar>(R.id.sticky_toolbar).tint(if (Prefs.whiteIcons) Color.WHITE else Prefs.textColor)
        setMenuIcons(menu, if (!Prefs.whiteIcons) Prefs.textColor else Color.WHITE, R.id.simple_overflow to GoogleMaterial.Icon.gmd_more_vert, R.id.custom_search to GoogleMaterial.Icon.gmd_search)
        // searchViewBindIfNull binds only while searchView is null, so a recreated options menu
        // keeps the existing search view.
        searchViewBindIfNull { bindSearch(menu) }
        return true
    }

    private fun bindSearch(menu: Menu): SearchView = bindSearchView(menu, R.id.custom_search, if (Prefs.whiteIcons) Color.WHITE else Prefs.textColor) {
        // On a cache miss, fetches suggestions, drops one equal to the query, removes duplicates,
        // and adds a final "show all results" row for the raw query. Example: "kot" returning
        // "kotlin", "kot", "kotlin" shows "kotlin" plus the show-all row. Empty lists are cached
        // as well, so the same text is not fetched again until the view closes.
        textCallback = { query, searchView ->
            val cachedSuggestions = suggestionCache[query]
            if (cachedSuggestions != null) {
                searchView.setResults(cachedSuggestions)
            } else {
                val suggestions: MutableList<SearchItem> = suggest(query).asSequence()
                        .filter { it != query }
                        .distinct()
                        .map { SearchItem(it) }
                        .toMutableList()
                if (suggestions.isEmpty()) {
                    noResultsFound = R.string.no_suggestions
                }
                else {
                    val showAllText = getString(R.string.show_all_results)
                    SearchItem(query, showAllText, iicon = null).let { suggestions.add(it) }
                }
                suggestionCache[query] = suggestions
                searchView.setResults(suggestions)
            }
        }
        hintText = getString(R.string.google_search)
        // Waits 100 ms after typing stops before calling textCallback, and skips blank text.
        textDebounceInterval = 100
        skipBlank = true
        searchCallback = { query, _ ->
            if (query.endsWith(".com")
                    || query.endsWith(".as")
                    || query.endsWith(".uk")
                    || query.endsWith(".biz")
                    || query.endsWith(".nl")
                    || query.endsWith(".de")
                    || query.endsWith(".it")
                    || query.endsWith(".xyz")
                    || query.endsWith(".org")
                    || query.endsWith(".fr")
                    || query.endsWith(".en")) {
                if (query.startsWith("http://") || query.startsWith("https://")) {
                    findViewById<WebViewFlash>(R.id.sticky_web).loadUrl(query)
                }
                else {
                    val newUrl = "http://$query"
                    findViewById<WebViewFlash>(R.id.sticky_web).loadUrl(newUrl)
                }
            } else {
                findViewById<WebViewFlash>(R.id.sticky_web).loadUrl("https://www.google.com/search?q=" + URLEncoder.encode(query, "UTF-8"))

            }
            true
        }

        // The view clears its text and closes after a search; closing also empties the suggestion
        // cache so stale results are dropped.
        clearOnClose = true
        closeOnSearch = true
        onClose = { suggestionCache.clear() }
        foregroundColor = Prefs.accentColor
        backgroundColor = Prefs.bgColor.withMinAlpha(200)

        // A tapped suggestion, including the show-all row whose key is the raw query, is searched
        // on the web, and the search view closes.
        onItemClick = { _, key, _, _ ->
            findViewById<WebViewFlash>(R.id.sticky_web).loadUrl("https://www.google.com/search?q=" + URLEncoder.encode(key, "UTF-8"))
            searchView!!.close()
        }
        onItemLongClick = { _, key, _, _ ->
            copyToClipboard(key)
        }
    }

    /**
     * The overflow item opens the menu card and is always reported as handled, even if the
     * animation throws; other items go to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.simple_overflow -> {
                try {
                    showMenuAnimated()

                } catch (e: Exception) {
                }
                return true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Returns every stored bookmark as Realm results that stay tied to the given Realm instance.
     */
    fun queryBookmarks(realm: Realm): OrderedRealmCollection<BookmarkModel> {
        return realm.where(BookmarkModel::class.java).findAll()
    }


    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    /**
     * Interpolates from the toolbar's current solid colour, or the badge colour when its
     * background is not a ColorDrawable, to newColor over 100 ms. Each frame repaints the toolbar,
     * menu card, title card, spinner background and system bars. After a gradient frame the
     * background is a GradientDrawable, so a later call starts from the badge colour.
     */
    private fun animateToolbarColor(newColor: Int) {
        val defaultColor = ContextCompat.getColor(this, R.color.material_drawer_badge)
        val background = findViewById<Toolbar>(R.id.sticky_toolbar).background
        val currentColor = if (background is ColorDrawable) background.color else defaultColor
        val toolbarAnimation = ValueAnimator.ofObject(ArgbEvaluator(), currentColor, newColor)
        toolbarAnimation.duration = 100
        toolbarAnimation.addUpdateListener { animator ->
            findViewById<Toolbar>(R.id.sticky_toolbar).setBackgroundColor(animator.animatedValue as Int)
            // In gradient mode each surface fades from the header colour at the bottom to the
            // animated colour at the top; the title card uses the animated colour shifted 0.2
            // toward its foreground.
            if (Prefs.gradientToolbar) {
                findViewById<Toolbar>(R.id.sticky_toolbar).background = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(
                        Prefs.headerColor,
                        animator.animatedValue as Int))
                findViewById<CardView>(R.id.main_menu).background = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(Prefs.headerColor, animator.animatedValue as Int))
                findViewById<CardView>(R.id.sticky_title_background).background = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(Prefs.headerColor, (animator.animatedValue as Int).colorToForeground(0.2f)))
            } else {
                findViewById<Toolbar>(R.id.sticky_toolbar).setBackgroundColor(animator.animatedValue as Int)
                findViewById<CardView>(R.id.main_menu).setCardBackgroundColor(animator.animatedValue as Int)
                findViewById<CardView>(R.id.sticky_title_background).setCardBackgroundColor((animator.animatedValue as Int).colorToForeground(0.2f))

            }

            findViewById<SwipeRefreshLayout>(R.id.swipe_web).setProgressBackgroundColorSchemeColor(animator.animatedValue as Int)

            window.statusBarColor = animator.animatedValue as Int
            val navigationColor = animator.animatedValue as Int
            if (Build.VERSION.SDK_INT >= 21) {
                window.navigationBarColor = navigationColor
            }

        }
        toolbarAnimation.start()

    }

    /**
     * With animations on, the view is revealed as a growing circle centred at half its left and
     * top offsets, expanding to its larger side over 450 ms. Example: a 1080 by 1920 view at left
     * 0, top 200 reveals from (0, 100) to radius 1920. Either way it ends up visible.
     */
    private fun revealWebView(view: WebView) {
        if (Prefs.animate) {
            val centerX = view.left / 2
            val centerY = view.top / 2

            val maxSize = Math.max(view.height, view.width)
            val anim = ViewAnimationUtils.createCircularReveal(
                    view,
                    centerX,
                    centerY,
                    0f,
                    maxSize.toFloat()

            )

            FlashLogger.e { "Reveal animation params [${view.height} ${view.width}, 0, $maxSize]" }

            anim.duration = 450L
            anim.start()
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.VISIBLE
        }

    }

    /**
     * Called from onPageStarted so the page stays out of sight until revealWebView shows it again.
     */
    private fun hideWebViewPrivate(view: WebView) {

        view.visibility = View.GONE


    }

    /**
     * Plays the platform fade-in on the title each time a new title arrives.
     */
    private fun fadeInToolbarTitle() {
        val fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in)

        fadeInAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {}

            override fun onAnimationRepeat(animation: Animation) {}
        })

        findViewById<TextView>(R.id.toolbar_Title).startAnimation(fadeInAnimation)
    }

    /**
     * Switches between a desktop-class and a mobile user-agent string; wide viewport and overview
     * mode follow the flag. The reload makes the server see the new agent at once.
     */
    private fun setDesktopMode(webView: WebView, enabled: Boolean) {
        var newUserAgent: String? = webView.settings.userAgentString
        if (enabled) {
            newUserAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/70.0.3538.110 Safari/537.36"
        } else {
            newUserAgent = "Mozilla/5.0 (Linux; Android 8.0.0; ONEPLUS A3000) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/73.0.3683.90 Mobile Safari/537.36"
        }

        webView.settings.userAgentString = newUserAgent
        webView.settings.useWideViewPort = enabled
        webView.settings.loadWithOverviewMode = enabled
        webView.reload()
    }

    /**
     * Uses the WebView's hit test for the long-pressed element: images and linked images open the
     * share sheet with the image URL, and plain links open the link sheet.
     */
    override fun onCreateContextMenu(menu: ContextMenu?, view: View?, contextMenuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, view, contextMenuInfo)
        val result = findViewById<WebViewFlash>(R.id.sticky_web).hitTestResult
        if (result != null) {
            val type = result.type
            if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                val imageUrl = result.extra
                showShareSheet(imageUrl)
            }
            if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                val linkUrl = result.extra
                showLinkContextMenu(linkUrl)
            }
        }
    }

    /**
     * Link URL from the last showLinkContextMenu call, read by the open-page actions.
     */
    private var contextUrl: String? = null
    /**
     * The copy item puts the current page URL on the clipboard; share and save use
     * selectedImageUrl set by showShareSheet; save runs only when the current hit-test extra is a
     * valid URL; open page launches an overlay for contextUrl and is consumed here. Everything
     * else goes to the base class.
     */
    override fun onContextItemSelected(menuItem: MenuItem): Boolean {
        val result = findViewById<WebViewFlash>(R.id.sticky_web).hitTestResult
        val imageUrl = result.extra
        when (menuItem.itemId) {
            R.id.ID_CONTEXT_MENU_COPY_IMAGE -> {
                copyToClipboard(findViewById<WebViewFlash>(R.id.sticky_web).url)
                flashToastRes(R.string.copy_link)
            }
            R.id.ID_CONTEXT_MENU_SHARE_IMAGE -> {
                try {
                    shareText(selectedImageUrl)

                    flashToastRes(R.string.share_image)
                } catch (e: Exception) {
                    logFlashError(e, "Image share failed")
                    flashToastRes(R.string.image_share_failed)
                }

            }

            R.id.ID_CONTEXT_MENU_SAVE_IMAGE -> if (URLUtil.isValidUrl(imageUrl)) {
                downloadImage(selectedImageUrl!!)
                flashToastRes(R.string.downloading)
            }
            R.id.ID_CONTEXT_MENU_OPEN_PAGE -> {
                if (contextUrl != null) {
                    launchWebOverlay(contextUrl!!)
                }

                return true
            }
        }
        return super.onContextItemSelected(menuItem)
    }

    /**
     * Stores the image URL in the shared selectedImageUrl before showing the sheet; the share and
     * save handlers read that value later.
     */
    @SuppressLint("InflateParams")
    private fun showShareSheet(imageUrl: String) {
        selectedImageUrl = imageUrl
        GridBottomSheet.newInstance().show(supportFragmentManager, "Custom Bottom Sheet")
        val args = Bundle()
        args.putString("url", selectedImageUrl)

        val fragInfo = GridBottomSheet()
        fragInfo.arguments = args
    }

    /**
     * Builds a full-width bottom sheet anchored at the bottom, themed from Prefs, whose only
     * action opens contextUrl in a new overlay and then dismisses the sheet.
     */
    @SuppressLint("InflateParams")
    private fun showLinkContextMenu(linkUrl: String) {
        contextUrl = linkUrl
        val sheetView = layoutInflater.inflate(R.layout.alert_dialog_layout_context_menu, null)
        val contextWindow = sheetView.findViewById<RelativeLayout>(R.id.context_window)
        val openPage = sheetView.findViewById<TextView>(R.id.ID_CONTEXT_MENU_OPEN_PAGE)
        val openPageIcon = sheetView.findViewById<ImageView>(R.id.ID_CONTEXT_OPEN_PAGE)
        val sheetDialog = BottomSheetDialog(this, R.style.SheetDialog)
        contextWindow.setBackgroundColor(Prefs.bgColor)
        openPage.setTextColor(Prefs.accentColor.withAlpha(200).colorToForeground())
        openPageIcon.setIcon(GoogleMaterial.Icon.gmd_open_in_new, 16, Prefs.iconColor)
        sheetDialog.setContentView(sheetView)
        sheetDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        sheetDialog.window!!.setGravity(Gravity.BOTTOM)
        openPage.setOnClickListener {
            launchWebOverlay(contextUrl!!)
            sheetDialog.dismiss()
        }
        sheetDialog.show()
        sheetDialog.setOnCancelListener { sheetDialog.cancel() }


    }

    /**
     * Plays the slide-out animation; the card is set to GONE as soon as it starts, and the page
     * and scroll view get touch listeners that consume nothing. The holder stops being clickable
     * so touches reach the page again.
     */
    private fun hideMenu() {
        val animOut = AnimationUtils.loadAnimation(this@StickyHeaderWebViewActivity, ca.allanwang.kau.ui.R.anim.kau_slide_out_right_top).apply {
            setAnimationListener(object : Animation.AnimationListener {

                override fun onAnimationStart(animation: Animation) {
                    findViewById<CardView>(R.id.main_menu).visibility = View.GONE
                    findViewById<WebViewFlash>(R.id.sticky_web).setOnTouchListener { _, _ ->
                        false
                    }
                    findViewById<VerticalScrollView>(R.id.scroll).setOnTouchListener { _, _ ->
                        false
                    }
                }

                override fun onAnimationEnd(animation: Animation) {
                }

                override fun onAnimationRepeat(animation: Animation) {
                }
            })
        }
        findViewById<CardView>(R.id.main_menu).startAnimation(animOut)
        findViewById<FrameLayout>(R.id.sticky_menu_holder).isClickable = false
        findViewById<FrameLayout>(R.id.sticky_menu_holder).isFocusable = false
        findViewById<FrameLayout>(R.id.sticky_menu_holder).isSoundEffectsEnabled = false
    }


    /**
     * Resets the menu's inner scroll to the top and plays one shared slide-in animation on the
     * card and its entries. The holder becomes clickable, so a tap outside reaches its touch
     * listener and closes the menu.
     */
    private fun showMenuAnimated() {
        findViewById<ScrollView>(R.id.scroller).scrollY = 0
        val ctx = this@StickyHeaderWebViewActivity
        val animIn = AnimationUtils.loadAnimation(ctx, R.anim.menu_slide_in_down)
        val animOut = AnimationUtils.loadAnimation(ctx, ca.allanwang.kau.ui.R.anim.kau_slide_out_right_top)

        animIn.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationStart(animation: Animation) {
                findViewById<CardView>(R.id.main_menu).visibility = View.VISIBLE
                findViewById<WebViewFlash>(R.id.sticky_web).setOnTouchListener { _, _ ->
                    false
                }
                findViewById<VerticalScrollView>(R.id.scroll).setOnTouchListener { _, _ ->
                    false
                }
            }

            override fun onAnimationEnd(animation: Animation) {
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        animOut.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationStart(animation: Animation) {
                findViewById<CardView>(R.id.main_menu).visibility = View.GONE

            }

            override fun onAnimationEnd(animation: Animation) {

            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        findViewById<CardView>(R.id.main_menu).startAnimation(animIn)
        findViewById<TextView>(R.id.simple_copy_link).startAnimation(animIn)
        findViewById<CheckBox>(R.id.action_desktop).startAnimation(animIn)
        findViewById<TextView>(R.id.action_share).startAnimation(animIn)
        findViewById<TextView>(R.id.action_download).startAnimation(animIn)
        findViewById<TextView>(R.id.action_bookmark).startAnimation(animIn)
        findViewById<TextView>(R.id.simple_open_link).startAnimation(animIn)

        findViewById<FrameLayout>(R.id.sticky_menu_holder).isClickable = true
        findViewById<FrameLayout>(R.id.sticky_menu_holder).isFocusable = true
        findViewById<CardView>(R.id.main_menu).isSoundEffectsEnabled = false
        findViewById<FrameLayout>(R.id.sticky_menu_holder).isSoundEffectsEnabled = false
        // mark the bookmark icon when the current page is already saved
        val bookmarks = realm.where(BookmarkModel::class.java).findAll()
        bookmarked = false
        // Stops at the first bookmark whose URL equals the page URL and shows the filled icon;
        // until then each miss shows the border icon. With no bookmarks at all, the icon keeps its
        // previous state and bookmarked stays false.
        for (bookmark in bookmarks) {
            if (bookmark.bookMark == findViewById<WebViewFlash>(R.id.sticky_web).url.toString()) {
                findViewById<ImageView>(R.id.addbookmark).setIcon(GoogleMaterial.Icon.gmd_bookmark, 18, if (!Prefs.whiteIcons) Prefs.textColor else Color.WHITE)
                bookmarked = true
                break
            } else {
                findViewById<ImageView>(R.id.addbookmark).setIcon(GoogleMaterial.Icon.gmd_bookmark_border, 18, if (!Prefs.whiteIcons) Prefs.textColor else Color.WHITE)
                bookmarked = false
            }
        }


    }

    /**
     * setOnClickListener makes a view clickable, so the card is made unclickable afterwards to
     * keep taps on its background from reaching the listener. The desktop checkbox is not listed
     * because its change listener in onCreate handles it.
     */
    private fun setupMenuClicks() {
        findViewById<CardView>(R.id.main_menu).setOnClickListener(menuClickListener)
        findViewById<CardView>(R.id.main_menu).isClickable = false
        findViewById<CardView>(R.id.main_menu).isFocusable = false

        findViewById<ImageView>(R.id.simple_go_forward).setOnClickListener(menuClickListener)
        findViewById<ImageView>(R.id.addbookmark).setOnClickListener(menuClickListener)
        findViewById<ImageView>(R.id.simple_info).setOnClickListener(menuClickListener)
        findViewById<ImageView>(R.id.simple_stop).setOnClickListener(menuClickListener)
        findViewById<ImageView>(R.id.simple_refresh).setOnClickListener(menuClickListener)
        findViewById<TextView>(R.id.simple_copy_link).setOnClickListener(menuClickListener)
        findViewById<TextView>(R.id.action_share).setOnClickListener(menuClickListener)
        findViewById<TextView>(R.id.action_download).setOnClickListener(menuClickListener)
        findViewById<TextView>(R.id.action_bookmark).setOnClickListener(menuClickListener)
        findViewById<TextView>(R.id.simple_open_link).setOnClickListener(menuClickListener)

    }

    /**
     * Back is handled in order: close an open menu; with back-to-top on and the page scrolled more
     * than 5 px, return to the top and show the header; go back in web history; otherwise slide
     * the activity out. It always reports the event as consumed.
     */
    override fun backConsumer(): Boolean {
        if (findViewById<CardView>(R.id.main_menu).visibility == View.VISIBLE) {
            hideMenu()
            return true
        }
        if (Prefs.backToTop) {
            if (findViewById<VerticalScrollView>(R.id.scroll).scrollY > 5) {
                scrollToTop()
                showHeader()
                return true
            }
        }
        if (findViewById<WebViewFlash>(R.id.sticky_web).canGoBack()) {
            findViewById<WebViewFlash>(R.id.sticky_web).goBack()
            return true
        }
        finishSlideOut()
        return true
    }

    /**
     * Flings with zero velocity on the scroll view, then animates the scroll position back to 0.
     */
    private fun scrollToTop() {
        findViewById<VerticalScrollView>(R.id.scroll).fling(0)
        animateScrollTo(0)
    }

    private fun animateScrollTo(dest: Int) {
        val animator = ObjectAnimator.ofInt(findViewById<VerticalScrollView>(R.id.scroll).scrollY, dest)
        // Duration is the scroll distance in ms capped at 500: from scrollY 1200 it takes 500 ms,
        // and from 300 it takes 300 ms.
        animator.duration = Math.min(Math.abs(findViewById<VerticalScrollView>(R.id.scroll).scrollY - dest), 500).toLong()
        animator.interpolator = AnimHolder.fastOutSlowInInterpolator(findViewById<VerticalScrollView>(R.id.scroll).context)
        animator.addUpdateListener { anime -> findViewById<VerticalScrollView>(R.id.scroll).scrollY = anime.animatedValue as Int }
        animator.start()
    }

    /**
     * Long-press menus are registered only while the activity is in the foreground; the WebView is
     * paused before the base class so the page stops running while hidden.
     */
    override fun onPause() {
        unregisterForContextMenu(findViewById<WebViewFlash>(R.id.sticky_web))
        findViewById<WebViewFlash>(R.id.sticky_web).onPause()
        super.onPause()
    }

    /**
     * Mirrors onPause: the WebView resumes and the context menu is registered again.
     */
    override fun onResume() {
        super.onResume()
        findViewById<WebViewFlash>(R.id.sticky_web).onResume()
        registerForContextMenu(findViewById<WebViewFlash>(R.id.sticky_web))

    }

    override fun onStart() {
        // Keeps the soft keyboard from opening by itself whenever the activity starts.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        super.onStart()
    }

    /**
     * Destroys the WebView and closes the Realm instance opened in onCreate before the base
     * teardown; the swipe helper is released last.
     */
    override fun onDestroy() {
        findViewById<WebViewFlash>(R.id.sticky_web).destroy()
        realm.close()
        super.onDestroy()
        kauSwipeOnDestroy()
    }

    // called from the page script once loading has finished
    @JavascriptInterface
    fun resize(height: Float) {
        // Bridge calls arrive off the UI thread, so the view change is posted to it. The CSS
        // height is scaled by density, for example 2000 at density 2.625 becomes 5250 px, so the
        // outer scroll view can scroll through the whole page.
        runOnUiThread {
            findViewById<SwipeRefreshLayout>(R.id.swipe_web).minimumHeight = (height * resources.displayMetrics.density).toInt()
        }
    }

    companion object
}
