/*
 * Sets up the app-wide stores when the process starts: the settings, the one-time hints and then
 * the database.
 */
package nl.quadario.flash

import android.app.Application
import nl.quadario.flash.dbflow.FlashDatabase
import nl.quadario.flash.utils.Prefs
import nl.quadario.flash.utils.Showcase

/**
 * Readies the settings and the app's database when the app starts.
 */
class FlashApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Prefs and Showcase must be initialized before any of their properties is read, because
        // their lateinit stores are empty until then.
        Prefs.initialize(this)
        Showcase.initialize(this)
        FlashDatabase.init(this)
    }
}
