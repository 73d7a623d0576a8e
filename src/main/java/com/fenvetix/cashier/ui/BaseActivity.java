/*
 * Gives the cashier screens shared plumbing: resource lookup by name through ResourceUtil, toasts
 * posted to the UI thread, a progress dialog, a notification sound and a title bar wrapper. initUI
 * must run after setContentView, because NavigationBar looks up its views when it is constructed;
 * it then wires the back view to finish. The activity is its own Handler.Callback for
 * defaultHandler and declines every message unless a subclass overrides handleMessage.
 */
package com.fenvetix.cashier.ui;

import android.app.Activity;
import android.app.Dialog;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvetix.cashier.ui.core.FenvetixPayment;
import com.fenvetix.cashier.util.ResourceUtil;

/**
 * Base of the cashier screens. Their resources are in the host app and found by name; each layout
 * has the title bar fenvetix_cashier_id_titlebar_title / _back.
 */
public class BaseActivity extends Activity implements Handler.Callback {
    protected final FenvetixPayment fenvetixPayment = FenvetixPayment.getInstance();
    protected final Handler defaultHandler = new Handler(this);
    protected NavigationBar navigationBar;
    protected Dialog progressDialog;

    protected void initUI() {
        initNavigation();
    }

    protected void initNavigation() {
        navigationBar = new NavigationBar();
        navigationBar.setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Looks up the resource identifier for the name in the given type. The four lookups differ
     * only in the type string.
     */
    public int getId(String name) {
        return ResourceUtil.getId(this, name, "id");
    }

    public int getLayout(String name) {
        return ResourceUtil.getId(this, name, "layout");
    }

    public int getDrawable(String name) {
        return ResourceUtil.getId(this, name, "drawable");
    }

    public int getColor(String name) {
        return ResourceUtil.getId(this, name, "color");
    }

    public int getSyle(String name) {
        return ResourceUtil.getId(this, name, "style");
    }

    protected void enableView(View view) {
        view.setEnabled(true);
    }

    protected void disableView(View view) {
        view.setEnabled(false);
    }

    /**
     * Posting through runOnUiThread lets worker threads, such as the network tasks, call this
     * directly.
     */
    protected void showToast(final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void showMessage(String text) {
        showToast(text);
    }

    protected void showErrorMessage(String text) {
        showToast(text);
    }

    /**
     * Tells the host app the business failed and leaves the SDK's screen.
     */
    protected void showErrorMsgAndExitSdk(final String text) {
        // The toast, the failure report to FenvetixPayment and finish all run together on the UI
        // thread, in that order.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
                fenvetixPayment.onPaymentFailed(text);
                finish();
            }
        });
    }

    protected void closeProgressDialog() {
        // Does nothing when no dialog was created or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void finishSoundPlay() {
        // Plays the default notification sound once. When no ringtone is returned, nothing plays.
        Ringtone ringtone = RingtoneManager.getRingtone(this,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /**
     * The screen ends well: its caller gets RESULT_OK.
     */
    protected void setResultNotFinish() {
        // Sets RESULT_OK but leaves finishing the screen to the caller.
        setResult(RESULT_OK);
    }

    public interface OnBackClickListener {
        void onClick(View v);
    }

    /**
     * The title bar of the screen.
     */
    protected class NavigationBar {
        /**
         * Field initializers run at construction, so the layout must already be set when the bar
         * is built, or these lookups find no views.
         */
        private final TextView title = (TextView) findViewById(getId("fenvetix_cashier_id_titlebar_title"));
        private final View back = findViewById(getId("fenvetix_cashier_id_titlebar_back"));

        public void setTitle(String text) {
            title.setText(text);
        }

        public void setOnBackClickListener(final OnBackClickListener listener) {
            // Wraps the listener so that each click is passed on to it with the clicked view.
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                }
            });
        }

        public void setBackVisibility(int visibility) {
            back.setVisibility(visibility);
        }
    }
}
