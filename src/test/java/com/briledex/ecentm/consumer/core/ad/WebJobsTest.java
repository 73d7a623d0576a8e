/*
 * Opens each of the app's web screens through Router or directly, then checks which URL and
 * headers the page's WebView was asked to load and what the page's JavaScript bridge calls do.
 * ShadowWebView only records those loads, so a page's script is replayed by js, which looks up the
 * registered bridge object and calls the named method the way a page would. Every test starts from
 * a signed-in user whose profile has been loaded, plus a bare host activity; next and start from
 * AppTest turn each intent the host started into a running screen.
 */
package com.briledex.ecentm.consumer.core.ad;

import static com.briledex.ecentm.consumer.core.insurance.InsuranceJobsTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RadioButton;
import android.widget.TextView;

import com.briledex.ecentm.consumer.AppTest;
import com.briledex.ecentm.consumer.R;
import com.briledex.ecentm.consumer.Router;
import com.briledex.ecentm.consumer.UserRepertory;
import com.briledex.ecentm.consumer.core.catering.CateringH5Activity;
import com.briledex.ecentm.consumer.core.home.bean.NewLifeBean;
import com.briledex.ecentm.consumer.core.insurance.InsuranceTabMainActivity;
import com.briledex.ecentm.consumer.core.pay.contract.PayManager;
import com.briledex.ecentm.consumer.core.qrpay.H5PayActivity;
import com.briledex.ecentm.consumer.core.qrpay.ScanActivity;
import com.briledex.ecentm.consumer.core.shop.ShopMainActivity;
import com.briledex.ecentm.consumer.model.pojo.BannerBean;
import com.briledex.ecentm.consumer.utils.PreUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.List;

/** The generic page, the H5 pay page, catering, the mall's five tabs, the merchant and manual pages. */
public class WebJobsTest extends AppTest {

    /**
     * Base of the pages the screens are sent to; the tests compare recorded URLs against it and
     * never fetch it.
     */
    static final String PAGES = "http://127.0.0.1:18543/h5/";

    private Activity host;

    @Before
    public void host() {
        // Each page reads the token from PreUtils, and the wait below makes sure the user profile
        // is in place before any screen starts.
        signedIn("13900000001", "pw");
        UserRepertory.INSTANCE.refreshUser();   // as the home screen does after a login
        waitFor(() -> "13900000001".equals(UserRepertory.INSTANCE.getUser().mobile));
        // Location permissions are granted before any page screen is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A bare Activity is enough as host: Router only needs it to start the next screen.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Calls the page's bridge object as its script does: only its @JavascriptInterface methods are reachable. */
    public static void js(View root, String bridge, String method, Object... args) throws Exception {
        // web comes from InsuranceJobsTest and gives the WebView's shadow, where the page
        // registered its bridge objects by name.
        Object object = web(root).getJavascriptInterface(bridge);
        // getMethods lists only public methods, inherited ones included; the first method with
        // this name that carries the annotation is called, whatever its parameters.
        for (Method m : object.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)) {
                // The bridge object's class may not be public, and then a reflective call from
                // this package would throw without this.
                m.setAccessible(true);
                m.invoke(object, args);
                return;
            }
        }
        // Reached when no annotated method has this name, as a page's script could not call it
        // either.
        fail("the page cannot call " + bridge + "." + method);
    }

    static View root(Activity a) {
        // The decor view holds the whole window, so web() can find the page's WebView under it.
        return a.getWindow().getDecorView();
    }

    /** The share sheet an H5 page opened; its button taps. */
    static void share(FragmentActivity a, int button) {
        // The share sheet is shown through the fragment manager and may not be attached yet when
        // the bridge call returns.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("bottom_dialog") != null);
        a.getSupportFragmentManager().findFragmentByTag("bottom_dialog").getView().findViewById(button).performClick();
    }

    static NewLifeBean item(String name, String link) {
        NewLifeBean item = new NewLifeBean();
        item.setName(name);
        item.setLinkUrl(link);
        return item;
    }

    @Test
    public void bannerPageWithTokenGoesFullScreen() throws Exception {
        // A banner to a plain web page opens the generic page, which adds the stored token to the
        // URL as a query parameter.
        Router.INSTANCE.skipBanner(host, new BannerBean("img.png", "新年活动", PAGES + "activity"));
        Activity page = next(host);
        assertEquals(PAGES + "activity?token=" + PreUtils.INSTANCE.getString("token"), web(root(page)).getLastLoadedUrl());
        assertEquals("新年活动", ((TextView) page.findViewById(R.id.tab_tv)).getText().toString());
        // The page's "fullscreen" call turns the screen to landscape.
        js(root(page), "onClick", "fullscreen");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
    }

    @Test
    public void payPageTakesWechatOrderAndReloadsWhenPaid() throws Exception {
        Router.INSTANCE.skipToH5(host, new BannerBean("收款", PAGES + "receive?merchant=M1"));
        H5PayActivity page = next(host);
        ShadowWebView web = web(root(page));
        assertEquals(PAGES + "receive?merchant=M1", web.getLastLoadedUrl());
        // The pay page loads its URL unchanged and sends the token as a request header instead.
        assertEquals(PreUtils.INSTANCE.getString("token"), web.getLastAdditionalHttpHeaders().get("token"));
        js(root(page), "android", "wxAppPay", "{\"appid\":\"wx1\",\"partnerid\":\"1900\",\"prepayid\":\"wx2018\","
                + "\"package\":\"Sign=WXPay\",\"noncestr\":\"n1\",\"timestamp\":\"1530000000\",\"sign\":\"S\","
                + "\"return_url\":\"" + PAGES + "paid\"}");
        // The pay call registers the page itself as PayManager's callback, and that is what later
        // receives the result.
        assertTrue(PayManager.INSTANCE.getCallBack() == page);
        PayManager.INSTANCE.getCallBack().paySuccess();   // as the WeChat pay result screen reports it
        // On success the page loads the return_url from the pay order.
        assertEquals(PAGES + "paid", web.getLastLoadedUrl());
    }

    @Test
    public void payPageSharesWithTheUsersShareId() throws Exception {
        Router.INSTANCE.skipToH5(host, new BannerBean("收款", PAGES + "receive?merchant=M2"));
        H5PayActivity page = next(host);
        js(root(page), "android", "payShare", "{\"title\":\"收款码\",\"pictureLinking\":\"" + PAGES + "join?token=\"}");
        share(page, R.id.tv_wechat_friend);
        // Sharing first asks the server for the user's share data, and the test waits for that
        // request.
        waitFor(() -> server.calls.contains("GET /my/share"));
    }

    @Test
    public void payAndCateringPagesClose() throws Exception {
        Router.INSTANCE.skipToH5(host, new BannerBean("收款", PAGES + "receive?merchant=M3"));
        close(H5PayActivity.class);
        Router.INSTANCE.newSkipLife(host, item("餐饮", PAGES + "catering"));
        close(CateringH5Activity.class);
    }

    /** Opens the page the host started last, then leaves and destroys it. */
    private void close(Class<? extends Activity> page) {
        // Each page must go through pause, stop and destroy without throwing and end up destroyed.
        assertTrue(Robolectric.buildActivity(page, shadowOf(host).getNextStartedActivity()).setup().pause().stop().destroy().get().isDestroyed());
    }

    @Test
    public void cateringPageScansSharesAndOpensInsurance() throws Exception {
        Router.INSTANCE.newSkipLife(host, item("餐饮", PAGES + "catering"));
        CateringH5Activity page = next(host);
        ShadowWebView web = web(root(page));
        assertEquals(PAGES + "catering", web.getLastLoadedUrl());
        assertEquals(PreUtils.INSTANCE.getString("token"), web.getLastAdditionalHttpHeaders().get("token"));
        // Each bridge call starts the next screen from the page itself, so the started intent is
        // read from page, not host.
        js(root(page), "android", "toScan");
        assertEquals(ScanActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        js(root(page), "android", "toZhongAn", "{}");
        assertEquals(InsuranceTabMainActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        js(root(page), "android", "AppShare", "{\"title\":\"美食\",\"pictureLinking\":\"" + PAGES + "catering\"}");
        share(page, R.id.tv_qq_friend);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The share to this target is expected to fail with a toast that begins with that text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("分享出错"));
    }

    @Test
    public void mallShowsItsFiveTabs() {
        ShopMainActivity mall = start(new android.content.Intent(host, ShopMainActivity.class));
        // The mall starts on its first tab; checking each radio in turn creates one more tab, and
        // idling the looper lets that switch finish before the next.
        int[] radios = {R.id.radio2, R.id.radio5, R.id.radio3, R.id.radio4};
        for (int radio : radios) {
            ((RadioButton) mall.findViewById(radio)).setChecked(true);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<Fragment> tabs = mall.getSupportFragmentManager().getFragments();
        // Tabs are listed in the order they were created, so pages lists the start tab first and
        // then one entry for each radio in the order checked.
        String[] pages = {"m=touch&c=index", "m=goods&c=category", "m=article&c=index", "m=cart&c=index", "m=touch&c=my"};
        for (int i = 0; i < pages.length; i++) {
            assertTrue(web(tabs.get(i).getView()).getLastLoadedUrl().contains(pages[i]));
        }
        // The last tab created is sent an isApp header of "1".
        assertEquals("1", web(tabs.get(4).getView()).getLastAdditionalHttpHeaders().get("isApp"));
        // The last radio checked leaves its tab showing and the first tab hidden.
        assertTrue(tabs.get(4).isVisible() && tabs.get(0).isHidden());
    }

    @Test
    public void merchantMallAndManualPages() {
        Router.INSTANCE.newSkipLife(host, item("联合商家", PAGES + "merchant?shop=7"));
        FragmentActivity merchant = next(host);
        // The screen loads its page from a fragment, so the looper is idled before the first
        // fragment's WebView is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGES + "merchant?shop=7",
                web(merchant.getSupportFragmentManager().getFragments().get(0).getView()).getLastLoadedUrl());
        Router.INSTANCE.newSkipLife(host, item("商城", null));
        FragmentActivity mall = next(host);
        shadowOf(Looper.getMainLooper()).idle();
        // With no link URL, the mall item opens a fixed login page on the mall site.
        assertEquals("https://shop.example/sites/m/index.php?m=user&c=privilege&a=app_login",
                web(mall.getSupportFragmentManager().getFragments().get(0).getView()).getLastLoadedUrl());
        Router.INSTANCE.skipBanner(host, "APP://user-manual");
        Activity manual = next(host);
        assertEquals("用户手册", ((TextView) manual.findViewById(R.id.tab_tv)).getText().toString());
        // The manual route shows a fixed title and loads a fixed page.
        assertEquals("http://share.consumer.appbackend.example:8500/user-manual", web(root(manual)).getLastLoadedUrl());
    }
}
