// Stands in for com.daotangbill.exlib (not served by any registry): click binding that ignores repeated clicks.
package com.daotangbill.exlib.rx.bindview

import android.app.Activity
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.view.View

/**
 * Runs [action] on a click of this view, ignoring further clicks for [intervalNum] seconds, and only while
 * [thisObj] (the activity or fragment that owns the view) is alive.
 */
fun View.bindClick(action: () -> Unit, intervalNum: Long, thisObj: Any) {
    var next = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        val alive = (thisObj as? Activity)?.isFinishing != true && (thisObj as? Fragment)?.isAdded != false
        if (now >= next && alive) {
            next = now + intervalNum * 1000
            action()
        }
    }
}

@JvmName("bindClickOf")
fun bindClick(view: View?, action: () -> Unit, intervalNum: Long, keyLifecycle: Any) =
    view?.bindClick(action, intervalNum, keyLifecycle)

/** The same, for callers that name the type of the click event (a click carries none). */
@JvmName("bindClickTyped")
fun <T> bindClick(view: View?, action: () -> Unit, intervalNum: Long, keyLifecycle: Any) =
    view?.bindClick(action, intervalNum, keyLifecycle)
