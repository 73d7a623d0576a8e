/*
 * Lays out six equal boxes and a hidden numeric EditText in one row. Input reaches the EditText
 * through getEditText, onKeyDelete and clear. Its TextWatcher redraws the dots on each change and,
 * at six digits, hands the text to the listener.
 */
package com.briledex.ecentm.consumer.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Six boxes showing a dot per entered digit of a payment password. Digits go into the hidden
 * edit text (from the app's own number keyboard); the sixth calls the InputCompleteListener.
 */
public class ItemPasswordLayout extends LinearLayout {
    private static final int LENGTH = 6;

    public interface InputCompleteListener {
        void inputComplete(StringBuffer buffer);
    }

    private final EditText editText;
    private final TextView[] boxes = new TextView[LENGTH];
    private InputCompleteListener listener;

    public ItemPasswordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Each box is 44 dp tall; a width of 0 with weight 1 splits the row evenly among the six.
        int size = (int) (44 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(20);
            box.setTextColor(Color.BLACK);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            // The border is 1 pixel wide, not 1 dp.
            background.setStroke(1, Color.LTGRAY);
            box.setBackgroundDrawable(background);
            boxes[i] = box;
            addView(box, new LayoutParams(0, size, 1f));
        }
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Input beyond six characters is rejected, so the text never holds more than six digits.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        // The field is GONE and never shows a keyboard, so digits must be put in through
        // getEditText.
        editText.setVisibility(View.GONE);
        addView(editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < LENGTH; i++) {
                    // With 4 digits entered, boxes 0–3 show a dot and boxes 4–5 are empty.
                    boxes[i].setText(i < s.length() ? "●" : "");
                }
                // This fires each time the length reaches six, including again after a delete and
                // re-entry.
                if (s.length() == LENGTH && listener != null) {
                    // The listener receives a new buffer holding the text as it is at this moment.
                    listener.inputComplete(new StringBuffer(s));
                }
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Removes the last digit.
     */
    public void onKeyDelete() {
        Editable text = editText.getText();
        if (text.length() > 0) {
            // The delete triggers the watcher, which clears the last dot.
            text.delete(text.length() - 1, text.length());
        }
    }

    public void clear() {
        // The watcher empties every box; the listener is not called because the length is 0.
        editText.setText("");
    }
}
