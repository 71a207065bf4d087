// Stand-in for KAU's searchview module (items, settings, binding): builds a SearchView opened from a menu item.
package ca.allanwang.kau.searchview

import android.app.Activity
import android.graphics.Color
import android.view.Menu
import android.view.View
import ca.allanwang.kau.utils.toDrawable
import com.mikepenz.google_material_typeface_library.GoogleMaterial
import com.mikepenz.iconics.typeface.IIcon

/** One result row: [key] identifies it, [content] is the shown text, [iicon] the optional leading icon. */
data class SearchItem(val key: String, val content: String = key, val iicon: IIcon? = GoogleMaterial.Icon.gmd_search)

/** Settings and callbacks of a [SearchView]; read when used, so callbacks may change them. */
class SearchConfig {
    /** Gets the typed text after [textDebounceInterval] ms, on a background thread. */
    var textCallback: (query: String, searchView: SearchView) -> Unit = { _, _ -> }
    /** Gets the submitted text on the main thread; returns true when handled. */
    var searchCallback: (query: String, searchView: SearchView) -> Boolean = { _, _ -> false }
    /** String shown when the results are empty; 0 for none. */
    var noResultsFound: Int = 0
    var hintText: String? = null
    var textDebounceInterval: Long = 0
    /** Colour of the text and icons. */
    var foregroundColor: Int = Color.BLACK
    /** Colour of the search card. */
    var backgroundColor: Int = Color.WHITE
    var onItemClick: (position: Int, key: String, content: String, view: View) -> Unit = { _, _, _, _ -> }
    var onItemLongClick: (position: Int, key: String, content: String, view: View) -> Unit = { _, _, _, _ -> }
    /** Closing clears the text and the results. */
    var clearOnClose = false
    /** A handled search (searchCallback returned true) closes the view. */
    var closeOnSearch = false
    /** Blank text empties the results instead of reaching textCallback. */
    var skipBlank = false
    /** Runs whenever the view closes. */
    var onClose: () -> Unit = {}
}

/** Something that keeps one [SearchView]. */
interface SearchViewHolder {
    var searchView: SearchView?

    /** Binds [binder]'s view only when none is bound yet. */
    fun searchViewBindIfNull(binder: () -> SearchView) {
        if (searchView == null) searchView = binder()
    }
}

/**
 * Builds a [SearchView] from [config]; clicking menu item [id] (given a search icon in [iconColor])
 * opens it over the activity's content.
 */
fun Activity.bindSearchView(menu: Menu, id: Int, iconColor: Int, config: SearchConfig.() -> Unit): SearchView {
    val searchView = SearchView(this, SearchConfig().apply(config))
    menu.findItem(id)?.apply {
        icon = GoogleMaterial.Icon.gmd_search.toDrawable(this@bindSearchView, 24, iconColor)
        setOnMenuItemClickListener { searchView.open(); true }
    }
    return searchView
}
