/*
 * Shows the insurance entry screen with a back arrow, a fixed title and two buttons. Each button
 * passes a titled address, wrapped in a BannerBean, to AppManager's post and then opens
 * InsuranceH5Activity. The two buttons differ only in the title and address they post.
 */
package com.briledex.ecentm.consumer.core.insurance

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.daotangbill.exlib.ui.suppertext.SuperButton
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.model.pojo.BannerBean

class InsuranceMainActivity : BaseActivity(){
    override fun getLayoutResource(): Int {
        return R.layout.act_insurance_main
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.tab_tv).text = "保险服务"

        findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            onBackPressed()
        }

        //对接众安保险主页
        findViewById<SuperButton>(R.id.btn_baobiao).setOnClickListener {
            // The bean is posted before the activity starts. The Intent below carries no extras,
            // so the posted BannerBean is the only data this button hands to InsuranceH5Activity.
            AppManager.getInstance().post(BannerBean("保骉车险","https://ztg.zhongan.com/promote/entrance/promoteEntrance.do?redirectType=h5&promotionCode=YOUR_PROMOTION_CODE&productCode=PRD180299655030&promoteCategory=single_product&token="))
            startActivity(Intent(this, InsuranceH5Activity::class.java))
        }

        //对接众安保险H5 demo
        findViewById<SuperButton>(R.id.btn_baobiao_h5_demo).setOnClickListener {
            // Same post-then-start sequence as the button above, with a demo title and a
            // payment-page address.
            AppManager.getInstance().post(BannerBean("保骉车险H5演示","https://cashier.zhongan.com/za-cashier-web/cashier/tools/ExperiencePay.do?src_type=mobile"))
            startActivity(Intent(this, InsuranceH5Activity::class.java))
        }

    }



}
