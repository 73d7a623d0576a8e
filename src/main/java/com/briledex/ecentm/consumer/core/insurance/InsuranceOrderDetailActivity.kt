/*
 * Shows one policy's details from Intent extras. onCreate reads status_desc, type and orderId;
 * without both type and orderId it shows an error and finishes. Otherwise loadOrderDetail sends
 * one request through ApiService and keeps it in mDetailCall until onEnd clears it. On success,
 * the returned InsuZADetailBean fills the text fields and enables the link to
 * InsuranceQueryBillActivity.
 */
package com.briledex.ecentm.consumer.core.insurance

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.daotangbill.exlib.commons.toast.Terror
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.InsuZADetailBean
import com.briledex.ecentm.consumer.utils.StringUtils
import retrofit2.Call

class InsuranceOrderDetailActivity : BaseActivity() {
    override fun getLayoutResource(): Int {
        return R.layout.act_insurance_order_detail
    }

    private var status_desc: String? = null
    /**
     * Holds the pending request from enqueue until onEnd sets it back to null.
     */
    var mDetailCall: Call<BaseRsps<InsuZADetailBean>>? = null
    /**
     * Last fetched detail, read again when the bill link is tapped.
     */
    var mDetailBean: InsuZADetailBean? = null
    private var type: String? = null
    private var orderId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.tab_tv).text = "我的保单"


        findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            onBackPressed()
        }

        status_desc = intent.getStringExtra("status_desc")
        // status_desc is optional; when it is absent or empty, tv_status keeps the text from the
        // layout.
        if (!status_desc.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_status).text = status_desc
        }
        type = intent.getStringExtra("type")
        orderId = intent.getStringExtra("orderId")

        if (!type.isNullOrEmpty() && !orderId.isNullOrEmpty()) {
            loadOrderDetail(type, orderId)
        } else {
            Terror("intent传递参数有错，请重试")
            finish()
        }


    }

    private fun loadOrderDetail(type: String?, orderId: String?) {
        // A stored call means a request is still pending, so the field is cleared and no second
        // request is sent.
        if (mDetailCall != null) {
            mDetailCall = null
            return
        }
        // onCreate passes only non-empty values, so this check only narrows the nullable parameter
        // types.
        if (type == null || orderId == null) {
            return
        }
        showProgressDialog()
        mDetailCall = ApiService.getInstance().getZAInsuranceOrderDetail(type,orderId)


        mDetailCall?.enqueue(object : BaseCallBack<BaseRsps<InsuZADetailBean>>() {
            override fun onError(code: Int?, s: ErrorRsps?) {

            }

            override fun onSuccess(baseRsps: BaseRsps<InsuZADetailBean>?) {
                mDetailBean = baseRsps?.data
                if (mDetailBean != null) {
                    findViewById<TextView>(R.id.tv_policyNo).text = mDetailBean?.policyNo
                    findViewById<TextView>(R.id.tv_effectiveDate).text =
                            mDetailBean?.effectiveDate
                    findViewById<TextView>(R.id.tv_expiryDate).text = mDetailBean?.expiryDate
                    // The premium goes through StringUtils.formatPrice and gets the ￥ prefix.
                    findViewById<TextView>(R.id.tv_premium).text = "￥${StringUtils.formatPrice(mDetailBean?.premium)}"

                    //查看保险凭证
                    findViewById<TextView>(R.id.tv_seeInsuranceBill).setOnClickListener {
                        // The listener is set only after a successful load, so tapping earlier
                        // does nothing. policyNo and searchUrl are read from mDetailBean at tap
                        // time.
                        startActivity(
                            Intent(this@InsuranceOrderDetailActivity, InsuranceQueryBillActivity::class.java)
                                .putExtra("policyNo", mDetailBean?.policyNo)
                                .putExtra("searchUrl", mDetailBean?.searchUrl)
                        )
                    }

                }
            }

            override fun onEnd() {
                proDialogDismiss()
                // Clearing the field lets the guard at the top of loadOrderDetail accept a later
                // request.
                mDetailCall = null
                super.onEnd()
            }
        })

    }

}
