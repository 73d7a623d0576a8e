/*
 * A RecyclerView adapter that shows branch bank beans as single-line rows, or one placeholder row
 * when the list is empty. getItemCount and getItemViewType both test the list for emptiness, so
 * onCreateViewHolder inflates the matching layout and onBindViewHolder fills it. A row click
 * passes its bean to listener. In the placeholder, when from is "CashOutRole", the user can type a
 * branch name: it is stored in bankBranchName, listenerInput is signalled, and the host then reads
 * it with getInputBankBranchName.
 */
package com.briledex.ecentm.consumer.core.pospay.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.daotangbill.exlib.ui.suppertext.SuperButton
import com.daotangbill.exlib.ui.suppertext.SuperTextView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.LklBranchBankBean

/**
 * from only changes the empty-list row: "CashOutRole" shows the manual input field and button, and
 * any other value, including the default "", shows a plain message.
 */
class LklBranchBankAdapter(
    private val list: List<LklBranchBankBean>,
    private val from: String = ""
) : RecyclerView.Adapter<BaseRecyleHolder>() {
    private val TYPE_EMPTY = 404
    private val TYPE_CONTENT = 100
    private var context: Context? = null
    /**
     * Overwritten with the trimmed field text on each button press, even when that text is blank.
     */
    private var bankBranchName = ""

    override fun getItemCount(): Int = if (list.isEmpty()) 1 else list.size //如果数据源为空，返回一项用于显示【空数据】布局

    override fun getItemViewType(position: Int): Int = if (list.isEmpty()) TYPE_EMPTY else TYPE_CONTENT //传入不同的类型

    /**
     * Receives the bean of the clicked row; while null, clicks do nothing.
     */
    var listener: ((LklBranchBankBean) -> Unit)? = null
    infix fun setOnListener(listener: (LklBranchBankBean) -> Unit) {
        this.listener = listener
    }

    /**
     * Carries no argument, so the handler must pull the typed name through getInputBankBranchName.
     */
    var listenerInput: (() -> Unit)? = null
    infix fun setOnInputListener(listener: () -> Unit) {
        this.listenerInput = listener
    }

    fun getInputBankBranchName(): String? {
        return bankBranchName
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        if (list.isNotEmpty()) {
            // Indexing list directly is valid because getItemCount equals list.size whenever the
            // list is non-empty.
            val bean = list[position]
            val superTextView = holder.getView(R.id.layout_root) as SuperTextView?
            superTextView?.setCenterString(bean.bankBranchName)
            superTextView?.setOnClickListener {
                listener?.invoke(bean)
            }
            // A null resId is passed so the row shows no right icon.
            superTextView?.setRightIcon(resId = null)
        } else {
            val img_empty = holder.getView(R.id.img_empty)
            img_empty?.visibility = View.GONE
            when (from) {
                "CashOutRole" -> {
                    holder.setText(R.id.tv_empty, "没有找到支行? 手动输入")
                    holder.setVisible(R.id.txt_input, true)
                    holder.setVisible(R.id.btn_input, true)
                    val txt_input = holder.getView(R.id.txt_input) as EditText?
                    val btn_input = holder.getView(R.id.btn_input) as SuperButton?
                    btn_input?.setOnClickListener {
                        // The text is read at click time, not bind time, and trimmed, so "  Main
                        // St " is stored as "Main St".
                        bankBranchName = txt_input?.text.toString().trim()
                        // Whitespace-only input stores "" and does not notify the host.
                        if (bankBranchName.isNotEmpty()) {
                            listenerInput?.invoke()
                        }
                    }
                }

                else -> {
                    holder.setText(R.id.tv_empty, "未查到支行信息！")
                    holder.setVisible(R.id.txt_input, false)
                    holder.setVisible(R.id.btn_input, false)
                }
            }
        }
    }

    //创建ViewHolder，getItemViewType的返回参数是第二个参数
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        var holder: BaseRecyleHolder
        if (context == null) {
            context = parent.context
        }
        // viewType comes from getItemViewType, so TYPE_EMPTY here means the list has no items.
        if (viewType == TYPE_EMPTY) {//returns true when the list is empty
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_empty_branch_bank, parent, false)
            holder = BaseRecyleHolder(view)
        } else {//returns false when the list is not empty
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_single, parent, false)
            holder = BaseRecyleHolder(view)
        }
        return holder
    }
}
