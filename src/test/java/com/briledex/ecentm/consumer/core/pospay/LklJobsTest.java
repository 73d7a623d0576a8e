/*
 * Tests the LKL flows against the test server: collecting an amount from SKBMainActivity through
 * ValidateActivity into the cashier library's screens, binding a device with the merchant's
 * registration, card reads and declines, merchant opening with a branch search, buying readers
 * from the wallet, and the rules screens for a merchant without a device. Each test signs in its
 * own mobile through merchant() and then sets that merchant's server record directly, which the
 * screens read back. The cashier library's views are found by resource name through id(), and the
 * SDK's reports are checked in the log through logged(). An activity started by a screen is taken
 * with next once its shadow shows the start pending.
 */
package com.briledex.ecentm.consumer.core.pospay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briledex.ecentm.consumer.AppTest;
import com.briledex.ecentm.consumer.R;
import com.briledex.ecentm.consumer.UserRepertory;
import com.briledex.ecentm.consumer.core.payment.PaymentActivity;
import com.briledex.ecentm.consumer.widget.ItemPasswordLayout;
import com.fenvetix.cashier.ui.common.CorrectMerchantInfoActivity;
import com.fenvetix.cashier.ui.common.MerchantRegisterActivity;
import com.fenvetix.cashier.ui.common.OpenBankActivity;
import com.fenvetix.cashier.ui.phone.common.CollectionActivity;
import com.fenvetix.cashier.ui.phone.common.ValidateActivity;
import com.newland.me.MESeriesDriver;
import com.newland.mtype.ModuleType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.AppBackend;
import standin.LklBackend;

/** LKL collection, merchant opening, buying a POS and the rules screens, against the stand-in server. */
public class LklJobsTest extends AppTest {

    /**
     * Signs in the mobile, marks its debit card status "S" and refreshes the cached user. It waits
     * until the repository holds this mobile so no screen reads an earlier test's user, then
     * returns the server's merchant record for it.
     */
    private LklBackend.Merchant merchant(String mobile) {
        AppBackend.User user = signedIn(mobile, "pw123456");
        user.debitCardStatus = "S";
        UserRepertory.INSTANCE.refreshUser();
        waitFor(() -> mobile.equals(UserRepertory.INSTANCE.getUser().mobile));
        return server.lkl.merchant(mobile);
    }

    @Test
    public void collectionBindsTheDeviceAtTheCashierAndReportsBack() {
        LklBackend.Merchant m = merchant("13800000011");
        // Only hasDevice is set here; deviceBound is left as the record has it, and the cashier is
        // expected to open its binding form.
        m.lklStatus = "1";
        m.hasDevice = true;
        SKBMainActivity main = start(new Intent(RuntimeEnvironment.getApplication(), SKBMainActivity.class));
        waitFor(() -> "收款记录".equals(((TextView) main.findViewById(R.id.tab_other)).getText().toString()));

        // Tapping next with no amount is refused with a toast before any screen opens.
        main.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.txt_amount)).setText("100.00");
        main.findViewById(R.id.btn_next).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // ValidateActivity opens the cashier's screens in turn, and for this merchant it opens the
        // binding form.
        ValidateActivity validate = next(main);
        waitFor(() -> shadowOf(validate).peekNextStartedActivity() != null);
        CorrectMerchantInfoActivity bind = next(validate);

        text(bind, "realName", "张三");
        text(bind, "idCardId", "11010519491231002X");
        text(bind, "email", "zs@example.com");
        photo(bind, "shoudan_id_photo_front");
        photo(bind, "shoudan_id_photo_back");
        text(bind, "businessName", "张三便利店");
        bind.findViewById(id("userAddress_province")).performClick();
        // The province picker is an AlertDialog, and its positive button accepts the preset
        // choice.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        text(bind, "userAddress_homeAddr", "徐汇区1号");
        bind.findViewById(id("bankName")).performClick();
        Intent toBanks = shadowOf(bind).getNextStartedActivity();
        // Robolectric does not run the started bank list by itself. The test starts it, picks the
        // first bank and hands its result back to the form by hand.
        OpenBankActivity banks = start(toBanks);
        ListView list = banks.findViewById(id("fenvetix_list"));
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        shadowOf(bind).receiveResult(toBanks, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        text(bind, "accountNo", "6222021234567890123");
        text(bind, "accountName", "张三");
        ((ViewGroup) bind.findViewById(id("shoudan_register_comfirm"))).getChildAt(1).performClick();
        // The submit above is the confirm bar's second child, and the form finishes once the
        // server has taken the registration.
        waitFor(bind::isFinishing);
        // The server must have bound the device and stored the registration fields as typed.
        assertTrue(m.deviceBound);
        assertEquals("张三便利店", m.registration.get("businessName"));
        assertEquals("6222021234567890123", m.registration.get("accountNo"));
        // the SDK hands the trade's next security parameter back to SKBMainActivity's listener, which logs it
        assertTrue(logged("onBusiness: BusinessCode=DEVICE_BIND, param=\\w{32}"));
    }

    /** A merchant whose device is bound, with the reader paired, collects the amount from SKBMainActivity: the cashier's screen. */
    private CollectionActivity collection(String mobile, String amount) {
        SKBMainActivity main = collect(mobile, amount);
        // next takes ValidateActivity from the amount screen, then the cashier screen that
        // ValidateActivity starts.
        ValidateActivity validate = next(main);
        waitFor(() -> shadowOf(validate).peekNextStartedActivity() != null);
        return next(validate);
    }

    /** The merchant taps 下一步 with the amount: SKBMainActivity, which has handed the app server's trade to the cashier SDK. */
    private SKBMainActivity collect(String mobile, String amount) {
        LklBackend.Merchant m = merchant(mobile);
        m.lklStatus = "1";
        // Setting both flags lets ValidateActivity go straight to collection, skipping the binding
        // form.
        m.hasDevice = m.deviceBound = true;
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Gives the default adapter one bonded device, the paired reader the doc comment
        // describes.
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(bluetooth.getRemoteDevice("00:11:22:33:44:55")));
        SKBMainActivity main = start(new Intent(RuntimeEnvironment.getApplication(), SKBMainActivity.class));
        waitFor(() -> "收款记录".equals(((TextView) main.findViewById(R.id.tab_other)).getText().toString()));
        ((EditText) main.findViewById(R.id.txt_amount)).setText(amount);
        main.findViewById(R.id.btn_next).performClick();
        // Returns once ValidateActivity's start is pending but not yet taken, so a test can change
        // server state before the cashier sees the trade.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return main;
    }

    @Test
    public void aTradeTheCashierRefusesIsToldAndTheAmountScreenStaysForAnotherTry() {
        SKBMainActivity main = collect("13800000019", "30.00");
        server.lkl.trades.clear(); // the cashier no longer knows the trade it is handed
        ValidateActivity validate = next(main);
        // The cashier refuses the unknown trade: ValidateActivity closes with the toast, and
        // SKBMainActivity stays open.
        waitFor(validate::isFinishing);
        assertEquals("交易信息无效", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void collectionReadsAChipCardAndItsPinAndRecordsTheTradeWithItsTc() {
        CollectionActivity collect = collection("13800000017", "258.80");
        assertEquals("¥258.80", ((TextView) collect.findViewById(id("fenvetix_collection_amount"))).getText().toString());
        // Drives the reader driver: a chip card is presented, then the PIN is entered on it.
        MESeriesDriver.presentCard(ModuleType.COMMON_ICCARD, "6222021234567890123", "3012", "220");
        MESeriesDriver.enterPin("123456");
        waitFor(collect::isFinishing);
        // Amounts are stored in cents, so 258.80 becomes 25880. The indexes expect the sale first
        // and its TC record second in trans.
        List<Map<String, Object>> trades = new ArrayList<>(server.lkl.merchant("13800000017").trans.values());
        assertEquals(25880, trades.get(0).get("amount"));
        assertEquals("6222021234567890123", trades.get(0).get("pan"));
        assertEquals("TC", trades.get(1).get("type"));
        // The SDK reports the collection to SKBMainActivity with a JSON param whose sid must match
        // the stored trade.
        assertTrue(logged("onBusiness: BusinessCode=COLLECTION, param=\\{\"sid\":\"" + trades.get(0).get("sid") + "\".*"));
    }

    @Test
    public void anExpiredCardIsDeclinedAndTheHostHearsWhy() {
        CollectionActivity collect = collection("13800000018", "66.60");
        // The swiped card is declined with 卡已过期 and no trade is stored. The failure log carries a
        // 32-character code before the reason.
        MESeriesDriver.presentCard(ModuleType.COMMON_SWIPER, "6222021234567890123", "2411", "201");
        MESeriesDriver.enterPin("123456");
        waitFor(collect::isFinishing);
        assertEquals("卡已过期", ShadowToast.getTextOfLatestToast());
        assertTrue(server.lkl.merchant("13800000018").trans.isEmpty());
        assertTrue(logged("on Failed:\\w{32}\n卡已过期"));
    }

    @Test
    public void merchantOpeningPicksTheBranchAndOpensTheCashierRegistration() {
        LklBackend.Merchant m = merchant("13800000012");
        // The apply screen shows these server fields, and the wait below checks the name has
        // arrived.
        AppBackend.User user = server.app.users.get("13800000012");
        user.realName = "李四";
        user.identity = "11010519491231002X";
        user.debitBank = "招商银行";
        user.debitNo = "6225880212345678";
        // Granted up front so the screen needs no permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SKBMerchantApplyActivity apply = start(new Intent(RuntimeEnvironment.getApplication(), SKBMerchantApplyActivity.class));
        waitFor(() -> "李四".equals(((TextView) apply.findViewById(R.id.txt_realName)).getText().toString()));
        ((EditText) apply.findViewById(R.id.txt_shopName)).setText("李四水果店");
        // Without a chosen branch, the apply is refused with the error dialog fragment.
        apply.findViewById(R.id.btn_apply).performClick();
        assertEquals("请选择支行信息", errorTip(apply));

        apply.findViewById(R.id.btn_branchBank).performClick();
        SelectBranchBankActivity select = next(apply);
        ((EditText) select.findViewById(R.id.txt_keyword)).setText("南京");
        // The keyword typed above is searched. The wait below needs the search call at the server
        // and the first row at view type 100.
        select.findViewById(R.id.tv_search).performClick();
        RecyclerView list = select.findViewById(R.id.content_list);
        waitFor(() -> server.calls.contains("POST /cashout/lkl/getBankPayNo") && !select.isFinishing() && list.getAdapter().getItemViewType(0) == 100);
        // Robolectric gives the list no size, so it is measured and laid out by hand; without
        // that, no view holder exists for row 0.
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_root).performClick();
        // Choosing the row closes the search and writes the branch name into the apply screen.
        assertEquals("招商银行南京分行新街口支行", ((TextView) apply.findViewById(R.id.btn_branchBank)).getText().toString());

        apply.findViewById(R.id.btn_apply).performClick();
        waitFor(() -> shadowOf(apply).peekNextStartedActivity() != null);
        // The apply sent to the server carries the chosen branch's number.
        assertEquals("308301001016", m.apply.get("bankBranchNo"));
        ValidateActivity validate = next(apply);
        waitFor(() -> shadowOf(validate).peekNextStartedActivity() != null);
        // After ValidateActivity, the cashier opens its merchant registration.
        assertTrue(next(validate) instanceof MerchantRegisterActivity);
    }

    @Test
    public void buyingAPosWithTheWalletListsTheOrder() {
        LklBackend.Merchant m = merchant("13800000013");
        AppBackend.User user = server.app.users.get("13800000013");
        user.realVerifyStatus = "S";
        user.cash = 100000;
        user.payPwd = "123456";
        BuyDeviceActivity buy = start(new Intent(RuntimeEnvironment.getApplication(), BuyDeviceActivity.class));
        waitFor(() -> "拉卡拉收款宝".equals(((TextView) buy.findViewById(R.id.tv_device_name)).getText().toString()));
        // btn_up raises the count to two readers, so the button reads 198.00 and the order list
        // later shows 2台.
        buy.findViewById(R.id.btn_up).performClick();
        assertEquals("支付 ￥198.00 元", ((TextView) buy.findViewById(R.id.btn_next)).getText().toString());
        buy.findViewById(R.id.btn_next).performClick();
        // Without a consignee name, the order is refused with a toast.
        assertEquals("请输入收件人", ShadowToast.getTextOfLatestToast());

        ((EditText) buy.findViewById(R.id.txt_name)).setText("王五");
        ((EditText) buy.findViewById(R.id.txt_tel)).setText("13900000003");
        buy.findViewById(R.id.tv_select_address).performClick();
        // The dialog's 确定 may not exist yet, so the click is retried inside the wait until it
        // lands.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        ((EditText) buy.findViewById(R.id.txt_address)).setText("人民路1号");
        buy.findViewById(R.id.btn_next).performClick();
        waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null);
        PaymentActivity payment = next(buy);
        // Idling lets the sheet attach its fragments before the pay button is used. The idle after
        // the click brings up the password field typed into below.
        shadowOf(Looper.getMainLooper()).idle();
        payment.findViewById(R.id.btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ItemPasswordLayout) payment.findViewById(R.id.to_psw)).getEditText().append("123456");
        waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null);
        // 100000 - 19800 leaves 80200 cents, and the order records the consignee typed above.
        assertEquals(100000 - 19800, user.cash);
        assertEquals("王五", m.orders.get(0).get("consigneeName"));

        BuyDeviceOrderListActivity orders = next(buy);
        RecyclerView list = orders.findViewById(R.id.content_list);
        // Waits until the first row is no longer view type 404 and the order list has been
        // requested from the server.
        waitFor(() -> list.getAdapter().getItemViewType(0) != 404 && server.calls.contains("POST /lkl/pos/order/list"));
        // Laid out by hand again so getChildAt(0) has a row.
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        assertEquals("拉卡拉收款宝(2台)", ((TextView) list.getChildAt(0).findViewById(R.id.tv_posName)).getText().toString());
    }

    @Test
    public void withoutADeviceTheRulesAndThePosterShow() {
        LklBackend.Merchant m = merchant("13800000014");
        CheckIfHaveDeviceActivity check = start(new Intent(RuntimeEnvironment.getApplication(), CheckIfHaveDeviceActivity.class));
        // A merchant without a device sees the poster once the server has answered.
        waitFor(() -> check.findViewById(R.id.layout_poster).getVisibility() == View.VISIBLE);
        // The rules text is the server's lines each followed by a newline, the last one included.
        String rules = String.join("\n", LklBackend.RULES) + "\n";
        assertEquals(rules, ((TextView) check.findViewById(R.id.tv_rules)).getText().toString());
        check.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> check.getSupportFragmentManager().findFragmentByTag("error") != null);
        // Paying without a bought device is refused through the "error" dialog fragment.
        assertEquals("您没从我们平台购买过设备，请您先购买！", errorTip(check));

        // tab_other opens the rules detail, which shows the same text.
        check.findViewById(R.id.tab_other).performClick();
        POSRulesDetailActivity detail = next(check);
        assertEquals(rules, ((TextView) detail.findViewById(R.id.tv_detail)).getText().toString());
        DeviceOrderInfoActivity info = start(new Intent(RuntimeEnvironment.getApplication(), DeviceOrderInfoActivity.class));
        assertEquals("订单详情", ((TextView) info.findViewById(R.id.tab_tv)).getText().toString());

        // Once the server reports a device, the check screen finishes and forwards to collection.
        m.hasDevice = true;
        CheckIfHaveDeviceActivity again = start(new Intent(RuntimeEnvironment.getApplication(), CheckIfHaveDeviceActivity.class));
        waitFor(again::isFinishing);
        assertTrue(next(again) instanceof SKBMainActivity);
    }

    /** Clicks the view under root that shows the text. */
    static boolean click(View root, String text) {
        // Searches depth-first, and a TextView (buttons included) is clicked when its text matches
        // exactly. performClick returns false when the view has no click listener, so the search
        // then goes on to the siblings. The result tells whether some match handled the click.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root.performClick();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (click(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    static String errorTip(FragmentActivity activity) {
        // Idles the main looper so a dialog fragment committed by the last click is added. The
        // message is its "content" argument.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("error")).getArguments().getString("content");
    }

    static boolean logged(String regex) {
        // Checks each logged message in order. String.matches must cover the whole message, so a
        // pattern ends in .* where more text follows.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (item.msg.matches(regex)) return true;
        return false;
    }

    private static int id(String name) {
        // Resolves a view id from its name in the app's package, which is how the cashier
        // library's views are found.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * Sets a field's text directly, found by resource name.
     */
    private static void text(Activity a, String name, String text) {
        ((TextView) a.findViewById(id(name))).setText(text);
    }

    /** Takes the ID photo with the camera, as the screen's chooser offers. */
    private static void photo(Activity a, String name) {
        a.findViewById(id(name)).performClick();
        // The chooser dialog's content holds the list of sources, and position 1 is the camera.
        ListView choices = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(id("fenvetix_dialog_content"))).getChildAt(0);
        choices.performItemClick(null, 1, 1);
        Intent camera = shadowOf(a).getNextStartedActivity();
        // Answers the camera intent as a camera app would, with a bitmap in the "data" extra, so
        // the screen gets a picture without a camera.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888)));
    }
}
