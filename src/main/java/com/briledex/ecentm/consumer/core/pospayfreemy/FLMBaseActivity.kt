package com.briledex.ecentm.consumer.core.pospayfreemy

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import cn.com.selledex.butt.ICallBackMsg
import cn.com.selledex.butt.IWrap
import cn.com.selledex.butt.SdkWrap
import com.briledex.ecentm.consumer.AppManager
import com.daotangbill.exlib.commons.toast.Terror

/**
 * Base of the FLM SDK screens that set their own content view: [wrap] is the app's SDK wrapper
 * (made here when the main screen has not made it yet), and the SDK's answers come back through
 * ICallBackMsg. An error message is shown as a toast.
 */
abstract class FLMBaseActivity : AppCompatActivity(), ICallBackMsg {
    lateinit var wrap: IWrap
    private var ownsWrap = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wrap = AppManager.instance.flmWrap ?: SdkWrap(this, SdkWrap.LOCATION_BAIDU, true).also {
            AppManager.instance.flmWrap = it
            ownsWrap = true
        }
    }

    override fun onDestroy() {
        if (ownsWrap && AppManager.instance.flmWrap === wrap) {
            AppManager.instance.flmWrap = null
        }
        super.onDestroy()
    }

    override fun callBackMessage(errorMessage: String?) {
        Terror(errorMessage ?: "")
    }
}
