/*
 * Returns the current user's image path prefix, so userId 42 gives img/consumer/42/.
 */
package com.briledex.ecentm.consumer.core.cashoutrole

import com.briledex.ecentm.consumer.UserRepertory

internal object ImgPackageNameProvider : () -> String {
    override fun invoke(): String {
        return "img/consumer/" + UserRepertory.getUser().userId + "/"
    }
}
