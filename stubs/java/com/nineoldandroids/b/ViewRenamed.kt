// Stands in for the renamed nineoldandroids members: a for ViewHelper's translationY, b for
// ViewPropertyAnimator; both hand on to the served com.nineoldandroids.view.
package com.nineoldandroids.b

import android.view.View
import com.nineoldandroids.view.ViewHelper
import com.nineoldandroids.view.ViewPropertyAnimator

object a {
    @JvmStatic
    fun a(view: View) = ViewHelper.getTranslationY(view)

    @JvmStatic
    fun a(view: View, y: Float) = ViewHelper.setTranslationY(view, y)
}

/** A view's animator: b() cancels, a(y) translationY, a(ms) duration, a() starts. */
class b private constructor(private val animator: ViewPropertyAnimator) {
    fun b() = apply { animator.cancel() }
    fun a(y: Float) = apply { animator.translationY(y) }
    fun a(duration: Long) = apply { animator.setDuration(duration) }
    fun a() = apply { animator.start() }

    companion object {
        @JvmStatic
        fun a(view: View?) = b(ViewPropertyAnimator.animate(view))
    }
}
