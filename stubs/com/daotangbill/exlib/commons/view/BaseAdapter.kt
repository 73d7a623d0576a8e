// Stands in for com.daotangbill.exlib (not served by any registry): a RecyclerView adapter over a list that
// tells the list's changes by diffing it.
package com.daotangbill.exlib.commons.view

import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView

abstract class BaseAdapter<T>(private val list: List<T>) : RecyclerView.Adapter<BaseRecyleHolder>() {

    // The list as last told to the RecyclerView
    private val old = ArrayList(list)

    protected abstract fun areItemsTheSame(oldItem: T, newItem: T): Boolean

    /**
     * Tells the RecyclerView how the list changed since the last call (or construction); items that
     * areItemsTheSame matches are redrawn, as their contents may have changed in place.
     */
    fun notifyDiff() {
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size

            override fun getNewListSize() = list.size

            override fun areItemsTheSame(oldPosition: Int, newPosition: Int) =
                this@BaseAdapter.areItemsTheSame(old[oldPosition], list[newPosition])

            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) = false
        }).dispatchUpdatesTo(this)
        old.clear()
        old.addAll(list)
    }
}
