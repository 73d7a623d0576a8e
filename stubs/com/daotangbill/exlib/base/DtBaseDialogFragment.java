// Stands in for com.daotangbill.exlib (not served by any registry): the base dialog fragment of the app's dialogs.
package com.daotangbill.exlib.base;

import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;

public abstract class DtBaseDialogFragment extends DialogFragment {

    /**
     * The dialog's content view; throws when it has none (before onCreateView or after onDestroyView).
     */
    @NonNull
    public View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view");
        }
        return view;
    }
}
