/*
 * Lists the user's red packets page by page and lets an unclaimed one be claimed by tapping it.
 * Pull-to-refresh reloads from page 1, and load-more requests the next page until the list holds
 * as many items as the server-reported count in sum. Tapping an item with status "S" sends a claim
 * to ApiService.obtainProfit. On success the item is marked "F", the claim bean is posted through
 * AppManager, and ConsumeRedPacketActivity is opened to read it with its sticky subscriber. At
 * most one list request and one claim request are held at a time, each in its own Call field.
 */
package com.briledex.ecentm.consumer.core.redpacket

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.toast.Tnormal
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.redpacket.adapter.ConsumeRedPacketItemAdapter
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.ToGetProfitTipsBean
import com.briledex.ecentm.consumer.model.pojo.ConsumeRedpacketItemBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import retrofit2.Call

class ConsumeRedPacketListActivity : BaseActivity() {
    /**
     * Current list request; each getDataList call cancels the previous one before replacing it,
     * and onEnd clears it.
     */
    var listCall: Call<BaseRsps<ConsumeRedpacketItemBean>>? = null
    var mAdapter: ConsumeRedPacketItemAdapter? = null
    /**
     * Non-null while a claim is in flight, and taps that come before onEnd clears it send no
     * second request.
     */
    var obtainProfitCall: Call<BaseRsps<String>>? = null
    /**
     * Total item count from the last successful list response; it is 0 before any response or when
     * the response carries no count.
     */
    var sum = 0
    var mDataList = mutableListOf<ConsumeRedpacketItemBean.ConsumeRedpacketItemData>()
    /**
     * 1-based number of the most recently requested page.
     */
    private var page = 1
    override fun getLayoutResource(): Int {
        return R.layout.act_recharge_phone_stream
    }

    override fun onCreate(saveInstanceState: Bundle?) {
        super.onCreate(saveInstanceState)
        findViewById<TextView>(R.id.tab_tv).text = "红包列表"
        findViewById<ImageView>(R.id.tab_back).setOnClickListener({
            onBackPressed()
        })
        findViewById<ImageView>(R.id.img).visibility = View.GONE

        initDataList()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getDataList()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadmoreListener {
            getDataList(true)
        }
    }

    private fun initDataList() {
        val pool = RecyclerView.RecycledViewPool()
        // Lets the pool keep up to 10 recycled views of view type 100.
        pool.setMaxRecycledViews(100, 10)
        findViewById<RecyclerView>(R.id.content_list).setRecycledViewPool(pool)
        mDataList.clear()
        mAdapter = ConsumeRedPacketItemAdapter(mDataList)
        mAdapter?.setOnListener {
            // This bean is both the claim request body and the event posted to
            // ConsumeRedPacketActivity, which takes giftMoney from it.
            val bean = ToGetProfitTipsBean(it.profitTipsId, "", "", "", "",
                    10,
                    1, it.giftMoney)
            // Only status "S" can be claimed; any other status shows an error toast instead.
            if (it.status == "S") {
                if (obtainProfitCall == null) {
                    showProgressDialog()
                    if (obtainProfitCall == null) {
                        obtainProfitCall = ApiService.getInstance().obtainProfit(bean)
                    }
                    obtainProfitCall?.enqueue(object : BaseCallBack<BaseRsps<String>>() {
                        override fun onSuccess(baseRsps: BaseRsps<String>?) {
                            // Marking the item "F" in place sends a second tap on it to the
                            // already-claimed branch.
                            it.status = "F"
                            mAdapter?.notifyDataSetChanged()
                            // The bean is posted before ConsumeRedPacketActivity is started, so
                            // its sticky subscriber can pick the bean up.
                            AppManager.getInstance().post(bean)
                            startActivity(Intent(this@ConsumeRedPacketListActivity,
                                    ConsumeRedPacketActivity::class.java))
                        }

                        override fun onError(code: Int?, s: ErrorRsps?) {
                            this@ConsumeRedPacketListActivity.Terror("$s")
                        }

                        // Dismisses the progress dialog and frees obtainProfitCall so that the
                        // next tap can send a request.
                        override fun onEnd() {
                            super.onEnd()
                            proDialogDismiss()
                            obtainProfitCall?.cancel()
                            obtainProfitCall = null
                        }
                    })
                }
            }else{
                Terror("该红包已经领取!")
            }
        }
        findViewById<RecyclerView>(R.id.content_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.content_list).adapter = mAdapter
        getDataList()
    }

    private fun getDataList(isAdd: Boolean = false) {
        // Load-more stops once the list already holds sum items. With sum 25 and 25 items loaded,
        // it only shows a notice and ends the load-more animation. With 20 items loaded, page
        // moves to the next number and the request is sent.
        if (sum <= mDataList.size && isAdd) {
            this@ConsumeRedPacketListActivity.Tnormal("没有更多了")
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadmore()
            return
        } else if (sum > mDataList.size && isAdd) {
            page++
        }
        // A refresh always restarts at page 1, and its response replaces the list instead of
        // appending to it.
        if (!isAdd) {
            page = 1
        }
        // The previous list request is cancelled before the new one is made.
        if (listCall != null) {
            listCall?.cancel()
            listCall = null
        }
        val bean = ToGetProfitTipsBean(10, page)
        // Captured so that onError can tell whether page has moved on since this request was sent.
        val requestPage = page
        listCall = ApiService.getInstance().getProfitTipList(bean)
        listCall?.enqueue(object : BaseCallBack<BaseRsps<ConsumeRedpacketItemBean>>() {
            override fun onSuccess(baseRsps: BaseRsps<ConsumeRedpacketItemBean>?) {
                // sum follows the latest response, so if the server count changes, the point where
                // load-more stops changes with it.
                sum = baseRsps?.data?.count ?: 0
                val list = baseRsps?.data?.list
                if (!isAdd) {
                    mDataList.clear()
                }
                if (list != null && !list.isEmpty()) {
                    mDataList.addAll(list)
                }
                getHandler().post {
                    mAdapter?.notifyDataSetChanged()
                }
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                LoggerPrinter.log(Log.ERROR, null, "$s")
                // A failed load-more steps page back, for example from 3 to 2, so the next
                // load-more asks for page 3 again. If page has changed since this request was
                // sent, it is left alone.
                if (isAdd && page == requestPage) {
                    page = requestPage - 1
                }
            }

            // Ends both the refresh and the load-more animations, whichever one started this
            // request.
            override fun onEnd() {
                super.onEnd()
                listCall = null
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadmore()
            }
        })
    }
}
