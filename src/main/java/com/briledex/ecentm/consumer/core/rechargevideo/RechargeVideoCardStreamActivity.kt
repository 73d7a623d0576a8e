/*
 * Shows a paged list of video card recharge records from ApiService, with pull-to-refresh and
 * load-more on a SmartRefreshLayout. onCreate wires the back button and both refresh callbacks.
 * initList then attaches VideoCardSteamAdapter to the shared streamList and makes the first
 * request. getList is the one loading path: refresh resets page to 1 and replaces the list, while
 * load-more advances page and appends. The server's total count in sum decides when loading stops,
 * and listCall holds the single request in flight, cancelled before a new one and on destroy.
 */
package com.briledex.ecentm.consumer.core.rechargevideo

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.widget.ImageView
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Tnormal
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.rechargevideo.adapter.VideoCardSteamAdapter
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.VideoCardRechargeSteamBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import retrofit2.Call

class RechargeVideoCardStreamActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            onBackPressed()
        }
        initList()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).run {
            setOnRefreshListener {
                getList()
            }
            setOnLoadmoreListener {
                getList(true)
            }
        }

    }


    override fun getLayoutResource(): Int = R.layout.act_recharge_videocard_stream
    /**
     * The request in flight, or null when idle; it is kept so a newer load or onDestroy can cancel
     * it.
     */
    var listCall: Call<BaseRsps<VideoCardRechargeSteamBean>>? = null
    var streamAdapter: VideoCardSteamAdapter? = null


    /**
     * Total record count from the last successful response; it stays 0 until a response arrives,
     * or when the response carries no count.
     */
    var sum = 0
    /**
     * Backing list handed to the adapter by reference, so it is changed in place and the adapter
     * is notified rather than replaced.
     */
    val streamList: MutableList<VideoCardRechargeSteamBean.VideoCardeRchargeSteamData> = mutableListOf()
    private var page = 1
    private fun initList() {
        val viewPool = RecyclerView.RecycledViewPool()
        // Lets the pool keep up to 10 recycled views of view type 100.
        viewPool.setMaxRecycledViews(100, 10)
        findViewById<RecyclerView>(R.id.content_list).setRecycledViewPool(viewPool)
        if (streamAdapter == null) {
            streamAdapter = VideoCardSteamAdapter(streamList)
            streamAdapter?.setOnListener {

            }
        }
        findViewById<RecyclerView>(R.id.content_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.content_list).adapter = streamAdapter
        getList()
    }

    private fun getList(isAdd: Boolean = false) {
        // Load-more stops once the list holds as many records as the server counted, for example
        // sum 20 with 20 loaded; the load-more indicator is ended here because no request runs.
        if (sum <= streamList.size && isAdd) {
            Tnormal(this, "没有更多了")
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadmore()
            return
        }
        // With sum 25 and 20 loaded, page advances before the request, for example from 1 to 2.
        if (sum > streamList.size && isAdd) {
            page++
        }
        if (!isAdd) {
            page = 1
        }
        if (listCall != null) {
            listCall?.cancel()
            listCall = null
        }

        // Captures the page this request asked for, so onError only rolls back if no later call
        // has changed page since.
        val requestPage = page
        listCall = ApiService.getInstance().getVideoCardeRchargeList(page)
        listCall?.enqueue(object : BaseCallBack<BaseRsps<VideoCardRechargeSteamBean>>() {

            override fun onSuccess(baseRsps: BaseRsps<VideoCardRechargeSteamBean>?) {
                sum = baseRsps?.data?.count ?: 0
                val list = baseRsps?.data?.list
                if (!isAdd) {
                    streamList.clear()
                }
                if (null != list && !list.isEmpty()) {
                    streamList.addAll(list)
                }
                handler.post {
                    streamAdapter?.notifyDataSetChanged()
                }
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                // 6 is the error priority
                LoggerPrinter.log(Log.ERROR, null, s.toString())
                // Undoes the load-more increment so the next attempt asks for the same page again.
                if (isAdd && page == requestPage) {
                    page--
                }
            }

            override fun onEnd() {
                super.onEnd()
                listCall = null
                // Both indicators are finished here, so whichever one the load started is ended.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).run {
                    finishRefresh()
                    finishLoadmore()
                }
            }
        })


    }

    @SuppressLint("MissingSuperCall")
    override fun onDestroy() {
        listCall?.cancel()
        listCall = null
        super.onDestroy()
    }
}
