/*
 * Inflates the sheet, paints it and its three entries in the Prefs colours, and turns a click into
 * a menu item for the host activity's onContextItemSelected. The sheet then closes. The sheet does
 * no sharing or saving itself; it only passes on the chosen id.
 */
package nl.quadario.flash.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import nl.quadario.flash.R
import nl.quadario.flash.utils.Prefs

/**
 * The long-press sheet for the selected image: share, save or copy. A choice is handed to the
 * activity's onContextItemSelected as a menu item with the entry's id.
 */
class GridBottomSheet : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.grid_bottom_sheet, container, false)
        view.setBackgroundColor(Prefs.bgColor)
        // Each id serves both as the view id in the layout and as the item id handed on, so the
        // layout and the handler must agree on these ids.
        for (id in intArrayOf(R.id.ID_CONTEXT_MENU_SHARE_IMAGE, R.id.ID_CONTEXT_MENU_SAVE_IMAGE, R.id.ID_CONTEXT_MENU_COPY_IMAGE)) {
            val entry = view.findViewById<TextView>(id)
            entry.setTextColor(Prefs.textColor)
            entry.setOnClickListener {
                // A throwaway MenuBuilder yields a real MenuItem with the id and the entry's text.
                // When the sheet is detached, activity is null and the click only dismisses.
                activity?.onContextItemSelected(MenuBuilder(requireContext()).add(0, id, 0, entry.text))
                dismiss()
            }
        }
        return view
    }

    companion object {
        fun newInstance() = GridBottomSheet()
    }
}
