/*
 * Checks the active network once, when called, and shows a toast if there is none or it is not
 * connected; it does not watch for later changes.
 */
package nl.quadario.flash.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import nl.quadario.flash.R

/**
 * Tells the user when the device has no network connection.
 */
object WebStateUtils {
    fun update(activity: Activity) {
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (cm.activeNetworkInfo?.isConnected != true) activity.flashToastRes(R.string.no_network)
    }
}
