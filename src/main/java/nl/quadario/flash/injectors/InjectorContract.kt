/*
 * Lets callers hand over optional features and switch them off with maybe instead of branching at
 * each call site.
 */
package nl.quadario.flash.injectors

import android.webkit.WebView

/**
 * Something that can be run in a page: CSS added as a style element or a script.
 */
interface InjectorContract {
    fun inject(webView: WebView)

    /** This injector when enabled, else one that adds nothing. */
    fun maybe(enable: Boolean): InjectorContract = if (enable) this else JsInjector.EMPTY
}
