package com.fenvetix.cashier.net.api;

import com.fenvetix.cashier.bean.ApiResponse2;

/**
 * Hears a scan-code request: onSuccess with the server's reply, onEvent when none came.
 */
public interface ResponseCallback {
    void onSuccess(ApiResponse2 response);

    void onEvent();
}
