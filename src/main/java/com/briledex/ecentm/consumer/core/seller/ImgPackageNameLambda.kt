package com.briledex.ecentm.consumer.core.seller

import com.briledex.ecentm.consumer.UserRepertory

/**
 * Returns a per-user prefix ending in "/", e.g. userId 42 gives "img/consumer/42/".
 */
internal object ImgPackageNameLambda : () -> String {
    override fun invoke(): String {
        return "img/consumer/${UserRepertory.getUser().userId}/"
    }
}
