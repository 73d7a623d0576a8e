// Stands in for com.daotangbill.exlib (not served by any registry): the base activity every screen extends.
package com.daotangbill.exlib.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.daotangbill.exlib.commons.permissions.PermissionCallbacks;
import com.daotangbill.exlib.commons.statusbar.StatusBarHelper;

import java.util.List;

public abstract class DtBaseActivity extends AppCompatActivity implements PermissionCallbacks {

    protected StatusBarHelper mStatusBarHelper;
    private RxHandler handler;
    private ProgressDialog progressDialog;

    protected abstract int getLayoutResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        onTintStatusBar();
    }

    /**
     * Creates the status bar helper; the bar keeps the theme's colour unless a screen sets another.
     */
    protected void onTintStatusBar() {
        if (mStatusBarHelper == null) {
            mStatusBarHelper = new StatusBarHelper(this, 1, 3);
        }
    }

    public RxHandler getHandler() {
        if (handler == null) {
            handler = new RxHandler();
        }
        return handler;
    }

    public void showProgressDialog() {
        showProgressDialog("加载中...");
    }

    public void showProgressDialog(String msg) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void proDialogDismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** Screens that ask for permissions override this; PermissionsResult calls it. */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    protected void onDestroy() {
        proDialogDismiss();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
