/*
 * Robolectric tests of quick-pay collection. Each test opens BPayActivityV2 the way the home item
 * 银联快捷 does, types an amount, picks the card and a channel, then follows the pages (fragments in
 * card_view) until a success, processing or failure page. Before each test, account() clears the
 * server's pay accounts and SMS codes and signs in a user whose settlement card status is "S" and
 * pay password "135790", with one card added; close() finishes and destroys the pay screen
 * afterwards. until() polls while moving the looper clock, because the screens post delayed steps.
 * payThrough() recognises each page by the views it holds and fills it in as a user would.
 */
package com.briledex.ecentm.consumer.core.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.TextView;

import com.briledex.ecentm.consumer.AppManager;
import com.briledex.ecentm.consumer.AppTest;
import com.briledex.ecentm.consumer.R;
import com.briledex.ecentm.consumer.Router;
import com.briledex.ecentm.consumer.UserRepertory;
import com.briledex.ecentm.consumer.core.card.ReceivablesCardActivity;
import com.briledex.ecentm.consumer.model.event.PayActEvent;
import com.briledex.ecentm.consumer.model.pojo.HomeLifeBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.AppBackend;
import standin.StandInServer;

/** Quick-pay collection from the home item 银联快捷, each channel's pages, the result pages. */
public class PayJobsTest extends AppTest {

    private AppBackend.User user;
    /**
     * The id the server gave the added card. It prefixes the "id:code" keys the server uses for
     * opened channels and for daily totals.
     */
    private String cardId;
    private BPayActivityV2 pay;
    /**
     * Null whenever no pay screen is open, which is what lets close() be called both by
     * openFromHome and after each test.
     */
    private ActivityController<BPayActivityV2> screen;

    @Before
    public void account() {
        // Clearing both stops accounts and codes from earlier tests leaking in. sms() then only
        // sees codes sent during this test.
        server.pay.accounts.clear();
        server.app.smsCodes.clear();
        user = signedIn("13800000015", "pw");
        user.debitCardStatus = "S";
        user.payPwd = "135790";
        cardId = server.pay.addCard(user, "招商银行", "6225880012345678");
        UserRepertory.INSTANCE.refreshUser();
        // The pay screen checks the cached user's settlement card status when it opens, so the
        // reload must have landed first.
        waitFor(() -> "S".equals(UserRepertory.getUser().debitCardStatus));
    }

    @After
    public void close() {
        if (screen != null) {
            // Finishing before destroying mirrors a user leaving the screen. Nulling the
            // controller afterwards makes a second close() do nothing.
            pay.finish();
            screen.pause().stop().destroy();
        }
        screen = null;
    }

    /** Runs the main looper with the clock moving (the screens post delayed steps) until the condition holds. */
    public static void until(BooleanSupplier condition) {
        // The deadline is ten seconds of real time, and assertTrue fails the test with "timed out"
        // once it passes.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each poll moves the looper clock 100 ms so delayed posts run, then sleeps 10 ms of
            // real time so background replies can arrive. In ten seconds that allows up to about
            // 1000 polls, or roughly 100 seconds of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The row at the position, after laying the list out. */
    public static View row(RecyclerView list, int position) {
        // Rows only get view holders once the list is measured and laid out. The fixed 1080 by
        // 4000 size leaves room for every row the tests reach, and a position outside the layout
        // yields null and throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first view under root showing the text. */
    public static View text(View root, String text) {
        // Depth-first search for a view whose whole text equals the given text, in child order,
        // returning null when nothing matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the digits on the page's number pad. */
    public static void keys(Fragment page, String digits) {
        // Each digit is found by its exact text under the page's number pad and tapped in order. A
        // missing key throws.
        for (char d : digits.toCharArray()) text(page.getView().findViewById(R.id.view_keyboard), String.valueOf(d)).performClick();
    }

    public static void type(Fragment page, int id, String text) {
        ((EditText) page.getView().findViewById(id)).setText(text);
    }

    public static void click(Fragment page, int id) {
        page.getView().findViewById(id).performClick();
    }

    /** The page the pay screen shows. */
    Fragment shown() {
        for (Fragment f : pay.getSupportFragmentManager().getFragments()) {
            // The first fragment in the manager's list that sits in card_view, is added and not
            // hidden, and has a view counts as the page shown. It is null while a transaction is
            // still pending.
            if (f.getId() == R.id.card_view && f.isAdded() && !f.isHidden() && f.getView() != null) return f;
        }
        return null;
    }

    <T extends Fragment> T shown(Class<T> page) {
        // Waits until the page of that class is the one shown, so the cast cannot fail.
        until(() -> page.isInstance(shown()));
        return page.cast(shown());
    }

    /** Taps the home item 银联快捷. */
    void openFromHome() {
        // A blank activity serves as the context Router starts from. The intent it records is then
        // used to build the real pay screen.
        Activity home = Robolectric.setupActivity(Activity.class);
        Router.INSTANCE.skipLife(home, new HomeLifeBean("银联快捷"));
        close();
        // Any screen left from an earlier openFromHome was closed just above, so at most one pay
        // screen is alive at a time.
        screen = Robolectric.buildActivity(BPayActivityV2.class, shadowOf(home).getNextStartedActivity()).setup();
        pay = screen.get();
    }

    /** From the home item to the card page: the amount typed, the card picked. */
    void pickCard(String amount) {
        openFromHome();
        PayCardFragmentV2 cards = shown(PayCardFragmentV2.class);
        ((EditText) pay.findViewById(R.id.to_edit_gold)).setText(amount);
        RecyclerView list = cards.getView().findViewById(R.id.card_list);
        // The card list is loaded asynchronously. The tap waits for its two items, then goes to
        // the first row's card_content.
        until(() -> list.getAdapter().getItemCount() == 2);
        row(list, 0).findViewById(R.id.card_content).performClick();
    }

    ChannelFragmentV2 toChannels(String amount) {
        pickCard(amount);
        return shown(ChannelFragmentV2.class);
    }

    /** Picks the channel of the code on the channel page. */
    void choose(String amount, String code) {
        RecyclerView list = toChannels(amount).getView().findViewById(R.id.card_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // Channel names end with the upper-cased code, as in "快捷通道 HK1" for hk1. The loop does
            // not stop at the first match, so every matching row is tapped.
            if (((TextView) row.findViewById(R.id.tv_card_name)).getText().toString().endsWith(code.toUpperCase())) {
                row.findViewById(R.id.root_layout).performClick();
            }
        }
    }

    /** Picks the channel of the code and starts the payment: the page its answer names is shown. */
    Fragment start(String amount, String code) {
        choose(amount, code);
        pay.findViewById(R.id.btn_pay).performClick();
        // The page named by the server's answer replaces the channel page, and waiting for that
        // change is enough to know which page it is.
        until(() -> !(shown() instanceof ChannelFragmentV2));
        return shown();
    }

    String sms() {
        return server.app.smsCodes.get(user.mobile);
    }

    /** Waits for an error dialog with the text. */
    public static void dialogSays(String text) {
        // The dialog's content text must equal the text exactly. The wait repeats until the latest
        // dialog says it.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.content) != null
                && text.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString()));
    }

    /** Card details and the SMS code on a first-payment page. */
    void verifyCard(Fragment first) {
        // The fields differ between channels, so each one is filled only when the page has it. The
        // SMS button is tapped only when visible, after clearing the codes, so the wait is for a
        // fresh code.
        if (first.getView().findViewById(R.id.txt_cvn2) != null) {
            type(first, R.id.txt_cvn2, "123");
            type(first, R.id.txt_validate, "1230");
        }
        if (first.getView().findViewById(R.id.txt_card_pswd) != null) type(first, R.id.txt_card_pswd, "654321");
        if (first.getView().findViewById(R.id.to_get_sms).getVisibility() == View.VISIBLE) {
            server.app.smsCodes.clear();
            click(first, R.id.to_get_sms);
            until(() -> sms() != null);
        }
        // The SMS code is typed into the page's to_edit_gold field. When no code was requested,
        // sms() gives whatever was sent earlier, or null.
        type(first, R.id.to_edit_gold, sms());
    }

    /** Goes through the channel's pages as the user would (card details, SMS, pay password) to a result page. */
    Fragment payThrough() {
        // Each pass fills in the current page and then waits for a different one. A page that
        // never changes makes until time out after ten seconds.
        for (Fragment page = shown(); ; page = shown()) {
            if (page instanceof PaySuccessFragment || page instanceof PayHandleFragment || page instanceof PayFailureFragment) return page;
            if (page.getView().findViewById(R.id.view_keyboard) != null) {
                // "135790" is the pay password account() gives the user.
                keys(page, "135790");
            } else if (page.getView().findViewById(R.id.new_psw) != null) {
                type(page, R.id.new_psw, "123");
                type(page, R.id.user_psw, "1230");
                click(page, R.id.to_pay);
            } else {
                verifyCard(page);
                click(page, R.id.to_pay);
            }
            Fragment was = page;
            until(() -> shown() != was);
        }
    }

    @Test
    public void quickPayShowsFeeAndStartsTheChannelPage() {
        // The user's level decides the fee rate, so it is changed on the server and the reload
        // awaited before the pay screen opens.
        user.userLv = "B";
        UserRepertory.INSTANCE.refreshUser();
        waitFor(() -> "B".equals(UserRepertory.getUser().userLv));
        toChannels("1000");
        // hk1 first: 0.57% + 2.00 of 1000 yuan is 7.70, so 992.30 arrives
        assertEquals("快捷通道 HK1", ((TextView) pay.findViewById(R.id.channel_name)).getText().toString());
        assertEquals("7.70元", ((TextView) pay.findViewById(R.id.tv_my_fee)).getText().toString());
        assertTrue(((TextView) pay.findViewById(R.id.gold_can_get)).getText().toString().contains("992.30"));
        pay.findViewById(R.id.btn_pay).performClick();
        shown(Tohk1PayFragment.class);
        assertTrue(server.calls.contains("POST /cashout/hk1/start"));
    }

    @Test
    public void aFeeOfHalfACentRoundsUp() {
        user.userLv = "A";
        UserRepertory.INSTANCE.refreshUser();
        waitFor(() -> "A".equals(UserRepertory.getUser().userLv));
        // hm1 at level A: 0.58% of 125 yuan is 72.5 fen, rounded up to 73; with 2.00 the fee is 2.73, so 122.27 arrives
        choose("125", "hm1");
        assertEquals("2.73元", ((TextView) pay.findViewById(R.id.tv_my_fee)).getText().toString());
        assertTrue(((TextView) pay.findViewById(R.id.gold_can_get)).getText().toString().contains("122.27"));
    }

    @Test
    public void eachChannelCodeLeadsThroughItsPagesToTheResult() {
        // Each pair is a channel code and the first page its start answer names. hm1, hs1, hsc4
        // and wf1 appear twice: a successful first walk opens the card for that channel, so the
        // second walk starts on the "Again" page.
        String[][] walk = {{"hk1", "Tohk1Pay"}, {"wc13", "Tohk1Pay"}, {"hsb2", "Tohsb2Pay"}, {"xm1", "Toxm1First"},
                {"zm1", "Tozm1First"}, {"hm1", "Tohm1First"}, {"hs1", "Tohs1First"}, {"hsc4", "Tohsc4First"},
                {"wf1", "Towf1First"}, {"hm1", "Tohm1Again"}, {"hs1", "Tohs1Again"}, {"hsc4", "Tohsc4Again"}, {"wf1", "Towf1Again"}};
        for (String[] w : walk) {
            assertEquals(w[0], w[1] + "Fragment", start("1000", w[0]).getClass().getSimpleName());
            // Codes whose first page is a "Pay" page are only checked for that page and not walked
            // further.
            if (w[1].endsWith("Pay")) continue;
            PaySuccessFragment done = (PaySuccessFragment) payThrough();
            assertEquals("￥ 1000.00", ((TextView) done.getView().findViewById(R.id.card_num)).getText().toString());
            // The server records each card and channel pair it opened as "cardId:code".
            assertTrue(server.pay.account(user).opened.contains(cardId + ":" + w[0]));
        }
        // pages no answer names: the activity's own dispatch opens them by position and code
        String[][] direct = {{"210", "hk1", "Tohk1First"}, {"210", "wc13", "Towc13First"}, {"290", "wc13", "Towc13Pay"}, {"220", "hk1", "Tohk1Again"}};
        for (String[] d : direct) {
            // addFragments is called with a position and a code. Idling then commits the resulting
            // transaction before shown() is read.
            pay.addFragments(Integer.parseInt(d[0]), d[1]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(d[2] + "Fragment", shown().getClass().getSimpleName());
        }
        // back_main leads from the page back to the card page.
        click(shown(), R.id.back_main);
        shown(PayCardFragmentV2.class);
    }

    @Test
    public void aLargeAmountEndsOnTheProcessingPage() {
        start("30000", "hs1");
        PayHandleFragment handle = (PayHandleFragment) payThrough();
        assertEquals("大额交易审核中，结果以到账为准\n", ((TextView) handle.getView().findViewById(R.id.s_19)).getText().toString());
        // The last three server calls must be the card, password and pay steps of hs1, in that
        // order.
        assertEquals(Arrays.asList("POST /cashout/hs1/card", "POST /cashout/hs1/pwd", "POST /cashout/hs1/pay"),
                server.calls.subList(server.calls.size() - 3, server.calls.size()));
    }

    @Test
    public void aCardPastItsDailyLimitEndsOnTheFailurePage() {
        // The total already paid today for this card on xm1 is preloaded, so that a further 1000
        // crosses the channel's daily limit.
        server.pay.account(user).paidToday.put(cardId + ":xm1", 4950000);
        start("1000", "xm1");
        PayFailureFragment failed = (PayFailureFragment) payThrough();
        assertEquals("该卡今日在此通道的额度已用完\n", ((TextView) failed.getView().findViewById(R.id.card_name)).getText().toString());
    }

    /** The system WebView (an X5 WebView falls back to one without the X5 core). */
    static WebView system(View web) {
        // getView() of the X5 view returns its inner view, which is cast to the platform WebView
        // so Robolectric's shadow can report what was loaded.
        return (WebView) (web instanceof com.tencent.smtt.sdk.WebView ? ((com.tencent.smtt.sdk.WebView) web).getView() : web);
    }

    @Test
    public void webPayLoadsTheBankPageTheServerGives() throws Exception {
        Tohsb2PayFragment inline = (Tohsb2PayFragment) start("1000", "hsb2");
        ViewGroup holder = inline.getView().findViewById(R.id.web_layout);
        until(() -> holder.getChildCount() > 0);
        // hsb2 loads an HTML page as data with a base URL, and that page must contain the amount.
        assertTrue(shadowOf(system(holder.getChildAt(0))).getLastLoadDataWithBaseURL().data.contains("1000.00"));
        Fragment linked = start("1000", "hk1");
        WebView web = system(linked.getView().findViewById(R.id.webView));
        until(() -> shadowOf(web).getLastLoadedUrl() != null);
        // hk1 instead loads a URL on the local test server, under its hk1 h5 path.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:" + StandInServer.PORT + "/cashout/hk1/h5/"));
    }

    @Test
    public void aCardExpiryInMonth00IsRefusedBeforeTheSmsIsSent() {
        Fragment first = start("1000", "hm1");
        type(first, R.id.txt_cvn2, "123");
        // "0030" gives month 00, which the page refuses with a toast. The wait then lets any call
        // settle, and no SMS code may exist.
        type(first, R.id.txt_validate, "0030");
        type(first, R.id.txt_card_pswd, "654321");
        click(first, R.id.to_get_sms);
        assertTrue(ShadowToast.showedToast(first.getString(R.string.error_blue_card_time_valid)));
        waitFor(() -> !callsInFlight());
        assertNull(sms());
    }

    @Test
    public void wrongSmsCodeAndWrongPayPasswordAreRefused() {
        Fragment first = start("1000", "hm1");
        verifyCard(first);
        String code = sms();
        // A code that cannot equal the real one is chosen, whatever value the server sent.
        type(first, R.id.to_edit_gold, "0000".equals(code) ? "1111" : "0000");
        click(first, R.id.to_pay);
        dialogSays("短信验证码错误");
        type(first, R.id.to_edit_gold, code);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(first, R.id.to_pay);
        Fragment psw = shown(Tohm1PayFragment.class);
        // "111111" differs from "135790". The dialog appears and the page stays shown.
        keys(psw, "111111");
        dialogSays("支付密码错误");
        assertEquals(psw, shown());
    }

    @Test
    public void withoutASettlementCardTheUserIsSentToBindOne() {
        user.debitCardStatus = "F";
        UserRepertory.INSTANCE.refreshUser();
        waitFor(() -> "F".equals(UserRepertory.getUser().debitCardStatus));
        openFromHome();
        // Without a settlement card the pay screen finishes at once with a toast and starts
        // ReceivablesCardActivity.
        assertTrue(pay.isFinishing());
        assertEquals("您还没有绑定收款卡！", ShadowToast.getTextOfLatestToast());
        assertEquals(ReceivablesCardActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noChannelForTheAmountAndNoPayPasswordAreTold() {
        // 60000 falls outside every channel's range, so the card pick leads to the no-channel
        // dialog.
        pickCard("60000");
        dialogSays("暂无通道支持 ，您可以将金额范围设定在一万以内或使用拉卡拉收款");
        // With no pay password on the server, starting the payment shows the dialog asking for one
        // instead of opening a page.
        user.payPwd = null;
        toChannels("1000");
        pay.findViewById(R.id.btn_pay).performClick();
        dialogSays(pay.getString(R.string.error_psw_pay_empty_to_pay));
    }

    @Test
    public void legacyPayScreenStartsAQuickPayAndOpensItsQrPages() {
        // PayActivity is built after the event is posted. The title "银联快捷" brings up the quick
        // page in card_view, while "一码付" brings up ToPayQrFragment.
        AppManager.getInstance().post(new PayActEvent("银联快捷", "正在支付", UserRepertory.getUser()));
        ActivityController<PayActivity> legacy = Robolectric.buildActivity(PayActivity.class).setup();
        Fragment quick = legacy.get().getSupportFragmentManager().findFragmentById(R.id.card_view);
        until(() -> ((TextView) quick.getView().findViewById(R.id.card_name)).getText().toString().startsWith("招商银行"));
        type(quick, R.id.to_edit_gold, "1000");
        click(quick, R.id.to_pay);
        until(() -> server.calls.contains("POST /cashout/hk1/start"));
        // addFragments(1) adds the scan page, which is the last fragment in the list after the
        // idle.
        legacy.get().addFragments(1);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment scan = legacy.get().getSupportFragmentManager().getFragments().get(legacy.get().getSupportFragmentManager().getFragments().size() - 1);
        assertTrue(scan instanceof ToScanQrFragment);
        type(scan, R.id.to_edit_gold, "100");
        click(scan, R.id.to_pay);
        // Tapping pay with no channel chosen is refused by toast.
        assertEquals("请选择支付渠道", ShadowToast.getTextOfLatestToast());
        legacy.pause().stop().destroy();

        AppManager.getInstance().post(new PayActEvent("一码付", "正在收款", UserRepertory.getUser()));
        ActivityController<PayActivity> qr = Robolectric.buildActivity(PayActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(qr.get().getSupportFragmentManager().findFragmentById(R.id.card_view) instanceof ToPayQrFragment);
        qr.pause().stop().destroy();
    }

    @Test
    public void oneCodePageShowsAndCloses() {
        OneQRPayActivity page = Robolectric.setupActivity(OneQRPayActivity.class);
        // The tab title reads 一码付, and to_main finishes the page.
        assertEquals("一码付", ((TextView) page.findViewById(R.id.tab_tv)).getText().toString());
        page.findViewById(R.id.to_main).performClick();
        assertTrue(page.isFinishing());
    }
}
