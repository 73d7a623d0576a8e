/*
 * Tests of the video card screens: buying a card from the wallet through brand, item and account
 * steps, and reading the video card records. Both tests use the sign-in, text-click and payment
 * helpers from RechargePhoneJobsTest and check against the test backend in server.
 */
package com.briledex.ecentm.consumer.core.rechargevideo;

import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.MOBILE;
import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.click;
import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.payByWallet;
import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.shows;
import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.walletUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.AppBackend;

/** A video card bought from the wallet (brand, item, account), and the video card records. */
public class RechargeVideoJobsTest extends AppTest {

    /**
     * Opens the brand screen the way the home "视频卡充值" entry does, from a blank activity.
     */
    private static RechargeVideoCardActivity open() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Router.INSTANCE.skipLife(from, new HomeLifeBean("视频卡充值"));
        return next(from);
    }

    @Test
    public void videoCardPaidFromWallet() {
        AppBackend.User wallet = walletUser();
        RechargeVideoCardActivity brands = open();
        click(brands, "爱奇艺");
        Activity items = next(brands);

        click(items, "爱奇艺黄金会员月卡");
        // Choosing an item without an account only opens a dialog asking for one; no check request
        // reaches the backend.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请输入充值账号"));
        assertFalse(server.calls.contains("POST /bmop/videoCard/check"));
        ((EditText) items.findViewById(R.id.edt_number)).setText("13900001111");
        // With the account entered, the same item goes on to the payment sheet.
        click(items, "爱奇艺黄金会员月卡");
        Activity result = payByWallet(items, "123456");

        assertTrue(result instanceof RechargeVideoCardResultActivity);
        assertEquals("13900001111", ((TextView) result.findViewById(R.id.tv_mobile)).getText().toString());
        // The item costs 19.00 yuan, the 1900 fen taken from the wallet.
        assertEquals("￥19.00", ((TextView) result.findViewById(R.id.tv_facePrice)).getText().toString());
        assertEquals(10000 - 1900, wallet.cash);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void records() {
        walletUser();
        // A successful record for this user, keyed under MOBILE.
        server.recharge.records(MOBILE, "videoCard").add(new Gson().fromJson("{rechargeVediocardId:'V1',"
                + "bmopItemName:'芒果TV会员月卡',mobile:'13900001111',itemPrice:1450,status:'S',"
                + "crtTime:'2026-12-01 10:00:00'}", Map.class));
        RechargeVideoCardActivity brands = open();

        // The tab_other tab opens the records screen.
        brands.findViewById(R.id.tab_other).performClick();
        Activity records = next(brands);

        waitFor(() -> shows(records, "芒果TV会员月卡"));
        // Status S is shown as 成功.
        assertTrue(shows(records, "成功"));
    }
}
