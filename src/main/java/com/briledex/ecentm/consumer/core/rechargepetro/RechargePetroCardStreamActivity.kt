/*
 * Shows the user's fuel card recharge records as a paged list with pull-to-refresh and load-more.
 * Refresh calls getList(false), which resets to page 1 and replaces the rows. Load-more calls
 * getList(true), which moves to the next page only while the server total in sum is larger than
 * the number of rows already loaded. Only one request is held in listCall: a new call cancels the
 * old one, onEnd clears it and stops both refresh indicators, and onDestroy cancels it.
 */
package com.briledex.ecentm.consumer.core.rechargepetro

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.widget.ImageView
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Tnormal
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.rechargepetro.adatper.PetroCardSteamAdapter
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.PetroCardRechargeSteamBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import retrofit2.Call

class RechargePetroCardStreamActivity : BaseActivity() {

    /**
     * The single request in flight. Each getList call replaces it, and onEnd sets it back to null.
     */
    private var listCall: Call<BaseRsps<PetroCardRechargeSteamBean>>? = null
    /**
     * One-based page number sent to the server. A refresh sets it to 1, and a load-more adds 1
     * before the request.
     */
    private var page = 1
    /**
     * Total record count from the last successful response. It starts at 0, so a load-more before
     * any success stops at once with the toast.
     */
    private var sum = 0
    private var streamAdapter: PetroCardSteamAdapter? = null
    /**
     * The adapter holds this same list, so it is changed in place and the adapter is then
     * notified.
     */
    private val streamList = ArrayList<PetroCardRechargeSteamBean.RechargeSteamData>()

    override fun getLayoutResource(): Int = R.layout.act_recharge_videocard_stream

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            onBackPressed()
        }
        initList()

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getList(false)
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadmoreListener {
            getList(true)
        }
    }

    private fun initList() {
        val pool = RecyclerView.RecycledViewPool()
        // Lets the pool keep up to 10 recycled views of view type 100.
        pool.setMaxRecycledViews(100, 10)
        findViewById<RecyclerView>(R.id.content_list).setRecycledViewPool(pool)

        if (streamAdapter == null) {
            streamAdapter = PetroCardSteamAdapter(streamList)
            // The clicked record is posted through AppManager before the detail activity starts.
            streamAdapter?.setOnListener {
                AppManager.getInstance().post(it)
                startActivity(Intent(this, RechargePetroCardDetailActivity::class.java))
            }
        }

        findViewById<RecyclerView>(R.id.content_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.content_list).adapter = streamAdapter
        // First load uses the default isAdd = false, so it asks for page 1 and fills an empty
        // list.
        getList()
    }

    private fun getList(isAdd: Boolean = false) {
        // Example: with sum 25 and 20 rows loaded, page goes from 1 to 2. With sum 20 and 20 rows,
        // the toast shows and loading stops.
        if (sum <= streamList.size && isAdd) {
            Tnormal(this, "没有更多了")
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadmore()
            return
        } else if (sum > streamList.size && isAdd) {
            page += 1
        }

        if (!isAdd) {
            page = 1
        }

        // Cancels the earlier request so that only one response writes into streamList.
        if (listCall != null) {
            listCall?.cancel()
            listCall = null
        }
        // Keeps the page this request asked for, so a failure undoes only its own step.
        val requestPage = page
        listCall = ApiService.getInstance().getPetroCardRechargeRecord(page)
        listCall?.enqueue(object : BaseCallBack<BaseRsps<PetroCardRechargeSteamBean>>() {
            override fun onSuccess(baseRsps: BaseRsps<PetroCardRechargeSteamBean>?) {
                sum = baseRsps?.data?.count ?: 0
                val sList = baseRsps?.data?.list
                // Clears before checking the new rows, so a refresh that returns no rows empties
                // the list.
                if (!isAdd) streamList.clear()
                if (sList != null && !sList.isEmpty()) {
                    streamList.addAll(sList)
                }
                getHandler().post {
                    streamAdapter?.notifyDataSetChanged()
                }
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                LoggerPrinter.log(Log.ERROR, null, s.toString())
                // Example: page moved from 1 to 2 and the request fails, so page goes back to 1
                // and the next load-more asks for page 2 again.
                if (isAdd && page == requestPage) page -= 1
            }

            override fun onEnd() {
                super.onEnd()
                listCall = null
                // Stops both indicators, whichever one started this request.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadmore()
            }

        })
    }

    @SuppressLint("MissingSuperCall")
    override fun onDestroy() {
        // Cancels the pending request so its callbacks do not run after the screen is gone.
        listCall?.cancel()
        listCall = null
        super.onDestroy()
    }
}
