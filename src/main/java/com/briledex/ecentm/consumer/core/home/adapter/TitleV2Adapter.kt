/*
 * Provides a one-row header block for a vlayout DelegateAdapter, with the same state and flow as
 * TitleAdapter except the layout inflated for type 1. The layout is chosen per holder from type.
 * Binding sets the title for every type, but sets the edit button's visibility, label and click
 * handler only for type 3. refresh stores a new canEdit flag and label and redraws the single row.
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

class TitleV2Adapter(private val name: String, private val mLayoutHelper: LayoutHelper, private val type: Int = 1, private var canEdit: Boolean = false) : DelegateAdapter.Adapter<BaseRecyleHolder>() {

    var listener: (() -> Unit)? = null

    /**
     * Default label until refresh replaces it; a null from refresh clears the button text.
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
        if (type == 3) {
            holder.setVisible(R.id.edit, canEdit)
            // The label is set only when the edit view exists; if the view is missing, this step
            // is skipped.
            holder.getView(R.id.edit)?.let {
                // After this cast Kotlin treats it as a TextView, so the text can be set directly;
                // an edit view of another type would throw ClassCastException here.
                it as TextView
                it.text = editString
            }
            holder.setOnClickListener(R.id.edit, {
                listener?.invoke()
                // Runs after the listener, so state the listener changed through refresh or
                // otherwise shows once the tap finishes.
                notifyDataSetChanged()
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        context = parent.context
        // type is fixed at construction, so every holder from this adapter uses the same layout.
        val holder: BaseRecyleHolder = when (type) {
            1 -> BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_main_module_title, parent, false))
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
