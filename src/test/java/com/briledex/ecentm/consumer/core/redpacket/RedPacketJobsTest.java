/*
 * Robolectric tests that drive the red-packet screens against the backend held in the static
 * `server`. Each test seeds a packet, as lenient JSON, into server.wallet.packets or the user's
 * gifts, then opens a screen through Router or a route helper and taps through it. It then checks
 * the text shown and the user's cash on the backend, which the tests count in hundredths (888
 * shows as 8.88). User and screen helpers come from the recharge and wallet tests. The screen is
 * 800dp tall.
 */
package com.briledex.ecentm.consumer.core.redpacket;

import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.MOBILE;
import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.click;
import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.route;
import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.shows;
import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.walletUser;
import static com.briledex.ecentm.consumer.core.wallet.WalletJobsTest.dialogShowing;
import static com.briledex.ecentm.consumer.core.wallet.WalletJobsTest.drawer;
import static com.briledex.ecentm.consumer.core.wallet.WalletJobsTest.opened;
import static com.briledex.ecentm.consumer.core.wallet.WalletJobsTest.walletTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.briledex.ecentm.consumer.AppManager;
import com.briledex.ecentm.consumer.AppTest;
import com.briledex.ecentm.consumer.R;
import com.briledex.ecentm.consumer.Router;
import com.briledex.ecentm.consumer.core.main.MainActivity;
import com.briledex.ecentm.consumer.core.wallet.DrawGoldActivity;
import com.briledex.ecentm.consumer.db.DBManager;
import com.briledex.ecentm.consumer.model.pojo.HomeLifeBean;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Map;

import standin.AppBackend;

/** RP1–RP3: gift packets (open, detail, records), consumption packets, the question round before a withdrawal. */
@Config(qualifiers = "h800dp")
public class RedPacketJobsTest extends AppTest {

    /**
     * Runs after each test so the next one starts with no open database, no seeded packets and no
     * activities left in AppManager's list.
     */
    @After
    public void close() {
        DBManager.colseManager();
        // The packet list lives on the static backend, so without clearing it one test's packet
        // would also appear in the next test's list.
        server.wallet.packets.clear();
        for (Activity screen : AppManager.getInstance().actList) AppManager.getInstance().unregister(screen);
    }

    @SuppressWarnings("unchecked")
    private static void packet(String json) {
        // With Map.class Gson accepts the single-quoted keys and strings, and it reads numbers
        // such as money:888 as doubles.
        server.wallet.packets.add(new Gson().fromJson(json, Map.class));
    }

    @Test
    public void giftPacketOpenedWithItsDetailAndRecords() {
        AppBackend.User user = walletUser();
        // The money of 888 hundredths should show as 8.88 on the detail screen and raise the cash
        // to the 10888 asserted below.
        packet("{giftId:'G1',note:'新春红包',giftType:'N',endTime:'2099-12-31 23:59:59',num:0,money:888,"
                + "msg:'新年快乐',condition:['real']}");
        BRedPackedMainActivity packets = route(Router.GET_GIFT);
        waitFor(() -> shows(packets, "新春红包"));

        packets.findViewById(R.id.to_get_red).performClick();
        // opened(packets) gives the screen that the tap on the list started.
        RedPacketDetailActivity detail = opened(packets);
        assertEquals("新年快乐", text(detail, R.id.desc));
        assertTrue(text(detail, R.id.tv_gold).startsWith("8.88"));
        // The detail shows the claimer's mobile only once the open call has returned, so this wait
        // also orders the cash check after the claim.
        waitFor(() -> shows(detail, MOBILE));
        assertEquals(10888, user.cash);

        packets.findViewById(R.id.to_red_stream).performClick();
        RedPacketStreamActivity records = opened(packets);
        waitFor(() -> shows(records, "新春红包"));
    }

    @Test
    public void aPacketAboveTheUsersLevelIsRefused() {
        walletUser();
        // The packet requires a level 'A' that walletUser() lacks, so tapping it must not claim
        // it.
        packet("{giftId:'G2',note:'金牌红包',giftType:'W',endTime:'2099-12-31 23:59:59',num:0,money:5000,condition:['A']}");
        BRedPackedMainActivity packets = route(Router.GET_GIFT);
        waitFor(() -> shows(packets, "金牌红包"));

        packets.findViewById(R.id.to_get_red).performClick();
        dialogShowing("会员等级不够");
        // server.calls records each request as "METHOD path"; the absence of the open call shows
        // the level check stops the claim before any request is sent.
        assertFalse(server.calls.contains("GET /gift/open/G2"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void consumptionPacketClaimed() {
        AppBackend.User user = walletUser();
        // amount 10000 should show as 100.00 in the list, and giftMoney 200 as ¥2.00 and 200 more
        // cash.
        user.gifts.add(new Gson().fromJson("{profitTipsId:'P1',giftMoney:200,amount:10000,crtTime:'2026-12-01 10:00:00'}",
                Map.class));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // skipLife picks the target screen from the home-life entry's title; next(home) returns
        // the activity it started.
        Router.INSTANCE.skipLife(home, new HomeLifeBean("红包列表"));
        ConsumeRedPacketListActivity list = next(home);
        waitFor(() -> shows(list, "下级消费100.00元"));

        click(list, "点击领取");
        ConsumeRedPacketActivity got = opened(list);
        assertEquals("￥2.00", text(got, R.id.tv_giftMoney));
        assertEquals(10200, user.cash);
        // Claiming removes the gift from the user's list on the backend, which is why the list
        // then shows it as already received.
        assertTrue(user.gifts.isEmpty());
        waitFor(() -> shows(list, "已领取红包2.00元"));
    }

    @Test
    public void questionRoundBeforeWithdrawing() {
        AppBackend.User user = drawer();
        MainActivity main = walletTab();
        waitFor(() -> shows(main, "100.00"));
        main.findViewById(R.id.to_draw_gold).performClick();
        dialogShowing("去答题").findViewById(R.id.btn_go_qa).performClick();
        WithdrawQAActivity qa = opened(main);

        // a wrong answer shows the right one, and the question is done again
        click(qa, "10元");
        assertEquals("正确答案是：\t50元", text(qa, R.id.tv_right_answer));
        click(qa, "重做一遍");
        click(qa, "50元");
        click(qa, "下一题");
        click(qa, "支付密码");
        click(qa, "下一题");
        click(qa, "1个工作日内");
        // Advances the paused main looper's clock by two seconds so work posted with a delay after
        // the last answer, here the move to the result screen, gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        WithdrawQAResultActivity result = opened(qa);
        assertEquals("￥1.00元", text(result, R.id.tv_tips_gift));
        // The ¥1.00 reward adds 100 hundredths: the 100.00 shown on the wallet tab (10000) becomes
        // 10100.
        assertEquals(10100, user.cash);
        result.findViewById(R.id.btn_go_withdraw).performClick();
        DrawGoldActivity draw = opened(result);
        // getIntExtra falls back to 0, so the test fails if the result screen does not pass
        // isAnswer=1 on to the withdrawal screen.
        assertEquals(1, draw.getIntent().getIntExtra("isAnswer", 0));
    }
}
