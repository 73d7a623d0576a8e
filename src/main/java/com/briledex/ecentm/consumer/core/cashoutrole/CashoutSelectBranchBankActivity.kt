/*
 * Lets the user search for branch banks in the city given by the "cityName" intent extra, then
 * posts the chosen entry through AppManager and closes. onCreate checks the extra, builds the list
 * once through initList and wires the search button to getBranchBankname. Each search replaces any
 * pending request and refills bankList, the same list instance the adapter renders. The list is
 * therefore changed in place and the adapter notified.
 */
package com.briledex.ecentm.consumer.core.cashoutrole

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.daotangbill.exlib.commons.toast.Terror
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.pospay.adapter.LklBranchBankAdapter
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.LklBranchBankBean
import retrofit2.Call

class CashoutSelectBranchBankActivity : BaseActivity() {
    private var adapter: LklBranchBankAdapter? = null
    /**
     * Holds the one pending branch request, or null when none is running, so a new search can
     * cancel the previous one.
     */
    private var listCall: Call<BaseRsps<List<LklBranchBankBean>>>? = null
    private var cityName = ""
    /**
     * The adapter keeps this exact instance, so results must be written into it, never assigned as
     * a new list.
     */
    private var bankList = mutableListOf<LklBranchBankBean>()

    override fun getLayoutResource() = R.layout.act_skb_select_branchbank

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tab_tv).text = "开户银行支行"
        findViewById<TextView>(R.id.tv_tips).text = "选择/查询支行"
        findViewById<EditText>(R.id.txt_keyword).hint = "输入支行名称"

        cityName = intent.getStringExtra("cityName") ?: ""
        // A missing or empty city stops the screen before the list or the search button is set up;
        // the return skips both.
        if (cityName.isEmpty()) {
            Terror("参数有误")
            finish()
            return
        }
        initList()
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            val value = findViewById<EditText>(R.id.txt_keyword).text.toString()
            // A blank keyword sends no request and leaves the current results shown.
            if (value.isNotEmpty()) getBranchBankname(cityName, findViewById<EditText>(R.id.txt_keyword).text.toString())
        }
    }

    private fun initList() {
        // The null check means the adapter and RecyclerView are configured only on the first call.
        if (adapter == null) {
            adapter = LklBranchBankAdapter(bankList).apply {
                setOnListener {
                    // The tapped bean is posted as the result, and the picker closes at once.
                    AppManager.getInstance().postOnly(it)
                    finish()
                }
            }
            findViewById<RecyclerView>(R.id.content_list).apply {
                // Allows up to 10 recycled views of view type 100 in this pool.
                setRecycledViewPool(RecyclerView.RecycledViewPool().apply { setMaxRecycledViews(100, 10) })
                layoutManager = LinearLayoutManager(this@CashoutSelectBranchBankActivity)
                adapter = this@CashoutSelectBranchBankActivity.adapter
            }
        }
    }

    private fun getBranchBankname(cityName: String, bankBranchName: String = "") {
        // Cancels the earlier search so its late reply cannot overwrite newer results.
        listCall?.let {
            it.cancel()
            listCall = null
        }
        showProgressDialog()
        listCall = ApiService.getInstance().getCashoutBranchBanks(cityName, bankBranchName)
        listCall?.enqueue(object : BaseCallBack<BaseRsps<List<LklBranchBankBean>>>() {
            override fun onSuccess(result: BaseRsps<List<LklBranchBankBean>>?) {
                bankList.clear()
                // Null or empty data leaves the list cleared, so the screen shows no branches.
                if (!result?.data.isNullOrEmpty()) {
                    bankList.addAll(result?.data!!)
                }
                adapter?.notifyDataSetChanged()
            }

            override fun onError(result: Int?, error: ErrorRsps?) {
                // Clears the list so results from an earlier keyword are not shown after a failed
                // search.
                bankList.clear()
                adapter?.notifyDataSetChanged()
            }

            override fun onEnd() {
                super.onEnd()
                // Resets the call reference and hides the dialog opened before enqueueing.
                listCall = null
                proDialogDismiss()
            }
        })
    }
}
