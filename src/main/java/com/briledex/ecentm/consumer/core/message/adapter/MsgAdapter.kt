/*
 * Shows stored SaveMessage records in a RecyclerView, or a single placeholder row when the list is
 * empty. getItemCount and getItemViewType both depend only on whether the list is empty, so
 * onCreateViewHolder inflates either the placeholder layout or the message layout for every row,
 * and onBindViewHolder fills it in. Tapping a row first hands the message to the listener set
 * through setOnListener. If the message has status "0", the adapter then changes it to "1" on the
 * object it holds, saves it through DBManager and redraws the whole list.
 */
package com.briledex.ecentm.consumer.core.message.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.db.DBManager
import com.briledex.ecentm.consumer.model.save.SaveMessage

class MsgAdapter(private val list: List<SaveMessage>) :
    RecyclerView.Adapter<BaseRecyleHolder>() {

    var listener: ((SaveMessage) -> Unit)? = null

    private var context: Context? = null
    private val TYPE_EMPTY = 404
    private val TYPE_CONTENT = 100

    override fun getItemCount(): Int {
        // An empty list still reports one row, the placeholder: 0 messages gives 1, and 3 messages
        // gives 3.
        return if (list.isEmpty()) 1 else list.size
    }

    override fun getItemViewType(position: Int): Int {
        // The type depends on the list rather than on position, so every row has the same type.
        return if (list.isEmpty()) TYPE_EMPTY else TYPE_CONTENT
    }

    fun setOnListener(listener: (SaveMessage) -> Unit) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        //列表为空时显示空布局
        val empty = list.isEmpty()
        if (!empty) {
            val message = list[position]
            holder.setText(R.id.notification_title, message.title)
            holder.setText(R.id.notification_time, message.time)
            holder.setText(R.id.notification_content, message.content)
            // The red dot shows only for status "0", the same value the click handler below turns
            // into "1".
            holder.setVisible(R.id.img_red, message.status.equals("0"))
            // The arrow icon appears only when bizId is not empty.
            holder.setVisible(R.id.img_right, message.bizId.isNotEmpty())
            holder.getView(R.id.layout_root)?.setOnClickListener {
                // The listener runs before the status change, so it still sees "0" for a message
                // that had not been opened.
                listener?.invoke(message)
                if (message.status.equals("0")) {
                    message.status = "1"
                    // The saved message is the same object held in the list, so the redraw below
                    // shows the dot gone without reloading any data.
                    DBManager.getInstance(AppManager.getInstance()).saveMessage(message)
                    notifyDataSetChanged()
                }
            }
        } else {
            // The placeholder hides its image and shows only the text.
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
