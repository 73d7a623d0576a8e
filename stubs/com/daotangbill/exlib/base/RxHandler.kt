// Stands in for com.daotangbill.exlib (not served by any registry): the main-thread handler of the screens,
// with keyed one-second timers.
package com.daotangbill.exlib.base

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

class RxHandler : Handler(Looper.getMainLooper()) {

    /**
     * Calls [tick] with the seconds gone (0 now, then once a second up to [seconds]) and [key];
     * a new timer of the same key replaces the old one.
     */
    fun timer(seconds: Long, key: String, tick: (Long, String) -> Unit) {
        removeCallbacksAndMessages(key)
        val start = SystemClock.uptimeMillis()
        var gone = 0L
        val step = object : Runnable {
            override fun run() {
                if (gone < seconds) postAtTime(this, key, start + (gone + 1) * 1000)
                tick(gone++, key)
            }
        }
        postAtTime(step, key, start)
    }

    /**
     * Cancels what was posted under [key] and tells [done] whether a timer of that key was running.
     */
    fun removeCallbacksAndMessages(key: String, done: (Boolean) -> Unit) {
        // A running timer always has its next tick queued (a post with a token has what 0).
        val running = hasMessages(0, key)
        removeCallbacksAndMessages(key)
        done(running)
    }
}
