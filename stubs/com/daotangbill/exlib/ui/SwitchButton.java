// Stands in for com.daotangbill.exlib (not served by any registry): an on/off switch.
package com.daotangbill.exlib.ui;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
