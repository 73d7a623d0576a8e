// Stand-in for the Kaola face liveness SDK's capture screen (not served by any registry). There is
// no camera here: it ends at once with no result, which its caller treats as no capture.
package com.kaola.sdk;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
