/*
 * Drives Router's entry points from a bare host activity and checks which screen each one starts
 * and what it hands over, mostly as sticky EventBus events read back after the route runs. Each
 * expect call runs one route, takes the next started intent and records any mismatch in wrong
 * instead of failing at once, so one run lists every broken route; each test then asserts that
 * wrong is empty. link covers both skipBanner overloads for one URL, and item covers the new and
 * legacy home-item paths. A signed-in user on the test server backs the routes that need the
 * user's level or call the API.
 */
package com.briledex.ecentm.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.briledex.ecentm.consumer.core.ad.AdWebActivity;
import com.briledex.ecentm.consumer.core.card.AddCardActivity;
import com.briledex.ecentm.consumer.core.card.AddDebitCardActivity;
import com.briledex.ecentm.consumer.core.card.ApplyCreditCardMainActivity;
import com.briledex.ecentm.consumer.core.catering.CateringH5Activity;
import com.briledex.ecentm.consumer.core.circle.LevelUpActivity;
import com.briledex.ecentm.consumer.core.deliver.OrderConfirmationActivity;
import com.briledex.ecentm.consumer.core.home.bean.NewLifeBean;
import com.briledex.ecentm.consumer.core.insurance.InsuranceH5Activity;
import com.briledex.ecentm.consumer.core.insurance.InsuranceTabMainActivity;
import com.briledex.ecentm.consumer.core.main.MainActivity;
import com.briledex.ecentm.consumer.core.pay.BPayActivityV2;
import com.briledex.ecentm.consumer.core.paylife.PayLifeActivity;
import com.briledex.ecentm.consumer.core.pospay.BuyDeviceActivity;
import com.briledex.ecentm.consumer.core.pospay.SKBMainActivity;
import com.briledex.ecentm.consumer.core.qrpay.H5PayActivity;
import com.briledex.ecentm.consumer.core.qrpay.ScanActivity;
import com.briledex.ecentm.consumer.core.rechargepetro.RechargePetroMainActivity;
import com.briledex.ecentm.consumer.core.rechargephone.RechargeFlowActivity;
import com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneActivity;
import com.briledex.ecentm.consumer.core.rechargevideo.RechargeVideoCardActivity;
import com.briledex.ecentm.consumer.core.redpacket.BRedPackedMainActivity;
import com.briledex.ecentm.consumer.core.redpacket.ConsumeRedPacketListActivity;
import com.briledex.ecentm.consumer.core.share.ShareMaterialListActivity;
import com.briledex.ecentm.consumer.core.shop.ShopH5Activity;
import com.briledex.ecentm.consumer.core.state.EmptyActivity;
import com.briledex.ecentm.consumer.core.user.BUserLoginActivity;
import com.briledex.ecentm.consumer.core.usermanual.UsereManualWebActivity;
import com.briledex.ecentm.consumer.core.wallet.DrawGoldTypeActivity;
import com.briledex.ecentm.consumer.db.DBManager;
import com.briledex.ecentm.consumer.model.event.LvUpEvent;
import com.briledex.ecentm.consumer.model.event.PayActEvent;
import com.briledex.ecentm.consumer.model.pojo.BannerBean;
import com.briledex.ecentm.consumer.model.pojo.HomeLifeBean;
import com.briledex.ecentm.consumer.model.pojo.StreamGoldBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import standin.StandInServer;

/** §2.1: every APP:// route, banner and home item of Router reaching its screen with what it hands over. */
public class RouterJobsTest extends AppTest {

    /**
     * Each entry is "what → got" for a route whose started screen or handed-over data did not
     * match; an empty list at the end means every route passed.
     */
    private final List<String> wrong = new ArrayList<>();
    /**
     * The activity every route is started from; each test builds its own before the first route
     * runs.
     */
    private Activity host;

    @After
    public void close() {
        // The test's own database and sticky events are dropped after it, so a later test starts
        // with none of them.
        DBManager.colseManager();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Router hands data to the next screen as sticky events, so the checks read the last one of a
     * type here; EventBus gives null when none of that type was posted.
     */
    private static <T> T posted(Class<T> type) {
        return EventBus.getDefault().getStickyEvent(type);
    }

    /**
     * The predicate ignores the intent: it checks that the last sticky BannerBean carries this
     * title and URL.
     */
    private static Predicate<Intent> banner(String title, String url) {
        return i -> title.equals(posted(BannerBean.class).bannerName) && url.equals(posted(BannerBean.class).url);
    }

    /** Runs the route from the host; it should start target (a class, an "action data" text or null) as check says. */
    private void expect(String what, Runnable route, Object target, Predicate<Intent> check) {
        // The route may start nothing, one implicit intent or one explicit intent;
        // getNextStartedActivity takes the oldest started intent off the queue, so each expect
        // sees only what is still unread.
        route.run();
        Intent next = shadowOf(host).getNextStartedActivity();
        // An implicit intent has no component, so it is named by "action data", for example
        // "android.intent.action.VIEW" followed by the URL; an explicit one is named by its class
        // name.
        String got = next == null ? null : next.getComponent() == null ? next.getAction() + " " + next.getData()
                : next.getComponent().getClassName();
        // A Class target is compared by its name, a String as it stands, and null means the route
        // must start nothing.
        String want = target instanceof Class ? ((Class<?>) target).getName() : (String) target;
        // The check runs only when an intent was started, so a null target never needs a
        // predicate.
        if (!Objects.equals(want, got) || next != null && check != null && !check.test(next)) wrong.add(what + " → " + got);
    }

    private void link(String url, Object target, Predicate<Intent> check) {
        // The same URL goes through the String overload and, on the next line, wrapped in a
        // BannerBean, so both overloads must reach the same screen.
        expect(url, () -> Router.INSTANCE.skipBanner(host, url), target, check);
        expect("banner " + url, () -> Router.INSTANCE.skipBanner(host, new BannerBean("img", "广告", url)), target, check);
    }

    /**
     * With legacy false, the HomeLifeBean path is expected to fall through to EmptyActivity, and
     * the check is skipped for it.
     */
    private void item(String name, String linkUrl, boolean legacy, Object target, Predicate<Intent> check) {
        NewLifeBean item = new NewLifeBean();
        item.setName(name);
        item.setLinkUrl(linkUrl);
        expect(name, () -> Router.INSTANCE.newSkipLife(host, item), target, check);
        expect("legacy " + name, () -> Router.INSTANCE.skipLife(host, new HomeLifeBean(name, 0)),
                legacy ? target : EmptyActivity.class, legacy ? check : null);
    }

    @Test
    public void routesBannersAndItemsOpenTheirScreens() {
        // The level is set on the server's record, and refreshUser pulls it into the app; the wait
        // matters because later events must carry level "B".
        signedIn("13800000001", "pw123456").userLv = "B";
        UserRepertory.INSTANCE.refreshUser();
        waitFor(() -> "B".equals(UserRepertory.INSTANCE.getUser().userLv));
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String web = "http://127.0.0.1:" + StandInServer.PORT + "/h5/promo";

        link("APP://login", BUserLoginActivity.class, null);
        link("APP://about-us", UsereManualWebActivity.class, i -> "APP://about-us".equals(i.getStringExtra("url")));
        link("APP://user-manual", UsereManualWebActivity.class, i -> "APP://user-manual".equals(i.getStringExtra("url")));
        link("APP://phone-recharge", RechargePhoneActivity.class, null);
        link("APP://phone-flow", RechargeFlowActivity.class, null);
        link("APP://pay-for-life", PayLifeActivity.class, null);
        link("APP://get-gift", BRedPackedMainActivity.class, null);
        link("APP://qr-payee", ScanActivity.class, null);
        for (String none : Arrays.asList("circle", "circle-members", "/consumer/circle/member", "my", "wallet",
                "my-security", "my-security-login-pwd", "my-security-pay-pwd", "my-security-gesture", "my-real-name",
                "my-setting", "my-manual", "my-feedback", "index", "wallet-journal", "wallet-withdraw",
                "wallet-bind-card-withdraw", "wallet-bind-card-credit", "wallet-bind-card-statement", "share",
                "share-qr", "union-pay", "iforgot")) {
            // Each of these routes is expected to start no screen at all.
            link("APP://" + none, null, null);
        }
        // banners and targets are parallel arrays matched by index; the last banner's URL is a
        // single space and should start nothing.
        BannerBean[] banners = {new BannerBean("img", "素材", "APP://share-material"),
                new BannerBean("img", "买POS", "APP://lkl-buy-pos"), new BannerBean("img", "保险", "APP://insurance-za"),
                new BannerBean("img", "众安", "APP://index-zhongan"), new BannerBean("img", "闪送", "APP://index-shansong"),
                new BannerBean("img", "活动", web), new BannerBean("lv.png", "升级", "APP://circle-promote"),
                new BannerBean("img", "空", " ")};
        Object[] targets = {ShareMaterialListActivity.class, BuyDeviceActivity.class, InsuranceTabMainActivity.class,
                InsuranceTabMainActivity.class, OrderConfirmationActivity.class, AdWebActivity.class, LevelUpActivity.class, null};
        for (int i = 0; i < banners.length; i++) {
            BannerBean b = banners[i];
            expect("banner " + b.url, () -> Router.INSTANCE.skipBanner(host, b), targets[i], null);
        }
        // After the loop, the sticky BannerBean must still be the web banner's: the later banners
        // are expected to post none of that type.
        assertEquals(web, posted(BannerBean.class).url);
        // The level-up banner posts an LvUpEvent carrying the signed-in user's level and that
        // banner's image name.
        assertEquals("B", posted(LvUpEvent.class).userLv);
        assertEquals("lv.png", posted(LvUpEvent.class).adImg);

        // The pay item hands over its name and the loaded user through a sticky PayActEvent.
        item("银联快捷", null, true, BPayActivityV2.class, i -> "银联快捷".equals(posted(PayActEvent.class).titleName)
                && "B".equals(posted(PayActEvent.class).userBean.userLv));
        item("拉卡拉收款", null, true, SKBMainActivity.class, null);
        item("手机充值", null, true, RechargePhoneActivity.class, null);
        item("流量充值", null, true, RechargeFlowActivity.class, null);
        item("生活缴费", null, true, PayLifeActivity.class, null);
        item("视频卡充值", null, true, RechargeVideoCardActivity.class, null);
        item("红包列表", null, true, ConsumeRedPacketListActivity.class, null);
        item("加油服务", null, true, RechargePetroMainActivity.class, null);
        item("保险服务", null, true, InsuranceTabMainActivity.class, null);
        item("众安保险", null, false, InsuranceTabMainActivity.class, null);
        // These two items open outside pages through implicit VIEW intents, so the target is an
        // "action data" text.
        item("快递查询", null, true, "android.intent.action.VIEW https://m.kuaidi100.com/", null);
        item("电影购票", null, true, "android.intent.action.VIEW http://maoyan.com/#movie", null);
        item("信用卡申请", null, true, ApplyCreditCardMainActivity.class, null);
        // Both items open AdWebActivity and differ only in the ending of the URL they post.
        item("众云酒店", null, true, AdWebActivity.class, i -> posted(BannerBean.class).url.endsWith("cid=1342"));
        item("美食周边", null, true, AdWebActivity.class, i -> posted(BannerBean.class).url.endsWith("cid=1343"));
        item("闪送", null, true, OrderConfirmationActivity.class, null);
        item("商城", null, false, ShopH5Activity.class, i -> posted(BannerBean.class).url.contains("a=app_login"));
        // Items with a link URL pass it on unchanged; these two post the same fixed title, not
        // their own names.
        item("联合商家", web, false, ShopH5Activity.class, banner("e分钱商城", web));
        item("会员服务", web + "/vip", false, ShopH5Activity.class, banner("e分钱商城", web + "/vip"));
        item("餐饮", web + "/dining", false, CateringH5Activity.class, banner("餐饮", web + "/dining"));
        // A name the router does not know reaches EmptyActivity on both paths.
        item("新功能", null, true, EmptyActivity.class, null);

        expect("bind credit card", () -> Router.INSTANCE.skipToBindCard(host, false), AddCardActivity.class, null);
        // The boolean chooses the card screen: true opens the debit card one and false the credit
        // card one.
        expect("bind debit card", () -> Router.INSTANCE.skipToBindCard(host, true), AddDebitCardActivity.class, null);
        StreamGoldBean flow = new StreamGoldBean("cashout", "2026-01-02", 100, "", "工商银行", "6222");
        // The identity check requires the bean itself to be posted, not an equal copy.
        expect("flow detail", () -> Router.INSTANCE.skipStreamDetail(host, flow), DrawGoldTypeActivity.class,
                i -> posted(StreamGoldBean.class) == flow);
        // The same skipToH5 call opens CateringH5Activity for this banner and H5PayActivity for
        // the next one.
        expect("dining H5", () -> Router.INSTANCE.skipToH5(host, new BannerBean("点餐", "https://dining.example/m")),
                CateringH5Activity.class, banner("点餐", "https://dining.example/m"));
        expect("H5", () -> Router.INSTANCE.skipToH5(host, new BannerBean("收款码", web)), H5PayActivity.class,
                banner("收款码", web));

        // sign-up closes every open screen before the level-up one opens
        expect("APP://signup", () -> Router.INSTANCE.skipBanner(host, "APP://signup"), LevelUpActivity.class, null);
        // Sign-up is expected to close the host before the level-up screen opens.
        assertTrue(host.isFinishing());
        assertEquals(new ArrayList<String>(), wrong);
    }

    @Test
    public void insuranceBannerOpensTheProductPageTheApiGives() {
        signedIn("13800000001", "pw123456");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The banner's URL field holds a product id, and the screen's URL comes from the API
        // answer, so it starts only after a call completes.
        BannerBean za = new BannerBean("img", "意外险", "1001");
        za.url2 = "http://zhongan";
        Router.INSTANCE.skipBanner(host, za);
        // peekNextStartedActivity leaves the intent queued, so expect with an empty route can
        // still take it and check it.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        expect("insurance banner", () -> { }, InsuranceH5Activity.class,
                banner("意外险", "http://127.0.0.1:" + StandInServer.PORT + "/za/page/1001"));
        assertEquals(new ArrayList<String>(), wrong);
    }

    @Test
    public void flmItemChecksTheFlmOrderFromTheMainScreenOnly() {
        signedIn("13800000001", "pw123456");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // From the plain host, the new path is expected to start nothing and the legacy path
        // EmptyActivity.
        item("付临门收款", null, false, null, null);
        MainActivity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        NewLifeBean flm = new NewLifeBean();
        flm.setName("付临门收款");
        // Called from MainActivity, the same item is expected to make the API check, and the test
        // waits until the server logs that request.
        Router.INSTANCE.newSkipLife(main, flm);
        waitFor(() -> server.calls.contains("POST /cashout/lkl/checkMerchantPosInfo"));
        assertEquals(new ArrayList<String>(), wrong);
    }
}
