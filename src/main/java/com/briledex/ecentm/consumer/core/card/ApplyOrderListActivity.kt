/*
 * Shows the user's credit card application records, reusing the layout of the card application
 * screen. onCreate sets the title, hides that layout's report link, builds the list and starts one
 * request. The response replaces mDataList and refreshes the adapter. The progress dialog is shown
 * before the request and closed in its onEnd, which also clears mApiCall. An error only shows a
 * short toast.
 */
package com.briledex.ecentm.consumer.core.card

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.Router
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.card.adapter.CreditCardOrderAdapter
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.model.pojo.CreditCardBean
import retrofit2.Call

class ApplyOrderListActivity : BaseActivity() {

    private var mApiCall: Call<BaseRsps<List<CreditCardBean.ApplyOrderInfo>>>? = null
    private var mAdapter: CreditCardOrderAdapter? = null
    private var mDataList = mutableListOf<CreditCardBean.ApplyOrderInfo>()

    override fun getLayoutResource(): Int {
        return R.layout.act_apply_credit_card_main
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tab_tv).text = "申卡记录"
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }
        // tvFormUrl comes with the shared layout and is not used on this screen, so it is hidden.
        findViewById<TextView>(R.id.tvFormUrl).visibility = View.GONE
        initList()
        getApplyCreditCards()
    }

    private fun initList() {
        // Built only once. The listener handles type 1 alone, opening the progress page when
        // progressUrl is non-empty, and ignores every other type.
        if (mAdapter == null) {
            mAdapter = CreditCardOrderAdapter(mDataList)
            mAdapter?.setOnListener { bean, type ->
                when (type) {
                    1 -> {
                        if (bean.progressUrl.isNullOrEmpty().not()) {
                            Router.skipBanner(this, BannerBean("申请进度查询", bean.progressUrl))
                        }
                    }
                }
            }
            val pool = RecyclerView.RecycledViewPool()
            // Keeps up to 10 spare views of view type 100 for this list.
            pool.setMaxRecycledViews(100, 10)
            findViewById<RecyclerView>(R.id.content_list).setRecycledViewPool(pool)
            findViewById<RecyclerView>(R.id.content_list).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.content_list).adapter = mAdapter
        }

    }


    private fun getApplyCreditCards() {
        // A pending request is cancelled first, so at most one order-list request is pending.
        if (mApiCall != null) {
            mApiCall?.cancel()
            mApiCall = null
        }
        showProgressDialog()
        mApiCall = ApiService.getInstance().getApplyCreditCardOrderList()

        mApiCall?.enqueue(object : BaseCallBack<BaseRsps<List<CreditCardBean.ApplyOrderInfo>>>() {
            override fun onSuccess(baseRsps: BaseRsps<List<CreditCardBean.ApplyOrderInfo>>?) {
                val data = baseRsps?.data
                // Clearing before adding means a null or empty response shows an empty list rather
                // than stale records. For example, 5 old records and an empty data list leave zero
                // rows.
                mDataList.clear()
                if (data != null && !data.isEmpty()) {
                    mDataList.addAll(data)
                }
                mAdapter?.notifyDataSetChanged()
            }

            override fun onEnd() {
                super.onEnd()
                proDialogDismiss()
                mApiCall = null
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                // Failure is reported only by this toast, and the list is left as it was.
                Toast.makeText(this@ApplyOrderListActivity, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show()
            }


        })
    }
}
