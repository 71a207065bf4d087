/*
 * Reads through to Prefs on every call, so callers always get the current colour; secondaryColor
 * returns the header colour.
 */
package nl.quadario.flash.utils

/**
 * The theme colours chosen in the settings.
 */
object AppTheme {
    fun accentColor(): Int = Prefs.accentColor

    fun bgColor(): Int = Prefs.bgColor

    fun textColor(): Int = Prefs.textColor

    fun secondaryColor(): Int = Prefs.headerColor
}
