/*
 * Callers register a toolbar, header views and a window choice, then call applyTo, which reads the
 * Prefs colours at that moment. Calling applyTo again repaints with the current values. Headers
 * accumulate across calls, while toolbar replaces any earlier one.
 */
package nl.quadario.flash.utils

import android.app.Activity
import android.graphics.Color
import android.view.View
import androidx.appcompat.widget.Toolbar

/**
 * Collects the views it is given and paints them in the Prefs colours when applied.
 */
class ThemeColorizer {
    private var toolbar: Toolbar? = null
    private val headers = ArrayList<View>()
    /**
     * The status and navigation bars are painted unless themeWindow(false) is called before
     * applyTo.
     */
    private var window = true

    fun toolbar(toolbar: Toolbar) {
        this.toolbar = toolbar
    }

    fun headers(vararg views: View) {
        headers.addAll(views)
    }

    /** Whether the status and navigation bars are painted too. */
    fun themeWindow(theme: Boolean) {
        window = theme
    }

    fun applyTo(activity: Activity) {
        toolbar?.setBackgroundColor(Prefs.headerColor)
        toolbar?.setTitleTextColor(if (Prefs.whiteIcons) Color.WHITE else Prefs.textColor)
        headers.forEach { it.setBackgroundColor(Prefs.headerColor) }
        if (window) {
            activity.window.statusBarColor = Prefs.headerColor
            activity.window.navigationBarColor = Prefs.headerColor
        }
    }
}
