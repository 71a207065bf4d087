// Stand-in for KAU's core module (context helpers): clipboard, share sheet and slide-out finish.
package ca.allanwang.kau.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent

/** Puts [text] on the clipboard as plain text; does nothing for null. */
fun Context.copyToClipboard(text: String?) {
    text ?: return
    (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("text", text))
}

/** Opens the share chooser for [text] (ACTION_SEND, text/plain). */
fun Context.shareText(text: String?) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    val chooser = Intent.createChooser(send, null)
    if (this !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(chooser)
}

/** Finishes this activity, sliding it out towards the top right. */
fun Activity.finishSlideOut() {
    finish()
    overridePendingTransition(0, ca.allanwang.kau.ui.R.anim.kau_slide_out_right_top)
}
