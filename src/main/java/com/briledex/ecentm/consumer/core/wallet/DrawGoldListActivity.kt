/*
 * Shows a paged list of StreamGoldBean records for one chosen year and month, fetched through
 * ApiService.getEnchashmentList. The shared postBean carries year, month and page into every
 * request. cardList is the one list the adapter reads, so each response changes it in place and
 * then notifies the adapter. onStart picks the first entry of timeList, builds the list and
 * fetches page one. Pull-to-refresh resets to page one, load-more asks for the next page, the
 * calendar popup switches the month and reloads, and tapping a row opens its detail through
 * Router.
 */
package com.briledex.ecentm.consumer.core.wallet

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.daotangbill.exlib.commons.toast.Tnormal
import com.daotangbill.exlib.commons.utils.dip2px
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.Router
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.wallet.adapter.DrawGoldStreamAdapter
import com.briledex.ecentm.consumer.core.wallet.adapter.StreamPopClanderAdapter
import com.briledex.ecentm.consumer.dialog.PopWindowUtils
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.StreamPostBean
import com.briledex.ecentm.consumer.model.pojo.DrawGoldStreamBackBean
import com.briledex.ecentm.consumer.model.pojo.StreamDateBean
import com.briledex.ecentm.consumer.model.pojo.StreamGoldBean
import com.briledex.ecentm.consumer.utils.StreamTimeUtils
import kotlinx.android.synthetic.main.act_draw_gold_stream.*

@SuppressLint("MissingSuperCall")
class DrawGoldListActivity : BaseActivity(){
    // Total count reported by the last response, compared with cardList.size to decide whether
    // another page exists.
    private var maxNum = 0
    private var adapter: DrawGoldStreamAdapter? = null
    private var calenderPop: android.widget.PopupWindow? = null
    // The adapter holds this same list, so it is cleared and refilled in place, never replaced.
    private val cardList:MutableList<StreamGoldBean> = ArrayList()
    // Computed once per instance; its first entry is the default month, and the calendar popup
    // lists all of it.
    private val timeList: List<StreamDateBean> = StreamTimeUtils.getMyStreamDate()
    private val postBean = StreamPostBean()
    override fun getLayoutResource(): Int {
        return R.layout.act_draw_gold_stream
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tab_tv.text = "提现"
        tab_back.setOnClickListener {
            onBackPressed()
        }
        type_box.visibility = View.GONE
        refreshLayout.setOnLoadmoreListener {
            getWeb(true)
        }
        refreshLayout.setOnRefreshListener {
            getWeb(false)
        }
    }

    override fun onStart() {
        super.onStart()
        calender.setOnClickListener {
            showCalenderList()
        }
        // With an empty timeList, bean is null, the title reads "null年null月" and year and month
        // are sent as null.
        val bean = timeList.firstOrNull()
        stream_time.text = "${bean?.year}年${bean?.mounth}月"
        postBean.month = bean?.mounth
        postBean.year = bean?.year
        // onStart runs on every return to the activity, so the month resets to the first entry,
        // the adapter is rebuilt and page one is fetched again.
        initList()
        getWeb()
    }

    // isAdd true appends the next page; false reloads from page one.
    private fun getWeb(isAdd:Boolean = false){
        // For example, with maxNum 20 and 20 rows loaded, load-more shows a toast and stops the
        // spinner without a request. Before the first response maxNum is 0, so every load-more is
        // refused.
        if (maxNum <= cardList.size && isAdd){
            Tnormal(this, "没有更多了")
            refreshLayout.finishLoadmore()
            return
        }
        if (maxNum > cardList.size && isAdd){
            // Steps on from the page of the last request. Any reload sets page to 1, and a reload
            // has to succeed before maxNum exceeds the list size.
            postBean.page = postBean.page!! + 1
        }
        if (!isAdd){
            postBean.page = 1
        }
        ApiService.getInstance().getEnchashmentList(postBean).enqueue(object : BaseCallBack<BaseRsps<DrawGoldStreamBackBean>>(){
            override fun onSuccess(baseRsps: BaseRsps<DrawGoldStreamBackBean>?) {
                // Missing data yields 0, which makes the next load-more stop.
                maxNum = baseRsps?.data?.count ?: 0
                baseRsps?.data?.list.also {list->
                    if (!isAdd)cardList.clear()
                    if (!list.isNullOrEmpty())cardList.addAll(list)
                }
                adapter?.notifyDataSetChanged()
            }
            override fun onError(code: Int?, s: ErrorRsps?) {
                // Undoes the increment so the next load-more asks for the same page.
                if (isAdd) postBean.page = postBean.page!! - 1
            }

            override fun onEnd() {
                super.onEnd()
                // Ends both spinners, whichever one started this request.
                refreshLayout.finishLoadmore()
                refreshLayout.finishRefresh()
            }

        })
    }

    private fun initList() {
        val manager = LinearLayoutManager(this)
        card_list.layoutManager = manager
        // The adapter gets cardList itself, so later in-place changes show after
        // notifyDataSetChanged.
        adapter = DrawGoldStreamAdapter(cardList)
        adapter?.setOnListenner {bean->
            Router.skipStreamDetail(this@DrawGoldListActivity,bean)
        }
        card_list.adapter = adapter
    }

    @SuppressLint("SetTextI18n")
    private fun showCalenderList() {
        // The popup and its listeners are built once and reused on later taps.
        if (calenderPop == null){
            val adater = StreamPopClanderAdapter(timeList)
            calenderPop = PopWindowUtils.showPopListNarrower(this, adater
                    , R.color.transparent_a
                    , 100f.dip2px())
            adater.setOnItemClickListener {
                this.stream_time.text = "${it?.year}年${it?.mounth}月"
                postBean.year = it?.year
                postBean.month = it?.mounth
                // Uses the default isAdd of false, so page resets to 1 and the list is replaced
                // with the new month.
                getWeb()
                calenderPop?.dismiss()
            }
            calenderPop?.setOnDismissListener {
                // Undoes the dimming set just before the popup is shown.
                setViewAlpha(1f)
            }
        }
        setViewAlpha(0.75f)
        calenderPop?.showAsDropDown(this.calender)
    }
    // Changes the alpha of the whole activity window: 0.75 while the popup is open, 1 after it
    // closes.
    private fun setViewAlpha(value:Float){
        val window = window
        val params = window.attributes
        params.alpha = value
        window.attributes = params
    }
}
