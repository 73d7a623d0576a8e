package com.fenvetix.cashier.ui.common;

import android.os.Bundle;
import android.view.View;

import com.fenvetix.cashier.ui.BaseActivity;

/**
 * Tells that the merchant was sent for review; done ends the business for the host app.
 */
public class MerchantRegisterSucceedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("fenvetix_activity_register_succeed"));
        initUI();
        navigationBar.setTitle("商户开通");
        navigationBar.setBackVisibility(View.INVISIBLE);
        findViewById(getId("fenvetix_btn_done")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fenvetixPayment.onPaymentSuccess(null);
                finish();
            }
        });
    }
}
