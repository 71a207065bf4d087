// Stands in for the renamed observablescrollview members: b the scroll callbacks, d the scroll
// state, e.a the clamp; each hands on to the served com.github.ksoichiro.android.observablescrollview.
package com.github.a.a.a

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks
import com.github.ksoichiro.android.observablescrollview.ScrollState
import com.github.ksoichiro.android.observablescrollview.ScrollUtils

/** The scroll callbacks: a() down, a(scrollY, first, dragging) scroll, a(state) up or cancel. */
interface b : ObservableScrollViewCallbacks {
    fun a()
    fun a(scrollY: Int, firstScroll: Boolean, dragging: Boolean)
    fun a(state: d?)

    override fun onDownMotionEvent() = a()
    override fun onScrollChanged(scrollY: Int, firstScroll: Boolean, dragging: Boolean) = a(scrollY, firstScroll, dragging)
    override fun onUpOrCancelMotionEvent(scrollState: ScrollState?) = a(scrollState?.let { d.valueOf(it.name) })
}

/** The scroll state (ScrollState). */
enum class d { STOP, UP, DOWN }

object e {
    /** value clamped between min and max (ScrollUtils.getFloat). */
    @JvmStatic
    fun a(value: Float, min: Float, max: Float) = ScrollUtils.getFloat(value, min, max)
}
