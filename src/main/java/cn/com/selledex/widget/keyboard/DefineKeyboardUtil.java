package cn.com.selledex.widget.keyboard;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Graphic PIN keyboard: types into editText from keyboardView instead of the system keyboard,
 * with the digits in a new random order each time it is shown, so the places touched do not tell
 * the PIN.
 */
public class DefineKeyboardUtil implements StockKeyboardView.OnKeyListener {
    static final String KEY_DELETE = "删除";
    static final String KEY_DONE = "完成";

    private final EditText editText;
    private final StockKeyboardView keyboardView;
    private final SecureRandom random = new SecureRandom();

    public DefineKeyboardUtil(Context context, EditText editText, StockKeyboardView keyboardView) {
        this.editText = editText;
        this.keyboardView = keyboardView;
    }

    public void showKeyboard() {
        List<String> digits = new ArrayList<String>(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"));
        Collections.shuffle(digits, random);
        digits.add(9, KEY_DELETE);
        digits.add(KEY_DONE);
        keyboardView.setKeys(digits.toArray(new String[0]), this);
        keyboardView.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        keyboardView.setVisibility(View.GONE);
    }

    public boolean isShowKeyboard() {
        return keyboardView.getVisibility() == View.VISIBLE;
    }

    /** The field's own filters (its maxLength) still apply. */
    @Override
    public void onKey(String label) {
        Editable text = editText.getText();
        if (KEY_DELETE.equals(label)) {
            if (text.length() > 0) {
                text.delete(text.length() - 1, text.length());
            }
        } else if (KEY_DONE.equals(label)) {
            hideKeyboard();
        } else {
            text.append(label);
        }
    }
}
