// Stands in for renamed androidx members called from the overlay: ActionBar display options,
// Palette colours, DialogFragment.show and Fragment.setArguments.
package nl.quadario.flash.activities

import android.os.Bundle
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.palette.graphics.Palette

/** setDisplayHomeAsUpEnabled */
fun ActionBar.b(enabled: Boolean) = setDisplayHomeAsUpEnabled(enabled)

/** setDisplayShowTitleEnabled */
fun ActionBar.d(enabled: Boolean) = setDisplayShowTitleEnabled(enabled)

/** The vibrant swatch, or null. */
fun Palette.a(): Palette.Swatch? = vibrantSwatch

/** The vibrant colour, else default. */
fun Palette.a(default: Int): Int = getVibrantColor(default)

/** The muted colour, else default. */
fun Palette.b(default: Int): Int = getMutedColor(default)

/** show */
fun DialogFragment.a(fm: FragmentManager, tag: String) = show(fm, tag)

/** setArguments */
fun Fragment.g(args: Bundle?) {
    arguments = args
}
