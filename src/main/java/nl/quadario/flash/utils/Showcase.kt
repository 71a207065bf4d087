/*
 * Keeps one boolean per hint in its own SharedPreferences file. Each read of a hint property marks
 * the hint as seen, so a caller must read it once and keep the result.
 */
package nl.quadario.flash.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * One-time hints: each property is true the first time it is read only.
 */
object Showcase {
    private lateinit var prefs: SharedPreferences

    fun initialize(context: Context) {
        prefs = context.getSharedPreferences("flash_showcase", Context.MODE_PRIVATE)
    }

    private fun firstTime(key: String): Boolean {
        if (prefs.getBoolean(key, false)) return false
        // The hint is marked before true is returned, so any second read gives false, even an
        // immediate one.
        prefs.edit().putBoolean(key, true).apply()
        return true
    }

    val firstWebOverlay: Boolean
        get() = firstTime("firstWebOverlay")
}
