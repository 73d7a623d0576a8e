/*
 * Supplies only the act_my_qr layout to BaseActivity; phone is read from PreUtils under the
 * "phone" key when the activity object is constructed.
 */
package com.briledex.ecentm.consumer.core.share

import android.annotation.SuppressLint
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.utils.PreUtils

@SuppressLint("MissingSuperCall")
class ShareMyQrActivity : BaseActivity() {

    private var id = ""
    val phone: String = PreUtils.getString("phone")

    override fun getLayoutResource(): Int {
        return R.layout.act_my_qr
    }
}
