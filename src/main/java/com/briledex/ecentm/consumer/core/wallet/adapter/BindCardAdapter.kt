/*
 * Feeds one vlayout DelegateAdapter section of bound bank cards: a title row at position 0, then
 * either card rows or a single add-card row. When the title string equals the settlement-card
 * label, the section holds exactly one slot. That slot is filled from bankBean, or shows the add
 * row when bankBean is null; otherwise the slots come from list. Callers register click callbacks
 * through the two setters and call refresh after the settlement card changes, which rebinds the
 * whole section.
 */
package com.briledex.ecentm.consumer.core.wallet.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.BankBean
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager

class BindCardAdapter(
    private val list: List<BankBean>?,
    private var bankBean: BankBean?,
    private val manager: RequestManager,
    private val str: String,
    private val mLayoutHelper: LayoutHelper
) : DelegateAdapter.Adapter<BaseRecyleHolder>() {
    /**
     * Returns the layout helper passed in by the caller, so the parent DelegateAdapter lays this
     * section out with it.
     */
    override fun onCreateLayoutHelper(): LayoutHelper {
        return mLayoutHelper
    }

    var listenner: ((BankBean) -> Unit)? = null

    fun setOnListenner(listenner: (BankBean) -> Unit) {
        this.listenner = listenner
    }

    /**
     * Invoked when the add row's add button is tapped; while it is null, taps do nothing.
     */
    var addListener: (() -> Unit)? = null

    fun setOnAddListener(addListener: (() -> Unit)?) {
        this.addListener = addListener
    }

    private val TYPE_TITLE = 100
    private val TYPE_ADD = 200
    private val TYPE_NOR = 300

    /**
     * The add layout is chosen only when bankBean and list are both null; otherwise every position
     * after the title gets the card layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> TYPE_TITLE
            position == 1 && bankBean == null && list == null -> TYPE_ADD
            else -> TYPE_NOR
        }
    }

    // The settlement-card section always has a title plus one slot
    override fun getItemCount() = when {
        str == "结算卡" -> 2
        // For example, a list of three cards gives a count of 4, and position 3 binds list[2]; a
        // null or empty list leaves only the title.
        list.isNullOrEmpty() -> 1
        else -> list.size + 1
    }

    /**
     * Only bankBean changes here; list stays as passed to the constructor.
     */
    fun refresh(bankBean: BankBean?) {
        this.bankBean = bankBean
        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        when {
            position == 0 -> {
                bindTitle(holder)
            }
            position == 1 -> {
                when {
                    str == "结算卡" -> {
                        // In the settlement section, no card yet shows the add row; otherwise the
                        // stored card is drawn.
                        when (bankBean == null) {
                            true -> bindAdd(holder)
                            false -> bindNor(holder, bankBean)
                        }
                    }
                    list != null -> bindNor(holder, list[0])
                }
            }
            else -> {
                list ?: return
                bindNor(holder, list[position - 1])
            }
        }
    }

    override fun onBindViewHolderWithOffset(holder: BaseRecyleHolder?, position: Int, offsetTotal: Int) {
        super.onBindViewHolderWithOffset(holder, position, offsetTotal)

    }


    private fun bindAdd(holder: BaseRecyleHolder?) {
        holder?.setOnClickListener(R.id.add) { addListener?.invoke() }
    }

    private fun bindTitle(holder: BaseRecyleHolder?) {
        holder?.setText(R.id.title, str)
    }

    private fun bindNor(holder: BaseRecyleHolder?, data: BankBean?) {
        data ?: return
        holder?.getView<ImageView>(R.id.bank_img)?.loadImgUrlWithManager(manager, data.bankLogo)
        holder?.getView<ImageView>(R.id.sub_img)?.loadImgUrlWithManager(manager, data.bankLogoSub)
        // imageAlpha runs from 0 to 255, so 25 draws the secondary logo faintly over the card.
        holder?.getView<ImageView>(R.id.sub_img)?.imageAlpha = 25
        holder?.setText(R.id.bank_name, data.bankName ?: "储蓄卡")

        // Only cardType C gets the savings label; any other value, null included, reads as credit.
        val cardTypeStr = when (data.cardType) {
            "C" -> "储蓄卡"
            else -> "信用卡"
        }

        holder?.setText(R.id.card_type, cardTypeStr)
        holder?.setText(R.id.bank_card, data.cardNo)

        val root = holder?.getView<View>(R.id.root)
        // The debit flag takes precedence over cardType X when picking the background.
        when {
            data.debit -> root?.setBackgroundResource(R.drawable.b_bg_debit_card)
            data.cardType == "X" -> root?.setBackgroundResource(R.drawable.b_bg_blue_card)
            else -> root?.setBackgroundResource(R.drawable.b_bg_save_card)
        }

        // The listener is read at click time, so setting it after binding still takes effect.
        holder?.setOnClickListener(R.id.root) { listenner?.invoke(data) }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        return when (viewType) {
            TYPE_ADD -> {
                return BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_bind_card_add, parent, false))
            }

            TYPE_TITLE -> {
                return BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_bind_card_title, parent, false))
            }

            else -> {
                return BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_bind_card, parent, false))
            }
        }
    }
}
