package com.fenvetix.cashier.ui.common;

import android.os.Bundle;
import android.webkit.WebView;

import com.fenvetix.cashier.common.AppConfig;
import com.fenvetix.cashier.ui.BaseActivity;

/**
 * Shows a page of the cashier server: "url", by default its business agreement, under "title".
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("fenvetix_activity_webview"));
        initUI();
        navigationBar.setTitle(getIntent().getStringExtra("title"));
        String url = getIntent().getStringExtra("url");
        ((WebView) findViewById(getId("fenvetix_webview"))).loadUrl(url != null ? url : AppConfig.baseUrl + "agreement.html");
    }
}
