/*
 * Payment screen where amounts are typed into the to_edit_gold field through a custom number
 * keyboard. The keyboard calls back into this activity to insert text, delete the last character,
 * or add a decimal point. onCreate registers that listener.
 */
package com.briledex.ecentm.consumer.core.qrpay

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.widget.XNumberKeyboardView

@SuppressLint("MissingSuperCall")
class QrPayActivity : BaseActivity(), XNumberKeyboardView.IOnKeyboardListener {
    override fun onInsertKeyEvent(text: String?) {
        findViewById<EditText>(R.id.to_edit_gold).append(text)
    }

    override fun onDeleteKeyEvent() {
        // Deletion rebuilds the text without its last character; for example "12.5" becomes "12.",
        // and an empty field is left unchanged.
        val s = findViewById<EditText>(R.id.to_edit_gold).text.toString()
        if (s.isEmpty())
            return
        val substring = s.substring(0, s.length - 1)
        findViewById<EditText>(R.id.to_edit_gold).setText(substring)
    }

    override fun onEmpty() {
        // Adds at most one decimal point: "12" becomes "12.", while "12.5" stays as it is.
        if (!findViewById<EditText>(R.id.to_edit_gold).text.toString().contains(".")) {
            findViewById<EditText>(R.id.to_edit_gold).append(".")
        }
    }

    override fun getLayoutResource(): Int = R.layout.act_qr_pay
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tab_tv).text = "向商家付款"
        findViewById<XNumberKeyboardView>(R.id.view_keyboard).setIOnKeyboardListener(this)
    }
}
