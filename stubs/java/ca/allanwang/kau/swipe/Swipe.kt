// Stand-in for KAU's swipe module: a swipe from the left edge finishes the activity.
package ca.allanwang.kau.swipe

import android.app.Activity
import android.view.MotionEvent
import android.view.Window
import ca.allanwang.kau.utils.finishSlideOut
import java.util.WeakHashMap

/** Swipe settings: the edge strip that starts a swipe and the distance that finishes the activity. */
class SwipeConfig {
    var edgeSizeDp = 24
    var finishDistanceDp = 96
}

private val swipes = WeakHashMap<Activity, SwipeCallback>()

/** Wraps the window callback so that a left-edge swipe to the right finishes the activity. */
private class SwipeCallback(
    val base: Window.Callback, val activity: Activity, val config: SwipeConfig
) : Window.Callback by base {
    var enabled = true
    private var startX = -1f

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (enabled) {
            val density = activity.resources.displayMetrics.density
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> startX = if (event.x <= config.edgeSizeDp * density) event.x else -1f
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP ->
                    if (startX >= 0 && event.x - startX >= config.finishDistanceDp * density) {
                        startX = -1f
                        activity.finishSlideOut()
                    }
                MotionEvent.ACTION_CANCEL -> startX = -1f
            }
        }
        return base.dispatchTouchEvent(event)
    }
}

/** Lets a swipe from the left edge (within edgeSizeDp) of at least finishDistanceDp finish this activity. */
fun Activity.kauSwipeOnCreate(config: SwipeConfig.() -> Unit = {}) {
    kauSwipeOnDestroy()
    val callback = SwipeCallback(window.callback, this, SwipeConfig().apply(config))
    window.callback = callback
    swipes[this] = callback
}

/** Undoes [kauSwipeOnCreate]. */
fun Activity.kauSwipeOnDestroy() {
    val callback = swipes.remove(this) ?: return
    callback.enabled = false
    if (window.callback === callback) window.callback = callback.base
}
