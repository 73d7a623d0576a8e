package com.briledex.ecentm.consumer.core.seller

import com.briledex.ecentm.consumer.UserRepertory

/**
 * Builds the per-user image path prefix on each call, ending in a slash.
 */
internal object ImgPackgeNameFunction : () -> String {
    override fun invoke(): String {
        return "img/consumer/${UserRepertory.getUser().userId}/"
    }
}
