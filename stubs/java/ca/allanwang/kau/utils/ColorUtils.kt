// Stand-in for KAU's core module (colour extensions): alpha and contrast helpers on ARGB ints.
package ca.allanwang.kau.utils

import android.graphics.Color

/** This colour with its alpha set to [alpha] (0-255). */
fun Int.withAlpha(alpha: Int): Int = (this and 0x00FFFFFF) or (alpha.coerceIn(0, 255) shl 24)

/** This colour with its alpha raised to at least [min]. */
fun Int.withMinAlpha(min: Int): Int = if (Color.alpha(this) >= min) this else withAlpha(min)

/** True when white text reads better on this colour than black text. */
private fun Int.isColorDark(): Boolean =
    (0.299 * Color.red(this) + 0.587 * Color.green(this) + 0.114 * Color.blue(this)) / 255 < 0.5

/** This colour with its alpha scaled by [factor]. */
fun Int.adjustAlpha(factor: Float): Int = withAlpha(Math.round(Color.alpha(this) * factor))

/** Moves this colour towards readable contrast: lightens a dark colour, darkens a light one, by [factor]. */
fun Int.colorToForeground(factor: Float = 0.1f): Int {
    val f = factor.coerceIn(0f, 1f)
    val shift: (Int) -> Int = if (isColorDark()) { ch -> (ch + (255 - ch) * f).toInt() } else { ch -> (ch * (1 - f)).toInt() }
    return Color.argb(Color.alpha(this), shift(Color.red(this)), shift(Color.green(this)), shift(Color.blue(this)))
}
