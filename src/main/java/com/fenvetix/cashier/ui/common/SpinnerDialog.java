/*
 * Builds an alert dialog around a spinner inflated from the activity's area layout and filled with
 * the caller's list. The caller adds buttons and shows the dialog, then reads the pick back as
 * text through getProvince or getProvinceName, which give the same string.
 */
package com.fenvetix.cashier.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

/**
 * Picks a province for CorrectMerchantInfoActivity.
 */
class SpinnerDialog extends AlertDialog.Builder {
    private final Spinner provinceSpinner;

    SpinnerDialog(Context context, CorrectMerchantInfoActivity activity, List chinaAreaList) {
        super(context);
        View view = activity.getLayoutInflater().inflate(activity.getLayout("fenvetix_area_spinner"), null);
        provinceSpinner = (Spinner) view.findViewById(activity.getId("p_spinner"));
        // With a null list the spinner gets no adapter, so nothing is selected and getProvince
        // returns "".
        if (chinaAreaList != null) {
            provinceSpinner.setAdapter(new ArrayAdapter<Object>(context,
                    android.R.layout.simple_spinner_item, chinaAreaList));
        }
        setView(view);
    }

    /**
     * The chosen province, "" when none.
     */
    String getProvince() {
        Object selected = provinceSpinner.getSelectedItem();
        return selected == null ? "" : selected.toString();
    }

    String getProvinceName() {
        return getProvince();
    }
}
