/*
 * Each var has a delegate from int or bool. The delegate reads SharedPreferences on every get and
 * writes with apply on every set, using the Kotlin property name as the key. Nothing is cached, so
 * a value set in one place is seen at the next read anywhere. initialize must run before the first
 * read or write, or the lateinit store throws.
 */
package nl.quadario.flash.utils

import android.content.Context
import android.content.SharedPreferences
import nl.quadario.flash.injectors.CssTheme
import nl.quadario.flash.injectors.InjectorContract
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The app's settings, kept in SharedPreferences under each property's name. initialize runs
 * when the app starts.
 */
object Prefs {
    private lateinit var prefs: SharedPreferences

    fun initialize(context: Context) {
        prefs = context.getSharedPreferences("flash_prefs", Context.MODE_PRIVATE)
    }

    /**
     * The key is the property name, so bgColor is stored under "bgColor", and renaming a property
     * loses its saved value.
     */
    private fun int(default: Int) = object : ReadWriteProperty<Any, Int> {
        override fun getValue(thisRef: Any, property: KProperty<*>) = prefs.getInt(property.name, default)
        // apply writes to disk in the background, but the in-memory store already holds the new
        // value for the next getValue.
        override fun setValue(thisRef: Any, property: KProperty<*>, value: Int) = prefs.edit().putInt(property.name, value).apply()
    }

    private fun bool(default: Boolean) = object : ReadWriteProperty<Any, Boolean> {
        override fun getValue(thisRef: Any, property: KProperty<*>) = prefs.getBoolean(property.name, default)
        override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) = prefs.edit().putBoolean(property.name, value).apply()
    }

    /**
     * Colours are packed ARGB ints. toInt() keeps the bit pattern of literals above Int.MAX_VALUE,
     * which would otherwise be Long.
     */
    var textColor by int(0xFF1D2129.toInt())
    var accentColor by int(0xFF4267B2.toInt())
    var bgColor by int(0xFFF5F6F7.toInt())
    var headerColor by int(0xFF3B5998.toInt())
    var iconColor by int(0xFF4267B2.toInt())
    var whiteIcons by bool(true)
    var gradientToolbar by bool(false)
    var webTextScaling by int(100)
    var animate by bool(true)
    var backToTop by bool(true)

    var showRoundedIcons by bool(false)
    var showComposer by bool(true)
    var composerFixed by bool(false)
    var composerPadding by bool(false)
    var composerBottom by bool(false)
    var showSuggestedFriends by bool(true)
    var showSuggestedGroups by bool(true)
    var showFacebookAds by bool(false)
    var aggressiveRecents by bool(false)
    var muteAudio by bool(false)

    /** The purchase check: nothing in the app sets these. */
    var proUnlocked by bool(false)
    var proPurchased by bool(false)

    /** Paints facebook pages in the colours above. */
    val themeInjector: InjectorContract
        get() = CssTheme
}
