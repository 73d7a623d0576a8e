/*
 * Tests the payment sheet that a phone top-up opens. Each test signs in a user with a wallet
 * balance and pay password, builds the top-up screen, and taps a face to reach the sheet. It then
 * pays by wallet, WeChat or Alipay. WeChat and Alipay run their own SDKs, which under Robolectric
 * end in their own failure messages. WeChat replies are replayed into the app through the SDK's
 * message channel. The top-up screen is built before each test and torn down after it, and
 * activities started later are read from its shadow.
 */
package com.briledex.ecentm.consumer.core.payment;

import static com.briledex.ecentm.consumer.core.pay.PayJobsTest.click;
import static com.briledex.ecentm.consumer.core.pay.PayJobsTest.dialogSays;
import static com.briledex.ecentm.consumer.core.pay.PayJobsTest.keys;
import static com.briledex.ecentm.consumer.core.pay.PayJobsTest.row;
import static com.briledex.ecentm.consumer.core.pay.PayJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.briledex.ecentm.consumer.AppTest;
import com.briledex.ecentm.consumer.R;
import com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneActivity;
import com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneResultActivity;
import com.briledex.ecentm.consumer.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import standin.AppBackend;

/** The pay sheet a phone top-up opens, WeChat and Alipay app payment through their SDKs, the WeChat callbacks. */
public class PaymentJobsTest extends AppTest {

    private AppBackend.User user;
    private ActivityController<RechargePhoneActivity> screen;
    private RechargePhoneActivity topUp;

    @Before
    public void account() {
        // Clears saved pay accounts so they cannot carry from one test into the next. The user
        // then gets 10000 cents (100.00) and the pay password the wallet test types.
        server.pay.accounts.clear();
        user = signedIn("13800000016", "pw");
        user.realVerifyStatus = "S";
        user.payPwd = "135790";
        user.cash = 10000;
        screen = Robolectric.buildActivity(RechargePhoneActivity.class).setup();
        topUp = screen.get();
    }

    @After
    public void close() {
        topUp.finish();
        // Runs the controller through the rest of its lifecycle so each test's screen is destroyed
        // before the next one is built.
        screen.pause().stop().destroy();
    }

    /** Taps the 50 yuan face for a number: the pay sheet opens on the channel list. */
    PaymentActivity sheet() {
        RecyclerView faces = topUp.findViewById(R.id.phone_list);
        // Waits for all nine faces to load before one is tapped; per the doc comment, row 4 is the
        // 50 yuan face.
        until(() -> faces.getAdapter().getItemCount() == 9);
        ((EditText) topUp.findViewById(R.id.phone_num)).setText("13912345678");
        while (shadowOf(topUp).getNextStartedActivity() != null) ; // the contacts permission request
        // Draining the starts above leaves only the sheet's start pending, so the activity taken
        // next is the sheet.
        row(faces, 4).findViewById(R.id.box).performClick();
        until(() -> shadowOf(topUp).peekNextStartedActivity() != null);
        return next(topUp);
    }

    static Fragment page(PaymentActivity sheet, int position) {
        return sheet.getSupportFragmentManager().findFragmentByTag("main" + position);
    }

    /** Picks the channel row of the sheet and pays. */
    static void payBy(PaymentActivity sheet, int channel) {
        // As the tests use them, row 0 is the wallet, 1 is WeChat and 2 is Alipay. The row's
        // content is selected before the pay button is clicked.
        Fragment list = page(sheet, PaymentActivity.INFOLIST);
        row(list.getView().findViewById(R.id.payment_list), channel).findViewById(R.id.content).performClick();
        click(list, R.id.btn);
    }

    /** What WeChat sends back to the app's entry screen through its SDK channel. */
    static Activity weChatAnswers(String entry, int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        PayResp resp = new PayResp();
        // The reply code decides the outcome: the tests send -2 for a cancelled payment and 0 for
        // success.
        resp.errCode = errCode;
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // The target is the app's package plus the given suffix, so the same reply can be aimed at
        // either entry class.
        args.targetClassName = app.getPackageName() + entry;
        args.content = "weixin://sendresp?appid=wxstandin";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        // The SDK delivers by starting an activity, and starting that intent gives the entry
        // screen after it has handled the reply.
        return start(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void walletPaysWithThePayPassword() {
        PaymentActivity sheet = sheet();
        Fragment list = page(sheet, PaymentActivity.INFOLIST);
        // The 50 yuan face costs 49.75 on the sheet, so 4975 cents are taken from the wallet.
        assertEquals("49.75", ((TextView) list.getView().findViewById(R.id.payment_price)).getText().toString());
        click(list, R.id.btn);
        // Paying by wallet switches the sheet to its password page, and keys are typed only once
        // that fragment is visible.
        until(() -> page(sheet, PaymentActivity.INPUT) != null && page(sheet, PaymentActivity.INPUT).isVisible());
        keys(page(sheet, PaymentActivity.INPUT), "135790");
        until(() -> shadowOf(topUp).peekNextStartedActivity() != null);
        assertEquals(RechargePhoneResultActivity.class.getName(), shadowOf(topUp).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sheet.isFinishing());
        // 10000 - 4975 leaves 5025 cents, and the sheet has closed behind the result screen.
        assertEquals(10000 - 4975, user.cash);
    }

    @Test
    public void aWalletShortOfThePriceCannotBeChosen() {
        // 1000 cents (10.00) is below the 49.75 price, so the wallet row is disabled and the pay
        // button ends on the WeChat message instead.
        user.cash = 1000;
        PaymentActivity sheet = sheet();
        Fragment list = page(sheet, PaymentActivity.INFOLIST);
        assertFalse(row(list.getView().findViewById(R.id.payment_list), 0).findViewById(R.id.content).isEnabled());
        click(list, R.id.btn);
        dialogSays("您未安装微信或者当前环境不支持微信支付");
    }

    @Test
    public void weChatAndAlipayEndInTheFailureTheirSdksGiveHere() {
        payBy(sheet(), 1);
        dialogSays("您未安装微信或者当前环境不支持微信支付");
        // The unified order is still requested from the server before the SDK reports WeChat
        // unavailable.
        assertTrue(server.calls.contains("GET /wxpay/unified-order"));
        // a phone has been up longer than the Alipay SDK's 3 s guard against double requests
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        payBy(sheet(), 2);
        dialogSays("支付失败");
        assertTrue(server.calls.contains("GET /alipay/trade"));
    }

    @Test
    public void weChatCallbacksReachTheApp() {
        payBy(sheet(), 1);
        dialogSays("您未安装微信或者当前环境不支持微信支付");
        // A cancel reply to the first entry class shows the cancel message. A success reply to the
        // second opens the top-up result. The plain WeChat entry activity closes at once.
        assertTrue(weChatAnswers(".ivt.wxapi.WXPayEntryActivity", -2).isFinishing());
        dialogSays("取消支付");
        assertTrue(weChatAnswers(".wxapi.WXPayEntryActivity", 0).isFinishing());
        assertEquals(RechargePhoneResultActivity.class.getName(), shadowOf(topUp).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start(new android.content.Intent(topUp, WXEntryActivity.class)).isFinishing());
    }
}
