/*
 * Runnable that posts a scan-code collection request on whatever thread runs it (NetExecutor, via
 * CashierApi2.collectScanCode). It combines AppConfig user and merchant fields with the scan code,
 * amount and optional merchant id captured at construction. The raw reply goes to onSuccess
 * whatever its code, and any exception goes to onEvent.
 */
package com.fenvetix.cashier.net.api;

import android.text.TextUtils;

import com.fenvetix.cashier.common.AppConfig;
import com.fenvetix.cashier.bean.ApiResponse2;
import com.fenvetix.cashier.security.RandomUtils;
import com.fenvetix.cashier.util.CashierUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

class ScanCodeCollectTask implements Runnable {
    final String dimensionCode;
    final String amount;
    final String mercId;
    final ResponseCallback callback;
    /**
     * Used only to reach the sendRequest method it inherits.
     */
    final CashierApi2 outer;

    ScanCodeCollectTask(CashierApi2 outer, String scanCode, String amounts, String mercId,
                        ResponseCallback callBack) {
        this.outer = outer;
        this.dimensionCode = scanCode;
        this.amount = amounts;
        this.mercId = mercId;
        this.callback = callBack;
    }

    @Override
    public void run() {
        StringBuffer uri = new StringBuffer();
        uri.append(AppConfig.baseUrl).append("partner/commitTransactionS.json");
        List data = new ArrayList();
        data.add(new BasicNameValuePair("mobile", AppConfig.user.mobile));
        data.add(new BasicNameValuePair("userToken", AppConfig.user.userToken));
        data.add(new BasicNameValuePair("chncode", "LAKALASD"));
        // series and rnd are generated anew on each run, so running the same task twice sends
        // different values.
        data.add(new BasicNameValuePair("series", CashierUtils.createSeries()));
        data.add(new BasicNameValuePair("termid", AppConfig.user.terminalId));
        data.add(new BasicNameValuePair("lpmercd", AppConfig.lpMerchantCode));
        data.add(new BasicNameValuePair("dimencode", dimensionCode));
        data.add(new BasicNameValuePair("amount", amount));
        data.add(new BasicNameValuePair("tdtm", CashierUtils.getTransDateTime()));
        data.add(new BasicNameValuePair("rnd", RandomUtils.generate()));
        data.add(new BasicNameValuePair("busid", "W00001"));
        // mercId is sent only when non-empty; null or "" omits the field.
        if (!TextUtils.isEmpty(mercId)) {
            data.add(new BasicNameValuePair("mercId", mercId));
        }

        try {
            ApiResponse2 response2 = outer.sendRequest(uri.toString(), data);
            // onSuccess receives the reply even when its code marks a failure, so the callback
            // must check the code.
            callback.onSuccess(response2);
        } catch (Exception e) {
            e.printStackTrace();
            this.callback.onEvent();
        }
    }
}
