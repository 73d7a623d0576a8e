/*
 * Shows a searchable list of bank names loaded from ApiService. When one is tapped, it is posted
 * through AppManager and the screen closes. onCreate sets the header texts, builds the
 * RecyclerView once with a BankAdapter that shares bankList, and loads the unfiltered list. The
 * search button reloads with the trimmed keyword. Each load replaces bankList's contents and
 * notifies the adapter, so the adapter always shows that same list instance.
 */
package com.briledex.ecentm.consumer.core.seller

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.seller.adapter.BankAdapter
import com.briledex.ecentm.consumer.core.seller.event.MerchantBanknameBean
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import retrofit2.Call

class SelectBankActivity : BaseActivity() {

    private var listCall: Call<BaseRsps<List<MerchantBanknameBean>>>? = null
    private var bankName: String = ""
    override fun getLayoutResource(): Int {
        return R.layout.act_skb_select_branchbank
    }

    /**
     * The adapter holds this instance, so it is changed in place and never reassigned.
     */
    private var bankList = mutableListOf<MerchantBanknameBean>()
    private var adapter: BankAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tab_tv).text = "开户银行"
        findViewById<TextView>(R.id.tv_tips).text = "选择/查询银行"
        findViewById<EditText>(R.id.txt_keyword).hint = "如:中国银行"
        initList()
        getBankList()
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            // An empty or blank keyword is ignored, so the search never falls back to the
            // unfiltered list.
            if (findViewById<EditText>(R.id.txt_keyword).text.toString().trim().isNotEmpty()) getBankList(findViewById<EditText>(R.id.txt_keyword).text.toString().trim())
        }
    }

    private fun initList() {
        // The null check makes repeated calls harmless. The adapter and layout are set up only
        // once.
        if (adapter == null) {
            adapter = BankAdapter(bankList)
            adapter?.setOnListener {
                AppManager.getInstance().postOnly(it)
                finish()
            }
            val pool = RecyclerView.RecycledViewPool()
            // Lets the shared pool keep up to 10 spare views of view type 100.
            pool.setMaxRecycledViews(100, 10)
            findViewById<RecyclerView>(R.id.content_list).setRecycledViewPool(pool)
            findViewById<RecyclerView>(R.id.content_list).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.content_list).adapter = adapter
        }
    }

    private fun getBankList(bankName: String = "") {
        // Any pending request is cancelled first, so an older reply is not expected to overwrite
        // the results of a newer search.
        if (listCall != null) {
            listCall?.cancel()
            listCall = null
        }
        // The progress dialog shown here is dismissed in onEnd.
        showProgressDialog()
        listCall = ApiService.getInstance().getMerchantBankname(bankName)
        listCall?.enqueue(object : BaseCallBack<BaseRsps<List<MerchantBanknameBean>>>() {
            override fun onSuccess(baseRsps: BaseRsps<List<MerchantBanknameBean>>?) {
                bankList.clear()
                // A null or empty data list leaves bankList empty after the clear.
                baseRsps?.data?.let { if (it.isNotEmpty()) bankList.addAll(it) }
                adapter?.notifyDataSetChanged()
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                // On error the list is cleared, not kept, so stale results from an earlier search
                // disappear.
                bankList.clear()
                adapter?.notifyDataSetChanged()
            }

            override fun onEnd() {
                super.onEnd()
                // Clearing the reference here lets the next getBankList skip the cancel step.
                listCall = null
                proDialogDismiss()
            }
        })
    }
}
