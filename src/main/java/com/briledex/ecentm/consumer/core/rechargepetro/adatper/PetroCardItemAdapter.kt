/*
 * Shows the user's saved fuel cards as clickable rows, or one placeholder row with its icon hidden
 * when the list is empty. Each row takes its title and left icon from the operator code. Two known
 * codes map to their own text and drawable, and any other code maps to a generic pair. The card
 * number is masked down to its last four characters. Tapping a row passes its bean to listener,
 * and no selection is kept.
 */
package com.briledex.ecentm.consumer.core.rechargepetro.adatper

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.com.selledex.sdk_libray.R
import com.daotangbill.exlib.commons.utils.safe
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.daotangbill.exlib.ui.suppertext.SuperTextView
import com.briledex.ecentm.consumer.model.api.PetroCardRechargeBean

class PetroCardItemAdapter(
        private val list: List<PetroCardRechargeBean>
) : RecyclerView.Adapter<BaseRecyleHolder>() {

    /**
     * An empty list still reports one item so the placeholder row can be bound.
     */
    override fun getItemCount(): Int {
        return if (list.isEmpty()) {
            1
        } else {
            list.size
        }
    }

    private val TYPE_EMPTY = 404
    private val TYPE_CONTENT = 100

    var listener: ((PetroCardRechargeBean) -> Unit)? = null
    override fun getItemViewType(position: Int): Int {
        return if (list.isEmpty()) {
            TYPE_EMPTY
        } else {
            TYPE_CONTENT
        }
    }

    private var context: Context? = null

    fun setOnListener(listener: (PetroCardRechargeBean) -> Unit) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        if (list.isNotEmpty()) {
            val bean = list[position]
            val view = holder.getView(R.id.content) as SuperTextView?
            view?.let {
                when (bean.operator) {
                    "cnpc" -> {
                        it.setCenterTopString("中国石油")
                        it.setLeftIcon(com.briledex.ecentm.consumer.R.drawable.ic_cnpc)
                    }
                    "sinopec" -> {
                        it.setCenterTopString("中国石化")
                        it.setLeftIcon(com.briledex.ecentm.consumer.R.drawable.ic_sinopec)
                    }
                    else -> {
                        it.setCenterTopString("未识别")
                        it.setLeftIcon(com.briledex.ecentm.consumer.R.drawable.a_ic_petro)
                    }
                }
            }
            view?.setCenterBottomString(bean.gasCardNo)

            // The mask of four asterisks plus the last four characters replaces the full number
            // set above, so a number ending 5678 shows as ****5678. substring throws when the
            // number has fewer than four characters, and this call runs inside safe.
            safe {
                view?.setCenterBottomString("****${bean.gasCardNo.substring(bean.gasCardNo.length-4)}")
            }
            // listener is read when the click happens, so a listener set after binding still takes
            // effect.
            view?.setOnClickListener {
                listener?.invoke(bean)
            }
        } else {
            // The shared empty layout contains an icon, which is hidden here so that only the
            // message shows.
            val icon = holder.getView(com.briledex.ecentm.consumer.R.id.img_empty) as ImageView?
            icon?.visibility = View.GONE
            val tv = holder.getView(com.briledex.ecentm.consumer.R.id.tv_empty) as TextView?
            tv?.text = "您还没有添加过加油卡"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if (context == null) {
            context = parent.context
        }
        val holder = when (viewType) {
            TYPE_EMPTY -> {
                val rootView = LayoutInflater.from(parent.context)
                        .inflate(com.briledex.ecentm.consumer.R.layout.layout_item_empty, parent, false)
                BaseRecyleHolder(rootView)
            }
            else -> {
                val rootView = LayoutInflater.from(parent.context)
                        .inflate(com.briledex.ecentm.consumer.R.layout.layout_item_petrocard, parent, false)
                BaseRecyleHolder(rootView)
            }
        }
        return holder
    }

}
