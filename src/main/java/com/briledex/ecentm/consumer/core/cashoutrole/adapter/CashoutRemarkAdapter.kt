/*
 * Shows the remark of a RoleCashoutBean as one text row in a vlayout DelegateAdapter, using the
 * layout helper supplied by the caller.
 */
package com.briledex.ecentm.consumer.core.cashoutrole.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.com.selledex.sdk_libray.R

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.model.pojo.RoleCashoutBean

class CashoutRemarkAdapter(private val bean: RoleCashoutBean?,
    private val mLayoutHelper: LayoutHelper) : DelegateAdapter.Adapter<BaseRecyleHolder>() {
  override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
    // Turns each two-character backslash-n sequence in the remark into a real line break; a null
    // bean or remark passes null to setText.
    holder.setText(R.id.content, bean?.remark?.replace("\\n", "\n"))
  }

  override fun onCreateViewHolder(parent: ViewGroup,
      viewType: Int): BaseRecyleHolder {
    val view: View = LayoutInflater.from(parent.context)
        .inflate(
            com.briledex.ecentm.consumer.R.layout.layout_item_cashout_role_remark, parent, false)
    return BaseRecyleHolder(view)
  }

  override fun onCreateLayoutHelper(): LayoutHelper {
    return mLayoutHelper
  }

  override fun getItemCount(): Int {
    // Always a single row, even when bean is null.
    return 1
  }


  override fun getItemViewType(position: Int): Int {
    return 600
  }
}
