/*
 * Turns CSS rules into scripts through cssJs so that each constant can run as a JsContract. The
 * hider constants wrap their selectors in display:none rules, and the others carry whole rules.
 * The enum constants build js once, when their class loads. CssTheme rebuilds its script on every
 * read from the current Prefs colours.
 */
package nl.quadario.flash.injectors

import nl.quadario.flash.utils.Prefs

/** Extra page styles. */
enum class CssAssets(css: String) : JsContract {
    ROUND_ICONS("img.profpic,i.profpic,._39jy img{border-radius:50%!important}");

    override val js = cssJs(css)
}

/** Page parts hidden by their selectors. */
enum class CssHider(selectors: String) : JsContract {
    CORE("[data-sigil=m_login_upsell],.app-install-banner"),
    COMPOSER("#MComposer"),
    COMPOSER_BOTTOM("#MComposer [data-sigil=composer-actions]"),
    PEOPLE_YOU_MAY_KNOW("article[data-store*=pymk]"),
    SUGGESTED_GROUPS("article[data-store*=suggested_groups]"),
    NON_RECENT("article:not([data-store*=recent])"),
    VIDEOS("[data-sigil=video-upsell]"),
    VIDEOS2("[data-sigil=inline-video-promo]"),
    HEADER("#header"),
    HEADER_TOP("#mJewelNav"),
    ADS("article[data-ft*=ei],[data-sigil*=sponsored]");

    /**
     * For example, HEADER gives "#header{display:none!important}". A comma-separated selector list
     * hides every part it names.
     */
    override val js = cssJs("$selectors{display:none!important}")
}

/** Page parts kept in place. */
enum class CssPinner(css: String) : JsContract {
    COMPOSER_FIXED("#MComposer{position:fixed!important;top:0;left:0;right:0;z-index:10}");

    override val js = cssJs(css)
}

/** Page parts given room. */
enum class CssPadding(css: String) : JsContract {
    COMPOSER_PADDING("#MComposer{padding:8px 12px!important}");

    override val js = cssJs(css)
}

/** Paints the page in the theme colours of Prefs, read when it is injected. */
object CssTheme : JsContract {
    /**
     * Masks off the alpha byte and prints six hex digits, so 0xFF112233 becomes "#112233".
     */
    private fun Int.css() = "#%06X".format(this and 0xFFFFFF)

    /**
     * A getter rather than a stored value, so a colour changed in the settings takes effect on the
     * next injection.
     */
    override val js: String
        get() = cssJs("body,#root,#page,article{background:${Prefs.bgColor.css()}!important;" +
                "color:${Prefs.textColor.css()}!important}" +
                "#header,#mJewelNav{background:${Prefs.headerColor.css()}!important}" +
                "a,button{color:${Prefs.accentColor.css()}!important}")
}
