/*
 * Shows one debit-card form as a single vlayout item, with each field either as read-only text or
 * as an editable input depending on the edit flag. Card number and phone typed into the inputs are
 * copied into cardNo and cardPhone by text watchers. These watchers are attached when a field
 * gains focus and removed when it loses focus, and losing focus also fires listenerInputChange.
 * Taps on the bank, city and branch rows call their callbacks only in edit mode. The public card
 * fields are what each bind displays.
 */
package com.briledex.ecentm.consumer.core.cashoutrole.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.TextWatcherAdapter
import com.briledex.ecentm.consumer.model.pojo.RoleCashoutBean

class CashoutDebitAdapter(
    private val debit: RoleCashoutBean.Debit?,
    edit: Boolean = false,
    private val mLayoutHelper: LayoutHelper
) : DelegateAdapter.Adapter<BaseRecyleHolder>() {

    private var context: Context? = null
    /**
     * Changed from outside only through refreshEdit, so every mode switch is followed by a full
     * rebind.
     */
    var edit: Boolean = edit
        private set

    /**
     * True only while the card-number input holds focus, set and cleared by its focus listener in
     * onBindViewHolder.
     */
    var focusBankNo = false
    var focusPhone = false
    var cardNo :String? = null
    var cardPhone :String? = null
    var cardName :String? = null
    var bankCity :String? = null
    var bankBranchName :String? = null
    var bankBranchId : String? = null
    /**
     * notifyDataSetChanged rebinds the single item, which flips every view's visibility to match
     * the new mode.
     */
    fun refreshEdit(edit: Boolean) {
        this.edit = edit
        notifyDataSetChanged()
    }

    var listenerInputChange :(() -> Unit)? = null
    /**
     * The callback runs when the card-number or phone input loses focus, after its watcher has
     * stopped copying text.
     */
    fun setOnFocusChangeListener(listener:() ->Unit) {
        listenerInputChange = listener
    }
    var listenerBankName :(() -> Unit)? = null
    fun setOnSelectBankListener(listener:() -> Unit) {
        this.listenerBankName = listener
    }
    var listenerSelectCity :(() -> Unit)? = null
    fun setOnSelectCityListener(listener:() -> Unit) {
        this.listenerSelectCity = listener
    }
    var listenerBranchBank:(() -> Unit)? = null
    fun setOnSelectBranchBankListener(listener:() ->Unit) {
        this.listenerBranchBank = listener
    }

    /**
     * Each value is written to both its read-only view and its edit view, so switching modes shows
     * the same text without copying between views.
     */
    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
            holder.setText(R.id.bank_no, cardNo)
            holder.setText(R.id.txt_bankno, cardNo)
            holder.setText(R.id.bank_phone, cardPhone)
            holder.setText(R.id.txt_bankphone, cardPhone)
            holder.setText(R.id.txt_bankname, cardName)
            holder.setText(R.id.bank_city, bankCity)
            holder.setText(R.id.txt_bankbranch, bankBranchName)
        // The number and phone views come in pairs shown opposite each other: with edit true,
        // txt_bankno shows and bank_no hides.
        holder.setVisible(R.id.bank_no, !edit)
        holder.setVisible(R.id.txt_bankno, edit)
        holder.setVisible(R.id.bank_phone, !edit)
        holder.setVisible(R.id.txt_bankphone, edit)
        holder.setVisible(R.id.img_bank_city, edit)
        holder.setVisible(R.id.img_bank_branch, edit)
        var txt_bankno = holder.getView(R.id.txt_bankno) as EditText?
        var txt_bankacount = holder.getView(R.id.txt_bankphone) as EditText?
        if (txt_bankno != null) {
            // The focus listener is set again on each bind, and each new listener replaces the
            // previous one on the view.
            txt_bankno.onFocusChangeListener = object :View.OnFocusChangeListener {
                override fun onFocusChange(view:View, hasFocus:Boolean) {
                    if (hasFocus) {
                        txt_bankno.addTextChangedListener(tw1)
                        focusBankNo = true
                    } else {
                        // Removing the watcher on blur keeps it from being added twice on the next
                        // focus, which would run the copy once per stored copy of the watcher.
                        txt_bankno.removeTextChangedListener(tw1)
                        focusBankNo = false
                        listenerInputChange?.invoke()
                    }
                }

            }
        }
        if (txt_bankacount != null) {
            txt_bankacount.onFocusChangeListener = object :View.OnFocusChangeListener {
                override fun onFocusChange(view: View, hasFocus: Boolean) {
                    if (hasFocus) {
                        txt_bankacount.addTextChangedListener(tw2)
                        focusPhone = true
                    } else {
                        txt_bankacount.removeTextChangedListener(tw2)
                        focusPhone = false
                        listenerInputChange?.invoke()
                    }

                }
            }
        }

        // Clicks on this row do nothing in read-only mode, even though the listener stays set.
        holder.setOnClickListener(R.id.layout_selectBank) {
            if (edit) {
                //选择银行类型
                listenerBankName?.invoke()
            }
        }
        holder.setOnClickListener(R.id.layout_selectCity) {
            if (edit) {
                //选择城市名
                listenerSelectCity?.invoke()
            }
        }
        holder.setOnClickListener(R.id.layout_selectBranchBank) {
            if (edit) {
                //选择开户行
                listenerBranchBank?.invoke()
            }
        }


    }

    /**
     * A single watcher instance is kept for the adapter's lifetime, so the same object can be
     * removed again on blur.
     */
    private val tw1 = object : TextWatcherAdapter() {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // A null CharSequence stores null, which the next bind shows as the card number.
            cardNo = s?.toString()
        }
    }

    private val tw2 = object : TextWatcherAdapter() {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            cardPhone = s?.toString()
        }
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        // The parent's context is stored only on the first call, and later calls keep the first
        // one.
        if (context == null) {
            context = parent.context
        }

        return BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_cashout_role_debit_edit, parent, false))
    }

    override fun getItemCount(): Int {
        // The form is always a single row, so position in onBindViewHolder is always 0.
        return 1
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        // Returns the helper passed to the constructor, so the caller decides how vlayout places
        // this item.
        return mLayoutHelper
    }
}
