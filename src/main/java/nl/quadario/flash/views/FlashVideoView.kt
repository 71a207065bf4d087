package nl.quadario.flash.views

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.VideoView

/**
 * A VideoView that keeps the URL of the video it plays, for the overlay's download entry.
 */
class FlashVideoView : VideoView {
    var videoUri: String? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun setVideoURI(uri: Uri?) {
        videoUri = uri?.toString()
        super.setVideoURI(uri)
    }
}
