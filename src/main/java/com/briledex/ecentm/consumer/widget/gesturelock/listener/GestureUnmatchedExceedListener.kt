/*
 * Callback fired once unmatched gesture attempts exceed the allowed count.
 */
package com.briledex.ecentm.consumer.widget.gesturelock.listener

interface GestureUnmatchedExceedListener {
    // 回调：超出GestruePasswordView可累计不匹配的次数
    fun onUnmatchedExceedBoundary()
}
