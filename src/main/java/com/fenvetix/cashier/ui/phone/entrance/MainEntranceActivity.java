package com.fenvetix.cashier.ui.phone.entrance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Where a reminder of the SDK leads: the host app's own start screen.
 */
public class MainEntranceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            startActivity(launch);
        }
        finish();
    }
}
