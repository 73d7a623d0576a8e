/*
 * Robolectric tests of the main screen a login reaches: tab switching, the shop radio, the share
 * button, the level-up event that shows the circle tab, and pressing back twice to exit. They also
 * check a GPS fix saved to preferences and the customer-service button. main() signs in a fixed
 * user renamed 张三 before each start, and close frees the database manager and clears sticky events
 * after every test.
 */
package com.briledex.ecentm.consumer.core.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.briledex.ecentm.consumer.AppManager;
import com.briledex.ecentm.consumer.AppTest;
import com.briledex.ecentm.consumer.R;
import com.briledex.ecentm.consumer.UserRepertory;
import com.briledex.ecentm.consumer.core.circle.CircleFrag;
import com.briledex.ecentm.consumer.core.share.ShareActivity;
import com.briledex.ecentm.consumer.core.shop.ShopMainActivity;
import com.briledex.ecentm.consumer.core.wallet.WalletFrag;
import com.briledex.ecentm.consumer.db.DBManager;
import com.briledex.ecentm.consumer.utils.PreUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The main tabs (and the share button), the location fix and the customer-service button, from the main screen a login reaches. */
public class MainJobsTest extends AppTest {

    @After
    public void close() {
        DBManager.colseManager();
        EventBus.getDefault().removeAllStickyEvents();
    }

    static MainActivity main() {
        // The backend user is renamed before the screen starts, so the name the screen loads is
        // 张三.
        signedIn("13800000001", "pw123456").userName = "张三";
        return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * Tab fragments carry the tag "main" plus their position; in these tests position 2 holds the
     * WalletFrag and position 1 the CircleFrag.
     */
    private static Fragment tab(MainActivity main, int position) {
        return main.getSupportFragmentManager().findFragmentByTag("main" + position);
    }

    @Test
    public void tabsSwitchTheShopRadioOpensTheMallLevelUpShowsTheCircleBackTwiceExits() {
        MainActivity main = main();
        // radio3 selects position 2; the earlier tab at position 0 is hidden, not removed.
        main.findViewById(R.id.radio3).performClick();
        waitFor(() -> tab(main, 2) instanceof WalletFrag);
        assertTrue(tab(main, 0).isHidden());
        assertFalse(tab(main, 2).isHidden());

        // The shop radio is driven with raw touch events rather than performClick. It opens the
        // mall while the radio3 button stays checked.
        View shop = main.findViewById(R.id.radio2);
        shop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(ShopMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((RadioButton) main.findViewById(R.id.radio3)).isChecked());
        main.findViewById(R.id.y_btnShare).performClick();
        assertEquals(ShareActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // postOnly sends the level-up signal, which moves the screen to the circle tab and hides
        // the wallet tab.
        AppManager.getInstance().postOnly("LEVEL_UP_TO_CIRCLE");
        waitFor(() -> tab(main, 1) instanceof CircleFrag);
        assertFalse(tab(main, 1).isHidden());
        assertTrue(tab(main, 2).isHidden());

        // The first back press only shows a toast and leaves the activity running; the second one
        // finishes it.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void oneLocationFixIsSavedToPreferences() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A GPS last-known location is set on the shadow LocationManager before the screen starts,
        // and its coordinates are expected in preferences as the strings "31.23" and "121.47".
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        main();
        waitFor(() -> "31.23".equals(PreUtils.INSTANCE.getString("lat")));
        assertEquals("121.47", PreUtils.INSTANCE.getString("lng"));
    }

    @Test
    public void theServiceButtonOpensTheChatForTheUser() {
        MainActivity main = main();
        // The user name arrives asynchronously, so the test waits for it before clicking. The
        // click's KfStartHelper log line must then mention that user.
        waitFor(() -> "张三".equals(UserRepertory.INSTANCE.getUser().userName));
        main.findViewById(R.id.img_service).performClick();
        assertTrue(ShadowLog.getLogsForTag("KfStartHelper").get(0).msg.contains("user 张三"));
    }
}
