// Stands in for com.daotangbill.exlib (not served by any registry): the base fragment of the screens.
package com.daotangbill.exlib.base;

import android.app.ProgressDialog;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class DtBaseFragment extends Fragment {

    private RxHandler handler;
    private ProgressDialog progressDialog;

    /**
     * The fragment's view; throws when it has none (before onCreateView or after onDestroyView).
     */
    @NonNull
    public View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view");
        }
        return view;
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
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void proDialogDismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Pending posts and timers touch the view, so they end with it.
     */
    @Override
    public void onDestroyView() {
        proDialogDismiss();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }
}
