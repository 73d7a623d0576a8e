/*
 * Robolectric tests of the share screens, run against the in-process share backend in `server`.
 * Before each test a user is signed in and external storage is mounted, so saved pictures land in
 * files that can be checked. Tests open screens by class or through Router, wait for list rows
 * loaded from the server and tap the platform buttons in the "bottom_dialog" share sheet. They
 * then check toasts, the clipboard, saved files, QR images decoded with ZXing, loaded web URLs and
 * the share counts and call log kept by the backend. Without WeChat or QQ installed, each share to
 * them ends in the NO_APP toast.
 */
package com.briledex.ecentm.consumer.core.share;

import static com.briledex.ecentm.consumer.core.pay.PayJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briledex.ecentm.consumer.AppManager;
import com.briledex.ecentm.consumer.AppTest;
import com.briledex.ecentm.consumer.R;
import com.briledex.ecentm.consumer.Router;
import com.briledex.ecentm.consumer.model.pojo.BannerBean;
import com.briledex.ecentm.consumer.model.pojo.ShareListBean;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import standin.AppBackend;
import standin.ShareBackend;

/** The share hub, QR poster, registration links and videos, pictures and material, mini-program, news, legacy screens. */
public class ShareJobsTest extends AppTest {

    /** What the screens say when the share ends in UMeng's onError on a phone without WeChat or QQ. */
    static final String NO_APP = "分享出错，原因没有安装应用，请先安装微信或QQ客户端";

    /**
     * Set before each test; the QR tests compare the decoded link with this user's share code.
     */
    private AppBackend.User user;

    @Before
    public void account() {
        user = signedIn("13800001901", "pw");
        // Saving pictures needs external storage reported as mounted; otherwise the saved files
        // checked below would not exist.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static <T extends Activity> T open(Class<T> screen) {
        return start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The row of the screen's list at the index, once the server's items are in. */
    static View item(Activity screen, int index) {
        RecyclerView list = screen.findViewById(R.id.content_list);
        // The list fills asynchronously, so this waits until the adapter holds more than index
        // items before row() takes that row.
        waitFor(() -> list.getAdapter().getItemCount() > index);
        return row(list, index);
    }

    /** Taps the platform in the share sheet the screen opened. */
    static void shareTo(Activity screen, int platform) {
        FragmentManager fragments = ((FragmentActivity) screen).getSupportFragmentManager();
        // The share sheet is a fragment added under the tag "bottom_dialog"; its view must exist
        // before a platform button can be found in it.
        waitFor(() -> fragments.findFragmentByTag("bottom_dialog") != null && fragments.findFragmentByTag("bottom_dialog").getView() != null);
        fragments.findFragmentByTag("bottom_dialog").getView().findViewById(platform).performClick();
    }

    static void toastSays(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String decode(ImageView qr) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Pixels are read row by row with the bitmap's width as stride into one ARGB array, the
        // input RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // QRCodeReader throws if no code is found, so a blank or unreadable image fails the test
        // with an exception rather than a wrong string.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    static String clipboard(Activity screen) {
        // Reads the text of the first item of the primary clip, where the copy buttons put their
        // text.
        return ((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    Object counts(String shareId) {
        // The backend keeps a share count per item and raises it as items are used.
        return server.share.item(shareId).get("counts");
    }

    @Test
    public void hubOpensEachKindOfMaterial() {
        Activity hub = open(ShareActivity.class);
        // Idling the main looper lets the hub finish the work it posted before its cards are
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        int[] cards = {R.id.cardview_qrcode, R.id.cardview_h5, R.id.cardview_pic_txt, R.id.cardview_material,
                R.id.cardview_applet, R.id.layout_news, R.id.cardview_video};
        Class<?>[] screens = {ShareSelfQRActivity.class, ShareH5LinksActivity.class, SharePicAndArtcleActivity.class,
                ShareMaterialListActivity.class, ShareAppletActivity.class, ShareNewsListActivity.class, ShareVideoListActivity.class};
        for (int i = 0; i < cards.length; i++) {
            hub.findViewById(cards[i]).performClick();
            // cards[i] must open screens[i], so the two arrays have to stay the same length and
            // order.
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void qrPosterCarriesTheShareLinkAndIsSaved() throws Exception {
        Activity posters = open(ShareSelfQRActivity.class);
        item(posters, 0).findViewById(R.id.shareerweima).performClick();
        Activity poster = next(posters);
        ImageView qr = poster.findViewById(R.id.qr_img);
        waitFor(() -> qr.getDrawable() != null);
        // The poster's QR code must carry the registration link with this user's share code.
        assertEquals("https://share.example/register?token=" + server.share.code(user), decode(qr));

        poster.findViewById(R.id.btn_share).performClick();
        shareTo(poster, R.id.tv_local_phone);
        assertEquals("图片已经保存到手机中!", ShadowToast.getTextOfLatestToast());
        // Saving to the phone writes the poster to this file under external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ecentm/share/pic/qr1.jpg").length() > 0);
        shareTo(poster, R.id.tv_wechat_friend);
        toastSays(NO_APP);
    }

    @Test
    public void registrationPageAndVideoShared() {
        Activity links = open(ShareH5LinksActivity.class);
        item(links, 0).findViewById(R.id.shareerweima).performClick();
        Activity page = next(links);
        assertEquals("注册页推广", text(page, R.id.tab_tv));
        page.findViewById(R.id.btn_share).performClick();
        shareTo(page, R.id.tv_wechat_cicle);
        toastSays(NO_APP);
        // Sharing the page makes the app request the user's share data, seen as this entry in the
        // call log.
        assertTrue(server.calls.contains("GET /my/share"));

        Activity videos = open(ShareVideoListActivity.class);
        item(videos, 0).findViewById(R.id.shareerweima).performClick();
        assertEquals("视频推广", text(next(videos), R.id.tab_tv));
    }

    @Test
    public void picturesSavedCopiedAndCounted() {
        Activity articles = open(SharePicAndArtcleActivity.class);
        View row = item(articles, 0);
        row.findViewById(R.id.saveImgText).performClick();
        toastSays("图片已经保存到手机相册，请到手机相册里查看!");
        File dir = new File(Environment.getExternalStorageDirectory(), "ecentm/share/pic");
        assertTrue(new File(dir, "pic1.png").length() > 0 && new File(dir, "pic2.png").length() > 0);
        // equals(1) boxes 1 to an Integer, so the check passes only while the stored count is an
        // Integer; saving raises it to 1 and copying the text to 2.
        waitFor(() -> counts("5").equals(1));
        row.findViewById(R.id.shareTextText).performClick();
        assertEquals("刷卡收款，费率低至0.38%，秒到账。", clipboard(articles));
        waitFor(() -> counts("5").equals(2));

        row.findViewById(R.id.card_root).performClick();
        Activity detail = next(articles);
        // The title shows the item's place among the two pictures, here the first.
        assertEquals("详情(1/2)", text(detail, R.id.tab_tv));
        assertEquals("收款费率再降低", text(detail, R.id.tv_title));

        Activity home = Robolectric.setupActivity(Activity.class);
        // skipBanner picks the screen from the banner's URL, here the material list's route.
        Router.INSTANCE.skipBanner(home, new BannerBean("物料", Router.BASE + Router.SHARE_MATERIAL));
        Activity material = next(home);
        item(material, 0).findViewById(R.id.shareTextText).performClick();
        assertEquals("k8m2", clipboard(material));
        item(material, 0).findViewById(R.id.saveImgText).performClick();
        // Saving material opens a view intent for the item's page, built from ShareBackend.PAGES
        // and the item id 6.
        assertEquals(ShareBackend.PAGES + "6", shadowOf(material).getNextStartedActivity().getDataString());
    }

    @Test
    public void miniProgramSharedThroughWeChat() {
        Activity programs = open(ShareAppletActivity.class);
        item(programs, 0).findViewById(R.id.share_img).performClick();
        Activity program = next(programs);
        program.findViewById(R.id.tv_share).performClick();
        toastSays(NO_APP);
        assertTrue(server.calls.contains("GET /my/share"));
    }

    @Test
    public void newsReadAndShared() {
        Activity list = open(ShareNewsListActivity.class);
        item(list, 0).findViewById(R.id.card_root).performClick();
        Activity news = next(list);
        // The news screen loads the item's page, built from ShareBackend.PAGES and the item id 7.
        assertEquals(ShareBackend.PAGES + "7", shadowOf((android.webkit.WebView) news.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("移动支付新规解读", text(news, R.id.tab_tv));
        news.findViewById(R.id.btn_share).performClick();
        shareTo(news, R.id.tv_qq_friend);
        toastSays(NO_APP);
        // Sharing the news raises item 7's count to 1, even though the share itself ends in the
        // NO_APP error.
        waitFor(() -> counts("7").equals(1));
    }

    @Test
    public void legacyScreens() throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow attaches the fragment at once, so its views can be looked up on the very next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ShareFrag()).commitNow();
        ImageView qr = host.findViewById(R.id.qr_img);
        waitFor(() -> qr.getDrawable() != null);
        assertEquals("https://share.example/register?token=" + server.share.code(user), decode(qr));
        host.findViewById(R.id.wechat).performClick();
        // The tap on the WeChat button brings the number of share-data requests in the log to two.
        waitFor(() -> Collections.frequency(server.calls, "GET /my/share") == 2);

        // The legacy QR screen must stay open after starting.
        assertTrue(!open(ShareMyQrActivity.class).isFinishing());

        Gson gson = new Gson();
        // The backend item is turned into a ShareListBean.ItemData by going through JSON, then
        // posted for the news web screen to read when it starts.
        AppManager.getInstance().post(gson.fromJson(gson.toJson(server.share.item("7")), ShareListBean.ItemData.class));
        Activity news = open(ShareNewsWebActivity.class);
        com.tencent.smtt.sdk.WebView web = news.findViewById(R.id.webView);
        // The X5 WebView wraps a platform WebView, returned by getView(), whose shadow records the
        // last loaded URL.
        assertEquals(ShareBackend.PAGES + "7", shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());
        news.findViewById(R.id.btn_share).performClick();
        shareTo(news, R.id.tv_wechat_friend);
        toastSays(NO_APP);
    }
}
