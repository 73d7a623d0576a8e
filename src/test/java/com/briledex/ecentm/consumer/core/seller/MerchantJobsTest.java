/*
 * Robolectric tests of the merchant screens, run against the in-process backend in `server`. A
 * test signs a user in and seeds or removes their application in server.merchant.applications,
 * keyed by MOBILE. It then starts the status screen, the three-step apply screen or the legacy
 * seller screens, and taps through their sub-screens and picker dialogs. Finally it checks what
 * was sent to the backend and how many photos reached server.card.objects. Most helpers here find
 * and operate the latest dialog, whose wheels are collected in layout order, and wait on text that
 * views show only once asynchronous work has ended.
 */
package com.briledex.ecentm.consumer.core.seller;

import static com.briledex.ecentm.consumer.core.card.CardJobsTest.photo;
import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.click;
import static com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneJobsTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.briledex.ecentm.consumer.AppManager;
import com.briledex.ecentm.consumer.AppTest;
import com.briledex.ecentm.consumer.R;
import com.briledex.ecentm.consumer.UserRepertory;
import com.briledex.ecentm.consumer.db.DBManager;
import com.briledex.ecentm.consumer.model.pojo.UpSellerBean;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.AppBackend;

/** Merchant status, the three-step application, its documents, account, shop location, the legacy screens. */
public class MerchantJobsTest extends AppTest {

    /**
     * The signed-in mobile; it is also the key under which each test seeds and later reads its
     * application.
     */
    static final String MOBILE = "13600136000";

    @After
    public void closeDb() {
        // Closes the app's database after each test so the next one opens a fresh manager.
        DBManager.colseManager();
    }

    /** A signed-in user the app has loaded, with no application. */
    private static AppBackend.User user() {
        AppBackend.User u = signedIn(MOBILE, "pw");
        // Dropping any application a previous test left under this mobile makes the status screen
        // start from the empty case.
        server.merchant.applications.remove(MOBILE);
        // The refresh completes asynchronously; waiting until the repository's user carries this
        // mobile keeps screens from reading a previous user.
        UserRepertory.INSTANCE.refreshUser();
        waitFor(() -> MOBILE.equals(UserRepertory.getUser().mobile));
        return u;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The intent the status screen builds for the chosen merchant type. */
    private static MerchantApplyActivity apply(String type, boolean reapply) {
        // start() builds and shows the activity from this intent, the same extras the status
        // screen's buttons put on theirs.
        return start(new Intent(app(), MerchantApplyActivity.class).putExtra("merchant_type", type)
                .putExtra("reapply", reapply));
    }

    /** The text of the view, or null while it is not there (a step not yet shown). */
    protected static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private static View dialog() {
        // Text lookups and clicks search the whole window of the latest dialog, not only its
        // content view.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Turns the wheels of the picker showing the text to the given rows and confirms. */
    public static void pick(String shown, int... rows) {
        // Requiring the dialog to show the given text keeps an older, still-latest dialog from
        // being used before the new one appears.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(dialog(), shown));
        ArrayList<NumberPicker> wheels = new ArrayList<>();
        // Wheels are found depth-first, so rows[i] goes to the i-th picker in layout order; fewer
        // rows leave the rest unchanged, and pick("确定") with none just confirms the defaults.
        collect(dialog(), wheels);
        for (int i = 0; i < rows.length; i++) wheels.get(i).setValue(rows[i]);
        click(dialog(), "确定");
    }

    private static void collect(View view, ArrayList<NumberPicker> wheels) {
        if (view instanceof NumberPicker) wheels.add((NumberPicker) view);
        // The loop condition checks for a ViewGroup on each pass, so a leaf view simply runs zero
        // iterations and ends the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), wheels);
        }
    }

    private static void uploaded(Activity activity, int tip) {
        // Waits until the tip reads "上传完成"; while the tip is missing, text() returns null and the
        // wait goes on.
        waitFor(() -> "上传完成".equals(text(activity, tip)));
    }

    /** A company application the reviewer refused for its shop photos; the photos it kept are on the server. */
    private static JsonObject refused() {
        // An application with status 'F' and one refusal reason, one shop and no companyImgs keys,
        // so the company photos must be uploaded again.
        return new Gson().fromJson("{merchantShopBelong:'company',merchantShopName:'厦门鹭岛餐饮有限公司',shortName:'鹭岛餐饮',"
                + "industryType:'餐饮-中餐',industryNum:'101',busLicenseNo:'91350200MA2Y4X0001',busLicenseImg:'img/l.jpg',"
                + "busLicenseStartTime:'2018-01-01',busLicenseStopTime:'2100-01-01',accountName:'厦门鹭岛餐饮有限公司',"
                + "bankName:'中国工商银行',cityName:'厦门市',bankBranchName:'中国工商银行厦门中山路支行',cardNo:'6222020000000001',"
                + "legalPersonName:'张三',legalPersonIdNumber:'11010519491231002X',legalIdStartTime:'2015-01-01',"
                + "legalIdStopTime:'2035-01-01',legalIdImgFront:'img/f.jpg',legalIdImgBack:'img/b.jpg',linkMan:'张三',"
                + "linkPhone:'05920000000',linkEmail:'ld@example.com',wxOpenId:'wx-1',goodsDetail:'中餐堂食',shopNumber:1,"
                + "shopInfos:[{shopName:'鹭岛餐厅',city:'福建省-厦门市-思明区',address:'中山路1号',registerAddress:'中山路1号',"
                + "countyNum:'350203',street:'中山街道',streetNum:'350203001'}],status:'F',addtions:['门店照片不清晰']}",
                JsonObject.class);
    }

    /** No application offers the two merchant types; a refused one shows why and may be made again. */
    @Test
    public void statusShowsTheApplication() {
        user();
        ActivityController<MerchantMainActivity> controller = Robolectric.buildActivity(MerchantMainActivity.class,
                new Intent(app(), MerchantMainActivity.class)).setup();
        MerchantMainActivity main = controller.get();
        // With no application stored, the status screen shows only its empty layout.
        waitFor(() -> main.findViewById(R.id.layout_null).getVisibility() == View.VISIBLE);

        server.merchant.applications.put(MOBILE, refused());
        // Pausing and resuming makes the screen load the application again, now the refused one
        // just stored.
        controller.pause().resume();
        // The expected text ends with a newline, as the screen writes each refusal reason followed
        // by one.
        waitFor(() -> "门店照片不清晰\n".equals(text(main, R.id.tv_error)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_f).getVisibility());
        main.findViewById(R.id.btn_reApply).performClick();
        main.findViewById(R.id.btn_company).performClick();
        // Robolectric records the started intent instead of launching it, so the test reads its
        // extras directly.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("company", intent.getStringExtra("merchant_type"));
        assertTrue(intent.getBooleanExtra("reapply", false));
    }

    /**
     * A refused company application goes through the three steps again: its data comes back, WeChat is asked
     * again and answers as UMeng's stand-in does (the binding stays), the shop photos are put in the bucket anew and a
     * qualification certificate is added.
     */
    @Test
    public void companyApplicationMadeAgain() throws Exception {
        user();
        // Emptying the bucket first lets the count at the end cover only this test's uploads.
        server.card.objects.clear();
        server.merchant.applications.put(MOBILE, refused());
        MerchantApplyActivity apply = apply("company", true);
        // "已填写" on the account row shows the refused application's data has been loaded into the
        // form.
        waitFor(() -> "已填写".equals(text(apply, R.id.tv_accountInfo)));
        assertEquals("餐饮-中餐", text(apply, R.id.tv_company_type));
        apply.findViewById(R.id.btn_step1).performClick();

        waitFor(() -> "已绑定".equals(text(apply, R.id.txt_wxOpenid)));
        apply.findViewById(R.id.txt_wxOpenid).performClick();
        // Asking WeChat again fails with this toast, and the binding loaded from wxOpenId stays,
        // as the submitted value checked below shows.
        waitFor(() -> "获取微信用户信息失败".equals(ShadowToast.getTextOfLatestToast()));
        apply.findViewById(R.id.btn_step2).performClick();
        // Step 2 does not continue without the company photos, which the refused application
        // lacks.
        assertEquals("请上传公司或店铺照片", ShadowToast.getTextOfLatestToast());
        apply.findViewById(R.id.layout_companyImg).performClick();
        Activity photos = next(apply);
        assertEquals("公司门头照", text(photos, R.id.tv_img1));
        // Each pair holds an image slot and the tip view that reports its upload; all three must
        // finish before the screen is closed.
        int[][] slots = {{R.id.img_take_photoA, R.id.tv_upload_tipA}, {R.id.img_take_photoB, R.id.tv_upload_tipB},
                {R.id.img_take_photoC, R.id.tv_upload_tipC}};
        for (int[] slot : slots) {
            photo(photos, slot[0], "shop" + slot[0]);
            uploaded(photos, slot[1]);
        }
        photos.findViewById(R.id.btn_finish).performClick();
        assertEquals("已上传", text(apply, R.id.tv_companyImg));
        apply.findViewById(R.id.btn_step2).performClick();

        // Step 3 shows the shop count taken from shopNumber, which is 1 here.
        waitFor(() -> "1个".equals(text(apply, R.id.tv_shopNumber)));
        apply.findViewById(R.id.layout_uploadQualifyCert).performClick();
        Activity cert = next(apply);
        photo(cert, R.id.img_take_photoA, "cert");
        uploaded(cert, R.id.tv_upload_tipA);
        cert.findViewById(R.id.btn_date_start).performClick();
        pick("确定");
        // With the long-term box ticked, the stop date sent for the certificate is the one
        // asserted below.
        cert.findViewById(R.id.cb_longTime).performClick();
        cert.findViewById(R.id.btn_finish).performClick();
        assertEquals("已上传", text(apply, R.id.tv_uploadQualifyCert));
        apply.findViewById(R.id.btn_step3).performClick();
        // Step 3 submits the application and closes the screen; reading the backend before this
        // would find the refused copy.
        waitFor(apply::isFinishing);
        JsonObject sent = server.merchant.applications.get(MOBILE);
        assertEquals("P", sent.get("status").getAsString());
        assertEquals("wx-1", sent.get("wxOpenId").getAsString());
        assertEquals("2100-01-01", sent.get("intelligenceStopTime").getAsString());
        // Four objects: the three shop photos and the qualification certificate.
        assertEquals(4, server.card.objects.size());
    }

    /** The licence and the legal person's ID card are picked from the album and put in the OSS bucket. */
    @Test
    public void licenceAndIdCardUploaded() throws Exception {
        user();
        server.card.objects.clear();
        // The folder is rebuilt the way the upload keys begin, from the absolute hash code of the
        // mobile, so at least one key must start with it.
        String folder = "img/consumer/" + Math.abs(MOBILE.hashCode());
        MerchantApplyActivity apply = apply("person", false);
        // The person type labels step 1 as a licence rather than a company one.
        assertEquals("1.个体牌照", text(apply, R.id.tv_step1));

        apply.findViewById(R.id.layout_license).performClick();
        Activity licence = next(apply);
        photo(licence, R.id.img_take_photoA, "licence");
        uploaded(licence, R.id.tv_upload_tipA);
        type(licence, R.id.txt_busLicenseNo, "92350200MA2Y4X0002");
        licence.findViewById(R.id.btn_date_start).performClick();
        pick("确定");
        licence.findViewById(R.id.cb_longTime).performClick();
        licence.findViewById(R.id.btn_finish).performClick();
        assertEquals("已上传", text(apply, R.id.tv_licenseInfo));

        apply.findViewById(R.id.layout_legal_idcard).performClick();
        Activity id = next(apply);
        photo(id, R.id.img_take_photoA, "idBack");
        uploaded(id, R.id.tv_upload_tipA);
        photo(id, R.id.img_take_photoB, "idFront");
        uploaded(id, R.id.tv_upload_tipB);
        type(id, R.id.txt_Name, "张三");
        // This number differs from the accepted one only in its last character, and the finish
        // button refuses it with the error_id_wrongful toast.
        type(id, R.id.txt_No, "11010519491231002Y");
        id.findViewById(R.id.btn_date_start).performClick();
        pick("确定");
        id.findViewById(R.id.cb_longTime).performClick();
        id.findViewById(R.id.btn_finish).performClick();
        assertEquals(app().getString(R.string.error_id_wrongful), ShadowToast.getTextOfLatestToast());
        type(id, R.id.txt_No, "11010519491231002X");
        id.findViewById(R.id.btn_finish).performClick();
        assertEquals("已上传", text(apply, R.id.tv_legalInfo));
        // Three objects: the licence and the two sides of the ID card.
        assertEquals(3, server.card.objects.size());
        assertTrue(server.card.objects.keySet().stream().anyMatch(k -> k.startsWith(folder)));
    }

    /** A person's settlement account: card type, bank, province and city, branch and the card's two photos. */
    @Test
    public void personAccountWithBankCityAndBranch() throws Exception {
        user();
        MerchantApplyActivity apply = apply("person", false);
        apply.findViewById(R.id.layout_company_type).performClick();
        // Row 1 on the first wheel and row 0 on the second should give the retail industry type
        // asserted next.
        pick("行业类型", 1, 0);
        assertEquals("零售-便利店", text(apply, R.id.tv_company_type));
        apply.findViewById(R.id.layout_account_info).performClick();
        // The account screen cannot be opened before the merchant name is typed, because it shows
        // that name as the account name.
        assertEquals("请填写商户名", ShadowToast.getTextOfLatestToast());
        type(apply, R.id.txt_company_full_name, "张三便利店");
        apply.findViewById(R.id.layout_account_info).performClick();

        MerchantAccountInfoActivity account = next(apply);
        assertEquals("张三便利店", text(account, R.id.tv_accountName));
        account.findViewById(R.id.radio_private).performClick();
        account.findViewById(R.id.layout_card_type).performClick();
        pick("银行卡类型", 0);
        account.findViewById(R.id.layout_bank).performClick();
        // The bank is chosen on a list screen that the tap started; clicking its row returns the
        // choice.
        click(next(account), "中国工商银行");
        account.findViewById(R.id.layout_account_province).performClick();
        pick("选择省份", 0);
        account.findViewById(R.id.layout_account_city).performClick();
        pick("选择城市", 0);
        // Province row 0 and city row 0 should give the city shown here, on which the branch list
        // depends.
        assertEquals("厦门市", text(account, R.id.tv_accountCity));
        account.findViewById(R.id.layout_branch_bank).performClick();
        click(next(account), "中国工商银行厦门中山路支行");
        photo(account, R.id.img_take_photoB, "cardFront");
        uploaded(account, R.id.tv_upload_tipB);
        photo(account, R.id.img_take_photoC, "cardBack");
        uploaded(account, R.id.tv_upload_tipC);
        type(account, R.id.txt_accountNo, "6222020000000002");
        type(account, R.id.txt_person, "张三");
        type(account, R.id.txt_person_card, "11010519491231002X");
        // A ten-digit phone number is refused with a toast; the eleven-digit MOBILE then lets the
        // screen finish.
        type(account, R.id.txt_accountPhone, "1360013600");
        account.findViewById(R.id.btn_finish).performClick();
        assertEquals("请填写正确手机号", ShadowToast.getTextOfLatestToast());
        type(account, R.id.txt_accountPhone, MOBILE);
        account.findViewById(R.id.btn_finish).performClick();
        assertTrue(account.isFinishing());
        assertEquals("已填写", text(apply, R.id.tv_accountInfo));
    }

    /**
     * On a phone tall enough for two shops: at step 3 the second shop's street is picked again, then the first
     * shop's point taken from the map (the phone's location): each lands on its own shop.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void shopStreetAndLocation() {
        user();
        JsonObject application = refused();
        // With companyImgs1 to 3 set, step 2 counts the company photos as uploaded and the test
        // can skip them.
        for (int i = 1; i <= 3; i++) application.addProperty("companyImgs" + i, "img/c" + i + ".jpg");
        application.addProperty("shopNumber", 2);
        // deepCopy keeps the second shop separate, so changing its street cannot change the first
        // shop through a shared object.
        application.getAsJsonArray("shopInfos").add(application.getAsJsonArray("shopInfos").get(0).deepCopy());
        server.merchant.applications.put(MOBILE, application);
        MerchantApplyActivity apply = apply("company", true);
        waitFor(() -> "已填写".equals(text(apply, R.id.tv_accountInfo)));
        apply.findViewById(R.id.btn_step1).performClick();
        waitFor(() -> "已上传".equals(text(apply, R.id.tv_companyImg)));
        apply.findViewById(R.id.btn_step2).performClick();

        waitFor(() -> "中山街道".equals(text(apply, R.id.tv_street)));
        RecyclerView shops = apply.findViewById(R.id.recycle_shops);
        // Row 1 is the second shop; its view holder is laid out only because the 1000dp screen
        // fits both rows, otherwise this returns null.
        shops.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_street).performClick();
        pick("街道选择", 1);
        // The holder is looked up again on each check because rebinding after the pick may replace
        // it or briefly leave none.
        waitFor(() -> shops.findViewHolderForAdapterPosition(1) != null && "鹭江街道".equals(((TextView) shops
                .findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_street)).getText().toString()));
        // Granting location permissions and setting a last known GPS fix lets the map screen start
        // at that point.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(24.4798);
        here.setLongitude(118.0894);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        apply.findViewById(R.id.layout_coordinate).performClick();
        // The map screen is built by hand from the intent the apply screen recorded, so that the
        // test also holds its controller for the lifecycle calls below.
        ActivityController<MerchantMapActivity> screen =
                Robolectric.buildActivity(MerchantMapActivity.class, shadowOf(apply).getNextStartedActivity()).setup();
        Activity map = screen.get();
        // The map shows latitude then longitude with six decimals, so 24.4798 reads as 24.479800.
        waitFor(() -> "24.479800,118.089400".equals(text(map, R.id.tv_location)));
        // the point dragged to stays chosen when the next fix arrives
        ((MapView) map.findViewById(R.id.bdMapView)).getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(24.4812, 118.0876)));
        // Going through stop and start again makes the screen receive the location again; the
        // moved map centre must not be replaced by the fix.
        screen.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(R.id.btn_finish).performClick();
        // The apply screen writes the coordinate as longitude/latitude, the reverse of the map
        // screen's order.
        waitFor(() -> "118.0876/24.4812".equals(text(apply, R.id.tv_coordinate)));

        apply.findViewById(R.id.btn_step3).performClick();
        waitFor(apply::isFinishing);
        JsonArray sent = server.merchant.applications.get(MOBILE).getAsJsonArray("shopInfos");
        // The first shop got the map point, and the second shop got the street number of the
        // street picked at row 1.
        assertEquals("24.4812", sent.get(0).getAsJsonObject().get("lat").getAsString());
        assertEquals("350203002", sent.get(1).getAsJsonObject().get("streetNum").getAsString());
    }

    /** The legacy merchant form of a refused merchant, corrected and sent again; its detail and code screens. */
    @Test
    public void legacyMerchantFormDetailAndCode() {
        AppBackend.User u = signedIn(MOBILE, "pw");
        // The user's extra fields mark them as merchant M1 with a refused status, which makes the
        // legacy form load that seller.
        u.extra.put("merchantId", "M1");
        u.extra.put("merchantStatus", "F");
        server.merchant.sellers.put("M1", new Gson().fromJson("{merchantId:'M1',mobile:'" + MOBILE + "',"
                + "merchantName:'鹭岛餐厅',merchantInfo:'中餐',merchantType:'餐饮',busType:'中餐',linkMan:'张三',"
                + "linkTel:'" + MOBILE + "',linkEmail:'ld@example.com',addr:'中山路1号',busLicenseNo:'91350200MA2Y4X0001',"
                + "busTerm:'2018-01-01至2038-01-01',busLicenseImg:'img/l.jpg',imgs:['img/s1.jpg'],remark:'请补充简介'}",
                JsonObject.class));
        UserRepertory.INSTANCE.refreshUser();
        waitFor(() -> "M1".equals(UserRepertory.getUser().merchantId));

        Activity form = start(new Intent(app(), UpSellerActivity.class));
        waitFor(() -> "鹭岛餐厅".equals(text(form, R.id.seller_name)) && "请补充简介".equals(text(form, R.id.remark)));
        type(form, R.id.seller_desc, "鹭岛餐厅，闽南菜与中餐");
        // The form shows a dialog while it loads the business types; saving before it closes could
        // send an incomplete form.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the business types are loaded
        form.findViewById(R.id.save).performClick();
        waitFor(form::isFinishing);
        assertEquals("鹭岛餐厅，闽南菜与中餐", server.merchant.sellers.get("M1").get("merchantInfo").getAsString());
        // Saving sets the user's merchant status on the backend back to 'P'.
        assertEquals("P", u.extra.get("merchantStatus"));

        // The detail screen reads the seller posted through AppManager, so the post must come
        // before the screen starts.
        AppManager.getInstance().post(new Gson().fromJson(server.merchant.sellers.get("M1"), UpSellerBean.class));
        Activity detail = start(new Intent(app(), SellerDetailActivity.class));
        assertEquals("地址：中山路1号", text(detail, R.id.title_addr));
        waitFor(() -> "商店介绍：鹭岛餐厅，闽南菜与中餐".equals(text(detail, R.id.desc)));
        assertTrue(shows(start(new Intent(app(), MerchantQRCodeActivity.class)), "商户收款码"));
    }
}
