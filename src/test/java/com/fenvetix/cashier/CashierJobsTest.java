/*
 * Drives the cashier end to end under Robolectric against the backend held in the inherited server
 * field. Each test first calls session, which takes a token from a backend trade and starts the
 * payment flow. The tests then run card trades, scan-code collection, merchant registration or a
 * repayment alarm, and check both the client's replies and the merchant state the backend
 * recorded. The id, text and click helpers find views by resource name, so the tests need no
 * generated ids.
 */
package com.fenvetix.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.briledex.ecentm.consumer.AppTest;
import com.fenvetix.cashier.bean.ApiResponse;
import com.fenvetix.cashier.bean.ApiResponse2;
import com.fenvetix.cashier.common.AppConfig;
import com.fenvetix.cashier.model.RecordsResult;
import com.fenvetix.cashier.net.AlarmScheduler;
import com.fenvetix.cashier.net.api.CashierApi2;
import com.fenvetix.cashier.net.api.ResponseCallback;
import com.fenvetix.cashier.swiper.base.SwiperInfo;
import com.fenvetix.cashier.ui.core.BusinessCode;
import com.fenvetix.cashier.ui.core.BusinessListener;
import com.fenvetix.cashier.ui.core.FenvetixPayment;
import com.fenvetix.cashier.ui.phone.recordsquery.RecordDetail;
import com.kaola.sdk.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.LklBackend;

/** The LKL cashier's API calls, its merchant screens and its repayment reminders, against the stand-in cashier. */
public class CashierJobsTest extends AppTest {

    /** Opens the cashier session for the merchant's trade the way startPayment does; returns the screen it leads to. */
    static Activity session(LklBackend.Merchant m, String busid) {
        // The encryptData entry of the trade the backend creates for the merchant's mobile and
        // business id is the token startPayment takes.
        String token = (String) server.lkl.trade(m.mobile, busid, 10000).get("encryptData");
        // The listener ignores every outcome, because the tests read results from started
        // activities and backend state instead.
        FenvetixPayment.getInstance().startPayment(RuntimeEnvironment.getApplication(), new BusinessListener() {
            public void onBusinessSucceed(BusinessCode code, String param) {
            }

            public void onBusinessFailed(BusinessCode code, String param, String error) {
            }

            public void onBusinessTimeout(BusinessCode code) {
            }

            public void onInterrupted(BusinessCode code, int i, String error) {
            }
        }, token);
        // The intent startPayment queued on the application goes to start. The method then waits
        // until that first screen has queued an intent of its own and returns what next yields for
        // it. The registration test uses that as its form.
        Activity validate = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitFor(() -> shadowOf(validate).peekNextStartedActivity() != null);
        return next(validate);
    }

    @Test
    public void cardTradesRecordsAndReceiptReachTheCashier() throws Exception {
        LklBackend.Merchant m = server.lkl.merchant("13800000021");
        // Set before the session; the registration test later expects the backend to move a
        // merchant to "2".
        m.lklStatus = "1";
        session(m, "B00001");
        CashierApi2 api = CashierApi2.getInstance();
        SwiperInfo card = new SwiperInfo("622202******0123", "A1B2C3D4E5F60718", "5F3C");
        // Without a PIN the swipe is answered with code 1030, while the same card with a PIN set
        // gets 0000.
        ApiResponse2 unsigned = api.commitSwipeTransaction(card, "", "0", "", "12345", AppConfig.merchantId);
        assertEquals("1030", unsigned.code);
        card.setPin("0412AC89ABCDEF67");
        assertEquals("0000", api.commitSwipeTransaction(card, "", "0", "", "12345", AppConfig.merchantId).code);

        // The window must hold exactly the one trade just committed. Its amount comes back as
        // 123.45 for the "12345" sent, so the amount travels in minor units.
        RecordsResult page = api.queryRecordPage("", "", "", "1", "2026-12-01 00:00:00", "2026-12-31 23:59:59", AppConfig.merchantId);
        assertEquals("1", page.getSuccessCount());
        RecordDetail record = (RecordDetail) page.getRecords().getRecordDetailList().get(0);
        assertEquals("123.45", record.getDealAmount());
        // Any bitmap serves as the receipt; the check is that the backend files the merchant
        // mobile under the record's sid.
        Bitmap receipt = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        assertTrue(api.uploadPhoto(record.getSid(), m.mobile, record.getSysSeq(), record.getSeries(), receipt).isSuccess());
        assertEquals(m.mobile, m.trans.get(record.getSid()).get("receipt"));

        // Cancelling sets the trade's status to 01. The IC submission after it reuses the same
        // card with ICC data and a TC value added.
        assertTrue(api.cancelRecordTransaction(record, card).isSuccess());
        assertEquals("01", m.trans.get(record.getSid()).get("status"));
        card.setIcc55("9F2608A1B2C3D4E5F60718DF3105000000000095050000000000");
        card.setTCValue("A1B2C3D4E5F60718");
        ApiResponse tc = api.submitIcTransaction(AppConfig.merchantId, m.mobile, card, "12345", "2", "1CH", "");
        assertTrue(tc.isSuccess());
    }

    @Test
    public void scanCodeCollectionIsRevokedAndBanksAndAreasAreListed() throws Exception {
        LklBackend.Merchant m = server.lkl.merchant("13800000022");
        session(m, "B00001");
        CashierApi2 api = CashierApi2.getInstance();
        // Capacity 2 fits the two replies expected, one from the collection and one from the
        // revocation. Each poll waits up to ten seconds because replies arrive only through the
        // callback.
        BlockingQueue<ApiResponse2> replies = new ArrayBlockingQueue<>(2);
        ResponseCallback callback = new ResponseCallback() {
            public void onSuccess(ApiResponse2 response) {
                replies.add(response);
            }

            public void onEvent() {
            }
        };
        api.collectScanCode("2500", "284563917202611111", "", 1, callback);
        ApiResponse2 collected = replies.poll(10, TimeUnit.SECONDS);
        String order = ((org.json.JSONObject) collected.data).getString("orderCode");
        // The order code from the collection reply names the order to revoke.
        api.revokeScanCode(order, 0, "", callback);
        assertEquals("01", ((org.json.JSONObject) replies.poll(10, TimeUnit.SECONDS).data).getString("status"));
        // Takes the first trade the backend recorded for this merchant and checks that the scanned
        // code was stored as dimencode.
        Map<String, Object> trade = m.trans.values().iterator().next();
        assertEquals("284563917202611111", trade.get("dimencode"));

        // An empty code lists top-level areas, while 320000 lists that area's children.
        assertEquals("[上海市, 江苏省]", api.queryAreaList("").toString());
        assertEquals("[南京市, 苏州市]", api.queryAreaList("320000").toString());
        ApiResponse2 branches = api.queryBankConf("308", "320100");
        assertEquals("招商银行南京分行新街口支行", ((org.json.JSONArray) branches.data).getJSONObject(0).getString("name"));
    }

    @Test
    public void merchantRegistrationTakesThreeStepsAndTheFaceCheck() {
        LklBackend.Merchant m = server.lkl.merchant("13800000023");
        // Camera and storage permissions are granted before the session, ahead of the photo and
        // face-check steps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppConfig.merchantInfo.setRealName("钱七");  // as an earlier merchant's session left it
        Activity register = session(m, "B00002");
        // The field must be blank even though AppConfig.merchantInfo still holds a name.
        assertEquals("", ((TextView) register.findViewById(id("realName"))).getText().toString());
        text(register, "realName", "赵六");
        text(register, "idCardId", "11010519491231002X");
        text(register, "email", "zl@example.com");
        // Each photo button starts an activity, which the test answers with RESULT_OK and a small
        // bitmap under the data extra.
        for (String side : new String[]{"shoudan_id_photo_front", "shoudan_id_photo_back"}) {
            click(register, side);
            shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888)));
        }
        // Bytes are set before the face check starts; the liveness screen's result is passed back
        // to the form, and the button text changing marks the check as done.
        MainActivity.capture = new byte[]{1, 2, 3};
        click(register, "face_check");
        Intent liveness = shadowOf(register).getNextStartedActivity();
        Activity camera = start(liveness);
        shadowOf(register).receiveResult(liveness, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        waitFor(() -> "已认证".equals(((TextView) register.findViewById(id("face_check"))).getText().toString()));
        click(register, "btn_next_baseinfo");

        // A four-character name is refused with a toast. Idling the main looper lets that toast
        // post before it is read. The nine-character name that follows passes.
        text(register, "businessName", "赵六小吃");
        click(register, "btn_next_merchant");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("商户名称不小于七位", ShadowToast.getTextOfLatestToast());
        text(register, "businessName", "赵六小吃徐汇店分店");
        text(register, "userAddress_homeAddr", "徐汇区2号");
        click(register, "btn_next_merchant");

        assertEquals("个人账户", ((TextView) register.findViewById(id("accountType"))).getText().toString());
        click(register, "bankName");
        Intent toBanks = shadowOf(register).getNextStartedActivity();
        Activity banks = start(toBanks);
        ListView list = banks.findViewById(id("fenvetix_list"));
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Picks the list item at position 1. Its result, returned to the form, is what leads the
        // backend to store bankNo 105.
        list.performItemClick(null, 1, 1);
        shadowOf(register).receiveResult(toBanks, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        text(register, "accountNo", "6217001234567890");
        ((CheckBox) register.findViewById(id("agreement"))).setChecked(true);
        click(register, "btn_next_bank");
        // The last step registers with the backend, and waitFor covers the delay before the
        // success screen is queued. The backend must then show status 2, the chosen bank, and the
        // name and ID number from the first step.
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        assertTrue(shadowOf(register).getNextStartedActivity().getComponent().getClassName().endsWith("MerchantRegisterSucceedActivity"));
        assertEquals("2", m.lklStatus);
        assertEquals("105", m.registration.get("bankNo"));
        assertEquals("赵六", m.registration.get("accountName"));
        assertEquals("11010519491231002X", m.registration.get("idcard"));
    }

    @Test
    public void repaymentReminderNotifiesAndIsArmedAgainForNextMonth() {
        Context context = RuntimeEnvironment.getApplication();
        // The alarm is armed for day 15 at the current hour. Only month and day are checked, and %
        // 12 rolls December to January: month 11 gives (11 + 1) % 12 = 0.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        AlarmScheduler.getInstance().scheduleNextMonthAlarm(context, 7, hour, 30, 15, "信用卡还款日提醒");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals((Calendar.getInstance().get(Calendar.MONTH) + 1) % 12, at.get(Calendar.MONTH));
        assertEquals(15, at.get(Calendar.DAY_OF_MONTH));

        // Idling the main looper after firing lets the receiver post its notification. One alarm
        // still scheduled afterwards means the reminder was armed again, and cancelling id 7
        // removes it.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("信用卡还款日提醒", shadowOf(shown).getContentText());
        assertEquals(1, alarms.getScheduledAlarms().size());
        AlarmScheduler.getInstance().cancelHuandaiAlarm(context, 7);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    /**
     * getIdentifier returns 0 when the application package has no id of that name.
     */
    static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    static void text(Activity a, String name, String text) {
        ((TextView) a.findViewById(id(name))).setText(text);
    }

    /**
     * A missing name fails here rather than silently, since the found view is used at once.
     */
    static void click(Activity a, String name) {
        a.findViewById(id(name)).performClick();
    }
}
