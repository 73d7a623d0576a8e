/*
 * Lists MsgBean notifications, or a single placeholder row when the list is empty, using the same
 * row layouts as MsgAdapter. Emptiness alone decides the row count and view type. onBindViewHolder
 * builds each row's title from messageType and shows the unread dot from isRead. On a tap the
 * listener receives the row position instead of the item, and the adapter changes no state itself.
 */
package com.briledex.ecentm.consumer.core.message.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.message.view.MsgBean

class NewMsgAdapter(private val list: List<MsgBean>) :
    RecyclerView.Adapter<BaseRecyleHolder>() {

    var listener: ((Int) -> Unit)? = null
    private var context: Context? = null
    private val TYPE_EMPTY = 404
    private val TYPE_CONTENT = 100

    override fun getItemCount(): Int {
        // One placeholder row when empty, e.g. 0 beans gives 1 row, 5 beans gives 5.
        return if (list.isEmpty()) 1 else list.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (list.isEmpty()) TYPE_EMPTY else TYPE_CONTENT
    }

    fun setOnListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        //列表为空时显示空布局
        val empty = list.isEmpty()
        if (!empty) {
            val message = list[position]
            val messageType = message.messageType
            // messageType 0, 1 and 2 each map to a fixed title, and any other value leaves the
            // title blank.
            holder.setText(R.id.notification_title, when (messageType) {
                0 -> "E分钱活动通知"
                1 -> "系统消息"
                2 -> "我的消息"
                else -> ""
            })
            holder.setText(R.id.notification_time, message.createTime)
            holder.setText(R.id.notification_content, message.content)
            // The dot appears while isRead is false, and nothing in this adapter sets it to true.
            holder.setVisible(R.id.img_red, !message.isRead)
            // The position captured at bind time is passed on, and the caller must map it back to
            // its own list.
            holder.getView(R.id.layout_root)?.setOnClickListener { listener?.invoke(position) }
        } else {
            holder.getView(R.id.img_empty)?.setVisibility(View.GONE)
            holder.setText(R.id.tv_empty, "没有记录")
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if (context == null) {
            context = parent.context
        }
        return BaseRecyleHolder(
            if (viewType == TYPE_EMPTY)
                LayoutInflater.from(parent.context).inflate(R.layout.layout_item_empty, parent, false)
            else
                LayoutInflater.from(parent.context).inflate(R.layout.layout_item_notify_msg, parent, false)
        )
    }
}
