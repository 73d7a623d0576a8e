/*
 * Lets the user pick an account-opening city, then posts the chosen MerchantCitynameBean through
 * AppManager and finishes. On open it loads the full list, and the search button reloads it
 * filtered by a trimmed keyword. It uses the branch-bank layout and the same single-request
 * pattern as the branch screen: listCall is cancelled before each new query and cleared in onEnd.
 * mList is the list the CityAdapter displays and is refilled in place.
 */
package com.briledex.ecentm.consumer.core.seller

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.daotangbill.exlib.commons.utils.hideKeyboard
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.seller.adapter.CityAdapter
import com.briledex.ecentm.consumer.core.seller.event.MerchantCitynameBean
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import kotlinx.android.synthetic.main.act_skb_select_branchbank.*
import retrofit2.Call

class SelectCityActivity : BaseActivity() {
    /**
     * Shared with CityAdapter, so it is mutated, never replaced.
     */
    private var mList: MutableList<MerchantCitynameBean> = mutableListOf()
    private var listCall: Call<BaseRsps<List<MerchantCitynameBean>>>? = null
    private var mAdapter: CityAdapter? = null
    private var cityName: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tab_back.setOnClickListener { onBackPressed() }
        tab_tv.text = "选择地区"
        tv_tips.text = "选择/查询开户地区"
        txt_keyword.hint = "如:厦门"

        initList()
        getMerchantCityname()
        tv_search.setOnClickListener {
            // Trimming drops whitespace-only input and sends the keyword without padding.
            if (txt_keyword.text.toString().trim().isNotEmpty()) {
                hideKeyboard()
                getMerchantCityname(txt_keyword.text.toString().trim())
            }
        }
    }


    private fun initList() {
        if (mAdapter == null) {
            mAdapter = CityAdapter(mList)
            mAdapter?.setOnListener {
                // The tapped city bean is posted as the result before closing.
                AppManager.getInstance().postOnly(it)
                finish()
            }
            val pool = RecyclerView.RecycledViewPool()
            pool.setMaxRecycledViews(100, 10)
            content_list.setRecycledViewPool(pool)
            content_list.layoutManager = LinearLayoutManager(this)
            content_list.adapter = mAdapter
        }
    }

    /**获取城市列表*/
    private fun getMerchantCityname(cityName: String = "") {
        if (listCall != null) {
            listCall?.cancel()
            listCall = null
        }
        showProgressDialog()
        listCall = ApiService.getInstance().getMerchantCityname(cityName)
        listCall?.enqueue(object : BaseCallBack<BaseRsps<List<MerchantCitynameBean>>>() {
            override fun onSuccess(baseRsps: BaseRsps<List<MerchantCitynameBean>>?) {
                // Clearing first means null or empty data leaves no stale rows.
                mList.clear()
                baseRsps?.data?.let {
                    if (it.isNotEmpty()) {
                        mList.addAll(it)
                    }
                }
                // Only keyword results get the arrow. The first load passes "" and calls
                // showArrow(false), while searching "abc" calls showArrow(true).
                if (cityName != "") {
                    mAdapter?.showArrow(true)
                } else {
                    mAdapter?.showArrow(false)
                }
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                mList.clear()
                mAdapter?.notifyDataSetChanged()
            }

            // Resetting listCall and closing the dialog happen here for both the success and the
            // error path.
            override fun onEnd() {
                super.onEnd()
                listCall = null
                proDialogDismiss()
            }
        })
    }

    /**
     * Reuses the branch-bank layout, which matches the synthetic view import above.
     */
    override fun getLayoutResource(): Int {
        return R.layout.act_skb_select_branchbank
    }

}
