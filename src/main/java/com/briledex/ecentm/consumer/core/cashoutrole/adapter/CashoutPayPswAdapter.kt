/*
 * Supplies a single password-entry row with two EditText fields, whose current text is mirrored
 * into psw and dPsw for the caller to read. Each field's watcher is attached only while the field
 * has focus and detached when focus leaves. As a result, text is captured only from whichever
 * field is focused.
 */
package com.briledex.ecentm.consumer.core.cashoutrole.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.fenvetix.shoukuanhy.R
import com.briledex.ecentm.consumer.conmmon.contract.TextWatcherAdapter

class CashoutPayPswAdapter(private val mLayoutHelper: LayoutHelper) : DelegateAdapter.Adapter<BaseRecyleHolder>(
) {
  /**
   * Null until the first field gains focus and its text changes; afterwards it holds the last text
   * seen from that field.
   */
  var psw: String? = null
  var dPsw: String? = null
  private var context: Context? = null
  /**
   * Each watcher is a single shared instance, so the add and remove calls in the focus listeners
   * act on the same object.
   */
  private val tw1 = object : TextWatcherAdapter() {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      psw = s?.toString()
    }
  }
  private val tw2 = object : TextWatcherAdapter() {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      dPsw = s?.toString()
    }
  }

  override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
    val pswEdit = holder.getView(R.id.user_name) as EditText?
    val confirmPswEdit = holder.getView(com.briledex.ecentm.consumer.R.id.user_id) as EditText?
    if (pswEdit != null) {
      // Edits made while the field is unfocused, such as a programmatic setText, do not reach psw.
      pswEdit.setOnFocusChangeListener { _, hasFocus ->
        if (hasFocus)
          pswEdit.addTextChangedListener(tw1)
        else pswEdit.removeTextChangedListener(tw1)
      }
    }
    if (confirmPswEdit != null) {
      confirmPswEdit.setOnFocusChangeListener { v, hasFocus ->
        if (hasFocus)
          confirmPswEdit.addTextChangedListener(tw2)
        else confirmPswEdit.removeTextChangedListener(tw2)
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
    if (context == null)
      context = parent.context
    val view = LayoutInflater.from(parent.context)
        .inflate(com.briledex.ecentm.consumer.R.layout.layout_item_cashout_role_psw, parent, false)
    return BaseRecyleHolder(view)
  }

  override fun onCreateLayoutHelper(): LayoutHelper {
    return mLayoutHelper
  }

  override fun getItemCount(): Int {
    // Only one row is ever shown.
    return 1
  }


  override fun getItemViewType(position: Int): Int {
    return 500
  }
}
