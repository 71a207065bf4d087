/*
 * Shows page video full screen in a dialog and replaces JavaScript alert, confirm and prompt boxes
 * with themed dialogs. onShowCustomView puts the FrameLayout handed over by the WebView into a
 * fullscreen dialog, sets window flags, and hooks a focused VideoView so that finishing playback
 * leads to onHideCustomView. onHideCustomView dismisses the dialog, whose dismiss listener undoes
 * the window changes, then notifies the callback and clears the fields. The four fields carry
 * state from show to hide. Each JavaScript handler returns true, so the page waits until its
 * JsResult is confirmed or cancelled.
 */
package nl.quadario.flash.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.media.MediaPlayer
import android.os.Build
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import ca.allanwang.kau.utils.adjustAlpha
import ca.allanwang.kau.utils.colorToForeground
import ca.allanwang.kau.utils.withAlpha
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import nl.quadario.flash.R
import nl.quadario.flash.utils.AppTheme
import nl.quadario.flash.utils.DialogUtils

open class VideoChromeClient(private val activity: Activity) : WebChromeClient(), MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {
    private var customView: FrameLayout? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    private var customDialog: AlertDialog? = null
    /**
     * Guards onHideCustomView so that a second hide, for example after completion, finds nothing
     * to do.
     */
    private var customViewShowing: Boolean = false

    @SuppressLint("ObsoleteSdkInt")
    override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        // A view that is not a FrameLayout is ignored: no dialog, no flags, and the fields are
        // unchanged.
        if (view !is FrameLayout)
            return
        // Read before the view is placed in the dialog; a VideoView found here gets the media
        // listeners at the end.
        val focusedChild = view.focusedChild
        this.customViewShowing = true
        customView = view
        customViewCallback = callback
        // Any still-open earlier dialog is closed before the reference is replaced, so only one
        // fullscreen dialog stays up.
        val oldDialog = customDialog
        if (oldDialog != null && oldDialog.isShowing)
            oldDialog.dismiss()
        // The platform black no-title fullscreen theme lets the video fill the screen.
        customDialog = AlertDialog.Builder(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                .setView(customView)
                .setOnDismissListener {
                    // Runs however the dialog closes, whether by onHideCustomView or by the user,
                    // and restores the normal window.
                    val attributes = activity.window.attributes
                    // Masking with inv() clears just one bit, e.g. flags 0x480 become 0x080 here
                    // and 0x000 after the next line.
                    attributes.flags = attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
                    attributes.flags = attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.inv()
                    // The window applies changed attributes only when they are assigned back.
                    activity.window.attributes = attributes
                    if (android.os.Build.VERSION.SDK_INT >= 14) {
                        activity.window.decorView.systemUiVisibility = 0
                    }
                }.create()
        customDialog?.show()
        // The flags are ORed in, so other window flags stay as they were.
        val attributes = activity.window.attributes
        attributes.flags = attributes.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
        attributes.flags = attributes.flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        activity.window.attributes = attributes
        if (Build.VERSION.SDK_INT >= 14) {
            // Low profile dims the system bars while the video plays.
            activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
        // Only a VideoView gets these listeners; other views never close themselves on completion.
        if (focusedChild is VideoView) {
            focusedChild.setOnPreparedListener(this)
            focusedChild.setOnCompletionListener(this)
            focusedChild.setOnErrorListener(this)
        }
    }

    /**
     * The requested orientation is ignored.
     */
    override fun onShowCustomView(view: View, requestedOrientation: Int, callback: WebChromeClient.CustomViewCallback) {
        onShowCustomView(view, callback)
    }

    override fun onHideCustomView() {
        // Does nothing unless a custom view is showing.
        if (this.customViewShowing) {
            val dialog = customDialog
            if (dialog != null && dialog.isShowing) {
                // Dismissing fires the listener from onShowCustomView that clears the fullscreen
                // flags.
                dialog.dismiss()
            }
            customViewCallback?.let { callback ->
                // Callbacks from the Chromium implementation are not notified
                if (!callback.javaClass.name.contains(".chromium.")) {
                    callback.onCustomViewHidden()
                }
            }
            // The fields are cleared so the next onShowCustomView starts without stale state.
            this.customViewShowing = false
            customView = null
            customViewCallback = null
        }
    }

    override fun onCompletion(mp: MediaPlayer) {
        // End of playback closes fullscreen by the same path as the WebView's own hide request.
        onHideCustomView()
    }

    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        // adjustAlpha scales the alpha channel, so an opaque accent (alpha 255) becomes alpha 204.
        val fadedAccent = AppTheme.accentColor().adjustAlpha(0.8f)
        DialogUtils.themedDialog(activity) {
            title(url)
            titleColor(AppTheme.accentColor())
            // The background colour is shifted by 0.1 toward the foreground and given alpha 200 of
            // 255, so it is slightly see-through.
            backgroundColor(AppTheme.bgColor().colorToForeground(.1f).withAlpha(200))
            contentColor(AppTheme.textColor())
            content(message)
            linkColor(fadedAccent)
            widgetColor(fadedAccent)
            positiveText(R.string.kau_ok)
            positiveColor(AppTheme.accentColor())
            btnSelector(R.drawable.dialog_button_selector, DialogAction.POSITIVE)
            buttonRippleColor(AppTheme.secondaryColor())
            buttonsGravity(GravityEnum.CENTER)
            onPositive(MaterialDialog.SingleButtonCallback { _, _ -> result.confirm() })
            // Closing without the button, for example by pressing back, cancels the alert.
            dismissListener(DialogInterface.OnDismissListener { result.cancel() })
        }
        return true
    }

    /**
     * OK confirms, while Cancel or any other close cancels, giving the script true or false.
     */
    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        val fadedAccent = AppTheme.accentColor().adjustAlpha(0.8f)
        DialogUtils.themedDialog(activity) {
            title(url)
            titleColor(AppTheme.accentColor())
            backgroundColor(AppTheme.bgColor().colorToForeground(.1f).withAlpha(200))
            contentColor(AppTheme.textColor())
            content(message)
            linkColor(fadedAccent)
            widgetColor(fadedAccent)
            positiveText(R.string.kau_ok)
            positiveColor(AppTheme.accentColor())
            negativeText(R.string.kau_cancel)
            negativeColor(AppTheme.accentColor())
            btnSelector(R.drawable.dialog_button_selector, DialogAction.POSITIVE)
            buttonRippleColor(AppTheme.secondaryColor())
            buttonsGravity(GravityEnum.CENTER)
            onPositive(MaterialDialog.SingleButtonCallback { _, _ -> result.confirm() })
            onNegative(MaterialDialog.SingleButtonCallback { _, _ -> result.cancel() })
            dismissListener(DialogInterface.OnDismissListener { result.cancel() })
            build()
        }
        return true
    }

    override fun onJsPrompt(view: WebView, url: String, message: String, defaultValue: String, result: JsPromptResult): Boolean {
        val fadedAccent = AppTheme.accentColor().adjustAlpha(0.8f)
        DialogUtils.themedDialog(activity) {
            title(url)
            titleColor(AppTheme.accentColor())
            backgroundColor(AppTheme.bgColor().colorToForeground(.1f).withAlpha(200))
            contentColor(AppTheme.textColor())
            content(message)
            linkColor(fadedAccent)
            widgetColor(fadedAccent)
            // The password variation masks the characters the user types.
            inputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            input(
                R.string.kau_search,
                0,
                MaterialDialog.InputCallback { _, input -> result.confirm(input.toString()) }
            )
            negativeText(R.string.kau_cancel)
            negativeColor(AppTheme.accentColor())
            btnSelector(R.drawable.dialog_button_selector, DialogAction.POSITIVE)
            buttonRippleColor(AppTheme.secondaryColor())
            buttonsGravity(GravityEnum.CENTER)
            onPositive(MaterialDialog.SingleButtonCallback { _, _ -> result.confirm() })
            onNegative(MaterialDialog.SingleButtonCallback { _, _ -> result.cancel() })
            dismissListener(DialogInterface.OnDismissListener { result.cancel() })
            build()
        }
        return true
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        // Returning false makes MediaPlayer call onCompletion after an error, so a failed video
        // also leaves fullscreen.
        return false
    }

    /**
     * Preparation needs no action here.
     */
    override fun onPrepared(mp: MediaPlayer) {
    }
}
