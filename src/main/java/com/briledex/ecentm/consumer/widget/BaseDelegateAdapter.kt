/*
 * Shows a list as one vlayout DelegateAdapter section and updates the RecyclerView by diffing. The
 * caller keeps the list it passed in, mutates it, then calls notifyDiff. The diff callback
 * compares the temp snapshot (old) against that list (new) using the subclass's areItemsTheSame.
 * It dispatches the resulting insert, remove, move and change events, then copies the list into
 * temp so the next call diffs from there.
 */
package com.briledex.ecentm.consumer.widget

import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper

abstract class BaseDelegateAdapter<T, V : RecyclerView.ViewHolder>(private val datas: List<T>,
                                                                   private val layoutHelper: LayoutHelper) :
    DelegateAdapter.Adapter<V>() {

    // Snapshot of the last dispatched data, used as the "old" list when diffing
    protected var temp: MutableList<T> = ArrayList(datas)

    private val diffCallBack = object : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return temp.size
        }

        override fun getNewListSize(): Int {
            return datas.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return this@BaseDelegateAdapter.areItemsTheSame(temp[oldItemPosition], datas[newItemPosition])
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return this@BaseDelegateAdapter.areContentsTheSame(temp[oldItemPosition], datas[newItemPosition])
        }

        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            return this@BaseDelegateAdapter.getChangePayload(oldItemPosition, newItemPosition)
        }
    }

    protected abstract fun areItemsTheSame(oldItem: T, newItem: T): Boolean

    override fun onCreateLayoutHelper(): LayoutHelper {
        return layoutHelper
    }


    /**
     * Binds fully only when there are no payloads; a bind that carries payloads does nothing here.
     */
    override fun onBindViewHolder(holder: V, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Always returns false, so every pair matched by areItemsTheSame is dispatched as a change.
     */
    protected fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
        return false
    }

    override fun getItemCount(): Int {
        return datas.size
    }


    protected fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return null
    }


    fun notifyDiff() {
        notifyDiff(true)
    }

    fun notifyDiff(detectMoves: Boolean) {
        DiffUtil.calculateDiff(diffCallBack, detectMoves).dispatchUpdatesTo(this)
        // Refreshed only after dispatch, because calculateDiff reads temp as the old list; for
        // example, temp [a,b] against datas [a,b,c] gives one insert at position 2.
        this.temp.clear()
        this.temp.addAll(datas)
    }
}
