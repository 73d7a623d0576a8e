/*
 * Robolectric tests for the delivery screens, run against the in-process `server`. `open` reaches
 * the order screen through the home banner route. `person` fills the sender or receiver form, and
 * because the place search returns nothing, it posts a `PoiInfo` through `AppManager` instead. One
 * test prices and places an order and then reads the created order from `server.merchant.orders`.
 * Another seeds that same live list with orders built by `order`, cancels one through the list
 * screen and checks the server status and the detail screen. A last test only opens two screens
 * that no route starts.
 */
package com.briledex.ecentm.consumer.core.deliver;

import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.click;
import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.shows;
import static com.briledex.ecentm.consumer.core.seller.MerchantJobsTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.briledex.ecentm.consumer.AppManager;
import com.briledex.ecentm.consumer.AppTest;
import com.briledex.ecentm.consumer.R;
import com.briledex.ecentm.consumer.Router;
import com.briledex.ecentm.consumer.core.deliver.view.textActivity;
import com.briledex.ecentm.consumer.model.api.DeliverPersonBean;
import com.briledex.ecentm.consumer.model.pojo.BannerBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import standin.AppBackend;

/** A delivery order (sender, receiver, goods, price, create), the orders with cancel and detail, legacy screens. */
public class DeliverJobsTest extends AppTest {

    /**
     * Sender mobile used both for sign-in and in the seeded orders.
     */
    static final String MOBILE = "13700137000";

    /** Fills the sender's or receiver's form. The POI stand-in finds no place, so one is handed over as a pick is. */
    private static void person(Activity order, int row, String name, String mobile) {
        order.findViewById(row).performClick();
        Activity info = next(order);
        info.findViewById(R.id.et_adr).performClick();
        Activity search = next(info);
        type(search, R.id.et_search, "软件园");
        shadowOf(Looper.getMainLooper()).idle();
        // The empty search list means the posted place is the only one the info screen receives.
        assertEquals(0, ((ListView) search.findViewById(R.id.lv_poi)).getCount());
        PoiInfo place = new PoiInfo();
        // Appending the person's name makes the sender and receiver places differ, and the
        // created-order check looks for the receiver's place name.
        place.name = "软件园二期" + name;
        place.address = "厦门市思明区观日路";
        place.city = "厦门市";
        place.location = new LatLng(24.49, 118.18);
        AppManager.getInstance().post(place);
        search.finish();
        type(info, R.id.et_name, name);
        type(info, R.id.et_phone, mobile);
        info.findViewById(R.id.btn_submit).performClick();
        // A successful submit finishes the info screen and passes the person back to the order
        // screen.
        assertTrue(info.isFinishing());
    }

    /** The home item 闪送 (APP://index-shansong) opens the order screen. */
    private static OrderConfirmationActivity open() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Router.INSTANCE.skipBanner(home, new BannerBean("闪送", "APP://index-shansong"));
        return next(home);
    }

    /** Sender, receiver and goods (3 kg of documents) are priced, then ordered at that price. */
    @Test
    public void orderPricedAndCreated() {
        AppBackend.User u = signedIn(MOBILE, "pw");
        OrderConfirmationActivity order = open();
        // Submitting before any address is set only shows a toast.
        order.findViewById(R.id.tv_submit).performClick();
        assertEquals("请完善送货信息", ShadowToast.getTextOfLatestToast());
        person(order, R.id.ll_adr_start, "张三", MOBILE);
        person(order, R.id.ll_adr_end, "李四", "13700137001");
        assertEquals("李四:13700137001", text(order, R.id.tv_end_info));
        order.findViewById(R.id.ll_choose_goods).performClick();
        // Choosing option 0 and option 2 in the goods and weight picker gives the goods label and
        // weight that the next assertion reads.
        pick("物品/重量", 0, 2);
        assertEquals("文件:3公斤", text(order, R.id.tv_goods_name));
        order.findViewById(R.id.tv_money_info).performClick();
        // The price request answers asynchronously, and the displayed 16.00 is stored on the
        // created order as `amount` 1600, that is, 100 times the shown price.
        waitFor(() -> "16.00".equals(text(order, R.id.tv_money)));

        order.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        assertTrue(next(order) instanceof DeliverOrderSuccessActivity);
        Map<String, Object> created = server.merchant.orders(u).get(0);
        assertEquals(1600, created.get("amount"));
        assertTrue(created.get("receiver").toString().contains("软件园二期李四"));
    }

    private static Map<String, Object> order(String id, String status) {
        // Gson reads this single-quoted text leniently into a `Map`, so the numeric `amount`
        // arrives as a `Double`. The sender's address ends with the id, which the detail screen
        // check reads.
        return new Gson().fromJson("{orderShansongId:'" + id + "',goods:'文件',orderTime:'2026-12-01 10:00:00',status:'"
                + status + "',amount:1200,sender:{name:'张三',mobile:'" + MOBILE + "',addr:'观日路" + id + "'},"
                + "receiver:[{name:'李四',mobile:'13700137001',addr:'中山路1号'}]}", Map.class);
    }

    /** The orders from the order screen; one waiting for a rider is cancelled, then found under 已取消 and shown. */
    @Test
    public void ordersCancelledAndShown() {
        AppBackend.User u = signedIn(MOBILE, "pw");
        // The server's live order list, so clearing and adding here changes what the order screens
        // load.
        List<Map<String, Object>> orders = server.merchant.orders(u);
        orders.clear();
        orders.add(order("SS1", "20"));
        orders.add(order("SS2", "60"));
        OrderConfirmationActivity order = open();
        order.findViewById(R.id.tab_other).performClick();
        FragmentActivity list = next(order);
        waitFor(() -> shows(list, "待抢单") && shows(list, "已完成"));
        // Clicks the first cancel button. Confirming in the fragment tagged "error" sets the first
        // order's status to "64", and its row label changes.
        click(list, "取消订单");
        waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("error") != null);
        list.getSupportFragmentManager().findFragmentByTag("error").getView().findViewById(R.id.btn2).performClick();
        RecyclerView rows = list.findViewById(R.id.content_list);
        waitFor(() -> "已取消".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_orderType)).getText().toString()));
        assertEquals("64", orders.get(0).get("status"));

        // The fourth filter leaves a single row, whose detail shows the cancelled order's id,
        // status and start address.
        list.findViewById(R.id.radio4).performClick();
        waitFor(() -> rows.getChildCount() == 1);
        click(list, "查看详情");
        Activity detail = next(list);
        assertEquals("SS1", text(detail, R.id.tv_order_id));
        assertEquals("已取消", text(detail, R.id.tv_order_status));
        assertEquals("观日路SS1", text(detail, R.id.tv_start_adr));
    }

    /** The legacy screens (no starter): the mall title, and the test screen that reads a person. */
    @Test
    public void legacyScreens() {
        // Opened directly by class: the main screen shows the mall title, and the test screen
        // keeps the `person` extra it was given.
        Activity main = start(new Intent(RuntimeEnvironment.getApplication(), DeliverMainActivity.class));
        assertEquals("商城", text(main, R.id.tab_tv));
        Activity test = start(new Intent(RuntimeEnvironment.getApplication(), textActivity.class)
                .putExtra("person", new DeliverPersonBean()));
        assertTrue(test.getIntent().hasExtra("person"));
    }
}
