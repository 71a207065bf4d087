// Stand-in for KAU's core module (animation holder): gives the standard fast-out-slow-in interpolator.
package ca.allanwang.kau.utils

import android.content.Context
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator

/** Interpolator holder, used as `b.a().a(context)`. */
object b {
    fun a(): b = this

    /** The framework's fast-out-slow-in interpolator. */
    fun a(context: Context): Interpolator =
        AnimationUtils.loadInterpolator(context, android.R.interpolator.fast_out_slow_in)
}
