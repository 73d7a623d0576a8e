/*
 * Builds the key pad as a three-column grid of buttons, one per label in the order given. Each
 * button passes its own label to the listener that came with the labels. DefineKeyboardUtil sends
 * twelve labels: ten shuffled digits, delete and done, which fill four rows.
 */
package cn.com.selledex.widget.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

/**
 * Key pad of DefineKeyboardUtil: three keys a row, laid out from the labels it is given.
 */
public class StockKeyboardView extends GridLayout {

    public interface OnKeyListener {
        void onKey(String label);
    }

    public StockKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
    }

    void setKeys(String[] labels, final OnKeyListener listener) {
        // Old keys are removed first, so each call replaces the whole pad and does not add to it.
        removeAllViews();
        for (final String label : labels) {
            Button key = new Button(getContext());
            key.setText(label);
            key.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.onKey(label);
                }
            });
            // A width of 0 with column weight 1 splits each row's width equally among its three
            // keys.
            LayoutParams lp = new LayoutParams(spec(UNDEFINED), spec(UNDEFINED, 1f));
            lp.width = 0;
            addView(key, lp);
        }
    }
}
