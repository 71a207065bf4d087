/*
 * A WebView that reports touch and over-scroll state to the hosting MainActivity through its
 * onOverscrolled method. Over-scrolling and lifting a finger report true, and putting a finger
 * down reports false. The activity is taken from the constructor context when that context is a
 * MainActivity, and setFragment can replace it. While it is null, nothing is reported.
 */
package nl.quadario.flash.web

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebView
import nl.quadario.flash.activities.MainActivity

class MainWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : WebView(context, attrs, defStyleAttr) {

    /**
     * Stays null when the view is built with any other context, until setFragment supplies one.
     */
    private var activity: MainActivity? = null

    init{
        activity=context as? MainActivity
    }
    fun setFragment(activity: MainActivity) {
        this.activity=activity
    }
     override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean,
                                 clampedY: Boolean) {
         // Runs on every over-scroll, before the base class handles the clamped scroll.
         activity?.onOverscrolled(true)
         super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Super runs first so the WebView keeps its own scrolling and click handling; its result
        // is ignored.
        super.onTouchEvent(ev)

        when {
            // Down reports false and up reports true; every event is consumed whatever
            // super returns.
            ev.action == MotionEvent.ACTION_DOWN -> {
                activity?.onOverscrolled(false)
                return true; }
            ev.action == MotionEvent.ACTION_UP -> {
                activity?.onOverscrolled(true)
                return true
            }
            else -> return true
        }
    }
}
