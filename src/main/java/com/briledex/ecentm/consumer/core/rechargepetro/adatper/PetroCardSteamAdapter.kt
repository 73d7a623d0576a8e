/*
 * Lists fuel card recharge records as clickable rows under month headers, or one placeholder row
 * when the list is empty. Headers are decided during binding. timeMap records the first position
 * bound for each year-month prefix of crtTime, and only that position shows a title, so records
 * from one month must sit next to each other. Each row shows name, time, formatted price and a
 * status word and colour, plus an icon for the operator code. Tapping a row passes its record to
 * listener.
 */
package com.briledex.ecentm.consumer.core.rechargepetro.adatper

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.daotangbill.exlib.ui.suppertext.SuperTextView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.PetroCardRechargeSteamBean
import com.briledex.ecentm.consumer.utils.StringUtils

class PetroCardSteamAdapter(
        private val list: List<PetroCardRechargeSteamBean.RechargeSteamData>
) : RecyclerView.Adapter<BaseRecyleHolder>() {

    private val TYPE_EMPTY = 404
    private val TYPE_CONTENT = 100

    override fun getItemCount(): Int {
        return if (list.isEmpty()) {
            1
        } else {
            list.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (list.isEmpty()) {
            TYPE_EMPTY
        } else {
            TYPE_CONTENT
        }
    }

    /**
     * Keys are the first seven characters of crtTime, or null when crtTime is null. Each value is
     * the position that owns that month's header.
     */
    private val timeMap = HashMap<String?, Int>()
    private var context: Context? = null
    var listener: ((PetroCardRechargeSteamBean.RechargeSteamData) -> Unit)? = null

    fun setOnListener(listener: (PetroCardRechargeSteamBean.RechargeSteamData) -> Unit) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        if (list.isNotEmpty()) {
            val bean = list[position]
            // For a timestamp shaped like yyyy-MM-dd HH:mm:ss this keeps yyyy-MM, so every record
            // from one month shares a key.
            val time = bean.crtTime?.substring(0, 7)
            // The second check lets the owning row show its header again when it is rebound after
            // scrolling. Any other position in that month hides the title, which matters because
            // recycled holders may arrive with it visible.
            if (timeMap[time] == null || timeMap[time] == position) {
                timeMap[time] = position
                holder.setVisible(R.id.title, true)
                val title = holder.getView(R.id.title) as SuperTextView?
                title?.setLeftString(time?.replace("-", "年").plus("月"))
            } else {
                holder.setVisible(R.id.title, false)
            }
            val view = holder.getView(cn.com.selledex.sdk_libray.R.id.content) as SuperTextView?
            when (bean.operator) {
                "cnpc" -> {
                    view?.setLeftIcon(R.drawable.ic_cnpc)
                }
                "sinopec" -> {
                    view?.setLeftIcon(R.drawable.ic_sinopec)
                }
                else -> {
                    view?.setLeftIcon(R.drawable.a_ic_petro)
                }
            }
            val name = bean.itemName
            val money = StringUtils.formatPrice(bean.itemPrice)
            val time1 = bean.crtTime
            // Codes S, F and P each get their own word. Any other value, including null, falls
            // back to the fourth word.
            val status = when (bean.status) {
                "S" -> {
                    "成功"
                }
                "F" -> {
                    "失败"
                }
                "P" -> {
                    "处理中"
                }
                else -> {
                    "未支付"
                }

            }
            // Colour resource ids follow the same four cases as the status text. They are turned
            // into colour values with the row view's context.
            val statusColor = when (bean.status) {
                "S" -> {
                    R.color.txt_gold
                }
                "F" -> {
                    R.color.txt_red
                }
                "P" -> {
                    R.color.txt_black
                }
                else -> {
                    R.color.txt_ash
                }

            }
            view?.setLeftTopString(name)
            view?.setLeftString(time1)
            view?.setLeftBottomString(status)
            view?.setLeftBottomTextColor(ContextCompat.getColor(holder.itemView.context, statusColor))
            view?.setRightString(money)
            view?.setOnClickListener {
                listener?.invoke(bean)
            }
        } else {
            val tv = holder.getView(R.id.tv_empty) as TextView?
            tv?.text = "您还没有充值记录"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if (context == null) {
            context = parent.context
        }
        val holder = when (viewType) {
            TYPE_EMPTY -> {
                val rootView = LayoutInflater.from(parent.context)
                        .inflate(R.layout.layout_item_empty, parent, false)
                BaseRecyleHolder(rootView)
            }
            else -> {
                val rootView = LayoutInflater.from(parent.context)
                        .inflate(R.layout.layout_item_stream_videocard, parent, false)
                BaseRecyleHolder(rootView)
            }
        }
        return holder
    }
}
