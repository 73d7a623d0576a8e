/*
 * Shows the answer choices of a quiz question as single-select CheckBox rows. selectPos holds the
 * one chosen index, or -1 for none, and binding checks only that row. Tapping a box records the
 * choice, rebinds all rows so the previous one unchecks, and then notifies the registered
 * callback. clickable turns every box on or off, and refreshClickable rebinds so the change shows.
 * The row marked right is remembered during binding for getRightAnswer.
 */
package com.briledex.ecentm.consumer.core.redpacket.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.RedPacketAnswerBean

class RedPacketAnswerAdapter(val list: MutableList<RedPacketAnswerBean>) : RecyclerView.Adapter<BaseRecyleHolder>() {
    private var listener: ((RedPacketAnswerBean) -> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_redpacket_answer, parent, false)
        return BaseRecyleHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private var rightAnswer: RedPacketAnswerBean? = null

    /**
     * rightAnswer is set only while rows are bound, so it holds the last bound row whose ansRight
     * is "r".
     */
    fun getRightAnswer(): String? {
        return "\t" + rightAnswer?.ansDescription
    }

    /**
     * Clears the index without notifying the adapter; the checked boxes on screen update at the
     * next rebind, for example through refreshClickable.
     */
    fun reSetSelect() {
        selectPos = -1
    }

    private var selectPos = -1
    fun getSelect(): RedPacketAnswerBean? {
        // Guards against an index left over after the list shrank; for example, selectPos 3 with 3
        // items returns null.
        if (selectPos != -1 && selectPos <= list.size - 1) {
            return list[selectPos]
        }
        return null
    }

    fun getListener(): ((RedPacketAnswerBean) -> Unit)? {
        return listener
    }

    fun setListener(listener: ((RedPacketAnswerBean) -> Unit)?) {
        this.listener = listener
    }

    /**
     * setListener and setOnListener both replace the same single stored callback.
     */
    fun setOnListener(listener: ((RedPacketAnswerBean) -> Unit)?) {
        this.listener = listener

    }

    private var clickable = true

    fun getClickable(): Boolean {
        return clickable
    }

    fun setClickable(clickable: Boolean) {
        this.clickable = clickable
    }

    fun refreshClickable(b: Boolean) {
        this.clickable = b
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val data = list[position]
        val box = holder.getView<CheckBox>(R.id.box)
        box?.isEnabled = clickable
        box?.text = getLetter(data.ansNumber) + "\t\t" + data.ansDescription
        box?.isChecked = position == selectPos
        if (data.ansRight == "r") {
            rightAnswer = data
            box?.setBackgroundResource(R.drawable.selector_redpacket_qa_item)
        } else {
            box?.setBackgroundResource(R.drawable.selector_redpacket_qa_item2)

        }

        // A CheckBox toggles its checked state before its click listener runs, so true here means
        // this tap just selected the row. Unchecking the selected row clears selectPos with no
        // rebind or callback.
        box?.setOnClickListener {
            if (box?.isChecked == true) {
                selectPos = position
                notifyDataSetChanged()
                getListener()?.invoke(data)
            } else if (selectPos == position) {
                selectPos = -1
            }
        }
    }

    /**
     * Numbers 1 to 6 map to the letters A to F, and any other number is shown as itself; for
     * example, 7 becomes "7.".
     */
    private fun getLetter(ansNumber: Int): String {
        return when (ansNumber) {
            1 -> "A."
            2 -> "B."
            3 -> "C."
            4 -> "D."
            5 -> "E."
            6 -> "F."
            else -> "$ansNumber."

        }
    }

    override fun getItemViewType(position: Int): Int {
        return 100
    }

}
