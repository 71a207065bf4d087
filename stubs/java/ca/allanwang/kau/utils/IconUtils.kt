// Stand-in for KAU's core module (icons and tinting): draws Iconics icons and tints toolbars and progress bars.
package ca.allanwang.kau.utils

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.view.Menu
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.IIcon

/** This icon drawn [sizeDp] square in [color]. */
fun IIcon.toDrawable(context: Context, sizeDp: Int, color: Int): Drawable =
    IconicsDrawable(context, this).sizeDp(sizeDp).color(color)

/** Shows [icon] ([sizeDp] square, in [color]); null clears the image. */
fun ImageView.setIcon(icon: IIcon?, sizeDp: Int, color: Int) = setImageDrawable(icon?.toDrawable(context, sizeDp, color))

/** Sets each (item id to icon) pair's menu icon, 24dp in [color]; missing items are skipped. */
fun Activity.setMenuIcons(menu: Menu, color: Int, vararg iicons: Pair<Int, IIcon>) {
    for ((id, icon) in iicons) menu.findItem(id)?.icon = icon.toDrawable(this, 24, color)
}

private fun Drawable?.tinted(color: Int) = this?.mutate()?.apply { colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN) }

/** Tints the navigation icon, the overflow icon and every menu icon. */
fun Toolbar.tint(color: Int) {
    navigationIcon = navigationIcon.tinted(color)
    overflowIcon = overflowIcon.tinted(color)
    for (i in 0 until menu.size()) menu.getItem(i).let { it.icon = it.icon.tinted(color) }
}

/** Tints the progress and the indeterminate drawable. */
fun ProgressBar.tint(color: Int) {
    val list = ColorStateList.valueOf(color)
    progressTintList = list
    indeterminateTintList = list
}
