package com.briledex.ecentm.consumer.utils

import android.widget.ImageView
import org.xmlpull.v1.XmlPullParser

/**
 * Plays an animation-list drawable one frame at a time, so only the current frame's bitmap is
 * loaded instead of the whole list at once.
 */
object MyAnimationDrawable {
    private const val ANDROID_NS = "http://schemas.android.com/apk/res/android"

    /**
     * Reads the items of the animation-list [resourceId] and shows them in [imageView], each for
     * its android:duration. [onStart] runs before the first frame, [onComplete] after the last.
     */
    fun animateRawManuallyFromXML(resourceId: Int, imageView: ImageView, onStart: Runnable?, onComplete: Runnable?) {
        val frames = mutableListOf<Pair<Int, Long>>()
        val parser = imageView.context.resources.getXml(resourceId)
        try {
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && parser.name == "item") {
                    val drawable = parser.getAttributeResourceValue(ANDROID_NS, "drawable", 0)
                    val duration = parser.getAttributeIntValue(ANDROID_NS, "duration", 0)
                    if (drawable != 0) frames.add(drawable to duration.toLong())
                }
                event = parser.next()
            }
        } finally {
            parser.close()
        }
        onStart?.run()
        showFrame(frames, 0, imageView, onComplete)
    }

    private fun showFrame(frames: List<Pair<Int, Long>>, index: Int, imageView: ImageView, onComplete: Runnable?) {
        if (index >= frames.size) {
            onComplete?.run()
            return
        }
        imageView.setImageResource(frames[index].first)
        imageView.postDelayed({ showFrame(frames, index + 1, imageView, onComplete) }, frames[index].second)
    }
}
