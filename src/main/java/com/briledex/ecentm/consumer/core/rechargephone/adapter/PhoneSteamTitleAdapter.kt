/*
 * Lists recharge records for one category, grouped under month headers, with a single placeholder
 * row when the list is empty. Each record's icon and headline come from the category passed in;
 * the headline also holds the amount and a status word. A month header is shown only on the row
 * that first claimed that month in a shared map. That map fills in bind order and keeps its
 * entries across rebinds. Tapping a row hands its record to the listener.
 */
package com.briledex.ecentm.consumer.core.rechargephone.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.daotangbill.exlib.ui.suppertext.SuperTextView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.RechargeSteamBean
import com.briledex.ecentm.consumer.utils.StringUtils

class PhoneSteamTitleAdapter(private val list: List<RechargeSteamBean.RechargeSteamData>, private val type: String? = "话费") : RecyclerView.Adapter<BaseRecyleHolder>() {
    private var context: Context? = null

    /**
     * An empty list still reports one item, the empty-state row, so getItemViewType and
     * onBindViewHolder must test emptiness the same way.
     */
    override fun getItemCount(): Int = if (list.isNotEmpty()) list.size else 1

    private val TYPE_EMPTY = 404

    private val TYPE_CONTENT = 100

    override fun getItemViewType(position: Int): Int {
        return if (list.isNotEmpty()) {
            TYPE_CONTENT
        } else {
            TYPE_EMPTY
        }
    }

    var listener: ((bean: RechargeSteamBean.RechargeSteamData) -> Unit)? = null

    /**
     * Replaces any earlier listener; rows read listener when tapped, so a change reaches rows that
     * are already bound.
     */
    fun setOnListener(listenner: (bean: RechargeSteamBean.RechargeSteamData) -> Unit) {
        this.listener = listenner
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        if (list.isNotEmpty()) {
            val bean = list[position]
            // The first seven characters of crtTime form the month key, for example "yyyy-MM". A
            // null crtTime gives a null key, which the HashMap accepts, so all such rows share one
            // group.
            val time = bean.crtTime?.substring(0, 7)
            val timePos = timeMap[time]
            // Only the first item of each month shows the month header
            if (timePos == null || timePos != position) {
                if (timeMap[time] != null) {
                    holder.setVisible(R.id.title, false)
                } else {
                    timeMap[time] = position
                    holder.setVisible(R.id.title, true)
                    (holder.getView(R.id.title) as SuperTextView?)?.setLeftString("${time?.replace("-", "年", false)}月")
                }
            } else {
                timeMap[time] = position
                holder.setVisible(R.id.title, true)
                (holder.getView(R.id.title) as SuperTextView?)?.setLeftString("${time?.replace("-", "年", false)}月")
            }


            val content = holder.getView(cn.com.selledex.sdk_libray.R.id.content) as SuperTextView?
            var top = ""
            var money = ""
            // For "水电气" the label and icon come from projectId. An unlisted projectId leaves the
            // label empty and keeps whatever icon the recycled view had. Any type outside these
            // three leaves both the amount and label empty.
            when (type) {
                "流量" -> {
                    content?.setLeftIcon(R.drawable.b_ic_flow)
                    top = type
                    money = bean.itemFlow + ""
                }
                "水电气" -> {
                    when (bean.projectId) {
                        "c2670" -> {
                            top = "水费"
                            content?.setLeftIcon(R.drawable.b_ic_gold_water)
                        }
                        "c2680" -> {
                            top = "电费"
                            content?.setLeftIcon(R.drawable.b_ic_gold_electric)
                        }
                        "c2681" -> {
                            top = "气费"
                            content?.setLeftIcon(R.drawable.b_ic_gold_gas)
                        }
                    }
                    money = StringUtils.formatPrice(bean.price) + "元"
                }

                "话费" -> {
                    content?.setLeftIcon(R.drawable.b_ic_recharge_phone)
                    top = type
                    money = StringUtils.formatPrice(bean.itemValue) + "元"
                }
            }
            // Any other status, including null, falls to the last branch.
            var status = when (bean.status) {
                "S" -> {
                    "成功"
                }
                "P" -> {
                    "处理中"
                }
                "F" -> {
                    "失败"
                }
                else -> {
                    "未支付"
                }
            }
            // Final headline: amount, category label, a fixed suffix, a tab, then the status word.
            top = "$money${top}充值\t$status"
            content?.setCenterTopString(top)
            content?.setCenterBottomString(bean.crtTime)
            // The right side shows price for every category, whatever amount the headline used.
            content?.setRightString(StringUtils.formatPrice(bean.price))
            content?.setOnClickListener {
                listener?.invoke(bean)
            }
        } else {
            (holder.getView(R.id.tv_empty) as TextView?)?.text = "您还没有充值记录"
        }

    }

    /**
     * Month key to the position of the row that shows that month's header. It is only added to, so
     * the header assignment holds for the adapter's lifetime.
     */
    private val timeMap = hashMapOf<String?, Int>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if (context == null) {
            this.context = parent.context
        }
        val holder: BaseRecyleHolder
        if (viewType == TYPE_EMPTY) {
            holder = BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_empty, parent, false))
        } else {
            holder = BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_stream_2, parent, false))

        }
        return holder
    }

}
