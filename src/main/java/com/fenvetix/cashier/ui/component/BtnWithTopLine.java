/*
 * Stacks a one-pixel light gray View over a centered TextView in a vertical LinearLayout; the
 * text, click listener and enabled state set on the layout are forwarded to that TextView.
 */
package com.fenvetix.cashier.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A full-width button under a thin line, at the foot of a screen.
 */
public class BtnWithTopLine extends LinearLayout {
    private final TextView button;

    public BtnWithTopLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        View line = new View(context);
        line.setBackgroundColor(Color.LTGRAY);
        // A height of 1 is in pixels, so the line stays one pixel thick at any screen density.
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, 24, 0, 24);
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setBtnText(String text) {
        button.setText(text);
    }

    /**
     * The listener goes to the inner TextView rather than the layout, so the padded full-width
     * text area takes the taps.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        button.setEnabled(enabled);
    }
}
