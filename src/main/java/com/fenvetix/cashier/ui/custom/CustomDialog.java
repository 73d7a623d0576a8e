/*
 * Wraps a Dialog whose content is the fenvetix_custom_dialog layout, set in the constructor; each
 * setter then finds its view by resource name through view(name), fills it and, for the message
 * and buttons, makes it visible. A button dismisses the dialog first and then calls the caller's
 * listener with the matching DialogInterface constant.
 */
package com.fenvetix.cashier.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetix.cashier.util.ResourceUtil;

/**
 * The SDK's dialog (layout fenvetix_custom_dialog): title, message or a view of the caller's, and
 * up to two buttons, each of which closes it.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        // Theme 0 lets Dialog use the default dialog theme of the context.
        this(context, 0);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
        // This must run before any setter, since each setter looks its views up in this content.
        setContentView(ResourceUtil.getLayoutId(context, "fenvetix_custom_dialog"));
    }

    private View view(String name) {
        return findViewById(ResourceUtil.getId(getContext(), name, "id"));
    }

    @Override
    public void setTitle(CharSequence title) {
        ((TextView) view("fenvetix_dialog_title")).setText(title);
    }

    public void setMessage(String message) {
        TextView text = (TextView) view("fenvetix_dialog_message");
        text.setText(message);
        text.setVisibility(View.VISIBLE);
    }

    /**
     * Each call appends another child to the content container; earlier ones stay.
     */
    public void setView(View content) {
        ((ViewGroup) view("fenvetix_dialog_content")).addView(content);
    }

    public void setCanable(boolean cancelable) {
        setCancelable(cancelable);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setButton("fenvetix_dialog_positive", text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        setButton("fenvetix_dialog_negative", text, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    private void setButton(String name, String text, final DialogInterface.OnClickListener listener,
            final int which) {
        TextView button = (TextView) view(name);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs; a null listener just closes
                // it.
                dismiss();
                if (listener != null) {
                    // which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener can serve both
                    // buttons.
                    listener.onClick(CustomDialog.this, which);
                }
            }
        });
    }
}
