/*
 * Deletes each whitespace character from the watched Editable after every change, scanning from
 * the end so the indexes still to visit stay valid.
 */
package com.fenvetix.cashier.ui.component;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps blanks out of the field it watches.
 */
public class SpaceTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        for (int i = s.length() - 1; i >= 0; i--) {
            // Deleting here re-enters this watcher and can shorten the text further, so i is
            // checked against the length again before charAt.
            if (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                s.delete(i, i + 1);
            }
        }
    }
}
