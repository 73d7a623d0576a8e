/*
 * Shows the user's insurance policy list and offers a shortcut to their practising-licence page.
 * ApiService loads the list. onSuccess refills mListData, the list object the adapter also holds,
 * and then notifies InsuZAOrderAdapter. Pull-to-refresh runs the same request again. Tapping a row
 * opens InsuranceOrderDetailActivity with the row's status, type and order id. The top-right
 * button opens a popup whose entry requests the licence number. If that number is present, a
 * BannerBean is posted through AppManager and then AdWebActivity is started.
 */
package com.briledex.ecentm.consumer.core.insurance

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.daotangbill.exlib.commons.toast.Tinfo
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.ad.AdWebActivity
import com.briledex.ecentm.consumer.core.insurance.adapter.InsuZAOrderAdapter
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.model.pojo.InsuMyLicenseBean
import com.briledex.ecentm.consumer.model.pojo.InsuZAOrderListBean
import com.briledex.ecentm.consumer.utils.PropertyUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import retrofit2.Call

class InsuranceOrderListActivity : BaseActivity() {

    override fun getLayoutResource(): Int = R.layout.act_insurance_order_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tab_tv).text = "我的保单"
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.tab_more).setOnClickListener { showPop() }

        initView()

        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            getZAInsuranceOrderList()
        }
        getZAInsuranceOrderList()
    }
    /**
     * Non-null while a list request is pending. onEnd clears it so that a later call can fetch
     * again.
     */
    private var listCall: Call<BaseRsps<InsuZAOrderListBean>>? = null
    // 数据
    private var mListData: MutableList<InsuZAOrderListBean.ItemData> = ArrayList()
    private var mAdapter: InsuZAOrderAdapter? = null

    /**
     * count and sysTime hold values from the last successful response. Both fall back to 0 when
     * the response lacks them.
     */
    private var count = 0
    private var sysTime = 0L
    private fun initView() {
        // The null check makes the adapter, click listener and RecyclerView setup happen only
        // once, even if initView runs again.
        if (mAdapter == null) {
            mAdapter = InsuZAOrderAdapter(mListData)
            mAdapter?.setOnListener {
                // 详情
                startActivity(Intent(this, InsuranceOrderDetailActivity::class.java)
                        .putExtra("status_desc", it.status_desc)
                        .putExtra("type", it.orderType)
                        .putExtra("orderId", it.orderZhonganId)
                )
            }

            // A dedicated pool keeps up to 10 recycled views of view type 100 for this list.
            val pool = RecyclerView.RecycledViewPool()
            pool.setMaxRecycledViews(100, 10)
            findViewById<RecyclerView>(R.id.content_list)?.setRecycledViewPool(pool)
            findViewById<RecyclerView>(R.id.content_list)?.layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.content_list)?.adapter = mAdapter
        }

    }

    /**
     * 保单列表
     */
    private fun getZAInsuranceOrderList() {
        // If a request is still pending, this call only clears listCall and returns, without
        // showing a dialog or starting a new request.
        if (listCall != null) {
            listCall = null
            return
        }
        showProgressDialog()
        listCall = ApiService.getInstance().getZAInsuranceOrderList()
        listCall?.enqueue(object : BaseCallBack<BaseRsps<InsuZAOrderListBean>>() {
            override fun onError(code: Int?, s: ErrorRsps?) {}
            override fun onSuccess(baseRsps: BaseRsps<InsuZAOrderListBean>?) {
                count = baseRsps?.data?.count?:0
                sysTime = baseRsps?.data?.sysTime?:0L
                val list = baseRsps?.data?.list
                // 数据
                mListData.clear()
                if (list?.isNotEmpty() == true) {
                    mListData.addAll(list)
                }
                // The server time is set before notifyDataSetChanged, so rows rebound by the
                // refresh see the new value.
                mAdapter?.setSysTime(sysTime)
                mAdapter?.notifyDataSetChanged()
            }

            // Runs after both success and error. It hides the dialog, frees listCall and stops the
            // pull-to-refresh animation.
            override fun onEnd() {
                proDialogDismiss()
                listCall = null
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                super.onEnd()
            }
        })
    }


    /**
     * 我的执业证
     */
    private var licenceCall: Call<BaseRsps<InsuMyLicenseBean>>? = null

    private var popupWindow: PopupWindow? = null
    private fun showPop() {
        // The popup is built once and reused. Later taps only show it again below the more button.
        if (popupWindow == null) {
            // 加载popupWindow的布局文件
            val contentView = LayoutInflater.from(this).inflate(R.layout.layout_pop_insurance_licence, null)
            contentView.findViewById<View>(R.id.show_licence)?.setOnClickListener { getMyInsLicense() }
            popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            popupWindow?.isTouchable = true
            // Returning false lets every touch go on to the popup's normal handling.
            popupWindow?.setTouchInterceptor { _, _ -> false }
            popupWindow?.setBackgroundDrawable(resources.getDrawable(R.color.transparent_f))
            contentView.measure(0,0)
        }
        popupWindow?.showAsDropDown(findViewById<ImageView>(R.id.tab_more), -2, 1)
    }

    private fun getMyInsLicense() {
        if (licenceCall != null) {
            licenceCall = null
            return
        }
        showProgressDialog()
        licenceCall = ApiService.getInstance().getMyInsLicense()
        licenceCall?.enqueue(object : BaseCallBack<BaseRsps<InsuMyLicenseBean>>() {
            override fun onError(code: Int?, s: ErrorRsps?) {}
            override fun onSuccess(baseRsps: BaseRsps<InsuMyLicenseBean>?) {
                val insuranceNo = baseRsps?.data?.insuranceNo
                // A null or empty number shows a toast and opens no page.
                if (insuranceNo.isNullOrEmpty()) {
                    Tinfo("未查询到执业证号")
                } else {
                    // 展示执业证页面
                    val licencePage = PropertyUtils.getPropertiesByName("insurance.cert") + insuranceNo
                    AppManager.getInstance().post(BannerBean("执业证", licencePage))
                    startActivity(Intent(this@InsuranceOrderListActivity, AdWebActivity::class.java))
                }
            }
            override fun onEnd() {
                proDialogDismiss()
                licenceCall = null
                super.onEnd()
            }
        })
    }
}
