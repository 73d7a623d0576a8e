// Plain stand-in for Aliyun push's CommonCallback (com.alibaba.sdk.android.push): how a call to the push service went.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
