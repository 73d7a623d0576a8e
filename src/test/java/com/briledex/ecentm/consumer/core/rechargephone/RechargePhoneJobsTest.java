/*
 * Tests for phone and data top-ups, plus helpers imported by the petrol and video tests.
 * walletUser signs in a paying account; route opens a screen through the router; shows and click
 * find views by visible text; payByWallet walks the payment sheet. Each test seeds backend state
 * for MOBILE, moves through screens by text, pays with the password digits, and checks the result
 * screen, the wallet cash and the record the backend stored. Contacts serves three fixed contacts
 * to the contact picker.
 */
package com.briledex.ecentm.consumer.core.rechargephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.briledex.ecentm.consumer.AppTest;
import com.briledex.ecentm.consumer.R;
import com.briledex.ecentm.consumer.Router;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Map;

import standin.AppBackend;

/** Phone and data top-ups paid from the wallet, picking a contact, the records and a record's detail. */
public class RechargePhoneJobsTest extends AppTest {

    /**
     * The signed-in number, also the key under which the backend keeps this user's records and gas
     * cards.
     */
    public static final String MOBILE = "13800138000";

    /**
     * A real-named account with 100 yuan in its wallet and the pay password 123456, on a phone that lets the app read
     * its contacts.
     */
    public static AppBackend.User walletUser() {
        // Granted before sign-in, so any screen reading contacts already holds the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        AppBackend.User wallet = signedIn(MOBILE, "pw");
        wallet.realVerifyStatus = "S";
        // Cash is in fen, so 10000 is 100 yuan; tests check charges against it, as in 10000 -
        // 1990.
        wallet.cash = 10000;
        wallet.payPwd = "123456";
        return wallet;
    }

    /** Opens an APP:// route from another screen and starts the screen it leads to. */
    public static <T extends Activity> T route(String name) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The route is Router.BASE followed by the given name.
        Router.INSTANCE.skipBanner(from, Router.BASE + name);
        return next(from);
    }

    public static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case, so
        // a partial label is enough.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the view showing the text, or its nearest clickable parent. */
    public static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Fails with the missing text rather than an index error when nothing matches.
        assertFalse("nothing shows " + text, found.isEmpty());
        View view = found.get(0);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    public static void click(Activity activity, String text) {
        // Waits first, because screens filled from a backend reply show their text only later.
        waitFor(() -> shows(activity, text));
        click(activity.getWindow().getDecorView(), text);
    }

    /** Waits for the screen to open the payment sheet, pays there from the wallet, and starts the result screen. */
    public static <T extends Activity> T payByWallet(Activity from, String password) {
        // The screen opens the payment sheet only after its order request answers, so this waits
        // for it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Activity sheet = next(from);
        // Chooses the wallet balance as the paying method before confirming.
        click(sheet, "可提现余额");
        sheet.findViewById(R.id.btn).performClick();
        // The password keypad appears only after the confirm button, so this waits for it.
        waitFor(() -> sheet.findViewById(R.id.view_keyboard) != null);
        // Each character of the password is clicked by its key label.
        for (char key : password.toCharArray()) click(sheet.findViewById(R.id.view_keyboard), String.valueOf(key));
        // The sheet finishes as soon as the last digit is typed.
        assertTrue(sheet.isFinishing());
        // The result screen is started by the screen that asked for payment, not by the sheet.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from);
    }

    @Test
    public void phoneTopUpPaidFromWallet() {
        AppBackend.User wallet = walletUser();
        RechargePhoneActivity phone = route(Router.RECHARGE_PHONE);
        // Waits for the hint to show the signed-in number's own carrier, a sign the screen has
        // loaded.
        waitFor(() -> text(phone, R.id.tv_hint).equals("我(中国移动)"));

        click(phone, "20.00元");
        Activity result = payByWallet(phone, "123456");

        assertTrue(result instanceof RechargePhoneResultActivity);
        assertEquals("手机话费充值", text(result, R.id.pay_name));
        // The 20 yuan item costs 19.90, the same 1990 fen taken from the wallet.
        assertEquals("￥19.90", text(result, R.id.pay_num));
        assertEquals(10000 - 1990, wallet.cash);
        assertEquals("S", server.recharge.records(MOBILE, "mobile").get(0).get("status"));
    }

    @Test
    public void dataTopUpPaidFromWallet() {
        AppBackend.User wallet = walletUser();
        RechargeFlowActivity flow = route(Router.RECHARGE_FLOW);

        // The tab label holds the carrier, the type and the area, separated by tabs.
        click(flow, "中国移动\t流量\t省内");
        click(flow, "省内流量1G");
        Activity result = payByWallet(flow, "123456");

        assertEquals("手机流量充值", text(result, R.id.pay_name));
        // The 1G item takes 2400 fen.
        assertEquals(10000 - 2400, wallet.cash);
        assertEquals("1G", server.recharge.records(MOBILE, "flow").get(0).get("itemFlow"));
    }

    /** The phone's contacts, as the contacts provider would give them. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor.addRow needs exactly one value per requested column, so these rows fit
            // only a four-column projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Three contacts: a mobile written with +86 and dashes, a landline, and a mobile with
            // dashes.
            cursor.addRow(new Object[]{"李四", "+86 186-0000-1234", 0, 7});
            cursor.addRow(new Object[]{"王五", "028-8888888", 0, 8});
            cursor.addRow(new Object[]{"赵六", "130-2800-1234", 0, 9});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactPickedThenPaid() {
        walletUser();
        // Registers the provider under the contacts authority, so the picker's contact queries
        // reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The controller is kept so the screen can be paused and resumed after the pick.
        ActivityController<RechargePhoneActivity> controller =
                Robolectric.buildActivity(RechargePhoneActivity.class, new Intent()).setup();
        RechargePhoneActivity phone = controller.get();
        // the amounts are in before the contact list takes over the shared presenter, which would get them otherwise
        waitFor(() -> shows(phone, "20.00元"));

        phone.findViewById(R.id.to_phone_list).performClick();
        Activity contacts = next(phone);
        // The landline contact is left out of the list, while the dashed mobile is shown.
        assertFalse(shows(contacts, "王五"));
        assertTrue(shows(contacts, "赵六"));
        click(contacts, "李四");
        // Picking a contact closes the list at once.
        assertTrue(contacts.isFinishing());
        // Pause and resume bring the top-up screen back to the front, as closing the list does.
        controller.pause().resume();

        // The +86 prefix and the dashes are dropped from the picked number.
        assertEquals("18600001234", text(phone, R.id.phone_num));
        assertEquals("李四(中国联通)", text(phone, R.id.tv_hint));
        click(phone, "20.00元");
        assertTrue(payByWallet(phone, "123456") instanceof RechargePhoneResultActivity);
        // The top-up goes to the picked number, not to the signed-in one.
        assertEquals("18600001234", server.recharge.records(MOBILE, "mobile").get(0).get("mobile"));
    }

    @Test
    public void recordsAndDetail() {
        walletUser();
        // A successful 50 yuan top-up paid with 4975 fen by the N method.
        server.recharge.records(MOBILE, "mobile").add(new Gson().fromJson("{orderId:'T1',name:'手机话费充值50元',"
                + "mobile:'" + MOBILE + "',itemValue:5000,price:4975,payMethod:{N:4975},status:'S',"
                + "crtTime:'2026-12-01 10:00:00',rechargeTime:'2026-12-01 10:00:05'}", Map.class));
        RechargePhoneActivity phone = route(Router.RECHARGE_PHONE);

        phone.findViewById(R.id.tab_other).performClick();
        Activity records = next(phone);
        // The row text is built from itemValue 5000 and status S.
        click(records, "50.00元话费充值\t成功");
        Activity detail = next(records);

        assertEquals("交易成功", text(detail, R.id.draw_type));
        // The N payment of 4975 fen is shown as 49.75 yuan.
        assertTrue(shows(detail, "余额支付49.75元"));
    }
}
