/*
 * Tests of the petrol card screens against the test backend in server, using the sign-in,
 * text-click, text-lookup and wallet-payment helpers from RechargePhoneJobsTest. Each test seeds
 * the backend's gas cards or records for MOBILE, opens the main screen through the home life entry
 * and moves between screens by visible text. It then checks both what is shown and what the
 * backend holds: the added card, the wallet balance after a top-up, or a record's detail.
 */
package com.briledex.ecentm.consumer.core.rechargepetro;

import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.MOBILE;
import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.click;
import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.payByWallet;
import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.shows;
import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.walletUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.briledex.ecentm.consumer.AppTest;
import com.briledex.ecentm.consumer.R;
import com.briledex.ecentm.consumer.Router;
import com.briledex.ecentm.consumer.model.pojo.HomeLifeBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

import standin.AppBackend;

/** Petrol cards: the card list, adding a card, a top-up paid from the wallet, the records and a record's detail. */
public class RechargePetroJobsTest extends AppTest {

    /**
     * Opens the main screen the way the home "加油服务" entry does, starting from a blank activity.
     */
    private static RechargePetroMainActivity open() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Router.INSTANCE.skipLife(from, new HomeLifeBean("加油服务"));
        return next(from);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> json(String json) {
        return new Gson().fromJson(json, Map.class);
    }

    @Test
    public void cardAddedAndListed() {
        walletUser();
        // Removes any cards for MOBILE so the main screen shows its empty-list text.
        server.recharge.gasCards.remove(MOBILE);
        RechargePetroMainActivity main = open();
        waitFor(() -> shows(main, "您还没有添加过加油卡"));

        click(main, "中国石化加油卡");
        Activity add = next(main);
        ((EditText) add.findViewById(R.id.txt_name)).setText("张三");
        ((EditText) add.findViewById(R.id.txt_phone)).setText(MOBILE);
        EditText cardNo = add.findViewById(R.id.txt_cardNo);
        cardNo.setText("9030111122223333");
        add.findViewById(R.id.btn_add).performClick();
        // A 16-digit number is refused with a field error before any request, as the next line
        // checks.
        assertEquals("请输入19位正确的加油卡号", String.valueOf(cardNo.getError()));
        assertFalse(server.calls.contains("POST /bmop/gasCard/account/info"));
        // 19 digits pass, and adding the card leads to the card screen.
        cardNo.setText("1000111122223333444");
        add.findViewById(R.id.btn_add).performClick();
        waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        Activity card = next(add);

        // The card line masks the holder name down to its last character and keeps the first and
        // last four digits of the number.
        assertEquals("**三 | 1000****3444", ((TextView) card.findViewById(R.id.tv_card_info)).getText().toString());
        RechargePetroMainActivity again = open();
        waitFor(() -> shows(again, "****3444"));
    }

    @Test
    public void topUpPaidFromWallet() {
        AppBackend.User wallet = walletUser();
        // Cash is in fen: 50000 is 500 yuan, five times what walletUser gives.
        wallet.cash = 50000;
        server.recharge.gasCards.put(MOBILE, new ArrayList<>());
        server.recharge.gasCards.get(MOBILE).add(json("{operator:'cnpc',gasCardNo:'9030111122223333',gasCardName:'李四'}"));
        RechargePetroMainActivity main = open();

        // The seeded card is listed by its last four digits.
        click(main, "****3333");
        Activity card = next(main);
        click(card, "中国石油加油卡充值200元");
        // The agreement starts ticked, so this click clears it and the top-up is refused with a
        // toast.
        click(card, "我已阅读并同意《充值服务协议》");
        click(card, "立即充值");
        assertEquals("你没有同意服务协议", ShadowToast.getTextOfLatestToast());
        // Ticks the agreement again so the same top-up goes on to the payment sheet.
        click(card, "我已阅读并同意《充值服务协议》");
        click(card, "立即充值");
        Activity result = payByWallet(card, "123456");

        assertTrue(result instanceof RechargePetroCardResultActivity);
        assertTrue(shows(result, "￥200.00"));
        // The 200 yuan item costs the full 20000 fen from the wallet.
        assertEquals(50000 - 20000, wallet.cash);
        // get(0) is the only gasCard record after a top-up from an empty list.
        assertEquals("9030111122223333", server.recharge.records(MOBILE, "gasCard").get(0).get("gasCardNo"));
    }

    @Test
    public void recordsAndDetail() {
        walletUser();
        // A successful 100 yuan sinopec record, paid wholly by the N method with 10000 fen.
        server.recharge.records(MOBILE, "gasCard").add(json("{rechargeGasCardId:'G1',itemName:'中国石化加油卡充值100元',"
                + "operator:'sinopec',gasCardNo:'1000111122223333444',itemPrice:10000,payMethod:{N:10000},status:'S',"
                + "crtTime:'2026-12-01 10:00:00'}"));
        RechargePetroMainActivity main = open();

        // The tab_other tab opens the records screen.
        main.findViewById(R.id.tab_other).performClick();
        Activity records = next(main);
        click(records, "中国石化加油卡充值100元");
        Activity detail = next(records);

        assertEquals("交易成功", ((TextView) detail.findViewById(R.id.draw_type)).getText().toString());
        // The N payment of 10000 fen is shown as the balance part, 100.00 yuan.
        assertTrue(shows(detail, "余额支付100.00元"));
    }
}
