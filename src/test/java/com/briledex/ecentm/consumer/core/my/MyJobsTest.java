/*
 * Robolectric tests that drive the my tab, profile, real-name, about and feedback, security,
 * password, binding, gesture and sign-in screens through their views. They check both what each
 * screen shows and what the backend recorded. Each test signs a user in with the AppTest helpers,
 * starts activities, types into fields and then waits with waitFor until the asynchronous calls
 * settle. The shared helpers search a window's view tree for exact text and climb from a title to
 * the row that takes its clicks. Others feed a photo through the chooser sheet and the picker's
 * result, confirm picker dialogs at their first choices, and draw gesture patterns with synthetic
 * touches.
 */
package com.briledex.ecentm.consumer.core.my;

import static com.briledex.ecentm.consumer.AppStartTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briledex.ecentm.consumer.AppManager;
import com.briledex.ecentm.consumer.AppTest;
import com.briledex.ecentm.consumer.R;
import com.briledex.ecentm.consumer.UserRepertory;
import com.briledex.ecentm.consumer.core.gesturelock.BUserGestureActivity;
import com.briledex.ecentm.consumer.core.gesturelock.BUserModifyGesturePswActivity;
import com.briledex.ecentm.consumer.core.main.MainActivity;
import com.briledex.ecentm.consumer.core.realuser.BUserRegisterRealActivity;
import com.briledex.ecentm.consumer.core.realuser.NewRealUserActivity;
import com.briledex.ecentm.consumer.core.realuser.RealUserActivity;
import com.briledex.ecentm.consumer.core.user.BUserLoginActivity;
import com.briledex.ecentm.consumer.core.user.BUserLoginBindActivity;
import com.briledex.ecentm.consumer.core.user.BUserRegisterActivity;
import com.briledex.ecentm.consumer.core.user.BUserRegisterToRealActivity;
import com.briledex.ecentm.consumer.core.usermanual.UsereManualWebActivity;
import com.briledex.ecentm.consumer.db.DBManager;
import com.briledex.ecentm.consumer.model.pojo.UserBean;
import com.briledex.ecentm.consumer.utils.PreUtils;
import com.daotangbill.exlib.ui.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import me.iwf.photopicker.PhotoPickerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.AppBackend;

/**
 * The my-page jobs (my tab, profile, real name, about and feedback, security settings, passwords, bindings, legacy
 * settings), changing the gesture and its switch, and the sign-in jobs (WeChat and QQ, binding an openid, real name).
 */
@Config(qualifiers = "h1200dp")
public class MyJobsTest extends AppTest {

    /**
     * An ID number the app accepts in these tests. realNameWithIdPhotos shows that a number
     * differing only in its last character is refused with error_id_wrongful.
     */
    private static final String ID = "110105199001011232";

    @Before
    public void mountStorage() {
        // Runs before every test and sets the shadow storage state to mounted, so screens that
        // check it before writing or reading photo files go ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void closeDb() {
        // Runs after every test, whether it passed or failed, so the database manager the screens
        // opened is not carried into the next test.
        DBManager.colseManager();
    }

    private static String toast() {
        // Gives the text of the most recent toast, so assertions compare against the last message
        // shown and not an earlier one.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks after the guards against double taps (up to five seconds) have passed. */
    private static void click(View v) {
        // Advancing the main looper by six seconds, one more than the longest double-tap guard,
        // runs any posted work first and keeps the tap from being swallowed as a repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        v.performClick();
    }

    private static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    private static View find(View v, String text) {
        // Searches depth first in child order and returns the first view whose whole text equals
        // the given text. A partial match does not count, and the result is null when nothing
        // matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Works like find but matches by type, and it includes the root itself, so row(...) passed in
     * can be its own match.
     */
    private static <T extends View> T first(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean shows(Activity a, String text) {
        // Only the activity's own window is searched. Dialogs have separate windows, which is why
        // errorShows and confirmPicker look in the dialog's decor view.
        return find(a.getWindow().getDecorView(), text) != null;
    }

    /** The list row with the given title (the view that takes its clicks). */
    private static View row(Activity a, String title) {
        // The title's text view usually has no click listener of its own, so the loop climbs
        // through parents until one has a listener. If the title is absent, row is null and the
        // loop throws.
        View row = find(a.getWindow().getDecorView(), title);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        return row;
    }

    private static String startedClass(Activity a) {
        // getNextStartedActivity removes the intent it returns from the queue. Successive calls
        // therefore see successive starts, and once the queue is empty the null result makes this
        // line throw.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static Intent awaitStart(Class<? extends Activity> cls) {
        // A one-element array lets the lambda store the intent it found, because the lambda can
        // only capture effectively final locals. The condition both fetches and tests it on each
        // poll.
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = started(cls)) != null);
        return intent[0];
    }

    /** Whether the error dialog shown last says the text. */
    private static boolean errorShows(String text) {
        // Only the latest dialog is looked at. An older dialog still showing underneath is
        // ignored, and so is a latest dialog that has already been dismissed.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && find(d.getWindow().getDecorView(), text) != null;
    }

    /** A signed-in account whose /my/index2 the app has loaded. */
    private static AppBackend.User user(String mobile) {
        // Every account made here has the password "secret1". changeLoginAndPayPasswords relies on
        // it as the correct old password.
        AppBackend.User u = signedIn(mobile, "secret1");
        UserRepertory.INSTANCE.refreshUser();
        // refreshUser reloads asynchronously. Waiting for the cached user's mobile to match
        // ensures the screens started next read this account and not a previous one.
        waitFor(() -> mobile.equals(UserRepertory.getUser().mobile));
        return u;
    }

    private static FragmentActivity myTab() {
        FragmentActivity main = start(intent(MainActivity.class));
        // radio4 is the bottom-bar button of the my tab. The wait that follows confirms the tab
        // has rendered, by finding the phone line built from the saved "phone" preference.
        main.findViewById(R.id.radio4).performClick();
        waitFor(() -> shows(main, "手机号码：" + PreUtils.INSTANCE.getString("phone")));
        return main;
    }

    /** Confirms the picker dialog with the given title at its first choices. */
    private static void confirmPicker(String title) {
        // Waits until a dialog carrying the title is the latest one, then presses 确定 without
        // moving any wheel. editProfileWithAvatarSexAndRegion expects "男" and "北京市北京市" as those
        // first choices.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title) != null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
    }

    /** Picks a photo from the album through the sheet the view opens. */
    private static void pickPhoto(Activity a, View opener, int color) throws Exception {
        // The colour is part of the file name, so each call writes its own file.
        // realNameWithIdPhotos uses this to give its three ID photos three different files.
        File f = new File(a.getCacheDir(), "photo" + color + ".jpg");
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Both permissions are granted up front, so the screen's permission checks pass without a
        // system prompt appearing.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(opener);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Position 1 of the sheet's list is the entry that starts PhotoPickerActivity for a
        // result, as the assertion below checks.
        first(sheet.getWindow().getDecorView(), ListView.class).performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Answers the picker with RESULT_OK, the request code the screen used and the file path
        // under "SELECTED_PHOTOS". The screen's onActivityResult then handles it as a real
        // selection.
        shadowOf(a).callOnActivityResult(pick.requestCode, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(f.getPath()))));
    }

    /** Chooses an item of the drop-down list shown last. */
    private static void choose(String item) {
        // Idling first lets the drop-down that the previous click opened be created before the
        // latest popup window is read.
        shadowOf(Looper.getMainLooper()).idle();
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item).performClick();
    }

    /** Draws a pattern through the given points (0–8, row by row) on the gesture lock. */
    private static void draw(Activity a, int... points) {
        View v = a.findViewById(R.id.gesture_lock);
        // The grid is three cells square, sized by the shorter side and centred. For a 1080 by
        // 1200 view the cell is 360 and the vertical margin is (1200 − 1080) / 2 = 60. Point 5
        // (column 2, row 1) then lands at x = 360 × 2.5 = 900 and y = 60 + 360 × 1.5 = 600.
        float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
        for (int i = 0; i < points.length; i++) {
            float x = (v.getWidth() - 3 * cell) / 2 + cell * (points[i] % 3 + 0.5f);
            float y = (v.getHeight() - 3 * cell) / 2 + cell * (points[i] / 3 + 0.5f);
            // The first point is sent as a down event and each later one as a move. One up event
            // at the last point's coordinates ends the stroke, so a single point gives a down
            // followed by an up.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == points.length - 1) v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /** The my tab shows the user from /my/index2 and its menu; 设置 opens the security settings. */
    @Test
    public void myTabShowsTheUserAndItsMenu() {
        // Status "F" must show on the tab as 认证失败. The name set here must come back through the
        // tab's load of the user.
        AppBackend.User u = signedIn("13800000101", "secret1");
        u.userName = "小明";
        u.realVerifyStatus = "F";
        FragmentActivity main = myTab();
        waitFor(() -> shows(main, "小明"));
        assertTrue(shows(main, "认证失败"));
        // A plain performClick is enough here because no earlier tap on this screen could trip the
        // double-tap guard.
        row(main, "设置").performClick();
        assertEquals(ModifyPswActivity.class.getName(), startedClass(main));
    }

    /** 个人信息 opens the profile: a new avatar goes to OSS, then name, sex, region and signature are saved. */
    @Test
    public void editProfileWithAvatarSexAndRegion() throws Exception {
        AppBackend.User u = user("13800000102");
        FragmentActivity main = myTab();
        row(main, "个人信息").performClick();
        Activity person = next(main);
        assertEquals("13800000102", text(person, R.id.txt_name));
        // An empty name is refused by a toast before any save call is made.
        type(person, R.id.txt_name, "");
        click(person, R.id.save);
        assertEquals(person.getString(R.string.error_user_name_empty), toast());

        type(person, R.id.txt_name, "小明");
        type(person, R.id.txt_signature, "天天向上");
        person.findViewById(R.id.tv_sex).performClick();
        confirmPicker("选择性别");
        person.findViewById(R.id.tv_city).performClick();
        confirmPicker("所在地区");
        assertEquals("北京市北京市", text(person, R.id.tv_city));
        pickPhoto(person, person.findViewById(R.id.layout_1), 0xFF3366CC);
        click(person, R.id.save);
        // Both conditions are needed. The screen finishes once the save answers, and the cached
        // user only shows the new name after its reload.
        waitFor(() -> person.isFinishing() && "小明".equals(UserRepertory.getUser().userName));
        assertEquals("男", u.extra.get("sex"));
        assertEquals("北京市北京市", u.extra.get("location"));
        assertEquals("天天向上", u.extra.get("psign"));
        // The avatar key the server stored for the user must be one of the objects uploaded to the
        // card store, which shows the upload happened before the save.
        assertTrue(server.card.objects.containsKey(u.extra.get("userImg")));
    }

    /** 实名认证 takes the three ID photos (to OSS), name and ID; a wrong ID is refused; reviewed, it can be seen. */
    @Test
    public void realNameWithIdPhotos() throws Exception {
        AppBackend.User u = user("13800000103");
        FragmentActivity main = myTab();
        row(main, "实名认证").performClick();
        Activity real = next(main);
        real.findViewById(R.id.tab_other).performClick();
        // Submitting before any photo asks for the front ID photo first.
        assertEquals("请上传身份证正面照", toast());
        // Each pair is the image view that opens the chooser sheet, and the take-photo hint that
        // turns INVISIBLE once that slot holds a photo.
        int[][] slots = {{R.id.show_imgA, R.id.img_take_photoA}, {R.id.show_imgB, R.id.img_take_photoB},
                {R.id.show_imgC, R.id.img_take_photoC}};
        for (int[] slot : slots) {
            // Adding the view id to opaque black gives each slot a different colour and so a
            // different file.
            pickPhoto(real, real.findViewById(slot[0]), 0xFF000000 + slot[0]);
            waitFor(() -> real.findViewById(slot[1]).getVisibility() == View.INVISIBLE);
        }
        type(real, R.id.user_psw, "张三");
        type(real, R.id.to_edit_q, "110105199001011231");
        real.findViewById(R.id.tab_other).performClick();
        assertEquals(real.getString(R.string.error_id_wrongful), toast());
        type(real, R.id.to_edit_q, ID);
        real.findViewById(R.id.tab_other).performClick();
        waitFor(real::isFinishing);
        // A submitted form is pending on the server with status "P". After that, the test turns it
        // to "S" by hand so that the read-only "see" mode can be checked.
        assertEquals("P", u.realVerifyStatus);
        assertTrue(server.card.objects.keySet().containsAll(Arrays.asList(u.idFront, u.idBack, u.real.get("holdImg"))));

        u.realVerifyStatus = "S";
        Activity see = start(intent(NewRealUserActivity.class).putExtra("type", "see"));
        waitFor(() -> ID.equals(text(see, R.id.to_edit_q)));
        // In "see" mode the fields are filled from the server and cannot take focus.
        assertFalse(see.findViewById(R.id.user_psw).isFocusable());
    }

    /** The legacy real-name screens: submit (then the main screen), see, and the form that is refused once done. */
    @Test
    public void legacyRealNameScreens() {
        AppBackend.User u = user("13800000104");
        // With type "login", a successful submission continues to MainActivity.
        FragmentActivity first = start(intent(RealUserActivity.class).putExtra("type", "login"));
        type(first, R.id.user_psw, "李四");
        first.findViewById(R.id.to_user_sex).performClick();
        choose("女");
        // "12345" is refused with the same wrong-ID toast as a malformed full number.
        type(first, R.id.to_edit_q, "12345");
        click(first, R.id.to_next);
        assertEquals(first.getString(R.string.error_id_wrongful), toast());
        type(first, R.id.to_edit_q, ID);
        click(first, R.id.to_next);
        awaitStart(MainActivity.class);
        assertEquals("S", u.realVerifyStatus);
        assertEquals("女", u.real.get("sex"));

        Activity see = start(intent(RealUserActivity.class).putExtra("type", "see"));
        waitFor(() -> "李四".equals(text(see, R.id.user_psw)));

        // Without a type extra the form opens prefilled with the verified ID. Submitting again
        // shows the 已实名认证 error dialog instead of sending.
        FragmentActivity again = start(intent(RealUserActivity.class));
        waitFor(() -> ID.equals(text(again, R.id.to_edit_q)));
        again.findViewById(R.id.to_user_sex).performClick();
        choose("女");
        again.findViewById(R.id.tab_other).performClick();
        waitFor(() -> errorShows("已实名认证"));
    }

    /** 关于 shows the version, opens the manual, and sends feedback (at least 10 characters) with a photo. */
    @Test
    public void aboutManualAndFeedbackWithAPhoto() throws Exception {
        user("13800000105");
        FragmentActivity main = myTab();
        row(main, "关于").performClick();
        Activity about = next(main);
        assertFalse(text(about, R.id.tv_version).isEmpty());
        about.findViewById(R.id.layout_manual).performClick();
        assertEquals(UsereManualWebActivity.class.getName(), startedClass(about));
        about.findViewById(R.id.layout_feedback).performClick();
        Activity back = next(about);
        // "太慢了" has three characters, below the ten the screen requires, so the too-short toast
        // appears.
        type(back, R.id.back_msg, "太慢了");
        click(back, R.id.save);
        assertEquals(back.getString(R.string.error_back_msg_too_short), toast());

        RecyclerView images = back.findViewById(R.id.back_img);
        // The first cell of the image list is the one that opens the photo sheet.
        pickPhoto(back, images.getChildAt(0), 0xFF22AA44);
        type(back, R.id.back_msg, "付款后余额没有及时刷新，请看截图");
        type(back, R.id.to_content, "13900000105");
        // The save is tapped on every poll, each time after the six-second idle inside click,
        // until the screen finishes.
        waitFor(() -> {
            click(back, R.id.save);
            return back.isFinishing();
        });
        // The newest feedback entry is the one just sent. Its image list must hold a key under
        // img/feedback/.
        Map<String, Object> f = server.my.feedback.get(server.my.feedback.size() - 1);
        assertEquals("13900000105", f.get("mobile"));
        assertTrue(((List<?>) f.get("imgs")).get(0).toString().startsWith("img/feedback/"));
    }

    /** The security settings open binding, the login and pay passwords and the gesture; the fingerprint does nothing. */
    @Test
    public void securitySettingsOpenTheirPages() {
        user("13800000106");
        Activity settings = start(intent(ModifyPswActivity.class));
        row(settings, "用户绑定").performClick();
        assertEquals(UserBoundActivity.class.getName(), startedClass(settings));
        row(settings, "修改登录密码").performClick();
        assertEquals(ModifyLoginPswActivity.class.getName(), startedClass(settings));
        row(settings, "修改支付密码").performClick();
        assertEquals(ModifyPayPswActivity.class.getName(), startedClass(settings));
        row(settings, "使用手势密码").performClick();
        assertEquals(BUserModifyGesturePswActivity.class.getName(), startedClass(settings));
        row(settings, "使用指纹密码").performClick();
        // The earlier startedClass calls have already taken their intents from the queue, so null
        // here means the fingerprint row started nothing.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    /** The login password and then the pay password are changed with codes sent to the phone. */
    @Test
    public void changeLoginAndPayPasswords() {
        AppBackend.User u = user("13800000107");
        FragmentActivity login = start(intent(ModifyLoginPswActivity.class));
        // The SMS code is read back from the server's record for the mobile, which is the value
        // the user would have received.
        click(login, R.id.to_get_sms);
        waitFor(() -> server.app.smsCodes.containsKey(u.mobile));
        type(login, R.id.user_psw, "wrong11");
        type(login, R.id.new_psw, "newpass7");
        type(login, R.id.sure_new_psw, "newpass8");
        type(login, R.id.user_code, server.app.smsCodes.get(u.mobile));
        click(login, R.id.to_next);
        // A mismatched confirmation is refused locally by toast, before the server can judge the
        // old password.
        assertEquals(login.getString(R.string.error_psw_input_differ), toast());
        type(login, R.id.sure_new_psw, "newpass7");
        click(login, R.id.to_next);
        // With the new passwords matching, the wrong old password is refused by the server in an
        // error dialog.
        waitFor(() -> errorShows("原密码错误"));
        type(login, R.id.user_psw, "secret1");
        click(login, R.id.to_next);
        waitFor(login::isFinishing);
        assertEquals("newpass7", u.password);

        Activity pay = start(intent(ModifyPayPswActivity.class));
        click(pay, R.id.to_get_sms);
        waitFor(() -> server.app.smsCodes.containsKey(u.mobile));
        // The pay-password screen now takes the login password just changed to "newpass7".
        type(pay, R.id.user_psw, "newpass7");
        type(pay, R.id.new_psw, "246810");
        type(pay, R.id.sure_new_psw, "246810");
        type(pay, R.id.user_code, server.app.smsCodes.get(u.mobile));
        click(pay, R.id.to_next);
        waitFor(pay::isFinishing);
        assertEquals("246810", u.payPwd);
    }

    /** A bound WeChat is unbound on the server; binding asks UMeng, which fails on a phone without WeChat. */
    @Test
    public void unbindWeChatAndFailToBindWithoutTheApp() {
        AppBackend.User u = signedIn("13800000108", "secret1");
        // Bound on the server, WeChat shows in the loaded user as wechatId 1, and the check box
        // starts checked.
        u.bound.put("wechat", "wx-108");
        UserRepertory.INSTANCE.refreshUser();
        waitFor(() -> Integer.valueOf(1).equals(UserRepertory.getUser().wechatId));
        Activity bound = start(intent(UserBoundActivity.class));
        CheckBox check = bound.findViewById(R.id.is_check);
        assertTrue(check.isChecked());
        check.performClick();
        waitFor(() -> Integer.valueOf(0).equals(UserRepertory.getUser().wechatId));
        assertFalse(u.bound.containsKey("wechat"));
        // The reference is kept so assertSame can later prove that no second reload replaced the
        // user.
        UserBean unbound = UserRepertory.getUser();
        check.performClick();
        // the switch turned back off sends no second unbind, and the user is not reloaded
        waitFor(() -> ShadowToast.showedToast("授权失败") && !callsInFlight());
        assertFalse(check.isChecked());
        // Exactly one unbind call was made, and no bind call, because authorisation failed.
        assertEquals(1, java.util.Collections.frequency(server.calls, "POST /remove/bound"));
        assertSame(unbound, UserRepertory.getUser());
        assertFalse(server.calls.contains("POST /bound"));
    }

    /** The legacy settings screen saves a new name and avatar; an empty name is refused. */
    @Test
    public void legacySettingsSaveNameAndAvatar() throws Exception {
        AppBackend.User u = user("13800000109");
        AppManager.getInstance().post(UserRepertory.getUser());
        Activity settings = start(intent(SettingActivity.class));
        // Only the first three and last four digits are shown: 13800000109 becomes 138****0109.
        assertEquals("138****0109", text(settings, R.id.my_id));
        type(settings, R.id.txt_name, "");
        click(settings, R.id.save);
        assertEquals(settings.getString(R.string.error_user_name_empty), toast());
        type(settings, R.id.txt_name, "老王");
        pickPhoto(settings, settings.findViewById(R.id.layout_1), 0xFFAA2222);
        click(settings, R.id.save);
        waitFor(() -> settings.isFinishing() && "老王".equals(UserRepertory.getUser().userName));
        assertTrue(server.card.objects.containsKey(u.extra.get("userImg")));
    }

    /** The old gesture must be drawn first (a wrong one is refused), then the new one twice; it then unlocks. */
    @Test
    public void changeGesture() {
        user("13800000110");
        Activity set = start(intent(BUserGestureActivity.class));
        // The same pattern drawn twice sets 0-1-2-5 as the stored gesture. The modify screen later
        // accepts it as the old one.
        draw(set, 0, 1, 2, 5);
        draw(set, 0, 1, 2, 5);
        // skipped after the old gesture is drawn, the screen keeps it
        ActivityController<BUserModifyGesturePswActivity> skipped =
                Robolectric.buildActivity(BUserModifyGesturePswActivity.class, intent(BUserModifyGesturePswActivity.class)).setup();
        draw(skipped.get(), 0, 1, 2, 5);
        click(skipped.get(), R.id.skip_gesture);
        // The skipped screen is driven through pause, stop and destroy so it is gone before the
        // modify screen is started fresh.
        skipped.pause().stop().destroy();
        Activity modify = start(intent(BUserModifyGesturePswActivity.class));
        assertEquals(modify.getString(R.string.tip_gesture_to_input), text(modify, R.id.tv_title));
        // 0-3-6-7 is not the stored gesture, so the title switches to the error tip and the screen
        // stays.
        draw(modify, 0, 3, 6, 7);
        assertEquals(modify.getString(R.string.tip_gesture_error), text(modify, R.id.tv_title));
        draw(modify, 0, 1, 2, 5);
        assertEquals(modify.getString(R.string.tip_gesture_to_set), text(modify, R.id.tv_title));
        // The new pattern must be drawn twice. The second, matching draw finishes the screen.
        draw(modify, 2, 4, 6, 7);
        draw(modify, 2, 4, 6, 7);
        assertTrue(modify.isFinishing());

        Activity unlock = start(intent(BUserGestureActivity.class));
        started(MainActivity.class);
        draw(unlock, 2, 4, 6, 7);
        assertNotNull(started(MainActivity.class));
    }

    /** The gesture switch in the settings is kept per phone; switched off, the gesture cannot be changed. */
    @Test
    public void gestureSwitch() {
        user("13800000111");
        FragmentActivity settings = start(intent(ModifyPswActivity.class));
        SwitchButton on = first(row(settings, "使用手势密码"), SwitchButton.class);
        assertTrue(on.isChecked());
        on.performClick();
        // The switch is saved under the phone number followed by "is_Gesture", and the getter's
        // default is true, so false proves the preference was written.
        assertFalse(PreUtils.INSTANCE.getBoolean("13800000111is_Gesture", true));
        row(settings, "使用手势密码").performClick();
        // With the switch off, the gesture row shows an error dialog instead of opening the modify
        // screen.
        waitFor(() -> errorShows("请先打开手势密码功能按钮"));
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    /** WeChat and QQ sign-in ask UMeng, which fails on a phone without those apps; no login is sent. */
    @Test
    public void weChatAndQqLoginFailWithoutTheApps() {
        Activity login = start(intent(BUserLoginActivity.class));
        click(login, R.id.iv_wx);
        waitFor(() -> "授权失败".equals(toast()));
        // Clearing the toasts keeps the QQ wait from passing on the toast the WeChat attempt left.
        ShadowToast.reset();
        click(login, R.id.iv_qq);
        waitFor(() -> "授权失败".equals(toast()));
        assertFalse(server.calls.contains("POST /login"));
    }

    /** An openid no account knows goes to registration, whose 已有账号 button binds it to an account by logging in. */
    @Test
    public void bindOpenIdToAnExistingAccount() {
        server.app.addUser("13800000112", "secret12");
        // The extras give the unknown openid and its style. 已有账号 passes them on to the bind
        // screen.
        Activity register = start(intent(BUserRegisterActivity.class).putExtra("openId", "qq-112").putExtra("bindStyle", "qq"));
        click(register, R.id.btn_login);
        Activity bind = start(awaitStart(BUserLoginBindActivity.class));
        // The bind style "qq" is shown as "QQ".
        assertEquals("QQ", text(bind, R.id.tv_bind_name));
        type(bind, R.id.user_phone, "13800000112");
        type(bind, R.id.user_psw, "secret12");
        click(bind, R.id.btn_login);
        awaitStart(MainActivity.class);
        // Logging in on the bind screen records the openid under "qq" on the existing account.
        assertEquals("qq-112", server.app.users.get("13800000112").bound.get("qq"));
    }

    /** After registering, the real-name step takes name, sex and ID (an empty name is refused), then the main screen. */
    @Test
    public void realNameStepAfterRegistering() {
        AppBackend.User u = user("13800000113");
        Activity toReal = start(intent(BUserRegisterToRealActivity.class));
        click(toReal, R.id.to_next);
        Activity real = start(awaitStart(BUserRegisterRealActivity.class));
        click(real, R.id.btn_toreal);
        // An empty name is reported in the screen's error text, not in a toast.
        assertEquals(real.getString(R.string.error_real_name_empty), text(real, R.id.error_txt));
        type(real, R.id.real_name, "王五");
        real.findViewById(R.id.to_user_sex).performClick();
        choose("男");
        type(real, R.id.real_id, ID);
        click(real, R.id.btn_toreal);
        awaitStart(MainActivity.class);
        assertEquals("王五", u.realName);
        assertEquals("S", u.realVerifyStatus);
    }
}
