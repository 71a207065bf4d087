/*
 * Drives VideoChromeClient on a Robolectric MainActivity. A custom video view must set
 * FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON and show a dialog, and either onHideCustomView or
 * onCompletion must clear both flags, run the view's hide callback and dismiss the dialog. Page
 * alerts, confirms and prompts must each show a MaterialDialog whose buttons answer the JsResult:
 * positive confirms (with the typed text for a prompt) and negative cancels. The main looper is
 * idled after hiding so that posted main-thread work has run before the checks.
 */
package nl.quadario.flash.web

import android.content.DialogInterface
import android.os.Looper
import android.view.WindowManager
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import com.afollestad.materialdialogs.MaterialDialog
import nl.quadario.flash.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class VideoChromeClientTest {

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val client = VideoChromeClient(activity)
    private val web = MainWebView(activity)
    /** The page takes the first confirmation of each result; Robolectric records a cancel on the result. */
    private val answers = LinkedHashMap<JsResult, String>()
    /**
     * For a prompt, stringResult is read when the result is confirmed, so "ok:Ann" proves the
     * typed text reached the result.
     */
    private val receiver = JsResult.ResultReceiver { r -> answers.putIfAbsent(r, if (r is JsPromptResult) "ok:${r.stringResult}" else "ok") }

    private val fullscreenFlags = WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
    /**
     * Masks only the two flags under test, so other window flags of the activity don't affect the
     * checks; 0 means both are cleared.
     */
    private val windowFlags get() = activity.window.attributes.flags and fullscreenFlags

    private fun showVideo(): Array<Boolean> {
        // One-element array so that the callback lambda can record the hide for the caller to
        // check.
        val hidden = arrayOf(false)
        client.onShowCustomView(FrameLayout(activity), WebChromeClient.CustomViewCallback { hidden[0] = true })
        assertEquals(fullscreenFlags, windowFlags)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        return hidden
    }

    @Test
    fun fullscreenVideoSetsTheWindowFlagsUntilHiddenOrCompleted() {
        var hidden = showVideo()
        client.onHideCustomView()
        // Runs posted main-thread work before the flags and dialog are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, windowFlags)
        assertTrue(hidden[0])
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        hidden = showVideo()
        client.onCompletion(android.media.MediaPlayer())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, windowFlags)
        assertTrue(hidden[0])
    }

    private fun press(button: Int, typed: String? = null) {
        // Takes the most recently shown dialog, which must be a MaterialDialog; typed text
        // replaces the input field's content before the click.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        if (typed != null) dialog.inputEditText!!.setText(typed)
        dialog.getButton(button).performClick()
        // Each button must both answer the page and dismiss the dialog.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun pageDialogsAnswerWithTheirButtons() {
        val alert = JsResult(receiver)
        assertTrue(client.onJsAlert(web, "https://example.com", "Hello", alert))
        press(DialogInterface.BUTTON_POSITIVE)
        val confirm = JsResult(receiver)
        assertTrue(client.onJsConfirm(web, "https://example.com", "Sure?", confirm))
        press(DialogInterface.BUTTON_NEGATIVE)
        // The negative button cancels instead of confirming, so confirm never enters answers.
        assertTrue(shadowOf(confirm).wasCancelled())
        val prompt = JsPromptResult(receiver)
        assertTrue(client.onJsPrompt(web, "https://example.com", "Name?", "default", prompt))
        press(DialogInterface.BUTTON_POSITIVE, "Ann")
        // Map equality ignores order; only the alert and the prompt were confirmed.
        assertEquals(mapOf(alert to "ok", prompt to "ok:Ann"), answers)
    }
}
