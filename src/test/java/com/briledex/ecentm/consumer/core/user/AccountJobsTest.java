/*
 * Runs the account screens end to end under Robolectric against `server`, which AppTest provides
 * and which holds users, SMS codes and session tokens. Each test seeds that server, drives a
 * screen by typing and clicking, then waits for the answer to show or for the next activity to
 * start. Before each click, click runs the main looper past the double-tap guard. `find` and
 * `shows` search a view tree for an exact text, and `awaitStart` polls until a given activity was
 * started. `draw` turns grid indices into touches on the gesture view.
 */
package com.briledex.ecentm.consumer.core.user;

import static com.briledex.ecentm.consumer.AppStartTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briledex.ecentm.consumer.AppTest;
import com.briledex.ecentm.consumer.R;
import com.briledex.ecentm.consumer.core.gesturelock.BUserGestureActivity;
import com.briledex.ecentm.consumer.core.main.MainActivity;
import com.briledex.ecentm.consumer.core.my.ModifyPswActivity;
import com.briledex.ecentm.consumer.db.DBManager;
import com.briledex.ecentm.consumer.utils.PreUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The account jobs: password login, register by SMS, find the password, gesture lock, logout. */
public class AccountJobsTest extends AppTest {

    @After
    public void closeDb() {
        DBManager.colseManager();
    }

    /** Clicks after the buttons' two-second guard against double taps has passed. */
    private static void click(Activity a, int id) {
        // Idling for three seconds of looper time moves past the two-second guard and also runs
        // anything the screen posted meanwhile, so each click lands on a settled screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        a.findViewById(id).performClick();
    }

    /**
     * Searches depth first: the view itself, then each child in order, returning the first view
     * whose whole text equals the given one. It gives null when nothing matches. Buttons and edit
     * fields are TextViews, so their labels and contents match too. Visibility is not checked.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean shows(Activity a, String text) {
        // Starting from the decor view covers the activity's whole window, not just its content
        // layout.
        return find(a.getWindow().getDecorView(), text) != null;
    }

    /** Waits until an activity of the class is started, and gives its intent. */
    private static Intent awaitStart(Class<? extends Activity> cls) {
        // A one-slot array carries the intent out of the lambda, since a lambda can only capture
        // effectively final locals. The condition both stores and tests the latest result of
        // `started`.
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = started(cls)) != null);
        return intent[0];
    }

    /** Lets the answer to a call the server has just received reach the screen. */
    private static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // The condition turns true only once the one-second wall-clock deadline has passed, so
        // `waitFor` serves here as a timed pause.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static void logIn(Activity login, String mobile, String password) {
        type(login, R.id.user_phone, mobile);
        type(login, R.id.user_psw, password);
        click(login, R.id.btn_login);
    }

    /** A wrong password is refused; the right one reaches MainActivity, whose tabs load from the server. */
    @Test
    public void passwordLoginFillsTheMainTabs() {
        // Cash is kept in hundredths of a yuan, so 1250 is what the wallet tab later shows as
        // 12.50.
        server.app.addUser("13800000011", "secret1").cash = 1250;
        Activity login = start(intent(BUserLoginActivity.class));
        logIn(login, "13800000011", "wrong12");
        // A refused login leaves the user on the login screen, with the error text in `error_txt`.
        waitFor(() -> "手机号或密码错误".equals(text(login, R.id.error_txt)));
        logIn(login, "13800000011", "secret1");
        Intent toMain = awaitStart(MainActivity.class);
        // The token the app stored after login must be one the server issued.
        assertTrue(server.app.tokens.containsKey(PreUtils.INSTANCE.getString("token")));

        // The captured intent is started by hand so that MainActivity actually runs. Its first tab
        // must show a label built from server data, and radio3 then switches to the wallet tab.
        Activity main = start(toMain);
        waitFor(() -> shows(main, "生活便利"));
        main.findViewById(R.id.radio3).performClick();
        waitFor(() -> shows(main, "12.50"));
    }

    /** An empty phone is refused; the code sent to the phone registers it under its referrer, then logs in. */
    @Test
    public void registerBySmsThenLogIn() {
        server.app.addUser("13800000020", "parent1");
        Activity reg = start(intent(BUserRegisterActivity.class));
        click(reg, R.id.to_get_sms);
        // There is no wait here: the empty phone is rejected on the screen itself, so the error is
        // already set when the click returns.
        assertEquals(reg.getString(R.string.error_phone_empty), text(reg, R.id.error_txt));

        type(reg, R.id.user_phone, "13800000021");
        click(reg, R.id.to_get_sms);
        // The code is on the server as soon as it is stored, but the screen's answer still has to
        // arrive before the form is filled, hence `settle`.
        waitFor(() -> server.app.smsCodes.containsKey("13800000021"));
        settle();
        // The code is read back from the server, as the phone's SMS would deliver it.
        type(reg, R.id.user_code, server.app.smsCodes.get("13800000021"));
        type(reg, R.id.user_psw, "newpass1");
        type(reg, R.id.user_father, "13800000020");
        click(reg, R.id.to_register);
        awaitStart(MainActivity.class);
        // The referrer typed into `user_father` is recorded on the server as the new user's
        // parent.
        assertEquals("13800000020", server.app.users.get("13800000021").parent);
        assertEquals("13800000021", PreUtils.INSTANCE.getString("phone"));
    }

    /** The code sent to the phone lets the user set a new password, which then logs in. */
    @Test
    public void findPasswordThenLogInWithTheNewOne() {
        server.app.addUser("13800000030", "oldpass1");
        Activity login = start(intent(BUserLoginActivity.class));
        click(login, R.id.to_find_psw);
        Activity find = next(login);
        type(find, R.id.user_name, "13800000030");
        click(find, R.id.to_get_sms);
        // The toast confirms the send; only then is the code on the server read and typed in.
        waitFor(() -> find.getString(R.string.tip_send_sms_success).equals(ShadowToast.getTextOfLatestToast()));
        type(find, R.id.user_code, server.app.smsCodes.get("13800000030"));
        click(find, R.id.to_next);
        // The label of `to_next` changing marks the second step, where the same button submits the
        // new password.
        waitFor(() -> "完成".equals(text(find, R.id.to_next)));
        type(find, R.id.user_psw, "newpass1");
        type(find, R.id.user_psw_2, "newpass1");
        click(find, R.id.to_next);
        awaitStart(BUserLoginActivity.class);

        // A fresh login screen proves that the new password, rather than the old one, now logs in.
        Activity again = start(intent(BUserLoginActivity.class));
        logIn(again, "13800000030", "newpass1");
        awaitStart(MainActivity.class);
    }

    /** Draws a pattern through the given points (0–8, row by row) on the gesture lock. */
    private static void draw(Activity a, int... points) {
        View v = a.findViewById(R.id.gesture_lock);
        // Cells are square and the 3×3 grid is centred in the view. For example, a 300×450 view
        // gives cell 100 with a vertical margin of 75.
        float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
        for (int i = 0; i < points.length; i++) {
            // Column is point % 3 and row is point / 3. Point 5 in that 300×450 view is column 2,
            // row 1, so x = 0 + 100×2.5 = 250 and y = 75 + 100×1.5 = 225.
            float x = (v.getWidth() - 3 * cell) / 2 + cell * (points[i] % 3 + 0.5f);
            float y = (v.getHeight() - 3 * cell) / 2 + cell * (points[i] / 3 + 0.5f);
            // The first point presses and the rest drag, so one stroke links all the points.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
            // Lifting at the last point ends the pattern. A single point gives DOWN then UP, and
            // an empty list sends nothing.
            if (i == points.length - 1) v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /** The first gesture is set (drawn twice), then unlocks; "forgot" goes back to login without the token. */
    @Test
    public void setGestureUnlockWithItAndForgetIt() {
        signedIn("13800000040", "secret4");
        Activity set = start(intent(BUserGestureActivity.class));
        // The first drawing records the pattern and the second confirms it; only then is
        // MainActivity started.
        draw(set, 0, 1, 2, 5);
        draw(set, 0, 1, 2, 5);
        assertNotNull(started(MainActivity.class));

        Activity unlock = start(intent(BUserGestureActivity.class));
        // A different pattern is rejected, and the title shows the gesture error.
        draw(unlock, 0, 3, 6, 7);
        assertEquals(unlock.getString(R.string.tip_gesture_error), text(unlock, R.id.tv_title));
        draw(unlock, 0, 1, 2, 5);
        assertNotNull(started(MainActivity.class));

        Activity forgot = start(intent(BUserGestureActivity.class));
        click(forgot, R.id.find_gesture);
        assertNotNull(started(BUserLoginActivity.class));
        // The token is checked only after two seconds of looper time, so work the screen posted
        // after the click has had its turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", PreUtils.INSTANCE.getString("token"));
    }

    /** "退出" in the security settings, confirmed, ends the session on the server and goes to login. */
    @Test
    public void logoutReturnsToLogin() {
        signedIn("13800000050", "secret5");
        FragmentActivity settings = start(intent(ModifyPswActivity.class));
        // The text sits in a TextView inside its row, so the loop climbs to the nearest ancestor
        // that has a click listener.
        View row = find(settings.getWindow().getDecorView(), "退出");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        // The confirmation appears as a fragment tagged "error", and its `btn2` confirms.
        waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("error") != null);
        settings.getSupportFragmentManager().findFragmentByTag("error").getView().findViewById(R.id.btn2).performClick();
        awaitStart(BUserLoginActivity.class);
        assertEquals("", PreUtils.INSTANCE.getString("token"));
        // No token on the server maps to this mobile any more.
        assertFalse(server.app.tokens.containsValue("13800000050"));
    }
}
