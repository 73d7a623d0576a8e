/*
 * Checks how far the secure keyboard activity and the cube driver get under Robolectric when their
 * native libraries are absent. create must fail with an UnsatisfiedLinkError naming
 * iSecurityFENVETIX. The fields the activity had already set are then inspected. The driver must
 * report no library and give no instance.
 */
package com.sa.isecurity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;

import com.briledex.ecentm.consumer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import cn.com.melrevik.cube.util.os.CubeDriverJni;

/** The secure keyboard and the cube driver as far as their Java runs without their native libraries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeDriversTest {

    @Test
    public void keyboardLaysOutUpToItsNativeSession() {
        Intent intent = new Intent().putExtra("saEditTextName", "pwd").putExtra("softkbdView", (short) 0);
        ActivityController<SAKbdActivity> controller = Robolectric.buildActivity(SAKbdActivity.class, intent);
        try {
            controller.create();
            fail("created without iSecurityFENVETIX");
        } catch (UnsatisfiedLinkError e) {
            assertEquals(true, e.getMessage().contains("iSecurityFENVETIX"));
        }
        // get still returns the activity whose onCreate failed. kbdHeight is four tenths of
        // phoneHeight in integer steps: 1920 / 10 * 4 = 768.
        SAKbdActivity kbd = controller.get();
        assertEquals(1, kbd.vertical);
        assertEquals(kbd.phoneHeight / 10 * 4, kbd.kbdHeight);
        // A resource name with an extension still resolves to the launcher mipmap id.
        assertEquals(R.mipmap.ic_launcher, kbd.getFileId("mipmap", "ic_launcher.png"));
    }

    @Test
    public void cubeDriverHasNoInstanceWithoutItsLibrary() {
        assertFalse(CubeDriverJni.isLoaded());
        assertNull(CubeDriverJni.getInstance());
    }
}
