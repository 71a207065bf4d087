// Stand-in for KAU's core module (animation holder): gives the standard fast-out-slow-in interpolator.
package ca.allanwang.kau.utils

import android.content.Context
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator

/** Interpolator holder. */
object AnimHolder {
    /** The framework's fast-out-slow-in interpolator. */
    fun fastOutSlowInInterpolator(context: Context): Interpolator =
        AnimationUtils.loadInterpolator(context, android.R.interpolator.fast_out_slow_in)
}
