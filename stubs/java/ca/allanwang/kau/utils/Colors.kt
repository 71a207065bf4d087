// Stand-in for KAU's core module (colour functions): plain-function forms of the colour helpers.
package ca.allanwang.kau.utils

import android.graphics.Color

/** [color] with its alpha scaled by [factor]. */
fun b(color: Int, factor: Float): Int = color.withAlpha(Math.round(Color.alpha(color) * factor))

/** [color] with its alpha set to [alpha]. */
fun b(color: Int, alpha: Int): Int = color.withAlpha(alpha)

/** [color] moved towards readable contrast by [factor]; see [Int.c]. */
fun c(color: Int, factor: Float): Int = color.c(factor)
