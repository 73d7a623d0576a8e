/*
 * Lets the user pick a bank branch for the bank and city passed in the intent, then posts the
 * chosen or manually typed branch through AppManager and finishes. onCreate checks the extras and
 * builds the list once. It then runs an unfiltered query, and each search tap runs a keyword
 * query. getMerchantBranchBankname keeps at most one request in listCall, cancelling any earlier
 * one before starting another. Results fill bankList in place, the list the adapter displays.
 */
package com.briledex.ecentm.consumer.core.seller

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.utils.hideKeyboard
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.pospay.adapter.LklBranchBankAdapter
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.LklBranchBankBean
import kotlinx.android.synthetic.main.act_skb_select_branchbank.*
import retrofit2.Call

class SelectBranchBankActivity : BaseActivity() {
    private var bankName: String = ""
    private var cityName: String = ""
    private var from: String = ""
    /**
     * Holds the request between enqueue and onEnd, so a new search can cancel a request that is
     * still running.
     */
    private var listCall: Call<BaseRsps<List<LklBranchBankBean>>>? = null
    /**
     * This same instance is handed to the adapter, so it is changed in place with clear and addAll
     * and never reassigned.
     */
    private var bankList: MutableList<LklBranchBankBean> = mutableListOf()
    private var adapter: LklBranchBankAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tab_back.setOnClickListener { onBackPressed() }
        tab_tv.text = "开户银行支行"
        tv_tips.text = "选择/查询支行"
        txt_keyword.hint = "输入支行名称"
        // Missing extras become empty strings so the check below rejects them.
        bankName = intent.getStringExtra("bankName") ?: ""
        cityName = intent.getStringExtra("cityName") ?: ""
        from = intent.getStringExtra("from") ?: ""

        // bankName and cityName are required; from is optional and only passed on to the adapter.
        if (bankName.isNotEmpty() && cityName.isNotEmpty()) {
            initList()
            getMerchantBranchBankname(bankName, cityName, "")
            tv_search.setOnClickListener {
                // The keyword is not trimmed here, so a whitespace-only entry still sends a query.
                if (txt_keyword.text.toString().isNotEmpty()) {
                    hideKeyboard()
                    getMerchantBranchBankname(bankName, cityName, txt_keyword.text.toString())
                }
            }
        } else {
            // Without both extras the screen shows an error and closes before any request is made.
            Terror("参数有误")
            finish()
        }
    }

    private fun initList() {
        // Guards against a second adapter and duplicate listeners if this is called again.
        if (adapter == null) {
            adapter = LklBranchBankAdapter(bankList, from)
            adapter?.setOnListener {
                // A tapped row's bean is posted as the result and the screen closes.
                AppManager.getInstance().postOnly(it)
                finish()
            }
            adapter?.setOnInputListener {
                // Manual entry posts a bean with empty bankBranchId and unionPay, the typed name
                // taken from the adapter, and the city from the intent in cityName.
                val branchBean = LklBranchBankBean()
                branchBean.bankBranchId = ""
                branchBean.unionPay = ""
                branchBean.bankBranchName = adapter?.getInputBankBranchName()
                branchBean.cityName = this@SelectBranchBankActivity.cityName
                hideKeyboard()
                AppManager.getInstance().postOnly(branchBean)
                finish()
            }
            val pool = RecyclerView.RecycledViewPool()
            pool.setMaxRecycledViews(100, 10)
            content_list.setRecycledViewPool(pool)
            content_list.layoutManager = LinearLayoutManager(this)
            content_list.adapter = adapter
        }
    }

    /**查询支行列表*/
    private fun getMerchantBranchBankname(bankName: String, cityName: String, bankBranchName: String = "") {
        // Cancels the previous call so only the latest query owns listCall.
        if (listCall != null) {
            listCall?.cancel()
            listCall = null
        }
        showProgressDialog()
        listCall = ApiService.getInstance().getMerchantBranchBankname(bankName, cityName, bankBranchName)
        listCall?.enqueue(object : BaseCallBack<BaseRsps<List<LklBranchBankBean>>>() {
            override fun onSuccess(baseRsps: BaseRsps<List<LklBranchBankBean>>?) {
                // Clearing first means null or empty data shows an empty list instead of stale
                // results.
                bankList.clear()
                baseRsps?.data?.let {
                    if (it.isNotEmpty()) {
                        bankList.addAll(it)
                    }
                }
                adapter?.notifyDataSetChanged()
            }

            // A failed query also empties the list rather than keeping earlier results.
            override fun onError(code: Int?, s: ErrorRsps?) {
                bankList.clear()
                adapter?.notifyDataSetChanged()
            }

            // Resetting listCall lets the next search skip cancelling, and this dismisses the
            // dialog opened before enqueue.
            override fun onEnd() {
                super.onEnd()
                listCall = null
                proDialogDismiss()
            }
        })
    }


    override fun getLayoutResource(): Int {
        return R.layout.act_skb_select_branchbank
    }
}
