/*
 * Registers itself as the FenvetixPayment context, sends the trade's security parameter to
 * bindThirdPartner on a background thread, and handles the answer in open on the UI thread. open
 * copies the session into static AppConfig fields that later screens and API calls read, records
 * the business on FenvetixPayment and starts the matching screen with the trade and the amount.
 */
package com.fenvetix.cashier.ui.phone.common;

import android.content.Intent;
import android.os.Bundle;

import com.fenvetix.cashier.bean.ApiResponse2;
import com.fenvetix.cashier.bean.MerchantInfo;
import com.fenvetix.cashier.common.AppConfig;
import com.fenvetix.cashier.net.NetExecutor;
import com.fenvetix.cashier.net.api.CashierApi2;
import com.fenvetix.cashier.trans.TransInfo;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.common.CorrectMerchantInfoActivity;
import com.fenvetix.cashier.ui.common.MerchantRegisterActivity;
import com.fenvetix.cashier.ui.core.BusinessCode;

import org.json.JSONObject;

/**
 * Opens the trade of FenvetixPayment.startPayment with the cashier server, which answers with the
 * user's session and the business to run, then shows that business's screen. It stays under it
 * until the business ends.
 */
public class ValidateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("fenvetix_activity_validate"));
        initUI();
        navigationBar.setTitle("PayDesk");
        // Lets CollectionActivity.succeed close this screen together with its own.
        fenvetixPayment.setContext(this);
        final TransInfo trans = (TransInfo) getIntent().getSerializableExtra("trans_info");
        NetExecutor.execute("validate", new Runnable() {
            public void run() {
                final ApiResponse2 response;
                try {
                    response = CashierApi2.getInstance().bindThirdPartner("LAKALASH", "", "",
                            trans.getSecurityParam(), "");
                } catch (Exception e) {
                    showErrorMsgAndExitSdk("网络连接异常");
                    return;
                }
                // open starts activities and shows messages, so it is moved back to the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        open(response, trans);
                    }
                });
            }
        });
    }

    private void open(ApiResponse2 response, TransInfo trans) {
        // An answer whose data is not a JSON object is rejected as well, since the session is read
        // from it.
        if (!"0000".equals(response.code) || !(response.data instanceof JSONObject)) {
            showErrorMsgAndExitSdk(response.msg);
            return;
        }
        JSONObject data = (JSONObject) response.data;
        // optString gives "" and optInt 0 for a missing key, so a sparse answer leaves empty
        // values rather than failing.
        AppConfig.UserSession.userId = data.optString("userId");
        AppConfig.UserSession.loginName = data.optString("loginName");
        AppConfig.UserSession.deviceId = data.optString("deviceId");
        AppConfig.UserSession.sessionId = data.optString("sessionId");
        AppConfig.userSession.userToken = data.optString("userToken");
        AppConfig.userSession.mobile = data.optString("mobile");
        AppConfig.userSession.termId = data.optString("termId");
        AppConfig.userSession.terminalId = AppConfig.userSession.termId;
        AppConfig.userSession.imgOpenFlag = data.optString("imgOpenFlag");
        // The same session object also serves as AppConfig.user, and the terminal id and merchant
        // id are copied into the alias fields.
        AppConfig.user = AppConfig.userSession;
        AppConfig.termId = AppConfig.userSession.termId;
        AppConfig.merchantId = data.optString("merchantId");
        AppConfig.lpMerchantCode = AppConfig.merchantId;
        AppConfig.merchantStatus = data.optInt("merchantStatus");
        AppConfig.mode = data.optInt("mode");
        AppConfig.merchantInfo = new MerchantInfo();

        // A missing or unknown busid gives null, which falls through to the unsupported branch.
        BusinessCode business = BusinessCode.of(data.optString("busid"));
        // Set before any screen opens, so a failure reported later through onPaymentFailed carries
        // the business.
        fenvetixPayment.setBusinessCode(business);
        Class<?> screen;
        if (business == BusinessCode.MERCHANT_REGISTER) {
            screen = MerchantRegisterActivity.class;
        } else if (business == BusinessCode.DEVICE_BIND) {
            screen = CorrectMerchantInfoActivity.class;
        } else if (business == BusinessCode.COLLECTION) {
            screen = CollectionActivity.class;
        } else {
            showErrorMsgAndExitSdk("不支持的业务");
            return;
        }
        // Every screen gets the amount; optLong gives 0 when the answer has none.
        startActivity(new Intent(this, screen).putExtra("trans_info", trans)
                .putExtra("amount", data.optLong("amount")));
    }
}
