/*
 * Lists recharge-history records in a plain RecyclerView, with a single empty-state row when there
 * are none. Rows are grouped by month. A month header is shown only on the row that first claims
 * that month's crtTime prefix, and timeMap remembers which position owns each prefix. Each row
 * shows the item name, the time, a status label and colour taken from status, and the price.
 * Clicking the content view passes the record to the callback set through setOnListener.
 */
package com.briledex.ecentm.consumer.core.rechargevideo.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.daotangbill.exlib.ui.suppertext.SuperTextView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.VideoCardRechargeSteamBean
import com.briledex.ecentm.consumer.utils.StringUtils

class VideoCardSteamAdapter(private val list: List<VideoCardRechargeSteamBean.VideoCardeRchargeSteamData>) : RecyclerView.Adapter<BaseRecyleHolder>() {

    override fun getItemCount(): Int {
        // An empty list still reports one item, so the empty-state row can be shown.
        return if (list.isEmpty()) 1 else list.size
    }
    var listener: ((data: VideoCardRechargeSteamBean.VideoCardeRchargeSteamData) -> Unit)? = null
    private var context: Context? = null
    private val TYPE_EMPTY = 404
    private val TYPE_CONTENT = 100
    override fun getItemViewType(position: Int): Int {
        return if (list.isEmpty()) TYPE_EMPTY else TYPE_CONTENT
    }

    /**
     * Keys are the first seven characters of crtTime (the yyyy-MM part), or null when crtTime is
     * null. Values are the position that displays that month's header. Entries are only ever
     * added, so they last for the adapter's lifetime.
     */
    private val timeMap = HashMap<String?, Int>()


    fun setOnListener(listener: ((data: VideoCardRechargeSteamBean.VideoCardeRchargeSteamData) -> Unit)) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {

        if (list.isNotEmpty()){
            val data = list[position]
            // This is true when the row is the recorded owner of its month, so rebinding that row
            // after scrolling keeps its header.
            val isSameTime = timeMap[data.crtTime?.substring(0, 7)] == position
            val time =  data.crtTime?.substring(0, 7)
            // The header is hidden when another position already owns the month. For example, if
            // rows 0 and 1 share a month, binding 0 stores key→0 and shows the header. Binding 1
            // then finds key→0, which is not 1, so its header is hidden.
            if (!isSameTime && timeMap[time] != null){
                holder.setVisible(R.id.title, false)
            }else{
                timeMap[time] = position
                holder.setVisible(R.id.title, true)
                val title = holder.getView(R.id.title) as SuperTextView?
                title?.setLeftString(time?.replace("-", "年") + "月")
            }
            val contentItem = holder.getView(cn.com.selledex.sdk_libray.R.id.content) as SuperTextView?
            var valCode = ""
            val title = data.bmopItemName
            contentItem?.setLeftIcon(R.drawable.a_ic_game)
            // The codes F, S and P each map to their own label. Any other status, including null,
            // falls to the else branch.
            valCode = when(data.status){
                "F" -> "失败"
                "S" -> "成功"
                "P" -> "处理中"
                else -> {"未支付"}
            }
            // The colour follows the same status mapping: red, gold and black for F, S and P, and
            // ash for everything else.
            val stateColor = when(data.status){
                "F" -> R.color.txt_red
                "S" -> R.color.txt_gold
                "P" -> R.color.txt_black
                else -> {
                    R.color.txt_ash
                }
            }
            val chinese = title + " \t\t" +valCode

            contentItem?.setLeftTopString(data.bmopItemName)
            contentItem?.setLeftString(data.crtTime)
            contentItem?.setLeftBottomString(valCode)
            // The colour resource is resolved to a colour value through the row view's context.
            contentItem?.setLeftBottomTextColor(ContextCompat.getColor(holder.itemView.context, stateColor))
            contentItem?.setRightString(StringUtils.formatPrice(data.itemPrice))
            contentItem?.setOnClickListener {
                listener?.invoke(data)
            }

        }else{
            var text = holder.getView(R.id.tv_empty) as TextView?
            text?.text = "您还没有充值记录"
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if (context == null)
            context = parent.context
        val viewHolder: BaseRecyleHolder
        if (viewType == TYPE_EMPTY){
            // The empty type inflates a layout that holds tv_empty, which the else branch of
            // onBindViewHolder fills.
            viewHolder = BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_empty, parent, false))
            return viewHolder
        }
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_item_stream_videocard, parent, false)
        viewHolder = BaseRecyleHolder(view)
        return viewHolder
    }

}
