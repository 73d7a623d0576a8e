/*
 * Declares an SDK holder whose three private fields start as null and whose initSdk method has an
 * empty body.
 */
package com.briledex.ecentm.consumer.core.pospayfreemy

import cn.com.selledex.butt.IWrap

import com.briledex.ecentm.consumer.core.pospayfreemy.model.UserInfoBean
import com.briledex.ecentm.consumer.model.api.RealBean

class FlmSdkInstance {

    private var wrap: IWrap? = null
    private var real: RealBean? = null
    private var userInfo: UserInfoBean? = null

    fun initSdk() {
    }
}
