package com.briledex.ecentm.consumer.widget.dialog.dialog.listener;

import android.widget.AdapterView;
import android.view.View;

/**
 * A tap on one of an action sheet's items.
 */
public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
