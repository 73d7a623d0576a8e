// Stands in for com.daotangbill.exlib (not served by any registry): a LinearLayout that can stop its children
// from being touched (a read-only form).
package com.daotangbill.exlib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class InterceptTouchLinearLayout extends LinearLayout {

    private boolean touchable = true;

    public InterceptTouchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** true lets the children be touched, false keeps every touch from them. */
    public void changeTouch(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !touchable || super.onInterceptTouchEvent(ev);
    }
}
