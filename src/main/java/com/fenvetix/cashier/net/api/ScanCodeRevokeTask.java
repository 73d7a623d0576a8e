/*
 * Posts a revoke for one scan-code order to the same endpoint the status query uses; only the
 * busid value tells the two apart. The reply goes to onSuccess, and an exception from the request
 * goes to onEvent. The form is built from the signed-in user in AppConfig, plus a new series and
 * trade time.
 */
package com.fenvetix.cashier.net.api;

import android.text.TextUtils;

import com.fenvetix.cashier.bean.ApiResponse2;
import com.fenvetix.cashier.common.AppConfig;
import com.fenvetix.cashier.util.CashierUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Revokes one scan-code collection.
 */
class ScanCodeRevokeTask implements Runnable {
    final String mercId;
    final String orderCode;
    final ResponseCallback callback;
    final CashierApi2 outer;

    ScanCodeRevokeTask(CashierApi2 outer, String mercId, String orderCode, ResponseCallback callback) {
        this.outer = outer;
        this.mercId = mercId;
        this.orderCode = orderCode;
        this.callback = callback;
    }

    @Override
    public void run() {
        List data = new ArrayList();
        // These reads are outside the try, so AppConfig.user has to be set before the task runs.
        data.add(new BasicNameValuePair("mobile", AppConfig.user.mobile));
        data.add(new BasicNameValuePair("userToken", AppConfig.user.userToken));
        data.add(new BasicNameValuePair("chncode", "LAKALASD"));
        data.add(new BasicNameValuePair("series", CashierUtils.createSeries()));
        data.add(new BasicNameValuePair("termid", AppConfig.user.terminalId));
        data.add(new BasicNameValuePair("lpmercd", AppConfig.lpMerchantCode));
        data.add(new BasicNameValuePair("orderCode", orderCode));
        data.add(new BasicNameValuePair("tdtm", CashierUtils.getTransDateTime()));
        data.add(new BasicNameValuePair("busid", "W00003"));
        // mercId is sent only when it is given. A null or empty value leaves the field out of the
        // form entirely.
        if (!TextUtils.isEmpty(mercId)) {
            data.add(new BasicNameValuePair("mercId", mercId));
        }
        try {
            ApiResponse2 response2 = outer.sendRequest(AppConfig.baseUrl + "partner/commitTransactionS.json", data);
            callback.onSuccess(response2);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onEvent();
        }
    }
}
