/*
 * Lets the user search the branches of the bank named in the launching intent, filtered by a typed
 * keyword, and hands the chosen branch back through AppManager.postOnly before closing. onCreate
 * reads the intent extras, closes at once if no bank name was given, builds the list, and wires
 * the search button to lklGetBranchBankNo. That request refills bankList, which the adapter
 * shares, and then notifies the adapter. Tapping a result, or confirming a branch typed by hand,
 * posts a LklBranchBankBean and finishes.
 */
package com.briledex.ecentm.consumer.core.pospay

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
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
import retrofit2.Call

class SelectBranchBankActivity : BaseActivity(){

    private var adapter: LklBranchBankAdapter? = null
    private var listCall: Call<BaseRsps<List<LklBranchBankBean>>>? = null
    private var from: String = ""
    private var bankName: String = ""
    /**
     * The adapter is given this same list instance, so results must be cleared and added in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private var bankList: MutableList<LklBranchBankBean> = mutableListOf()

    override fun getLayoutResource(): Int {
        return R.layout.act_skb_select_branchbank
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<RelativeLayout>(R.id.layout_global_bar).setBackgroundColor(ContextCompat.getColor(AppManager.getInstance(), R.color.fenvetix_main_color))
        findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.tab_tv).text = "开户支行"
        bankName = intent.getStringExtra("bankName") ?: ""
        from = intent.getStringExtra("from") ?: ""

        // Every search sends bankName, so the screen shows an error toast and closes when the
        // extra is missing or empty.
        if (bankName.isEmpty()) {
            Terror(this, "参数有误")
            finish()
            return
        }

        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            val searchKey = findViewById<EditText>(R.id.txt_keyword).text.toString()
            // An empty keyword starts no request and leaves the current results as they are.
            if (searchKey.isNotEmpty()) {
                hideKeyboard(this)
                // initList only builds the adapter once, so on later searches this call does
                // nothing.
                initList()
                // The keyword is sent as the cityName parameter of the branch lookup.
                lklGetBranchBankNo(bankName, findViewById<EditText>(R.id.txt_keyword).text.toString())
            }
        }

        initList()
    }

    private fun initList() {
        // The null check keeps the listeners and RecyclerView setup from running more than once.
        if (adapter == null) {

            adapter = LklBranchBankAdapter(bankList, from)
            adapter?.setOnListener {
                AppManager.getInstance().postOnly(it)
                finish()
            }
            // Manually entered branch: no id or union pay number, only the typed names
            adapter?.setOnInputListener {
                val bean = LklBranchBankBean()
                bean.bankBranchId = ""
                bean.unionPay = ""
                bean.bankBranchName = adapter?.getInputBankBranchName()
                // The keyword from the search box is stored as the city name of the hand-entered
                // branch.
                bean.cityName = findViewById<EditText>(R.id.txt_keyword).text.toString()
                hideKeyboard(this)
                AppManager.getInstance().postOnly(bean)
                finish()
            }

            val viewPool = RecyclerView.RecycledViewPool()
            viewPool.setMaxRecycledViews(100, 10)
            findViewById<RecyclerView>(R.id.content_list).setRecycledViewPool(viewPool)
            findViewById<RecyclerView>(R.id.content_list).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.content_list).adapter = adapter
            // At this point bankList is still empty, so the refresh only redraws the adapter's
            // initial state.
            if (from == "CashOutRole") {
                adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun lklGetBranchBankNo(bankName: String, cityName: String) {
        // A search that is still running is cancelled first, so listCall only ever holds the
        // latest request.
        if (listCall != null) {
            listCall?.cancel()
            listCall = null
        }
        showProgressDialog()
        listCall = ApiService.getInstance().lklGetBranchBankNo(bankName, cityName)
        listCall?.enqueue(object: BaseCallBack<BaseRsps<List<LklBranchBankBean>>>() {
            public override fun onSuccess(baseRsps: BaseRsps<List<LklBranchBankBean>>?) {
                // Each successful response replaces the whole list; null or empty data leaves it
                // empty.
                bankList.clear()
                baseRsps?.data?.let {
                    if (it.isNotEmpty()) {
                        bankList.addAll(it)
                    }
                }
                adapter?.notifyDataSetChanged()
            }

            public override fun onError(code: Int?, s: ErrorRsps?) {
                // On error, any earlier results are removed instead of staying on screen.
                bankList.clear()
                adapter?.notifyDataSetChanged()
            }

            override fun onEnd() {
                super.onEnd()
                // Clearing the reference means the next search has no finished call to cancel;
                // this also closes the dialog opened before the request.
                listCall = null
                proDialogDismiss()
            }
        })
    }
}
