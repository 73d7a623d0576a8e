/*
 * Lists consume red packet records in a RecyclerView and shows one placeholder row when the list
 * is empty. getItemCount, getItemViewType and onBindViewHolder all branch on list.isEmpty(), so an
 * empty list yields a single TYPE_EMPTY row built from the empty layout; otherwise there is one
 * content row per record. Each content row fills a SuperTextView according to the record's status
 * and passes taps to the callback stored by setOnListener.
 */
package com.briledex.ecentm.consumer.core.redpacket.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.daotangbill.exlib.ui.suppertext.SuperTextView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.ConsumeRedpacketItemBean.ConsumeRedpacketItemData
import com.briledex.ecentm.consumer.utils.StringUtils

class ConsumeRedPacketItemAdapter(private val list: MutableList<ConsumeRedpacketItemData>) : RecyclerView.Adapter<BaseRecyleHolder>() {
    private var context: Context? = null
    private var listener: ((ConsumeRedpacketItemData) -> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if (context == null) {
            context = parent.context
        }
        if (viewType == TYPE_EMPTY) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_empty, parent, false)
            return BaseRecyleHolder(view)
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_comsume_redpacket, parent, false)
        return BaseRecyleHolder(view)
    }

    override fun getItemCount(): Int {
        // An empty list still reports one item so that the placeholder row is created and bound;
        // for example 0 records gives a count of 1, and 3 records gives 3.
        return if (list.isEmpty()) 1 else list.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (list.isEmpty()) TYPE_EMPTY else TYPE_CONTENT
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        if (list.isNotEmpty()) {
            val data = list[position]
            // This id comes from the cn.com.selledex.sdk_libray R class, so the row layout must use
            // it; the null-safe calls skip a missing view.
            val view = holder.getView<SuperTextView>(cn.com.selledex.sdk_libray.R.id.content)
            // A positive amount is appended to the gift type; an amount of 0 shows the type string
            // alone, with no price.
            if (data.amount > 0) {
                view?.setLeftTopString(data.giftType + StringUtils.formatPrice(data.amount) + "元")
            } else {
                view?.setLeftTopString(data.giftType)
            }
            view?.setLeftBottomString(data.crtTime)

            val status = data.status
            // Status "S" rows appear claimable with a highlighted right label, and any other
            // status appears as already claimed with giftMoney. Both branches install the same tap
            // handler, so the callback also fires for claimed rows and must check the status
            // itself.
            if (status == "S") {
                view?.setLeftString("点击领取")
                view?.setRightString("领取")
                view?.setRightTextColor(Color.parseColor("#00BAED"))
                view?.setOnClickListener {
                    listener?.invoke(data)
                }
            } else {
                view?.setLeftString("已领取红包" + StringUtils.formatPrice(data.giftMoney) + "元")
                view?.setRightString("已领取")
                view?.setRightTextColor(Color.parseColor("#999999"))
                view?.setOnClickListener {
                    listener?.invoke(data)
                }
            }
        } else {
            val view = holder.getView<ImageView>(R.id.img_empty)
            view?.setImageResource(R.drawable.empty_tip_redpacket)
            holder.setText(R.id.tv_empty, "您还没有可领取的红包\n\n推荐您的下级用户消费可得红包")
        }
    }

    /**
     * The two view types only need to differ; onCreateViewHolder inflates the content layout for
     * any type other than TYPE_EMPTY.
     */
    private val TYPE_EMPTY = 0x194
    private val TYPE_CONTENT = 100
    private val timeMap = HashMap<String, Int>()
    /**
     * Only one callback is held, and a later call replaces it. The handler reads it at tap time,
     * so taps made before any call do nothing.
     */
    fun setOnListener(listener: (ConsumeRedpacketItemData) -> Unit) {
        this.listener = listener
    }

}
