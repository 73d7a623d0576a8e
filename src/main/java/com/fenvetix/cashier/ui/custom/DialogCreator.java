package com.fenvetix.cashier.ui.custom;

import android.content.Context;

public class DialogCreator {

    /**
     * A prompt with one OK button; message is a string resource.
     */
    public static CustomDialog createInputPromptDialog(Context context, String title, int message) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(context.getString(message));
        dialog.setPositiveButton("确定", null);
        return dialog;
    }
}
