/*
 * Shows the user's notification messages from the local database, 20 per query, with
 * pull-to-refresh and load-more. onCreate sets the title bar, builds the adapter and list once
 * through initView, and then loads the first page. Refresh and load-more both go through
 * loadMessageList, which tracks the page and total count in fields. Tapping a message routes on
 * its toView value to the card screen or to the gold stream screens.
 */
package com.briledex.ecentm.consumer.core.message

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Tnormal
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.card.ReceivablesCardActivity
import com.briledex.ecentm.consumer.core.message.adapter.MsgAdapter
import com.briledex.ecentm.consumer.core.wallet.GoldStreamActivity
import com.briledex.ecentm.consumer.core.wallet.GoldStreamDetailActivity
import com.briledex.ecentm.consumer.db.DBManager
import com.briledex.ecentm.consumer.model.api.NotificationBean
import com.briledex.ecentm.consumer.model.save.SaveMessage
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class MsgListActivity : BaseActivity() {

    // 页面
    private var page = 0

    // 最大条数
    private var sum:Int = 0

    //每页大小
    private var size = 20

    private var mAdapter: MsgAdapter? = null

    /**
     * The adapter holds this same list, so loadMessageList clears or appends here and then calls
     * notifyDataSetChanged.
     */
    private var mListData = mutableListOf<SaveMessage>()

    private val TO_CONSUMER_REAL = "consumer-real"
    private val TO_CIRCLE_FAMILY = "circle-family"
    private val TO_CASHOUT_PROFIT = "cashout-profit"
    private val TO_CONSUME_PROFIT = "cashout-profit"
    private val TO_LEVELUP_PROFIT = "levelup-profit"
    private val TO_ZHONGAN_PROFIT = "zhongan-profit"

    /**
     * Created on the first profit tap and reused afterwards, so each tap overwrites bizId and type
     * before the bean is posted.
     */
    private var notifyBean: NotificationBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tab_tv).let {
            it.text = "消息通知"
        }
        findViewById<ImageView>(R.id.tab_back).let {
            it.setOnClickListener {
                onBackPressed()
            }
        }
        initView()
        loadMessageList()

        // A refresh first calls deleteMessage with the current user's phone and 200, then reloads
        // from page 0.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
           DBManager.getInstance(AppManager.getInstance()).deleteMessage(UserRepertory.userPhone,200)
            loadMessageList()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadmoreListener {
            loadMessageList(true)
        }
    }

    private fun initView(){
        if(mAdapter == null){
            mAdapter = MsgAdapter(mListData).apply {
                setOnListener {
                    if (notifyBean == null) {
                        notifyBean = NotificationBean()
                    }
                    LoggerPrinter.log(Log.ERROR, null, "消息内容："+it.toString())
                    // A toView value not listed here, or circle-family, does nothing on tap.
                    when(it.toView){
                        TO_CONSUMER_REAL -> {
                            this@MsgListActivity.startActivity(Intent(this@MsgListActivity,ReceivablesCardActivity::class.java))
                        }
                        TO_CIRCLE_FAMILY -> {

                        }
                        TO_CASHOUT_PROFIT,TO_CONSUME_PROFIT,TO_LEVELUP_PROFIT,TO_ZHONGAN_PROFIT -> {

                            // 跳到详情
                            if(it.bizId.length > 0){
                                // Starting both intents together puts the detail screen on top of
                                // GoldStreamActivity, so going back from the detail lands on
                                // GoldStreamActivity, which received the message's type extra. The
                                // bizId and type reach the detail through the notifyBean posted to
                                // AppManager just before, not through the detail intent.
                                val start = arrayOf(Intent(this@MsgListActivity,GoldStreamActivity::class.java).putExtra("type",it.type), Intent(this@MsgListActivity,GoldStreamDetailActivity::class.java))
                                notifyBean?.bizId = it.bizId
                                notifyBean?.info?.type = it.type
                                AppManager.getInstance().post(notifyBean!!)
                                startActivities(start)
                            }else{
                                val start = arrayOf(Intent(this@MsgListActivity,GoldStreamActivity::class.java).putExtra("type",it.type))
                                startActivities(start)
                            }
                        }
                    }
                }
            }
            // The pool keeps up to 10 recycled views of view type 100 for this list.
            val recycledViewPool  = RecyclerView.RecycledViewPool()
            recycledViewPool.setMaxRecycledViews(100,10)
            findViewById<RecyclerView>(R.id.content_list)?.apply {
                setRecycledViewPool(recycledViewPool)
            }
            findViewById<RecyclerView>(R.id.content_list)?.apply {
                layoutManager = LinearLayoutManager(this@MsgListActivity)
            }
            findViewById<RecyclerView>(R.id.content_list).addItemDecoration(DividerItemDecoration(this@MsgListActivity,DividerItemDecoration.VERTICAL))
            findViewById<RecyclerView>(R.id.content_list)?.apply {
                adapter = mAdapter
            }
        }
    }

    /**
     * A refresh (loadMore false) resets page to 0 and replaces the rows, while load-more advances
     * page and appends. Load-more stops with a "没有更多了" toast once the loaded rows reach the sum
     * from the previous query. Example: with sum 45 and 20 rows per query, page goes 0, 1, 2 as
     * rows grow to 20, 40 and 45, and the next load-more stops.
     */
    private fun loadMessageList(loadMore: Boolean = false){
        when(loadMore){
            true -> {
                if(sum <= mListData.size){
                    Tnormal(this,"没有更多了")
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadmore()
                    return
                }
            }
            else -> {}
        }
        when(loadMore){
            true -> {
                if(sum > mListData.size) page ++
            }
            else -> {}
        }
        when(!loadMore){
             true -> {
                 page = 0
             }
             else -> {}
        }
        var bean = DBManager.getInstance(AppManager.getInstance()).loadMessageList(UserRepertory.userPhone,page,size,false)
        // sum is reset on every query, so the load-more stop check uses the count from the latest
        // query.
        sum = bean?.count ?: 0
        when(!loadMore){
            true -> mListData.clear()
            else -> {}
        }
        if(null != bean.list) mListData.addAll(bean.list!!)
        mAdapter?.apply { notifyDataSetChanged() }
        // Both the refresh and load-more indicators are finished, whichever action started the
        // load.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.run {
            finishRefresh()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.run {
            finishLoadmore()
        }
    }

    override fun getLayoutResource(): Int = R.layout.act_msg_list
}
