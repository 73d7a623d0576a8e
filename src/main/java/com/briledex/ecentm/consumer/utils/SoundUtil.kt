package com.briledex.ecentm.consumer.utils

import android.media.MediaPlayer
import com.briledex.ecentm.consumer.AppManager

object SoundUtil {

    /**
     * Plays a raw sound once and releases the player when it ends. A sound that cannot be
     * opened is skipped.
     */
    fun playSound(rawId: Int) {
        val player: MediaPlayer? = MediaPlayer.create(AppManager.getInstance(), rawId)
        player?.setOnCompletionListener { it.release() }
        player?.start()
    }
}
