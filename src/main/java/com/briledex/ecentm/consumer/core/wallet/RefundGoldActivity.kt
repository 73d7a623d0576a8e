/*
 * Shows a paged list of stream records from the API for a date range that starts three days ago
 * and ends today. Refreshing or picking a new range reloads page 1 and replaces the list.
 * Load-more moves to the next page and appends rows until the loaded rows reach the count the
 * server reports. Every request reuses one post bean that holds the type, page and dates, and the
 * callback's end hook closes both refresh-layout spinners. Tapping a row posts it through
 * AppManager and then opens the detail screen.
 */
package com.briledex.ecentm.consumer.core.wallet

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.daotangbill.exlib.commons.toast.Tnormal
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.wallet.adapter.RefundGoldListAdapter
import com.briledex.ecentm.consumer.dialog.CalenderDialog
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.StreamPostBean
import com.briledex.ecentm.consumer.model.pojo.DrawGoldStreamBackBean
import com.briledex.ecentm.consumer.model.pojo.StreamGoldBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class RefundGoldActivity : BaseActivity() {
    override fun getLayoutResource(): Int = R.layout.activity_refund_gold
    /**
     * Holds the total count from the last successful response. It starts at 0, so a load-more
     * before any response arrives only shows the no-more toast.
     */
    private var maxNum =0
    private val streamList: MutableList<StreamGoldBean> = mutableListOf()
    private var adapter: RefundGoldListAdapter?=null
    /**
     * Shared request body that is changed in place. Its page moves up on load-more, back down on a
     * failed load-more, and resets to 1 on refresh.
     */
    private val postBean = StreamPostBean()
    private var calenderPop: CalenderDialog?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitle()
        initView()
    }

    @SuppressLint("SetTextI18n")
    private fun initTitle() {
        findViewById<TextView>(R.id.tab_tv).text = "退款列表"
        findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            finish()
        }
    }

    private fun initView() {

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            //刷新的时候
            getWeb()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadmoreListener {
            getWeb(true)
        }
        findViewById<TextView>(R.id.stream_time).setOnClickListener{
            showCalenderList()
        }
        // Both dates are formatted as yyyy-MM-dd, and the start date is three days before today.
        postBean.lastDate = getDate(0)
        postBean.startDate = getDate(-3)
        setTime()



        val linearlayoutManager = LinearLayoutManager(this)
        streamList.clear()
        findViewById<RecyclerView>(R.id.card_list).layoutManager = linearlayoutManager
        adapter = RefundGoldListAdapter(streamList)
        adapter?.setOnListenner{
            // The tapped row is posted before the detail activity starts, and the start intent
            // carries no extras.
            AppManager.getInstance().post(it)
           startActivity(Intent(this@RefundGoldActivity,GoldStreamDetailActivity::class.java))
        }
        findViewById<RecyclerView>(R.id.card_list).adapter = adapter
        // The type must be set before the first request because every call sends this same bean.
        postBean.type = "m"
        getWeb()

    }

    private fun getWeb(isAdd:Boolean =false){
        // Worked example: with a count of 25 and 20 rows loaded, page 2 becomes 3 and the request
        // is sent. Once 25 rows are loaded, the toast shows and the spinner stops without a
        // request.
        if(maxNum <= streamList.size && isAdd){
            Tnormal(this,"没有更多了")
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadmore()
            return
        }
        if(maxNum > streamList.size && isAdd) {
            // The non-null assertion relies on page already being set. Load-more only gets here
            // after a response, and every earlier request had set page to 1.
            postBean.page = postBean.page!! + 1
        }
        if (!isAdd){
            postBean.page = 1
        }
        val call = ApiService.getInstance().getStreamList(postBean)
        call.enqueue(object : BaseCallBack<BaseRsps<DrawGoldStreamBackBean>?>(){
            override fun onSuccess(baseRsps: BaseRsps<DrawGoldStreamBackBean>?) {
                // A missing data object or count becomes 0, which blocks further load-more calls.
                maxNum = baseRsps?.data?.count ?:0
                val list = baseRsps?.data?.list
                // Rows are cleared only when the response arrives, so the old rows stay on screen
                // while a refresh is in flight.
                if(!isAdd){
                    streamList.clear()
                }
                if (!list.isNullOrEmpty()){
                    streamList.addAll(list)
                }
                adapter?.notifyDataSetChanged()
            }

            // A failed load-more keeps the loaded rows and steps the page back; other failures empty the list.
            override fun onError(code: Int?, s: ErrorRsps?) {
                if (isAdd) {
                    postBean.page = postBean.page!! - 1
                    return
                }
                streamList.clear()
                adapter?.notifyDataSetChanged()
            }

            // Both spinners are closed here whichever one started the request, so success and
            // error share the same cleanup.
            override fun onEnd() {
                super.onEnd()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadmore()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            }
        })
    }

    private fun showCalenderList(){
        // The dialog is created once and later reused with the current dates.
        if(calenderPop==null){
            calenderPop= CalenderDialog.newInstance(postBean.startDate,postBean.lastDate)
        }else{
            calenderPop?.setTime(postBean.startDate,postBean.lastDate)

        }
        calenderPop?.show(supportFragmentManager, "calender")
        // Both listeners are registered again on each show and replace the earlier ones.
        calenderPop?.setDialogListener {
            calenderPop?.dismissAllowingStateLoss()
        }
        calenderPop?.setDialogListener2{ startDate: String, endDate: String ->

            postBean.startDate=startDate

            postBean.lastDate=endDate
            // A new range updates the label first, then reloads from page 1 and drops rows from
            // the old range.
            setTime()
            getWeb()
            calenderPop?.dismissAllowingStateLoss()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setTime(){

        // Dashes become dots, so yyyy-MM-dd is shown as yyyy.MM.dd, with tabs on both sides of the
        // separator.
        findViewById<TextView>(R.id.stream_time).text = "${postBean.startDate.replace("-", ".")}\t至\t${postBean.lastDate.replace("-", ".")}"
    }

    @SuppressLint("SimpleDateFormat")
    private fun getDate(time: Int):String{
        val calendar = Calendar.getInstance()
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // The offset counts days from now, and negative values go back. Calendar rolls over month
        // and year boundaries.
        calendar.add(Calendar.DAY_OF_MONTH, time)
        return format.format(calendar.time)
    }

}
