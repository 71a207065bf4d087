/*
 * Adds nothing to ObservableScrollView. The two constructors let it be created in code or inflated
 * from layout XML.
 */
package nl.quadario.flash.views

import android.content.Context
import android.util.AttributeSet
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView

/**
 * The overlay's scroll view around the page; setScrollViewCallbacks takes ObservableScrollViewCallbacks.
 */
class VerticalScrollView : ObservableScrollView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
