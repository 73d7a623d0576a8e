/*
 * Runs the wallet screens under Robolectric on an 800dp-tall configuration against AppTest's
 * `server`. Its wallet store of flows and withdrawals lasts for the whole class and is cleared
 * after each test. Each test seeds a user through `walletUser` or `drawer`, opens MainActivity on
 * its wallet tab, and then follows the screens it starts through `opened` and `next`. Tests wait
 * on texts in activity windows and dialogs. Server amounts are in hundredths of a yuan, so 10000
 * shows as 100.00.
 */
package com.briledex.ecentm.consumer.core.wallet;

import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.MOBILE;
import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.click;
import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.shows;
import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.walletUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.briledex.ecentm.consumer.AppManager;
import com.briledex.ecentm.consumer.AppTest;
import com.briledex.ecentm.consumer.R;
import com.briledex.ecentm.consumer.core.main.MainActivity;
import com.briledex.ecentm.consumer.db.DBManager;
import com.daotangbill.exlib.ui.MultiStateView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.AppBackend;

/** On a phone tall enough for the whole wallet tab: the wallet tab and its cache, withdrawing, withdrawal records, the flow with its calendar, refunds, e-beans. */
@Config(qualifiers = "h800dp")
public class WalletJobsTest extends AppTest {

    /**
     * Closes the cache and forgets the records of the server, which serves the whole class; and the screens left open
     * leave EventBus, which outlives the test, so they take no later events.
     */
    @After
    public void close() {
        DBManager.colseManager();
        server.wallet.flows.clear();
        server.wallet.withdrawals.clear();
        for (Activity screen : AppManager.getInstance().actList) AppManager.getInstance().unregister(screen);
    }

    /** A wallet user (100 yuan, pay password 123456) who may withdraw to a bound settlement card. */
    public static AppBackend.User drawer() {
        // Starts from `walletUser`'s 100-yuan user, then enables cash-out and binds a settlement
        // card whose bank name appears on the withdraw screen.
        AppBackend.User user = walletUser();
        user.wallet.put("iscash", true);
        user.debitCardStatus = "S";
        user.debitNo = "6222020200001234";
        user.debitBank = "工商银行";
        return user;
    }

    /** The main screen on its wallet tab, the wallet loaded. */
    public static MainActivity walletTab() {
        MainActivity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // radio3 is the wallet tab; the wait below then checks both its view and the cached
        // wallet.
        main.findViewById(R.id.radio3).performClick();
        // the answer is in once the cache holds its iscash (the cache an earlier test left may show the same balance)
        waitFor(() -> main.findViewById(R.id.to_draw_gold) != null && server.app.users.get(MOBILE).wallet.get("iscash")
                .equals(DBManager.getInstance(main).loadWallet().iscash));
        return main;
    }

    /** Opens an entry of the wallet tab's menu, below the balance. */
    private static <T extends Activity> T menu(MainActivity main, String entry) {
        // Clicks the menu entry by its text, then waits past any permission requests for the
        // screen it opens.
        click(main, entry);
        return opened(main);
    }

    /** The next screen the activity started, past the system's permission requests. */
    public static <T extends Activity> T opened(Activity from) {
        waitFor(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            // An intent without a component is popped off the queue, so the next round peeks at
            // the intent after it. The wait ends only when an intent naming an activity is at the
            // head.
            if (next != null && next.getComponent() == null) shadowOf(from).getNextStartedActivity();
            return next != null && next.getComponent() != null;
        });
        // `next` then takes that intent. The generic return type means a screen of another class
        // fails with a ClassCastException at the caller.
        return next(from);
    }

    /** The dialog showing the text, once it shows. */
    public static Dialog dialogShowing(String text) {
        // Every round re-reads the latest dialog, so a newer dialog replaces an older one. A
        // dialog that has been dismissed does not count.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        return ShadowDialog.getLatestDialog();
    }

    private static String day(int offset) {
        // Today shifted by `offset` days, in the default time zone: 0 is now, and -10 is the same
        // time ten days ago.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        // Formatted in the same pattern as the times seeded on the server, with the default
        // locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
    }

    @Test
    public void overviewIsShownAndCached() {
        AppBackend.User user = walletUser();
        // With the usable 10000 and the locked 2000, the 120.00 awaited below is 12000 hundredths.
        user.wallet.put("lockGold", 2000);
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("messageId", "m1");
        message.put("messageType", 2);
        message.put("content", "您收到了5个e豆");
        message.put("tag", "ebeans");
        // A message tagged "ebeans" is expected to pop up as a dialog over the wallet tab.
        user.messages.add(message);
        MainActivity main = walletTab();

        waitFor(() -> shows(main, "120.00"));
        // The cache holds the usable amount as the server sent it, in hundredths.
        assertEquals(Integer.valueOf(10000), DBManager.getInstance(main).loadWallet().usebleGold);
        dialogShowing("您收到了5个e豆").findViewById(R.id.btn).performClick();
        // Dismissing the dialog makes the app report the message to the server.
        waitFor(() -> server.calls.contains("POST /view/message/info"));
    }

    @Test
    public void withdrawWithThePayPassword() {
        AppBackend.User user = drawer();
        MainActivity main = walletTab();
        waitFor(() -> shows(main, "100.00"));
        main.findViewById(R.id.to_draw_gold).performClick();
        // On this first dialog, `btn_cancel` is the button that continues to the withdraw screen.
        dialogShowing("直接提现").findViewById(R.id.btn_cancel).performClick();
        DrawGoldActivity draw = opened(main);
        waitFor(() -> text(draw, R.id.can_draw_num).equals("可用余额 100.00 元"));
        assertTrue(shows(draw, "工商银行"));

        EditText amount = draw.findViewById(R.id.to_name);
        amount.setText("20");
        draw.findViewById(R.id.to_draw).performClick();
        // 20 yuan is below the minimum, so a dialog with the too-small message appears instead of
        // the pay prompt.
        dialogShowing(draw.getString(R.string.error_draw_gold_num_to_small));
        amount.setText("60");
        // Three seconds of looper time pass the two-second double-tap guard before the second
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        draw.findViewById(R.id.to_draw).performClick();
        Dialog pay = dialogShowing("请输入支付密码");
        ((EditText) pay.findViewById(R.id.psw_edit)).setText("123456");
        pay.findViewById(R.id.btn2).performClick();

        DrawGoldTypeActivity status = opened(draw);
        assertEquals("提现处理中", text(status, R.id.draw_type));
        // 10000 less the 60 yuan withdrawn, 6000, leaves 4000.
        assertEquals(4000, user.cash);
        assertEquals(1, server.wallet.withdrawals.get(MOBILE).size());
    }

    @Test
    public void withdrawalRecordsAndAFailedOneRefunded() {
        AppBackend.User user = drawer();
        // Two pending 60-yuan withdrawals, W0 and W1, are dated today. They are added straight to
        // the store, so the balance stays at 10000.
        for (int i = 0; i < 2; i++) {
            Map<String, Object> w = new LinkedHashMap<>();
            w.put("cashoutId", "W" + i);
            w.put("applyTime", day(0));
            w.put("amount", 6000);
            w.put("bankName", "工商银行");
            w.put("cardNo", "1234");
            server.wallet.withdrawals.computeIfAbsent(MOBILE, k -> new ArrayList<>()).add(w);
        }
        // Failing W1 refunds its 6000: 10000 + 6000 = 16000.
        assertTrue(server.wallet.settle(MOBILE, "W1", false, "卡号有误"));
        assertEquals(16000, user.cash);

        MainActivity main = walletTab();
        DrawGoldListActivity records = menu(main, "提现记录");
        waitFor(() -> shows(records, "提现失败"));
        // W0 is still pending while W1 shows as failed.
        assertTrue(shows(records, "提现处理中"));
        click(records, "提现失败");
        DrawGoldTypeActivity failed = next(records);
        assertTrue(shows(failed, "原因：卡号有误"));
        assertTrue(shows(failed, "未到账"));

        // the refund shows in the refund records, and its detail comes from the flow
        RefundGoldActivity refunds = menu(main, "退款记录");
        waitFor(() -> shows(refunds, "提现退款"));
        click(refunds, "提现退款");
        GoldStreamDetailActivity detail = next(refunds);
        waitFor(() -> shows(detail, "+60.00元"));
        assertTrue(shows(detail, "卡号有误"));
    }

    /** Turns a wheel of a date picker as a finger would, so that it reports the new date. */
    private static void turn(View picker, String date) throws Exception {
        // The private `setValueInternal` is called with notify true, so the picker's value-change
        // listener fires just as it does on a drag. A plain `setValue` does not notify.
        Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        turn.setAccessible(true);
        // The first ten characters, "yyyy-MM-dd", split into year, month and day. The wheels 0 to
        // 2 are set in that order, so this relies on the picker's children being in that order.
        String[] parts = date.substring(0, 10).split("-");
        for (int i = 0; i < 3; i++) turn.invoke(((ViewGroup) picker).getChildAt(i), Integer.parseInt(parts[i]), true);
    }

    @Test
    public void flowFilteredByTheCalendarAndItsDetail() throws Exception {
        AppBackend.User user = walletUser();
        // The returned map is kept so its `flowId` can be tampered with below.
        Map<String, Object> lkl = server.wallet.flow(user, "lkl", "拉卡拉收款", 10000, "S");
        server.wallet.flow(user, "e", "提现", -6000, "S");
        // Ten days back, this entry falls outside the default range of the flow screen.
        server.wallet.flow(user, "g", "旧红包", 500, "S").put("flowTime", day(-10));
        MainActivity main = walletTab();
        GoldStreamActivity flow = menu(main, "流水记录");

        // 10000 − 6000 = 4000, shown as 40.00. The old 500 is not yet included.
        waitFor(() -> text(flow, R.id.all_total).equals("总计：40.00元"));
        assertFalse(shows(flow, "旧红包"));
        flow.findViewById(R.id.stream_time).performClick();
        Dialog calendar = dialogShowing("至");
        // Starting the range twelve days back takes in the old entry: 4000 + 500 = 4500, shown as
        // 45.00.
        turn(calendar.findViewById(R.id.date_form), day(-12));
        calendar.findViewById(R.id.btn2).performClick();
        waitFor(() -> shows(flow, "旧红包"));
        assertEquals("总计：45.00元", text(flow, R.id.all_total));

        // the first detail query fails, and retry brings the detail
        Object id = lkl.put("flowId", "gone");
        click(flow, "拉卡拉收款");
        GoldStreamDetailActivity detail = next(flow);
        MultiStateView state = detail.findViewById(R.id.multi_state_view);
        waitFor(() -> state.getViewState() == MultiStateView.VIEW_STATE_ERROR);
        lkl.put("flowId", id);
        state.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.retry).performClick();
        waitFor(() -> shows(detail, "+100.00元"));
        assertEquals(MultiStateView.VIEW_STATE_CONTENT, state.getViewState());
        assertTrue(shows(detail, "流水号"));
    }

    @Test
    public void flowOfTheTypeHandedOver() {
        AppBackend.User user = walletUser();
        server.wallet.flow(user, "lkl", "拉卡拉收款", 10000, "S");
        server.wallet.flow(user, "e", "提现", -6000, "S");
        GoldStreamActivity flow = start(new Intent(RuntimeEnvironment.getApplication(), GoldStreamActivity.class)
                .putExtra("type", "lkl"));

        // The "type" extra limits the list to the lkl flow, so only its 10000 counts.
        waitFor(() -> text(flow, R.id.all_total).equals("总计：100.00元") && text(flow, R.id.type_box).equals("拉卡拉收款"));
        assertFalse(shows(flow, "提现"));
    }

    @Test
    public void eBeanRecords() {
        AppBackend.User user = walletUser();
        // 5 − 3 leaves 2 beans, the value awaited in `credit_gold`.
        server.wallet.addBeans(user, "每日签到", 5);
        server.wallet.addBeans(user, "兑换话费", -3);
        MainActivity main = walletTab();
        waitFor(() -> text(main, R.id.credit_gold).equals("2"));
        main.findViewById(R.id.ll_EBean).performClick();
        EBeanListActivity beans = opened(main);

        assertEquals("当前2个", text(beans, R.id.tv_bean_num));
        waitFor(() -> shows(beans, "每日签到"));
        assertTrue(shows(beans, "+5") && shows(beans, "-3"));
    }
}
