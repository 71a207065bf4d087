/*
 * Adds no behaviour to ObservableWebView. The constructors cover creation in code and inflation
 * from XML with attributes.
 */
package nl.quadario.flash.web

import android.content.Context
import android.util.AttributeSet
import com.github.ksoichiro.android.observablescrollview.ObservableWebView

/**
 * The overlay's web view; setScrollViewCallbacks takes ObservableScrollViewCallbacks as it is.
 */
class WebViewFlash : ObservableWebView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
