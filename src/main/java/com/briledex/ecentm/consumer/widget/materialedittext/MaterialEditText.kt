package com.briledex.ecentm.consumer.widget.materialedittext

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.support.v4.view.ViewCompat
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.util.AttributeSet
import com.briledex.ecentm.consumer.conmmon.contract.TextWatcherAdapter

/**
 * An edit text that marks an error by turning its underline red instead of showing a pop-up; the
 * message is shown elsewhere. The mark goes when the text changes.
 */
class MaterialEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    init {
        addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable?) {
                setError(null)
            }
        })
    }

    /**
     * Any error, even "", marks the field; null clears the mark.
     */
    override fun setError(error: CharSequence?) {
        ViewCompat.setBackgroundTintList(this, if (error == null) null else ColorStateList.valueOf(Color.RED))
    }
}
