/*
 * An extension that lets a nullable EditText register one lambda for text changes. A null EditText
 * or a null block does nothing.
 */
package com.briledex.ecentm.consumer.conmmon.contract

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

fun EditText?.setOnTextChanged(block: ((s: CharSequence?, start: Int, before: Int, count: Int) -> Unit)?) {
    this?.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Only onTextChanged forwards its arguments; the before and after callbacks are
            // ignored.
            block?.invoke(s, start, before, count)
        }
    })
}
