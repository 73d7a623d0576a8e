/*
 * Robolectric tests that drive the home screen against the test backend held in server. Each test
 * seeds banners, home sections, users or gifts, starts an activity, clicks views, and then checks
 * which activity was started or which backend calls were recorded. clearHome empties the banner
 * and section tables and signs the fixed phone in before every test. close shuts the database
 * manager and drops sticky EventBus events after every test. The static helpers find and text walk
 * the live view tree, and the message tests reuse them.
 */
package com.briledex.ecentm.consumer.core.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briledex.ecentm.consumer.AppManager;
import com.briledex.ecentm.consumer.AppTest;
import com.briledex.ecentm.consumer.R;
import com.briledex.ecentm.consumer.UserRepertory;
import com.briledex.ecentm.consumer.core.ad.PopADActivity;
import com.briledex.ecentm.consumer.core.main.MainActivity;
import com.briledex.ecentm.consumer.core.message.MsgMainActivity;
import com.briledex.ecentm.consumer.core.qrpay.H5PayActivity;
import com.briledex.ecentm.consumer.core.qrpay.ScanActivity;
import com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneActivity;
import com.briledex.ecentm.consumer.core.redpacket.BRedPackedMainActivity;
import com.briledex.ecentm.consumer.core.redpacket.ConsumeRedPacketListActivity;
import com.briledex.ecentm.consumer.db.DBManager;
import com.briledex.ecentm.consumer.model.pojo.BannerBean;
import com.daotangbill.exlib.ui.rollviewpager.RollPagerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import standin.AppBackend;

/** The home feed, its quick actions and load-time pop-ups, the legacy home, the pop ad, calling service. */
public class HomeJobsTest extends AppTest {

    /**
     * Phone number of the user signed in before each test; the quick-action and pop-up tests look
     * this user up in server.app.users to change its fields.
     */
    static final String PHONE = "13800000001";

    /**
     * Runs before every test, so banners or sections seeded by one test never reach the next. The
     * FLM campaign flag is reset to off, leaving only loadTimePopUps to turn it on.
     */
    @Before
    public void clearHome() {
        server.app.banners.clear();
        server.app.homeSections.clear();
        server.app.flmCampaign = false;
        signedIn(PHONE, "pw123456");
    }

    /**
     * Removes sticky events, such as the BannerBean that the merchant and pop-ad tests post or
     * read, so a later getStickyEvent cannot see one left from an earlier test.
     */
    @After
    public void close() {
        DBManager.colseManager();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Starts MainActivity from the application context, as the user signed in by clearHome.
     */
    static MainActivity main() {
        return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** The first view under root (laid out anew) that matches. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Predicate<View> match) {
        // Only the top of a walk is measured and laid out, at a fixed 1080 by 4000 pixels, so that
        // isShown and child lists reflect a real layout; the top is either a detached view or the
        // window root. Recursive calls skip this, because a child has a parent and is not its own
        // root view.
        if (root.getParent() == null || root == root.getRootView()) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 4000);
        }
        // The search is depth-first and pre-order: the root is tested before its children, and the
        // first child subtree holding a match wins, so of several matching views the earliest in
        // tree order is returned. Null means nothing matched, and the unchecked cast fails at the
        // caller if the match has another type.
        if (match.test(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) return (T) found;
            }
        }
        return null;
    }

    /** Waits until the activity shows a text view with that text, and returns it. */
    public static View text(Activity activity, String text) {
        // The one-element array lets the lambda store its match, because captured locals must be
        // effectively final. The wait ends as soon as a shown TextView whose text equals the
        // argument exists; contentEquals compares against any CharSequence the view holds, not
        // just a String.
        View[] found = new View[1];
        waitFor(() -> (found[0] = find(activity.getWindow().getDecorView(),
                v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()))) != null);
        return found[0];
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent from the queue, so each call reads
     * the next start in order; if nothing was started, getComponent throws NullPointerException.
     */
    static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeFeedShowsItsBannersAndItemsWhichOpenTheirScreens() {
        // One index banner linked to get-gift, and one home section with two items.
        server.app.banners.put("index", Collections.singletonList(AppBackend.banner("领红包", "a.png", "APP://get-gift")));
        server.app.homeSections.add(AppBackend.section("生活便利", "手机充值", "闪送"));
        // An extra item with androidCode 4 is appended to the section's itemData list, and the
        // test then expects no view showing its name.
        Map<String, Object> closed = new HashMap<>();
        closed.put("name", "电影购票");
        closed.put("androidCode", 4);
        ((List<Object>) server.app.homeSections.get(0).get("itemData")).add(closed);
        MainActivity main = main();

        ((View) text(main, "手机充值").getParent()).performClick();
        assertEquals(RechargePhoneActivity.class.getName(), started(main));
        assertNull(find(main.getWindow().getDecorView(), v -> v instanceof TextView && "电影购票".contentEquals(((TextView) v).getText())));

        // The banner's first child is its ViewPager; clicking the pager's first page opens the
        // red-packet screen for the get-gift link.
        RollPagerView banner = find(main.getWindow().getDecorView(), v -> v instanceof RollPagerView);
        ((ViewPager) banner.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(BRedPackedMainActivity.class.getName(), started(main));

        // pulling down asks for the pop-up banners and the gifts again
        SmartRefreshLayout refresh = main.findViewById(R.id.refreshLayout);
        // Each poll sends a pull-down gesture, a touch down at y 0 and an up at y 1000. Polling
        // stops once the pop-banner and gift-check requests have each been recorded more than
        // once, that is, again after the first load.
        waitFor(() -> {
            refresh.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            refresh.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 1000, 0));
            return server.calls.stream().filter("GET /banners/pop"::equals).count() > 1
                    && server.calls.stream().filter("GET /checkGift"::equals).count() > 1;
        });
    }

    @Test
    public void quickActionsScanRedPacketsIncomeAndTheBellWithItsUnreadDot() {
        // An unread type-1 message makes the bell's dot, tv_msg11, visible once the home has
        // loaded.
        server.home.addMessage(PHONE, 1, "系统升级通知");
        MainActivity first = main();
        // The merchant status changes on the server only after the first screen has started, so
        // that screen keeps the non-merchant user.
        server.app.users.get(PHONE).extra.put("merchantStatus", "S");
        first.findViewById(R.id.toscan).performClick();
        assertEquals(ScanActivity.class.getName(), started(first));
        first.findViewById(R.id.redpacket).performClick();
        assertEquals(ConsumeRedPacketListActivity.class.getName(), started(first));
        waitFor(() -> first.findViewById(R.id.tv_msg11).getVisibility() == View.VISIBLE);
        first.findViewById(R.id.tab_back).performClick();
        assertEquals(MsgMainActivity.class.getName(), started(first));

        // a merchant (the user cached since the last start) also gets the receive-money code
        UserRepertory.INSTANCE.refreshUser();
        waitFor(() -> "S".equals(UserRepertory.INSTANCE.getUser().merchantStatus));
        MainActivity merchant = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        text(merchant, "收款码").performClick();
        assertEquals(H5PayActivity.class.getName(), started(merchant));
        // The click both starts H5PayActivity and leaves a sticky BannerBean named after the item.
        assertEquals("收款码", EventBus.getDefault().getStickyEvent(BannerBean.class).bannerName);
    }

    /**
     * One gift record with an id, a money amount of 500 and a sort value; loadTimePopUps adds one
     * gift with sort "rebate" and one with sort "2".
     */
    private static Map<String, Object> gift(String id, String sort) {
        Map<String, Object> gift = new HashMap<>();
        gift.put("profitTipsId", id);
        gift.put("giftMoney", 500);
        gift.put("giftSort", sort);
        return gift;
    }

    @Test
    public void loadTimePopUps() {
        // Seeds every condition for the five load-time dialogs: a pop banner, a level-up flag at
        // level C, the FLM campaign on with order status 0, and two gifts.
        server.app.banners.put("pop", Collections.singletonList(AppBackend.banner("新活动", "pop.png", "APP://get-gift")));
        AppBackend.User user = server.app.users.get(PHONE);
        user.userLv = "C";
        user.isLevelUp = "Y";
        server.app.flmCampaign = true;
        user.flmPosOrderStatus = 0;
        user.gifts.addAll(Arrays.asList(gift("7", "rebate"), gift("8", "2")));
        MainActivity main = main();
        // Each poll advances the main looper by 100 ms so that delayed posts run. The wait ends
        // only when all five dialog fragments are added at the same time.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return main.getMPopADDialogFrag().isAdded() && main.getMNotifyLevelUpDialogFrag().isAdded()
                    && main.getNotifyRedPacketDialog().isAdded() && main.getMFLMPacketDialogFrag().isAdded()
                    && main.getMFLMSubPacketDialogFrag().isAdded();
        });
        // The level-up dialog's first button starts an activity whose nextLevel extra is "B" for a
        // user at level "C".
        main.getMNotifyLevelUpDialogFrag().getDialog().findViewById(R.id.bt_1).performClick();
        assertEquals("B", shadowOf(main).getNextStartedActivity().getStringExtra("nextLevel"));
    }

    @Test
    public void legacyHomeShowsItsBannersAndLifeItems() {
        // The legacy home reads its banners under the a_b key.
        server.app.banners.put("a_b", Collections.singletonList(AppBackend.banner("充话费", "b.png", "APP://phone-recharge")));
        // HomeFrag is hosted in a plain FragmentActivity, and commitNow creates its views before
        // the search starts.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFrag()).commitNow();
        ((View) text(host, "闪送").getParent()).performClick();
        // The delivery screen is checked by its class name as a string.
        assertEquals("com.briledex.ecentm.consumer.core.deliver.OrderConfirmationActivity", started(host));
        waitFor(() -> server.calls.contains("GET /banners/a_b"));
        RollPagerView banner = find(host.getWindow().getDecorView(), v -> v instanceof RollPagerView);
        // The banner request is answered asynchronously, so the test waits for the pager to get a
        // page before clicking it.
        waitFor(() -> find(banner, v -> v instanceof ViewPager && ((ViewGroup) v).getChildCount() > 0) != null);
        ((ViewPager) banner.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(RechargePhoneActivity.class.getName(), started(host));
    }

    @Test
    public void popAdCountsDownAndOpensItsBanner() {
        // The banner is posted through AppManager before PopADActivity is started, and a click on
        // the image opens the screen for its get-gift link.
        AppManager.getInstance().post(new BannerBean("pop.png", "领红包", "APP://get-gift"));
        PopADActivity ad = start(new Intent(RuntimeEnvironment.getApplication(), PopADActivity.class));
        ad.findViewById(R.id.img_ad).performClick();
        assertEquals(BRedPackedMainActivity.class.getName(), started(ad));
        // The close label counts down; the test waits for the five-second text and then for the
        // activity to finish by itself.
        waitFor(() -> "5秒后关闭".contentEquals(((TextView) ad.findViewById(R.id.tv_close)).getText()));
        waitFor(ad::isFinishing);
    }

    @Test
    public void serviceScreenCallsTheServicePhone() {
        // With CALL_PHONE granted, the click sends ACTION_CALL directly, and the tel: URI is built
        // from the service_phone string resource.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ConsumerServiceActivity service = start(new Intent(RuntimeEnvironment.getApplication(), ConsumerServiceActivity.class));
        service.findViewById(R.id.phone_num).performClick();
        Intent call = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:" + service.getString(R.string.service_phone)), call.getData());
    }
}
