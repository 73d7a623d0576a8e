/*
 * Provides a one-row section header for a vlayout DelegateAdapter and picks its layout from type
 * when the holder is created. Types 1 and 2 each have their own layout, and any other value uses a
 * third layout. Only type 3 binds the edit button, taking its visibility and label from canEdit
 * and editString. refresh replaces those two values and rebinds the row; a tap on the edit button
 * runs the listener and then rebinds.
 */
package com.briledex.ecentm.consumer.core.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R

class TitleAdapter(private val name: String, private val mLayoutHelper: LayoutHelper, private val type: Int = 1, private var canEdit: Boolean = false) : DelegateAdapter.Adapter<BaseRecyleHolder>() {

    var listener: (() -> Unit)? = null

    /**
     * Label shown on the edit button until refresh replaces it; refresh may set it to null, which
     * clears the text.
     */
    private var editString: String? = "修改"

    private var context: Context? = null

    fun setOnListener(listener: () -> Unit) {
        this.listener = listener
    }

    fun refresh(canEdit: Boolean, editText: String?) {
        this.canEdit = canEdit
        this.editString = editText
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return 998
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        holder.setText(R.id.title, name)
        // Other types get no edit handling, even a type such as 4 that shares the type-3 layout.
        if (type == 3) {
            holder.setVisible(R.id.edit, canEdit)
            (holder.getView(R.id.edit) as TextView?)?.text = editString
            holder.setOnClickListener(R.id.edit, {
                listener?.invoke()
                // The rebind comes after the callback, so any canEdit or label change made inside
                // the callback appears right after the tap.
                notifyDataSetChanged()
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        // Replaced on every holder creation, unlike the grid adapters, which keep the first
        // context they see.
        context = parent.context
        val holder: BaseRecyleHolder = when (type) {
            1 -> BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_title, parent, false))
            2 -> BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_title_2, parent, false))
            else -> BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_title_3, parent, false))
        }
        return holder
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return mLayoutHelper
    }

    override fun getItemCount(): Int {
        // The header always takes exactly one row.
        return 1
    }

}
