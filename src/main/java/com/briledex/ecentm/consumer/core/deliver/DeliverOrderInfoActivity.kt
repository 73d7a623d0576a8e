/*
 * Shows the details of one delivery order, which the launching Intent carries under the
 * "person_data" key. onCreate stores the bean in a field first and only then sets up the title bar
 * and fills the views, because initView reads everything from that field.
 */
package com.briledex.ecentm.consumer.core.deliver

import android.graphics.Color
import android.os.Bundle

import com.daotangbill.exlib.commons.toast.Terror
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.model.api.DeliverOrderBean
import kotlinx.android.synthetic.main.activity_deliver_order_info.*

class DeliverOrderInfoActivity : BaseActivity() {


    override fun getLayoutResource(): Int {
        return R.layout.activity_deliver_order_info
    }

    // Set once in onCreate from the Intent extra. Every text view in initView is filled from it.
    private var deliverOrderBean: DeliverOrderBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 填充各控件的数据

        deliverOrderBean = intent.getSerializableExtra("person_data") as DeliverOrderBean?
        if (deliverOrderBean == null) {
            // When the extra is missing, an error toast is shown and the activity is asked to
            // close.
            Terror("数据传输失败")
            finish()
        }
        initTitle()
        initView()
    }

    private fun initTitle() {
        tab_tv.text = "订单详情"
        tab_back.setOnClickListener { finish() }
    }

    private fun initView() {
        tv_order_id.text = deliverOrderBean?.orderShansongId
        tv_order_name.text = deliverOrderBean?.goods
        tv_start_adr.text = deliverOrderBean?.sender?.addr
        tv_start_info.text = deliverOrderBean?.sender?.addrDetail

        // Maps the server status code to a label and a colour. For example, "44" gives the
        // in-delivery label in red and "60" the completed label in blue. "64" changes only the
        // text, so its colour stays whatever the layout sets. An unlisted code leaves the status
        // view untouched.
        when (deliverOrderBean?.status) {
            "20" -> {
                tv_order_status.text = "待抢单"
                tv_order_status.setTextColor(Color.parseColor("#FF3939"))
            }
            "30" -> {
                tv_order_status.text = "已抢单"
                tv_order_status.setTextColor(Color.parseColor("#FF3939"))
            }
            "42" -> {
                tv_order_status.text = "已就位"
                tv_order_status.setTextColor(Color.parseColor("#FF3939"))
            }
            "44" -> {
                tv_order_status.text = "派送中"
                tv_order_status.setTextColor(Color.parseColor("#FF3939"))
            }
            "60" -> {
                tv_order_status.text = "已完成"
                tv_order_status.setTextColor(Color.parseColor("#019BFF"))
            }
            "64" -> {
                tv_order_status.text = "已取消"
            }
        }
        // Only the first receiver is shown. A null or empty list leaves both destination views as
        // the layout set them.
        val enders = deliverOrderBean?.receiver
        if (enders != null && enders.size > 0) {
            tv_end_adr.text = enders!!.get(0).addr
            tv_end_info.text = enders!!.get(0).addrDetail

        }

    }


}
