/*
 * Binds ChooseTypeBean items, each with a name header that expands or collapses a three-option
 * RadioGroup, and writes the chosen option back into the bean's type field. type holds null, "Y"
 * or "N", which map to buttons bt_1, bt_2 and bt_3. Any other non-null value also shows as bt_3.
 * Choices are written straight into the beans of the list passed in, so callers read the results
 * from that same list.
 */
package com.briledex.ecentm.consumer.core.circle.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView

import com.daotangbill.exlib.commons.view.BaseAdapter
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.ChooseTypeBean

class ChooseListAdapter(private val list: List<ChooseTypeBean>) : BaseAdapter<ChooseTypeBean>(list) {

    override fun areItemsTheSame(oldItem: ChooseTypeBean, newItem: ChooseTypeBean): Boolean {
        // Two items match only when both their type and name are equal.
        return oldItem.type == newItem.type && oldItem.name == newItem.name
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val bean = list[position]
        val tv_name = holder.getView(R.id.name) as TextView?
        val group_type = holder.getView(R.id.group_type) as RadioGroup?
        holder
                .setText(R.id.name, bean.name)
                .setOnClickListener(R.id.name) {
                    // Tapping the name collapses a visible group and shows the up arrow. Otherwise
                    // it expands the group and shows the down arrow.
                    if (group_type != null && group_type.visibility == View.VISIBLE) {
                        tv_name?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.b_ic_arrow_top, 0)
                        group_type.visibility = View.GONE
                    } else {
                        tv_name?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.b_ic_bottom_arrow, 0)
                        group_type?.visibility = View.VISIBLE
                    }
                }
        holder
                .setText(R.id.bt_1, bean.typeNone)
                .setText(R.id.bt_2, bean.typeTrue)
                .setText(R.id.bt_3, bean.typeFalse)
        // The listener is removed before check(), because check fires it. Otherwise a recycled
        // holder's old listener, which still holds the previous bean, would overwrite that bean's
        // type with this row's state.
        group_type?.setOnCheckedChangeListener(null)
        if (bean.type == null) {
            group_type?.check(R.id.bt_1)
        } else if (bean.type == "Y") {
            group_type?.check(R.id.bt_2)
        } else {
            group_type?.check(R.id.bt_3)
        }
        // Example: tapping bt_3 sets type to "N", and the next bind turns that back into a check
        // on bt_3.
        group_type?.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.bt_1 -> bean.type = null
                R.id.bt_2 -> bean.type = "Y"
                R.id.bt_3 -> bean.type = "N"
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_choose, parent, false)
        return BaseRecyleHolder(root)
    }


    override fun getItemCount(): Int = list.size

    override fun getItemViewType(position: Int): Int {
        // Every row reports the same constant view type, so all rows share the single item layout.
        return 1000
    }
}
