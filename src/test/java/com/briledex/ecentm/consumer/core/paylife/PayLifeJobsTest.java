/*
 * Drives the life-bill screen against the test server. A bill is chosen by type, province and
 * company, the account number is looked up, and the debt is paid from the wallet. The test then
 * checks the wallet, the account and the server's record. A second test checks that an empty
 * account number is refused.
 */
package com.briledex.ecentm.consumer.core.paylife;

import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.MOBILE;
import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.click;
import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.payByWallet;
import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.route;
import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.shows;
import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.walletUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.briledex.ecentm.consumer.AppTest;
import com.briledex.ecentm.consumer.R;
import com.briledex.ecentm.consumer.Router;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.AppBackend;
import standin.RechargeBackend;

/** A life bill (type, firm, account) paid from the wallet through the payment sheet. */
public class PayLifeJobsTest extends AppTest {

    /**
     * The screen's steps are fragments tagged "main" plus their position, so a step constant such
     * as SET_1 or SET_PAY finds that step's view.
     */
    private static View page(PayLifeActivity life, int position) {
        return life.getSupportFragmentManager().findFragmentByTag("main" + position).getView();
    }

    @Test
    public void electricityBillPaidFromWallet() {
        AppBackend.User wallet = walletUser();
        // Amounts are in cents: the wallet holds 20000 (200.00), and the account below owes 12345,
        // which the screen shows as 123.45元.
        wallet.cash = 20000;
        RechargeBackend.LifeAccount account = new RechargeBackend.LifeAccount("张三", "成都市武侯区一号", 12345);
        // The key is a string, so the number typed on the first step must match it exactly,
        // leading zeros included.
        server.recharge.lifeAccounts.put("0012345678", account);
        PayLifeActivity life = route(Router.PAY_FOR_LIFE);

        click(life, "电费");
        click(life, "缴费单位");
        // The company picker is a popup window, not a dialog, so the test waits for the
        // application's latest popup and then for its province list before tapping.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow provinces = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        waitFor(() -> shows(provinces.getContentView(), "四川省"));
        click(provinces.getContentView(), "四川省");
        click(life, "成都市供电公司");
        ((EditText) page(life, PayLifeActivity.SET_1).findViewById(R.id.set_num_id)).setText("0012345678");
        // The account number above is typed straight into the first step's field before the lookup
        // is asked for.
        click(life, "下一步");
        // Waits until the lookup has filled in the owner's address and the owed 12345 cents shown
        // as 123.45元.
        waitFor(() -> shows(life, "成都市武侯区一号") && shows(life, "123.45元"));
        ((EditText) page(life, PayLifeActivity.SET_PAY).findViewById(R.id.set_num)).setText("123.45");
        // The amount typed on the pay step above equals the whole debt, which the asserts below
        // rely on.
        click(life, "立即缴费");
        Activity result = payByWallet(life, "123456");

        assertTrue(shows(result, "电费充值"));
        assertTrue(shows(result, "￥123.45"));
        // 20000 - 12345 leaves 7655 cents in the wallet, and the account's debt drops to 0.
        assertEquals(20000 - 12345, wallet.cash);
        assertEquals(0, account.owed);
        // The server files the payment under the signed-in mobile and kind "life", and the first
        // record must carry this project id for the chosen company.
        assertEquals("c2680", server.recharge.records(MOBILE, "life").get(0).get("projectId"));
    }

    @Test
    public void accountNumberIsAskedFor() {
        walletUser();
        PayLifeActivity life = route(Router.PAY_FOR_LIFE);
        // Tapping next with the account number left empty must raise the prompt dialog and keep
        // the user on the first step.
        click(life, "下一步");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请输入用户编号"));
        assertTrue(page(life, PayLifeActivity.SET_1).isShown());
    }
}
