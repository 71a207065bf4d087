// Stands in for renamed AlertDialog.Builder members: b(view) is setView, b() is create.
package nl.quadario.flash.web

import android.view.View
import androidx.appcompat.app.AlertDialog

fun AlertDialog.Builder.b(view: View?): AlertDialog.Builder = setView(view)

fun AlertDialog.Builder.b(): AlertDialog = create()
