// Stand-in for the Kaola face liveness SDK's capture screen (not served by any registry). There is
// no camera here: it ends at once. With a face held to it (`capture`, the liveness package it would
// take) it hands that back as passed; with none, no result, which its caller treats as no capture.
package com.kaola.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends Activity {
    /** The liveness package of the face in front of the camera; null while there is none. */
    public static byte[] capture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (capture == null) {
            setResult(RESULT_CANCELED);
        } else {
            Bundle result = new Bundle();
            result.putBoolean("isLivePassed", true);
            result.putByteArray("spree", capture);
            setResult(RESULT_OK, new Intent().putExtra("result", result));
        }
        finish();
    }
}
