// Stands in for the renamed androidx.core.f.w (ViewCompat): b(view, z) sets the elevation.
package androidx.core.f

import android.view.View
import androidx.core.view.ViewCompat

object w {
    @JvmStatic
    fun b(view: View, z: Float) = ViewCompat.setElevation(view, z)
}
