/*
 * cssJs turns CSS into a script, and JsContract exposes a script as js. jsInject gathers several
 * injectors into one evaluateJavascript call, so a batch touches the page once.
 */
package nl.quadario.flash.injectors

import android.webkit.WebView

/**
 * An injector whose script can be read, so that jsInject runs several as one script.
 */
interface JsContract : InjectorContract {
    val js: String

    /**
     * Even a single injection goes through the batch path and gets the same try/catch wrapping.
     */
    override fun inject(webView: WebView) = webView.jsInject(this)
}

/** A piece of JS; EMPTY adds nothing. */
class JsInjector(override val js: String) : JsContract {
    companion object {
        /**
         * Its blank script is filtered out by jsInject, so maybe(false) injects nothing.
         */
        val EMPTY = JsInjector("")
    }
}

/** JS that adds the CSS to the page as a style element. */
fun cssJs(css: String): String {
    // Backslashes are escaped before quotes; the other order would double the backslash added for
    // each quote. For example, a'b becomes a\'b inside the single-quoted string.
    val text = css.replace("\\", "\\\\").replace("'", "\\'")
    return "var s=document.createElement('style');s.textContent='$text';" +
            "(document.head||document.documentElement).appendChild(s);"
}

/**
 * Runs the injectors in the page as one script (evaluateJavascript), each part on its own so
 * that one failing leaves the others; injectors that are not JsContract run by themselves.
 */
fun WebView.jsInject(vararg injectors: InjectorContract) {
    // Injectors that are not JsContract run first and one by one, because their script cannot be
    // read.
    injectors.filter { it !is JsContract }.forEach { it.inject(this) }
    val parts = injectors.filterIsInstance<JsContract>().map { it.js }.filter { it.isNotBlank() }
    if (parts.isEmpty()) return
    // Each part runs in its own function scope, so its vars and early returns stay inside it, and
    // one throwing does not stop the rest.
    evaluateJavascript(parts.joinToString("") { "try{(function(){$it})();}catch(e){console.error(e);}" }, null)
}
