package com.briledex.ecentm.consumer.core.message

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.message.adapter.NewMsgAdapter
import com.briledex.ecentm.consumer.core.message.view.MsgBean
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * The messages of one type (extra "messageType", default 2), 20 a page. Tapping one reads it from
 * the server, which marks it read, and shows it.
 */
@SuppressLint("MissingSuperCall")
class NewMsgListActivity : BaseActivity() {
    private var messageType = 2
    private var page = 1
    private val list = mutableListOf<MsgBean>()
    private val adapter = NewMsgAdapter(list)

    override fun getLayoutResource(): Int = R.layout.act_new_msg_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        messageType = intent.getIntExtra("messageType", 2)
        findViewById<TextView>(R.id.tab_tv).text = when (messageType) {
            0 -> "E分钱活动通知"
            1 -> "系统消息"
            else -> "我的消息"
        }
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }
        adapter.setOnListener { position -> showMessage(list[position]) }
        findViewById<RecyclerView>(R.id.content_list).apply {
            layoutManager = LinearLayoutManager(this@NewMsgListActivity)
            adapter = this@NewMsgListActivity.adapter
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
            setOnRefreshListener { loadList(false) }
            setOnLoadmoreListener { loadList(true) }
        }
        loadList(false)
    }

    private fun loadList(more: Boolean) {
        val nextPage = if (more) page + 1 else 1
        ApiService.getInstance().getMessageList(messageType, nextPage).enqueue(object : BaseCallBack<BaseRsps<List<MsgBean>>>() {
            override fun onSuccess(baseRsps: BaseRsps<List<MsgBean>>?) {
                val data = baseRsps?.data ?: emptyList()
                if (!more) list.clear()
                if (!more || data.isNotEmpty()) page = nextPage
                list.addAll(data)
                adapter.notifyDataSetChanged()
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                showErrorTipDialog(this@NewMsgListActivity, s)
            }

            override fun onEnd() {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
                    finishRefresh()
                    finishLoadmore()
                }
            }
        })
    }

    private fun showMessage(bean: MsgBean) {
        val messageId = bean.messageId ?: return
        ApiService.getInstance().getMessageInfo(messageId, messageType).enqueue(object : BaseCallBack<BaseRsps<MsgBean>>() {
            override fun onSuccess(baseRsps: BaseRsps<MsgBean>?) {
                bean.isRead = true
                adapter.notifyDataSetChanged()
                showErrorTipDialog(this@NewMsgListActivity, findViewById<TextView>(R.id.tab_tv).text.toString(),
                        baseRsps?.data?.content ?: bean.content ?: "", "确定")
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                showErrorTipDialog(this@NewMsgListActivity, s)
            }
        })
    }
}
