/*
 * Builds a MaterialDialog with the theme colours set first and the caller's block after, so the
 * caller can override any of them, and then shows it at once. materialDialogThemed offers the same
 * as a Context extension.
 */
package nl.quadario.flash.utils

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog

/**
 * Dialogs in the theme colours.
 */
object DialogUtils {
    /** Shows a dialog with theme title/content colours and background, then the caller's settings. */
    fun themedDialog(context: Context, builder: MaterialDialog.Builder.() -> Unit): MaterialDialog =
            MaterialDialog.Builder(context).apply {
                titleColor(AppTheme.textColor())
                contentColor(AppTheme.textColor())
                backgroundColor(AppTheme.bgColor())
                builder()
            }.show()
}

fun Context.materialDialogThemed(builder: MaterialDialog.Builder.() -> Unit): MaterialDialog =
        DialogUtils.themedDialog(this, builder)
