/*
 * Keeps one process-wide database in instance. The three model adapters are registered at
 * construction, so every lookup works as soon as init has run.
 */
package nl.quadario.flash.dbflow

import android.content.Context
import com.raizlabs.android.dbflow.config.c

/**
 * The app's SQLite database with the cookie, tab and notification tables. FlashApp calls init;
 * then each model is saved and read through its adapter: instance.getAdapter(CookieModel::class.java).
 */
class FlashDatabase private constructor(context: Context) : c(context, NAME, VERSION) {
    init {
        addAdapter(CookieModelAdapter(this))
        addAdapter(FbTabModelAdapter(this))
        addAdapter(NotificationModelAdapter(this))
    }

    companion object {
        const val NAME = "FlashDatabase.db"
        const val VERSION = 1

        /**
         * Reading this before init has run throws UninitializedPropertyAccessException.
         */
        lateinit var instance: FlashDatabase
            private set

        /** Opens the database for context's app, closing one opened before. */
        @JvmStatic
        fun init(context: Context) {
            if (this::instance.isInitialized) instance.close()
            // Only the application context is passed on, so an activity given to init is not
            // retained.
            instance = FlashDatabase(context.applicationContext)
        }
    }
}
