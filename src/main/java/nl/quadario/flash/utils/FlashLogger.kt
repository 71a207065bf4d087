/*
 * Every level logs the text returned by its lambda under one tag, so filtering by that tag shows
 * all of the app's output.
 */
package nl.quadario.flash.utils

import android.util.Log

/**
 * The app's log; messages are built only when logged.
 */
object FlashLogger {
    private const val TAG = "Flash"

    fun v(message: () -> String) = Log.v(TAG, message())

    fun i(message: () -> String) = Log.i(TAG, message())

    fun e(message: () -> String) = Log.e(TAG, message())
}
