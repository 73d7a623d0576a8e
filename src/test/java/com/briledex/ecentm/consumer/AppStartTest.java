package com.briledex.ecentm.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.briledex.ecentm.consumer.core.gesturelock.BUserGestureActivity;
import com.briledex.ecentm.consumer.core.main.MainActivity;
import com.briledex.ecentm.consumer.core.user.BUserLoginActivity;
import com.briledex.ecentm.consumer.db.DBManager;
import com.briledex.ecentm.consumer.dialog.MsgFragmentDialog;
import com.briledex.ecentm.consumer.utils.PreUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The start: with the stand-in server running on this machine, the launcher activity the manifest names is started as
 * a phone's launcher starts it. The README's start command runs this class.
 */
public class AppStartTest extends AppTest {

    @After
    public void closeDb() {
        DBManager.colseManager();
    }

    static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** The next activity of the given class started since the last look (by any screen or the application), or null. */
    public static Intent started(Class<? extends Activity> cls) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (cls.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    @Test
    public void guideLeadsToLoginWithoutAToken() {
        Activity guide = launch();
        guide.findViewById(R.id.to_next).performClick();
        assertTrue(next(guide) instanceof BUserLoginActivity);
    }

    @Test
    public void guideLeadsToGestureWithAToken() {
        signedIn("13800000001", "secret1");
        Activity guide = launch();
        guide.findViewById(R.id.to_next).performClick();
        assertTrue(next(guide) instanceof BUserGestureActivity);
    }

    /** The first screen of a fresh start checks the version; a newer one on the server opens the update dialog. */
    @Test
    public void newerVersionShowsTheUpdateDialog() throws Exception {
        Field first = UserRepertory.class.getDeclaredField("isFristCheckVersion");
        first.setAccessible(true);
        first.set(null, true);
        server.app.appVer = "1.1";
        server.app.appInfo = "修复了已知问题";
        FragmentActivity login = start(new Intent(RuntimeEnvironment.getApplication(), BUserLoginActivity.class));
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("error") instanceof MsgFragmentDialog);
        MsgFragmentDialog dialog = (MsgFragmentDialog) login.getSupportFragmentManager().findFragmentByTag("error");
        assertEquals("修复了已知问题", ((TextView) dialog.requireView().findViewById(R.id.content)).getText().toString());
        server.app.appVer = "1.0";
    }

    /** A token the server no longer knows gets 401 with rc E03, and the app goes back to login. */
    @Test
    public void expiredTokenLeadsToLogin() {
        signedIn("13800000002", "secret2");
        server.app.tokens.clear();
        start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        waitFor(() -> started(BUserLoginActivity.class) != null);
        assertEquals("", PreUtils.INSTANCE.getString("token"));
    }
}
