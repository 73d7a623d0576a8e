/*
 * Each of three rows opens NewMsgListActivity with its index as the messageType. Each onResume
 * fetches the unread counts and shows them in the badge at the same index.
 */
package com.briledex.ecentm.consumer.core.message

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.message.view.MsgCountBean
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps

/**
 * The message centre: activity notices (messageType 0), system messages (1) and my messages (2),
 * each with its unread count; a row opens that type's list.
 */
@SuppressLint("MissingSuperCall")
class MsgMainActivity : BaseActivity() {
    /**
     * rows and counts line up with messageType: index 0, 1 and 2 of each array belong to the same
     * type.
     */
    private val rows = intArrayOf(R.id.msg_type_0, R.id.msg_type_1, R.id.msg_type_2)
    private val counts = intArrayOf(R.id.msg_count_0, R.id.msg_count_1, R.id.msg_count_2)

    override fun getLayoutResource(): Int = R.layout.act_msg_main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tab_tv).text = "消息中心"
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }
        // The index from forEachIndexed is the type, so the order of the ids decides which list
        // each row opens.
        rows.forEachIndexed { type, id ->
            findViewById<View>(id).setOnClickListener {
                startActivity(Intent(this, NewMsgListActivity::class.java).putExtra("messageType", type))
            }
        }
    }

    /**
     * Counts are read again on every return, since reading a list clears its unread ones.
     */
    override fun onResume() {
        super.onResume()
        ApiService.getInstance().LoadMessageCount().enqueue(object : BaseCallBack<BaseRsps<List<MsgCountBean>>>() {
            override fun onSuccess(baseRsps: BaseRsps<List<MsgCountBean>>?) {
                // Without data, the badges stay as they were.
                val list = baseRsps?.data ?: return
                counts.forEachIndexed { type, id ->
                    val unread = list.getOrNull(type)?.unReadTotal ?: 0
                    findViewById<TextView>(id).apply {
                        text = unread.toString()
                        visibility = if (unread > 0) View.VISIBLE else View.GONE
                    }
                }
            }

            // Errors are ignored, leaving the previous counts on screen.
            override fun onError(code: Int?, s: ErrorRsps?) {}
        })
    }
}
