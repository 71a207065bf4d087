/*
 * Adds only videoUri, which stays null until it is set. The second constructor is the one used
 * when the view is inflated from layout XML.
 */
package nl.quadario.flash.views

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/**
 * A VideoView with the URL of the page's video, which the overlay's download entry reads.
 */
class FlashVideoView : VideoView {
    var videoUri: String? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
