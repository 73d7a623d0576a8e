/*
 * Robolectric tests for the insurance screens against the test backend in server. They cover the
 * tab hub and its product list, a product's web page with the user's token and file chooser, the
 * policy list with its detail and bill, the licence page, the legacy screens, and a product detail
 * opened without an id. Helpers lay out RecyclerViews at a fixed size so that rows exist, find
 * views by id or class, and read what the embedded web view last loaded. Each test that signs in
 * uses a different phone number.
 */
package com.briledex.ecentm.consumer.core.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briledex.ecentm.consumer.AppTest;
import com.briledex.ecentm.consumer.R;
import com.briledex.ecentm.consumer.utils.PreUtils;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import standin.AppBackend;

/** The insurance hub, product pages, my policies and the legacy insurance screens. */
public class InsuranceJobsTest extends AppTest {

    /** The system WebView the X5 view falls back to here, as Robolectric records it. */
    public static ShadowWebView web(View root) {
        // getView returns the WebView inside the X5 view, and the cast requires it to be an
        // android.webkit.WebView. Its shadow records the last URL and headers loaded.
        WebView x5 = root.findViewById(R.id.webView);
        return shadowOf((android.webkit.WebView) x5.getView());
    }

    /**
     * Starts the given activity class from the application context.
     */
    static <T extends Activity> T open(Class<T> cls) {
        return start(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The list's row at index, laid out. */
    static View row(RecyclerView list, int index) {
        // A RecyclerView creates its rows only during layout, so the list is measured and laid out
        // at 480 by 1600 before a child is read. The index counts attached rows, not adapter
        // positions, and a row that is absent or off screen gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(index);
    }

    @Test
    public void hubShowsTypesAndRecommendedProducts() {
        signedIn("13800000001", "pw");
        Activity hub = open(InsuranceTabMainActivity.class);
        TabLayout tabs = hub.findViewById(R.id.tabs);
        // Waits for the four loaded type tabs, then checks the titles of tabs 1 and 3.
        waitFor(() -> tabs.getTabCount() == 4);
        assertEquals("健康险", tabs.getTabAt(1).getText());
        assertEquals("佣金", tabs.getTabAt(3).getText());
        RecyclerView list = hub.findViewById(R.id.content_list);
        // Waits for both the item count and a laid-out first row; the minimum price text carries
        // two decimals, as in "136.00".
        waitFor(() -> list.getAdapter().getItemCount() == 2 && row(list, 0) != null);
        assertEquals("尊享e生", text(row(list, 0), R.id.tv_itemName));
        assertEquals("136.00", text(row(list, 0), R.id.tv_itemMinPrice));
        assertTrue(server.calls.contains("GET /za/list"));
        // the commission tab shows its fixed page
        ((android.support.v4.view.ViewPager) hub.findViewById(R.id.vp_content)).setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        View commission = ((InsuranceTabMainActivity) hub).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_content + ":3").getView();
        assertEquals("http://wap.insurance.example:8500/code/zhonganintro", web(commission).getLastLoadedUrl());
    }

    @Test
    public void productOpensItsPageWithTheToken() {
        signedIn("13800000002", "pw");
        Activity hub = open(InsuranceTabMainActivity.class);
        // The array holds the list found inside the lambda, which looks the list up again on every
        // poll.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> (list[0] = hub.findViewById(R.id.content_list)) != null
                && list[0].getAdapter().getItemCount() == 2 && row(list[0], 1) != null);
        row(list[0], 1).performClick();
        // The page starts asynchronously; peek leaves the intent queued for next to launch.
        waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
        Activity page = next(hub);
        ShadowWebView web = web(page.getWindow().getDecorView());
        assertEquals("http://127.0.0.1:18543/za/page/2001", web.getLastLoadedUrl());
        // The page load carries the stored token as an HTTP header named token.
        assertEquals(PreUtils.INSTANCE.getString("token"), web.getLastAdditionalHttpHeaders().get("token"));
        assertEquals("境内旅行意外险", text(page, R.id.tv_title));
        // the page's file input: a picture from the album goes back to the page
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Uri[][] chosen = new Uri[1][];
        web.getWebChromeClient().onShowFileChooser(null, files -> chosen[0] = files, null);
        // The chooser shows a dialog holding a ListView. Item 1 starts a picker for result, and a
        // result carrying one SELECTED_PHOTOS path comes back to the page as a Uri of that path.
        ListView sheet = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        sheet.performItemClick(sheet, 1, 1);
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS",
                new ArrayList<>(Collections.singletonList("/sdcard/DCIM/id.jpg"))));
        assertEquals("/sdcard/DCIM/id.jpg", chosen[0][0].toString());
    }

    /**
     * Depth-first, pre-order search for the first view that is an instance of cls, returning null
     * if none is; unlike the home helper, it does no layout.
     */
    static View find(View root, Class<?> cls) {
        if (cls.isInstance(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), cls);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void policyListDetailAndBill() {
        AppBackend.User user = signedIn("13800000003", "pw");
        // Buys a policy for the user, valid from a past start time to a far future end, so the
        // list shows it as covering and the detail shows it as in force.
        Map<String, Object> policy = server.web.buy(user.mobile, "1001", "2020-01-01 00:00:00", "2099-01-01 00:00:00");
        Activity orders = open(InsuranceOrderListActivity.class);
        RecyclerView list = orders.findViewById(R.id.content_list);
        // Waits until the first row exists and has been bound with a policy layout.
        waitFor(() -> row(list, 0) != null && row(list, 0).findViewById(R.id.tv_productName) != null);
        assertTrue(text(row(list, 0), R.id.tv_safeDays).startsWith("已保障"));
        row(list, 0).performClick();
        Activity detail = next(orders);
        waitFor(() -> text(detail, R.id.tv_policyNo).equals(policy.get("policyNo")));
        assertEquals("已生效", text(detail, R.id.tv_status));
        assertEquals("￥136.00", text(detail, R.id.tv_premium));
        detail.findViewById(R.id.tv_seeInsuranceBill).performClick();
        Activity bill = next(detail);
        // Copy puts the policy number on the clipboard. The url link starts an intent whose data
        // is the policy-search page for that number.
        bill.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clip = (ClipboardManager) bill.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(policy.get("policyNo"), clip.getPrimaryClip().getItemAt(0).getText().toString());
        bill.findViewById(R.id.tv_url).performClick();
        assertEquals("http://127.0.0.1:18543/h5/policy-search?policyNo=" + policy.get("policyNo"),
                shadowOf(bill).getNextStartedActivity().getDataString());
    }

    @Test
    public void licenceOpensItsPage() {
        AppBackend.User user = signedIn("13800000004", "pw");
        // A licence number is stored for this user; the more button's popup offers show_licence,
        // which loads the licence page built from that number.
        server.web.licences.put(user.mobile, "L0042");
        Activity orders = open(InsuranceOrderListActivity.class);
        orders.findViewById(R.id.tab_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.show_licence).performClick();
        waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
        Activity page = next(orders);
        assertEquals("http://127.0.0.1:18543/h5/licence/L0042", web(page.getWindow().getDecorView()).getLastLoadedUrl());
    }

    @Test
    public void legacyScreensOpenTheirPages() {
        signedIn("13800000005", "pw");
        Activity main = open(InsuranceMainActivity.class);
        // The demo button opens a page at a fixed cashier URL.
        main.findViewById(R.id.btn_baobiao_h5_demo).performClick();
        assertEquals("https://cashier.zhongan.com/za-cashier-web/cashier/tools/ExperiencePay.do?src_type=mobile",
                web(next(main).getWindow().getDecorView()).getLastLoadedUrl());
        // The list is started with code and name extras, and row 1 of the health list is checked.
        Activity list = start(new Intent(main, InsuranceZAProductListActivity.class)
                .putExtra("code", "health").putExtra("name", "健康险"));
        RecyclerView products = list.findViewById(R.id.content_list);
        waitFor(() -> products.getAdapter().getItemCount() == 2 && row(products, 1) != null);
        assertEquals("住院医疗险", text(row(products, 1), R.id.tv_itemName));
        // Given an id, the detail screen starts the product page and finishes itself; after the
        // finish, the page URL built from the id is read.
        Activity detail = start(new Intent(main, InsuranceZAProductDetailActivity.class)
                .putExtra("id", "1002").putExtra("itemName", "住院医疗险"));
        waitFor(detail::isFinishing);
        assertEquals("http://127.0.0.1:18543/za/page/1002", web(next(detail).getWindow().getDecorView()).getLastLoadedUrl());
    }

    @Test
    public void productDetailWithoutIdAsksNothing() {
        // With an empty id the screen shows an error text and makes no request, so the recorded
        // call list stays empty; no user is signed in here.
        Activity detail = start(new Intent(RuntimeEnvironment.getApplication(), InsuranceZAProductDetailActivity.class)
                .putExtra("id", "").putExtra("itemName", ""));
        assertEquals("产品参数id错误，请返回重试", text(detail, R.id.tv_url));
        assertTrue(server.calls.isEmpty());
    }

    /**
     * Reads the text of a view by id under either an Activity or a View. It throws
     * ClassCastException for a view that is not a TextView, and NullPointerException if the id is
     * missing.
     */
    static String text(Object root, int id) {
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
