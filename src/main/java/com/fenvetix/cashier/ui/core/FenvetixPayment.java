package com.fenvetix.cashier.ui.core;

import android.content.Context;
import android.content.Intent;

import com.fenvetix.cashier.trans.TransInfo;
import com.fenvetix.cashier.ui.common.FenvetixGetTransDetailCallBack;
import com.fenvetix.cashier.ui.phone.common.ValidateActivity;

/**
 * Entry of the cashier SDK. startPayment hands the trade the host app's server prepared
 * (encryptData) to ValidateActivity, which opens it with the cashier server and shows the screen
 * of its business; the listener hears how it ended.
 */
public class FenvetixPayment {
    public static final FenvetixPayment instance = new FenvetixPayment();

    private BusinessListener listener;
    private BusinessCode businessCode;
    private Context context;
    private String securityParam;
    private boolean ifFinish;

    public static FenvetixPayment getInstance() {
        return instance;
    }

    public void startPayment(Context context, BusinessListener listener, String encryptData) {
        this.listener = listener;
        this.context = context;
        this.securityParam = encryptData;
        this.businessCode = null;
        this.ifFinish = false;
        Intent intent = new Intent(context, ValidateActivity.class);
        intent.putExtra("trans_info", new TransInfo(encryptData));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The screen that runs the trade (ValidateActivity once it started), or the host's.
     */
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public BusinessCode getBusinessCode() {
        return businessCode;
    }

    public void setBusinessCode(BusinessCode businessCode) {
        this.businessCode = businessCode;
    }

    public void setIfFinish(boolean ifFinish) {
        this.ifFinish = ifFinish;
    }

    public void onPaymentSuccess(String param) {
        if (param != null) {
            securityParam = param;
        }
        if (listener != null) {
            listener.onBusinessSucceed(businessCode, param);
        }
    }

    /**
     * The host hears the failure of its business; a trade that fails before the cashier named the business has
     * none to report, and only the user is told why.
     */
    public void onPaymentFailed(String errMsg) {
        if (listener != null && businessCode != null) {
            listener.onBusinessFailed(businessCode, securityParam == null ? "" : securityParam,
                    errMsg == null ? "" : errMsg);
        }
    }

    public void onInterrupted(int code, String error) {
        if (listener != null) {
            listener.onInterrupted(businessCode, code, error);
        }
    }

    /**
     * Goes on with the trade under the new security parameter: once the business is finished the
     * callback gets the parameter, else the trade is opened again.
     */
    public void retryPay(Context context, FenvetixGetTransDetailCallBack callback, String param) {
        if (ifFinish) {
            callback.deliver(param);
        } else {
            startPayment(context, listener, param);
        }
    }
}
