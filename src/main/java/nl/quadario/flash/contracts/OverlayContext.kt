/*
 * Each constant carries the menu item ids it hides. fromBundle recovers a constant from the name
 * stored under KEY, and onMenuCreate hides that constant's ids in an inflated menu.
 */
package nl.quadario.flash.contracts

import android.content.Context
import android.os.Bundle
import android.view.Menu
import nl.quadario.flash.R

/**
 * What the overlay was opened for, read from the intent extras under KEY; each hides some
 * overlay menu items.
 */
enum class OverlayContext(private vararg val hidden: Int) {
    /** A page to browse: the full menu. */
    BROWSE,
    /** A single post or notification: no search. */
    POST(R.id.custom_search),
    /** A picture or video: neither search nor the card menu. */
    MEDIA(R.id.custom_search, R.id.simple_overflow);

    fun onMenuCreate(context: Context, menu: Menu) {
        // An id that is missing from the menu is skipped by the safe call, so a smaller menu never
        // makes this fail.
        hidden.forEach { menu.findItem(it)?.isVisible = false }
    }

    companion object {
        /**
         * The extra holds a constant's name, such as "POST". The lookup is exact and
         * case-sensitive.
         */
        const val KEY = "overlay_context"

        /** The context named in the bundle, or null when absent or unknown. */
        fun fromBundle(bundle: Bundle?): OverlayContext? =
                bundle?.getString(KEY)?.let { name -> entries.firstOrNull { it.name == name } }
    }
}
