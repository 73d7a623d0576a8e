// Stands in for com.daotangbill.exlib (not served by any registry): the app's styled button, here a plain Button.
package com.daotangbill.exlib.ui.suppertext;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class SuperButton extends AppCompatButton {

    public SuperButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
