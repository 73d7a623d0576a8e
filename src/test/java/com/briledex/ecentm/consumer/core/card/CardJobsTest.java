/*
 * Robolectric tests that drive the card screens against the in-process `server` backend and check
 * both what the screens show and what the server then holds. Each test seeds a signed-in user
 * through `user`, which clears that mobile's card, pay and SMS state and waits until
 * `UserRepertory` has loaded the new statuses. The test then opens a screen, types and clicks, and
 * waits on dialogs, toasts and started activities. `dialog`, `startedClass`, `showsInList` and
 * `photo` wrap the Robolectric shadows used for those waits and answers. `closeDb` runs after
 * every test so each test starts with the database manager closed.
 */
package com.briledex.ecentm.consumer.core.card;

import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.click;
import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briledex.ecentm.consumer.AppTest;
import com.briledex.ecentm.consumer.R;
import com.briledex.ecentm.consumer.Router;
import com.briledex.ecentm.consumer.UserRepertory;
import com.briledex.ecentm.consumer.core.ad.AdWebActivity;
import com.briledex.ecentm.consumer.core.cashoutrole.CashoutRoleActivity;
import com.briledex.ecentm.consumer.core.cashoutrole.CashoutSelectBranchBankActivity;
import com.briledex.ecentm.consumer.core.cashoutrole.InputBankInfoActivity;
import com.briledex.ecentm.consumer.core.qrpay.H5PayActivity;
import com.briledex.ecentm.consumer.core.realuser.NewRealUserActivity;
import com.briledex.ecentm.consumer.core.wallet.BindCardActivity;
import com.briledex.ecentm.consumer.core.wallet.BindCardDetailActivity;
import com.briledex.ecentm.consumer.db.DBManager;
import com.briledex.ecentm.consumer.model.pojo.BannerBean;
import com.briledex.ecentm.consumer.model.pojo.HomeLifeBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import standin.AppBackend;

/** The card hub, credit cards, binding credit and savings cards, the settlement card, card applications. */
public class CardJobsTest extends AppTest {

    /**
     * The one mobile every test signs in with. `user` clears the server's card, pay and SMS maps
     * under this key, so the cleared state belongs to the signed-in account.
     */
    static final String MOBILE = "13900139000";

    /**
     * Runs after each test so the database manager the screens opened is closed before the next
     * test starts; the called method's name is used as it stands.
     */
    @After
    public void closeDb() {
        DBManager.colseManager();
    }

    /** A signed-in user, loaded by the app, with the given real-name and card states; no cards, codes, pay password. */
    private static AppBackend.User user(String real, String debit) {
        // The fields below are set directly on the server's user object, so the next refresh
        // returns them to the app.
        AppBackend.User u = signedIn(MOBILE, "pw");
        u.realVerifyStatus = real;
        u.debitCardStatus = debit;
        // Only the real-name status "S" also gets a name, an identity number and the real-consumer
        // role. The tests that wait for the owner name or identity field depend on this.
        if ("S".equals(real)) {
            u.realName = "张三";
            u.identity = "11010519491231002X";
            u.extra.put("roles", Arrays.asList("ROLE_CONSUMER_REAL"));
        }
        // Removing these entries means the user starts with no card account, no pay account and no
        // pending code, even when an earlier test left some under the same mobile.
        server.card.accounts.remove(MOBILE);
        server.pay.accounts.remove(MOBILE);
        server.app.smsCodes.remove(MOBILE);
        // The refresh finishes asynchronously, so the wait polls until the repository holds this
        // mobile and both statuses. `Objects.equals` lets a null status, as in `user(null, "P")`,
        // match.
        UserRepertory.INSTANCE.refreshUser();
        waitFor(() -> MOBILE.equals(UserRepertory.getUser().mobile)
                && Objects.equals(real, UserRepertory.getUser().realVerifyStatus)
                && Objects.equals(debit, UserRepertory.getUser().debitCardStatus));
        return u;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the screen from a bare intent with no extras.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return start(new Intent(app(), screen));
    }

    /**
     * Decor view of the most recent dialog. It throws if no dialog has been shown, so callers wait
     * through `dialog(text)` first.
     */
    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Waits for a dialog showing the text. */
    private static View dialog(String text) {
        // Polls until a dialog exists and its view tree shows the text, then returns that dialog's
        // root for clicks and lookups.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && shows(dialog(), text));
        return dialog();
    }

    /** Whether the screen's list, scrolled to its end, shows the text. */
    private static boolean showsInList(Activity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.content_list);
        // The RecyclerView only lays out rows near the visible range, so a text in the last row
        // would not be found without this scroll. An empty adapter would scroll to position -1.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        return shows(list, text);
    }

    private static String startedClass(Activity from) {
        // The start may come after asynchronous work, so this waits with `peek`, which leaves the
        // intent queued. `getNext` then takes the intent off the queue, so each started screen can
        // be read only once.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** Picks an image for the photo the view asks for, through the sheet's album entry and the picker's answer. */
    public static void photo(Activity activity, int id, String name) throws Exception {
        // Granting both permissions and mounting storage lets the click open the photo sheet
        // instead of a permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(id).performClick();
        // The anonymous `ArrayList` subclass fills itself in its initializer with every view in
        // the sheet that shows the album text. `get(0)` takes the first match and throws if there
        // is none.
        View item = new ArrayList<View>() {{
            dialog("从手机相册选择").findViewsWithText(this, "从手机相册选择", View.FIND_VIEWS_WITH_TEXT);
        }}.get(0);
        ListView list = (ListView) item.getParent();
        // Clicking through the parent `ListView` at the item's own position fires the sheet's item
        // listener the way a tap would.
        list.performItemClick(item, list.getPositionForView(item), 0);
        ShadowActivity.IntentForResult pick;
        // Skips earlier for-result starts until it reaches the one with request code 159, the
        // start that `receiveResult` must answer. If no such start exists, `pick` becomes null and
        // the loop fails.
        do pick = shadowOf(activity).getNextStartedActivityForResult(); while (pick.requestCode != 159);
        // A real 40×30 PNG is written to the cache directory under the given name, so each photo
        // slot gets its own file path.
        File file = new File(app().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the picker's intent with `RESULT_OK` and a `SELECTED_PHOTOS` list holding that
        // one path, as a picker result would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(file.getPath()))));
    }

    @Test
    public void hubGatesOnRealNameAndCardStatus() {
        // First state: no real name and card status "P". The collection-card button shows the
        // under-review dialog, and the credit-card button asks for real-name verification first.
        user(null, "P");
        CardMangerActivity hub = open(CardMangerActivity.class);
        hub.findViewById(R.id.btn_bind_sk_card).performClick();
        dialog("收款权限审核中，请耐心等待");
        hub.findViewById(R.id.btn_bind_xy_card).performClick();
        click(dialog("您还没有实名认证，请先完成实名认证"), "去实名");
        assertEquals(NewRealUserActivity.class.getName(), startedClass(hub));

        // Re-seeds the user as real-named with no card status. The same hub then reads the
        // refreshed repository, and both buttons open their card screens instead of dialogs.
        user("S", null);
        hub.findViewById(R.id.btn_bind_xy_card).performClick();
        assertEquals(CreditCardActivity.class.getName(), startedClass(hub));
        hub.findViewById(R.id.btn_bind_sk_card).performClick();
        assertEquals(ReceivablesCardActivity.class.getName(), startedClass(hub));
    }

    @Test
    public void creditCardsSetDefaultAndDelete() {
        AppBackend.User u = user("S", null);
        // The card maps the server returns stay live, so later assertions read the server's
        // changes through `first` and `second`.
        Map<String, Object> first = server.card.addCard(u, "6259650000000011", MOBILE);
        Map<String, Object> second = server.card.addCard(u, "4367420000000022", MOBILE);
        CreditCardActivity cards = open(CreditCardActivity.class);
        // `click` takes the first row offering "set as default". After confirming, the row at
        // index 1 shows the default label, and the server's map for `first` now has `orderNum`
        // "0".
        click(cards, "设为默认");
        click(dialog("你要将该信用卡设置成默认卡吗?"), "确认");
        RecyclerView rows = cards.findViewById(R.id.rv);
        waitFor(() -> "默认".equals(((TextView) rows.getChildAt(1).findViewById(R.id.btn_setDef)).getText().toString()));
        assertEquals("0", first.get("orderNum"));

        // Unbinding the first listed card leaves only `second` in the pay account, and the list
        // stops showing the first card's last four digits.
        click(cards, "解绑");
        click(dialog("你要解除绑定该银行卡吗?"), "确认");
        waitFor(() -> !shows(cards, "0011"));
        assertEquals(Arrays.asList(second), server.pay.account(u).cards);
        assertTrue(shows(cards, "0022"));
    }

    @Test
    public void bindCreditCardWithSmsCode() {
        AppBackend.User u = user("S", null);
        CreditCardActivity cards = open(CreditCardActivity.class);
        click(cards, "新增信用卡");
        AddCardActivity add = next(cards);
        // The identity field is filled from the loaded user, which only the "S" seeding in `user`
        // provides.
        waitFor(() -> text(add, R.id.card_owner_id).equals("11010519491231002X"));
        type(add, R.id.card_num, "6259650000000011");
        type(add, R.id.card_owner_phone, MOBILE);
        add.findViewById(R.id.to_get_sms).performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // A two-digit code is refused with a prompt asking for a 4-digit code, before anything is
        // sent to the server.
        type(add, R.id.user_father, "12");
        add.findViewById(R.id.to_next).performClick();
        dialog("请输入4位验证码");

        // Advances the main looper's clock by two seconds and runs whatever was posted to run
        // within that time, before the real code is entered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        type(add, R.id.user_father, server.app.smsCodes.get(MOBILE));
        add.findViewById(R.id.to_next).performClick();
        // `user` leaves the pay password empty, so a successful bind asks whether to set one now.
        // Declining finishes the add screen.
        click(dialog("绑卡成功，您还没有设置支付密码，是否现在设置？"), "暂不设置");
        assertTrue(add.isFinishing());
        // The server fills in the bank name from the card number, and the card list then shows the
        // new card's last four digits.
        assertEquals("中国工商银行", server.pay.account(u).cards.get(0).get("bankName"));
        waitFor(() -> shows(cards, "0011"));
    }

    @Test
    public void bindSavingsCard() {
        AppBackend.User u = user("S", "S");
        // A pay password is set, and `skipToBindCard(from, true)` then opens the savings-card
        // form.
        u.payPwd = "123456";
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Router.INSTANCE.skipToBindCard(from, true);
        AddDebitCardActivity add = next(from);
        waitFor(() -> text(add, R.id.owner_name).equals("张三"));
        type(add, R.id.card_num, "6259650000000011");
        type(add, R.id.card_owner_phone, MOBILE);
        add.findViewById(R.id.to_get_sms).performClick();
        // The first number is the one the credit-card tests bind, and asking for a code with it
        // brings up the dialog asking for a savings card. Only the second number gets a code.
        dialog("请绑定储蓄卡");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        type(add, R.id.card_num, "6222020000000001");
        add.findViewById(R.id.to_get_sms).performClick();
        waitFor(() -> server.app.smsCodes.containsKey(MOBILE));
        type(add, R.id.user_father, server.app.smsCodes.get(MOBILE));
        add.findViewById(R.id.to_next).performClick();
        waitFor(add::isFinishing);
        assertEquals("绑卡成功", ShadowToast.getTextOfLatestToast());
        // The stored card's `cardType` is checked against "C" as the server records it.
        assertEquals("C", server.pay.account(u).cards.get(0).get("cardType"));
    }

    @Test
    public void creditCardApplicationAndRecords() {
        user("S", null);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The home life item with this title routes to the credit-card application screen.
        Router.INSTANCE.skipLife(from, new HomeLifeBean("信用卡申请"));
        ApplyCreditCardMainActivity main = next(from);
        click(main, "立即申请");
        ApplyCreditCardFillInfoActivity fill = next(main);
        assertEquals("招商银行", text(fill, R.id.tv_bankName));
        type(fill, R.id.txt_Name, "张三");
        // A 15-digit identity number fails the form's format check with a toast. The 18-digit
        // number on the retry passes.
        type(fill, R.id.txt_IDCard, "110105194912310");
        type(fill, R.id.txt_Phone, MOBILE);
        fill.findViewById(R.id.btn_apply).performClick();
        assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());

        type(fill, R.id.txt_IDCard, "11010519491231002X");
        fill.findViewById(R.id.btn_apply).performClick();
        // A valid form opens `H5PayActivity` and leaves a sticky `BannerBean` whose URL ends in
        // the apply path with the bank and item ids.
        assertEquals(H5PayActivity.class.getName(), startedClass(fill));
        assertTrue(EventBus.getDefault().getStickyEvent(BannerBean.class).url
                .endsWith("/bank/card/apply/h5/apply?bankId=cmb&id=1"));
        // The records tab opens a screen that shows the stored phone and identity numbers masked
        // in the middle.
        main.findViewById(R.id.tab_other).performClick();
        Activity records = next(main);
        waitFor(() -> shows(records, "手机：139****9000"));
        assertTrue(shows(records, "身份证：110105****002X"));
    }

    @Test
    public void legacyCardListDetailAndApplyPage() {
        AppBackend.User u = user("S", "S");
        // Two cards, one ending 0011 and one ending 0001. Unbinding 0011 from its detail screen
        // leaves the 0001 card first in the pay account.
        server.card.addCard(u, "6259650000000011", MOBILE);
        server.card.addCard(u, "6222020000000001", MOBILE);
        BindCardActivity list = open(BindCardActivity.class);
        click(list, "0011");
        BindCardDetailActivity detail = next(list);
        waitFor(() -> shows(detail, "0011"));
        detail.findViewById(R.id.unbind).performClick();
        click(dialog("你要解除绑定该银行卡吗?"), "确认");
        waitFor(detail::isFinishing);
        assertEquals("0001", server.pay.account(u).cards.get(0).get("cardNo"));
        // the settlement card is listed with the others
        u.debitNo = "6217000000000003";
        BindCardActivity again = open(BindCardActivity.class);
        waitFor(() -> shows(again, "0003"));

        ApplyCreditCardActivity apply = open(ApplyCreditCardActivity.class);
        // The click is repeated on every poll until a start is recorded. The wait therefore ends
        // on the first click the screen acts on.
        waitFor(() -> {
            apply.findViewById(R.id.btn_apply).performClick();
            return shadowOf(apply).peekNextStartedActivity() != null;
        });
        assertEquals(AdWebActivity.class.getName(), startedClass(apply));
        assertTrue(EventBus.getDefault().getStickyEvent(BannerBean.class).url.endsWith("/bank/card/apply/h5/apply"));
    }

    @Test
    public void collectionPermissionWithNewCardAndBranch() {
        // Card status "F" with the stored card, branch and photo paths. The screen opens with a
        // dialog showing the stored remark.
        AppBackend.User u = user("S", "F");
        u.payPwd = "123456";
        u.debitNo = "6222020000000001";
        u.debitBank = "中国工商银行";
        u.debitBranch = "中国工商银行厦门中山路支行";
        u.debitFront = "img/f.jpg";
        u.debitHand = "img/h.jpg";
        u.idFront = "img/i1.jpg";
        u.idBack = "img/i2.jpg";
        u.debitRemark = "银行卡照片不清晰";
        CashoutRoleActivity role = open(CashoutRoleActivity.class);
        dialog("银行卡照片不清晰");

        // The bank-number screen is started directly with extras. Its first number gets the
        // unrecognised-number toast, and the second is resolved to a bank that then appears in the
        // still-open role screen's list.
        InputBankInfoActivity input = start(new Intent(app(), InputBankInfoActivity.class)
                .putExtra("bankNo", "6200000000000002").putExtra("phone", MOBILE));
        input.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "无法识别的银行卡号".equals(ShadowToast.getTextOfLatestToast()));
        type(input, R.id.txt_bankNo, "6217000000000002");
        input.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> showsInList(role, "中国建设银行"));
        // Searching branches in the city passed as an extra. Picking one updates the role screen's
        // list in the same way.
        CashoutSelectBranchBankActivity branch = start(new Intent(app(), CashoutSelectBranchBankActivity.class)
                .putExtra("cityName", "厦门市"));
        type(branch, R.id.txt_keyword, "建设银行厦门中山路");
        branch.findViewById(R.id.tv_search).performClick();
        click(branch, "中国建设银行厦门中山路支行");
        waitFor(() -> showsInList(role, "中国建设银行厦门中山路支行"));

        // Submitting asks for an SMS code, which is read from the server's map. After confirming,
        // the server user holds the new number, the new branch and status "P".
        role.findViewById(R.id.btn).performClick();
        View code = dialog("请输入短信验证码");
        ((EditText) code.findViewById(R.id.bank_code)).setText(server.app.smsCodes.get(MOBILE));
        code.findViewById(R.id.btn1).performClick();
        waitFor(role::isFinishing);
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
        assertEquals("6217000000000002", u.debitNo);
        assertEquals("中国建设银行厦门中山路支行", u.debitBranch);
        assertEquals("P", u.debitCardStatus);
    }

    @Test
    public void settlementCardWithBankCityBranchAndPhotos() throws Exception {
        AppBackend.User u = user("S", null);
        ReceivablesCardActivity card = open(ReceivablesCardActivity.class);
        waitFor(() -> text(card, R.id.owner_name).equals("张三"));
        // Submitting with nothing filled stops first on the missing photos.
        card.findViewById(R.id.to_next).performClick();
        assertEquals("请完善您的图片资料", ShadowToast.getTextOfLatestToast());
        type(card, R.id.card_num, "6222020000000001");
        // Bank, city and branch are each picked on a screen this button opens, in that order. The
        // city field then shows the picked city.
        card.findViewById(R.id.btn_bankName).performClick();
        click(next(card), "中国工商银行");
        card.findViewById(R.id.btn_bankAddress).performClick();
        click(next(card), "厦门市");
        card.findViewById(R.id.btn_bankInfo).performClick();
        click(next(card), "中国工商银行厦门中山路支行");
        assertEquals("厦门市", text(card, R.id.tv_bankAddress));
        // `photo` answers the picker for each slot, and the slot's prompt becomes invisible once
        // an image is set.
        photo(card, R.id.iv_card1, "front");
        waitFor(() -> card.findViewById(R.id.to_get_photo1).getVisibility() == View.INVISIBLE);
        photo(card, R.id.iv_card2, "hold");
        waitFor(() -> card.findViewById(R.id.to_get_photo2).getVisibility() == View.INVISIBLE);

        type(card, R.id.card_owner_phone, MOBILE);
        card.findViewById(R.id.to_get_sms).performClick();
        waitFor(() -> server.app.smsCodes.containsKey(MOBILE));
        type(card, R.id.user_father, server.app.smsCodes.get(MOBILE));
        type(card, R.id.et_password, "123456");
        type(card, R.id.et_password2, "123456");
        // Two seconds pass on the main looper before submitting. The submit then sends the form
        // with the code and a password entered twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        card.findViewById(R.id.to_next).performClick();
        waitFor(card::isFinishing);

        assertEquals("提交审核成功", ShadowToast.getTextOfLatestToast());
        assertEquals("P", u.debitCardStatus);
        assertEquals("中国工商银行厦门中山路支行", u.debitBranch);
        // Both photo keys the server user now holds are present among the server's stored objects,
        // so the images were uploaded under those keys.
        assertTrue(server.card.objects.containsKey(u.debitFront));
        assertTrue(server.card.objects.containsKey(u.debitHand));
        assertEquals("123456", u.payPwd);
    }
}
