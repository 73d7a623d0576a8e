// Plain stand-in for the Kaola SDK's MainActivity (com.kaola.sdk), its liveness-check screen: an empty activity that
// returns no result, so the check never passes.
package com.kaola.sdk;

import android.app.Activity;

public class MainActivity extends Activity {
}
