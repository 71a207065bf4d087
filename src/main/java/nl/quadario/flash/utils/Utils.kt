/*
 * Small Context and View helpers for toasts, snackbars, error logging and for starting the
 * overlay, the bookmarks screen and downloads. selectedImageUrl is process-wide state shared
 * between whatever sets it and the long-press sheet that acts on it.
 */
package nl.quadario.flash.utils

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import nl.quadario.flash.activities.BookmarksActivity
import nl.quadario.flash.activities.StickyHeaderWebViewActivity

/** The image that the long-press sheet shares, saves or copies. */
var selectedImageUrl: String? = null

fun Context.flashToast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

fun Context.flashToastRes(id: Int) = flashToast(getString(id))

/**
 * builder runs on the Snackbar before show, so an action set there is visible from the start.
 */
fun View.flashSnackbar(text: CharSequence, builder: Snackbar.() -> Unit = {}) =
        Snackbar.make(this, text, Snackbar.LENGTH_LONG).apply(builder).show()

/**
 * The snackbar's action opens BookmarksActivity from the activity passed in.
 */
fun Activity.showBookmarkSnackbar(activity: Activity, view: View, text: CharSequence) =
        view.flashSnackbar(text) { setAction(nl.quadario.flash.R.string.bookmarks) { activity.launchBookmarks() } }

/**
 * Logs under the same Flash tag as FlashLogger, with the stack trace of e.
 */
fun Any.logFlashError(e: Throwable, message: String) = Log.e("Flash", message, e)

/** Opens the web overlay with the URL as its data. */
fun Context.launchWebOverlay(url: String) =
        startActivity(Intent(this, StickyHeaderWebViewActivity::class.java).setData(Uri.parse(url)))

/**
 * Each call starts a new BookmarksActivity.
 */
fun Context.launchBookmarks() = startActivity(Intent(this, BookmarksActivity::class.java))

/** Hands the file to DownloadManager, with the page's cookies; nothing to do without a URL. */
fun Context.downloadFile(url: String?, contentDisposition: String? = null, mimeType: String? = null) {
    url ?: return
    // The page's cookies are sent along so that downloads needing the login succeed. The file name
    // is guessed from the URL, the content disposition and the type, and the file goes into the
    // public Downloads folder.
    val request = DownloadManager.Request(Uri.parse(url))
            .setMimeType(mimeType)
            .addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url))
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType))
    (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
}

fun Context.downloadImage(url: String) = downloadFile(url, null, "image/*")
