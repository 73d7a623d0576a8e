/*
 * Shows one row with the real name and identity number of a RoleCashoutBean in a vlayout
 * DelegateAdapter, laid out by a LayoutHelper the caller supplies. The edit flag chooses between
 * an editable layout and a read-only layout when holders are created. It also decides whether each
 * bind wires the fields for input. In edit mode, focus listeners attach text watchers, so each
 * keystroke writes straight into the bean object the constructor received.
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
import com.fenvetix.shoukuanhy.R
import com.briledex.ecentm.consumer.conmmon.contract.TextWatcherAdapter
import com.briledex.ecentm.consumer.model.pojo.RoleCashoutBean

class CashoutUserAdapter : DelegateAdapter.Adapter<BaseRecyleHolder>
{
    private var bean : RoleCashoutBean? = null
    private var context : Context? = null
    private val mLayoutHelper : LayoutHelper
    private val edit : Boolean
    /**
     * Set once an edit-mode bind has installed the focus listeners.
     */
    private var hasTL : Boolean = false

    /**
     * Because edit has a default but comes before mLayoutHelper, a caller that leaves edit out
     * must pass mLayoutHelper by name.
     */
    constructor( bean : RoleCashoutBean? , edit : Boolean = false   , mLayoutHelper: LayoutHelper) : super()
    {
        this.bean = bean
        this.edit = edit
        this.mLayoutHelper = mLayoutHelper
    }

    /**
     * Copies each change into bean.real.name; if bean or real is null, the typed text is not
     * stored anywhere.
     */
    private val tw1 = object : TextWatcherAdapter()
    {

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            bean?.real?.name = s?.toString()
        }
    }

    /**
     * Same as tw1, but for bean.real.identity.
     */
    private val tw2 = object : TextWatcherAdapter()
    {

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            bean?.real?.identity = s?.toString()
        }
    }


    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int)
    {
        // Because watchers are attached only on focus, this setText on an unfocused field does not
        // feed back into the bean.
        holder.setText(R.id.user_name , bean?.real?.name).setText(com.briledex.ecentm.consumer.R.id.user_id , bean?.real?.identity)

        // Every bind in edit mode installs listeners, since a recycled row may arrive in a new holder.
        if(edit)
        {
            bindEdit(holder)
        }
    }


    // The text watchers are attached only while the field has focus
    private fun bindEdit(holder: BaseRecyleHolder?) {
        hasTL = true
        // The as EditText? cast lets a null view through, but throws ClassCastException if
        // user_name in the edit layout is another kind of view.
        val nameView = holder?.getView(R.id.user_name) as EditText?
        nameView?.let {

            // Assigning the listener replaces any earlier one, so rebinding the same holder still
            // leaves one focus listener per field.
            it.onFocusChangeListener = object : View.OnFocusChangeListener
            {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    if (hasFocus) {
                        nameView?.addTextChangedListener(tw1)
                    } else {
                        // Removing the watcher on focus loss keeps later binds of a recycled,
                        // unfocused field from overwriting the bean.
                        nameView?.removeTextChangedListener(tw1)
                    }
                }

            }
        }
        val identityView = holder?.getView(com.briledex.ecentm.consumer.R.id.user_id) as EditText?
        identityView?.let {

            it.onFocusChangeListener = object : View.OnFocusChangeListener
            {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    if (hasFocus) {
                        identityView?.addTextChangedListener(tw2)
                    } else {
                        identityView?.removeTextChangedListener(tw2)
                    }
                }

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if(context == null)
        {
            context = parent.context
        }
        // Both layouts must define user_name and user_id, since onBindViewHolder sets text on both
        // in either mode.
        if (edit) {
            return BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(com.briledex.ecentm.consumer.R.layout.layout_item_cashout_role_user, parent, false))
        } else {
            return BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(com.briledex.ecentm.consumer.R.layout.layout_item_cashout_role_user_show, parent, false))
        }
    }

    override fun onCreateLayoutHelper(): LayoutHelper {

        return mLayoutHelper

    }

    override fun getItemCount(): Int {
        // Always exactly one row, so binding ignores position.
        return 1
    }

    override fun getItemViewType(position: Int): Int {
        // One constant type, because this adapter's single row never changes kind.
        return 100
    }
}
