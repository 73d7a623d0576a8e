// Stands in for com.daotangbill.exlib (not served by any registry): the RecyclerView holder of the app's lists,
// with chainable setters on the views of its row.
package com.daotangbill.exlib.commons.view

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView

class BaseRecyleHolder(view: View) : RecyclerView.ViewHolder(view) {

    @Suppress("UNCHECKED_CAST")
    fun <T : View?> getView(id: Int): T = itemView.findViewById<View>(id) as T

    /** For callers that give no view type. */
    @JvmName("getAnyView")
    fun getView(id: Int): View? = itemView.findViewById(id)

    fun setText(id: Int, text: CharSequence?) = apply { getView<TextView>(id).text = text }

    fun setTextColor(id: Int, color: Int) = apply { getView<TextView>(id).setTextColor(color) }

    /** Shows the view, or hides it without keeping its space. */
    fun setVisible(id: Int, visible: Boolean) = apply { getView<View>(id).visibility = if (visible) View.VISIBLE else View.GONE }

    fun setOnClickListener(id: Int, listener: View.OnClickListener) = apply { getView<View>(id).setOnClickListener(listener) }

    fun setBackgroundRes(id: Int, resId: Int) = apply { getView<View>(id).setBackgroundResource(resId) }

    fun setBackgroundColor(id: Int, color: Int) = apply { getView<View>(id).setBackgroundColor(color) }

    fun setImageResource(id: Int, resId: Int) = apply { getView<ImageView>(id).setImageResource(resId) }

    fun setChecked(id: Int, checked: Boolean) = apply { (getView<View>(id) as Checkable).isChecked = checked }
}
