/*
 * Gives subclasses a hook that sees the Back key before the default handling finishes the
 * activity.
 */
package nl.quadario.flash.activities

import androidx.appcompat.app.AppCompatActivity

/**
 * The base of the app's activities. Back is offered to backConsumer() first; a true answer
 * consumes it.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Subclasses override this to close their own panels first; the default of false leaves Back
     * unchanged.
     */
    open fun backConsumer(): Boolean = false

    override fun onBackPressed() {
        if (!backConsumer()) super.onBackPressed()
    }
}
