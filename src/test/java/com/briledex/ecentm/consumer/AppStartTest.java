package com.briledex.ecentm.consumer;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.briledex.ecentm.consumer.core.user.BUserLoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: with the stand-in server running on this machine, the launcher activity the manifest names is started as
 * a phone's launcher starts it. The README's start command runs this class.
 */
public class AppStartTest extends AppTest {

    static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    @Test
    public void guideLeadsToLoginWithoutAToken() {
        Activity guide = launch();
        guide.findViewById(R.id.to_next).performClick();
        assertTrue(next(guide) instanceof BUserLoginActivity);
    }
}
