package com.briledex.ecentm.consumer.widget

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet

/**
 * A field for the six-digit payment password, entered with the system number keyboard and
 * shown as dots.
 */
class PswInputView(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    init {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        filters = arrayOf(InputFilter.LengthFilter(6))
    }

    /**
     * The digits entered so far.
     */
    val result: String
        get() = text?.toString() ?: ""
}
