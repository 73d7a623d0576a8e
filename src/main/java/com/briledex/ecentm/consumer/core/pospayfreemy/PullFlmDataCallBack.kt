/*
 * Handles the pullFlmData reply sent after a successful image upload; success is only logged, and
 * errors are ignored.
 */
package com.briledex.ecentm.consumer.core.pospayfreemy

import android.util.Log

import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps

class PullFlmDataCallBack : BaseCallBack<BaseRsps<String>>() {
    override fun onSuccess(baseRsps: BaseRsps<String>?) {
        LoggerPrinter.log(Log.ERROR, null, "向服务器反馈上传信息成功")
    }

    override fun onError(code: Int?, s: ErrorRsps?) {

    }
}
