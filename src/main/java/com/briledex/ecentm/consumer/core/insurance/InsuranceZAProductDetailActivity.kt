/*
 * Turns one insurance product into its detail web link and hands off to the H5 screen. onCreate
 * reads the id and item name from the Intent extras and, if the id is non-empty, requests the
 * detail. A link starting with http is posted as a BannerBean through AppManager, then
 * InsuranceH5Activity starts and this screen finishes. Any other outcome is written into tv_url as
 * a message.
 */
package com.briledex.ecentm.consumer.core.insurance

import android.content.Intent
import android.os.Bundle
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import kotlinx.android.synthetic.main.act_insurance_za_product_detail.*
import retrofit2.Call

class InsuranceZAProductDetailActivity : BaseActivity() {

    private var detailCall: Call<BaseRsps<String>>? = null

    private var id: String = ""
    private var itemName: String = ""

    override fun getLayoutResource() = R.layout.act_insurance_za_product_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tab_tv.text = "保险服务"
        tab_back.setOnClickListener { onBackPressed() }

        id = intent.getStringExtra("id")
        itemName = intent.getStringExtra("itemName")

        // An empty id stops here with a message, so neither the request nor the progress dialog is
        // started.
        if (id.isEmpty()) {
            tv_url.text = "产品参数id错误，请返回重试"
            return
        }

        getZAInsuranceProductDetail(id)
    }

    private fun getZAInsuranceProductDetail(id: String) {
        if (id.isEmpty()) return
        if (detailCall != null) {
            detailCall = null
            return
        }
        showProgressDialog()

        detailCall = ApiService.getInstance().getZAInsuranceProductDetail(id)
        detailCall?.enqueue(object : BaseCallBack<BaseRsps<String>>() {
            override fun onEnd() {
                proDialogDismiss()
                detailCall = null
                super.onEnd()
            }

            override fun onSuccess(baseRsps: BaseRsps<String>?) {
                baseRsps?.data.apply {
                    // Only a non-empty string starting with http passes: for a non-empty value the
                    // safe call yields true or false, so "!= false" requires startsWith to be
                    // true.
                    if (!isNullOrEmpty() && this?.startsWith("http") != false) {
                        proDialogDismiss()
                        detailCall = null
                        // The Intent below carries no extras; the name and link leave this screen
                        // only through this posted BannerBean.
                        val bannerBean = BannerBean(itemName, this)
                        AppManager.getInstance().post(bannerBean)
                        startActivity(Intent(this@InsuranceZAProductDetailActivity, InsuranceH5Activity::class.java))
                        finish()
                    } else {
                        // A null body or null data shows the fallback text, while a non-link
                        // string from the server is shown as is.
                        tv_url.text = this ?: "详情链接URL无效"
                    }
                }
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                tv_url.text = "获取产品详情失败，请返回重试"
            }

        })
    }

}
