/*
 * Callback contract reporting whether a finished gesture matched.
 */
package com.briledex.ecentm.consumer.widget.gesturelock.listener

interface GestureEventListener {
    // 一次手势操作已完成时回调
    //   matched: 此次手势是否匹配
    fun onGestureEvent(matched: Boolean)
}
