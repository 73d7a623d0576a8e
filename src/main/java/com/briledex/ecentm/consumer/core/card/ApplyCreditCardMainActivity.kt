/*
 * Shows the credit cards that can be applied for, loaded from the server, with a header link to an
 * earnings report page and a title-bar button to the application records screen. onCreate sets up
 * the title bar, builds the list, then starts two independent requests: one fills urls with the
 * report links, the other fills mDataList with cards. Only the card request shows the progress
 * dialog, and its onEnd always closes it. Each request's onEnd nulls its own call field, and the
 * URL request checks mApiCall so it never closes the dialog while the card list is still loading.
 */
package com.briledex.ecentm.consumer.core.card

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.Router
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.card.adapter.CreditCardAdapter
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.model.pojo.CreditCardBean
import com.briledex.ecentm.consumer.model.pojo.CreditCardUrlBean
import retrofit2.Call

class ApplyCreditCardMainActivity : BaseActivity() {

    private var mCall: Call<BaseRsps<CreditCardUrlBean>>? = null
    private var mApiCall: Call<BaseRsps<List<CreditCardBean.CardData>>>? = null
    private var mAdapter: CreditCardAdapter? = null
    private var mDataList = mutableListOf<CreditCardBean.CardData>()
    /**
     * Stays null until the URL request succeeds; while it is null the report link does nothing.
     */
    private var urls: CreditCardUrlBean? = null

    override fun getLayoutResource(): Int {
        return R.layout.act_apply_credit_card_main
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tab_tv).text = "信用卡申请"
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tab_other).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tab_other).text = "申卡记录"
        findViewById<TextView>(R.id.tab_other).setOnClickListener {
            startActivity(Intent(this, ApplyOrderListActivity::class.java))
        }

        // 8 is Paint.UNDERLINE_TEXT_FLAG. It is added to the paint flags already set
        // instead of replacing them.
        findViewById<TextView>(R.id.tvFormUrl).apply {
            paint.flags = paint.flags or 8
        }
        // The report page opens only when urls.forms is non-null and non-empty, so a tap before
        // the URL request succeeds, or after it fails, is ignored.
        findViewById<TextView>(R.id.tvFormUrl).setOnClickListener {
            if (urls?.forms.isNullOrEmpty().not()) {
                Router.skipBanner(this@ApplyCreditCardMainActivity, BannerBean("信用卡收益报表", urls?.forms))
            }
        }
        initList()
        getApplyCreditCardUrls()
        getApplyCreditCards()
    }

    private fun initList() {
        // The guard keeps the adapter, listener and view pool from being set up twice.
        if (mAdapter == null) {
            mAdapter = CreditCardAdapter(mDataList)
            // The type picks the action: 1 opens the progress page when the card's progressUrl is
            // non-empty, and 2 posts the card through AppManager before opening the fill-in form.
            // Any other type does nothing.
            mAdapter?.setOnListener { bean, type ->
                when (type) {
                    1 -> {
                        if (bean.progressUrl.isNullOrEmpty().not()) {
                            Router.skipBanner(this, BannerBean("申请进度查询", bean.progressUrl))
                        }
                    }
                 2 -> {
                     AppManager.getInstance().post(bean)
                     startActivity(Intent(this, ApplyCreditCardFillInfoActivity::class.java))
                 }
                }
            }
            val pool = RecyclerView.RecycledViewPool()
            // Keeps up to 10 spare views of view type 100 in a pool owned by this list.
            pool.setMaxRecycledViews(100, 10)
            findViewById<RecyclerView>(R.id.content_list).setRecycledViewPool(pool)
            findViewById<RecyclerView>(R.id.content_list).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.content_list).adapter = mAdapter
        }

    }

    private fun getApplyCreditCardUrls() {
        // Any pending URL request is cancelled first, so at most one is pending at a time.
        if (mCall != null) {
            mCall?.cancel()
            mCall = null
        }

        mCall = ApiService.getInstance().getApplyCreditCardUrls()

        mCall?.enqueue(object : BaseCallBack<BaseRsps<CreditCardUrlBean>>() {
            override fun onSuccess(baseRsps: BaseRsps<CreditCardUrlBean>?) {
                urls = baseRsps?.data
            }

            override fun onEnd() {
                super.onEnd()
                // mApiCall is null only after the card request's onEnd has run. The check keeps
                // the dialog open while the card list is still loading.
                if (mApiCall == null) {
                    proDialogDismiss()
                }
                mCall = null
            }

            override fun onError(code: Int?, s: ErrorRsps?) {

            }


        })
    }

    private fun getApplyCreditCards() {
        if (mApiCall != null) {
            mApiCall?.cancel()
            mApiCall = null
        }
        // The dialog is shown before the request is created, and this request's onEnd closes it.
        showProgressDialog()
        mApiCall = ApiService.getInstance().getApplyCreditCards()

        mApiCall?.enqueue(object : BaseCallBack<BaseRsps<List<CreditCardBean.CardData>>>() {
            override fun onSuccess(baseRsps: BaseRsps<List<CreditCardBean.CardData>>?) {
                val data = baseRsps?.data
                // The list is cleared before refilling, so a null or empty response leaves zero
                // rows instead of old ones. For example, 3 old cards and a null data field give an
                // empty list.
                mDataList.clear()
                if (data != null && !data.isEmpty()) {
                    mDataList.addAll(data)
                }
                mAdapter?.notifyDataSetChanged()
            }

            override fun onEnd() {
                super.onEnd()
                proDialogDismiss()
                // Clearing mApiCall here lets the URL request's onEnd see that the card list has
                // finished.
                mApiCall = null
            }

            override fun onError(code: Int?, s: ErrorRsps?) {

            }


        })
    }
}
