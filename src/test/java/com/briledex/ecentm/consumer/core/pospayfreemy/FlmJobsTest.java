/*
 * Drives the FLM screens end to end under Robolectric against the gateway held in server: each
 * test signs a user in, sets that user's app and FLM records, starts activities, clicks views and
 * then checks what the gateway recorded. The card-payment tests share one chain. collectionScreen
 * opens FLMMainActivity through the home item, and collect orders an amount and opens the SDK's
 * reader list. It then picks a reader by row, lets an FlmReaders device be found, types the PIN
 * and signs, and sign returns the payment the gateway stored. collect and sign leave the
 * activities they passed through in fields, so a test can hand results back in reverse order.
 */
package com.briledex.ecentm.consumer.core.pospayfreemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.selledex.butt.SdkWrap;
import cn.com.selledex.sdk_libray.activity.CheckBlueDeviceActivity;
import cn.com.selledex.sdk_libray.activity.HandSignActivity;

import com.briledex.ecentm.consumer.AppTest;
import com.briledex.ecentm.consumer.R;
import com.briledex.ecentm.consumer.Router;
import com.briledex.ecentm.consumer.UserRepertory;
import com.briledex.ecentm.consumer.core.home.bean.NewLifeBean;
import com.briledex.ecentm.consumer.core.main.MainActivity;
import com.briledex.ecentm.consumer.core.payment.PaymentActivity;
import com.briledex.ecentm.consumer.core.payment.PaymentPswFragment;
import com.briledex.ecentm.consumer.utils.TakePhotoUtils;
import com.vallanor.impay.zaldalia.p27.P27Activity;

import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.AppBackend;
import standin.FlmBackend;

/** The FLM jobs: the gate, the SDK's account jobs and the card-payment chain, against the stand-in gateway. */
public class FlmJobsTest extends AppTest {

    /**
     * The signed-in user's number; it keys server.app.users and the FLM customer and account
     * records, and sdkQueried waits for it in the SDK's preferences.
     */
    static final String MOBILE = "13800138000";
    /**
     * The card number the readers are built with; the card-data assertions expect it at the head
     * of the reader's track text.
     */
    static final String PAN = "6222020200112233445";

    /**
     * Runs before each test: empties the FLM accounts and customers, turns Bluetooth on, grants
     * the runtime permissions and gives the GPS provider a last known fix.
     */
    @Before
    public void phone() {
        server.flm.accounts.clear();
        server.flm.customers.clear();
        // These connection flags are static, so without this reset a link marked in an earlier
        // test would carry over into the next.
        P27Activity.isP27Connected = P27Activity.isP84Connected = P27Activity.isAnf01Connected = P27Activity.isA80Connected = false;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        // The provider is enabled and handed a fix stamped with the current time, so a
        // last-known-location lookup returns a recent position rather than nothing.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** The home item opens the FLM packet offer without an FLM POS, and the collection screen with one. */
    @Test
    public void gateLeadsByPosOrderStatus() {
        signedIn(MOBILE, "pw123456");
        MainActivity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        NewLifeBean item = new NewLifeBean();
        item.setName("付临门收款");
        Router.INSTANCE.newSkipLife(main, item);
        // Without a POS order status the item shows the bonus dialog fragment under this tag and
        // starts no activity.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("tagFlmBonusBanner") != null);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Status 1 on the app user is what switches the same item to FLMMainActivity.
        server.app.users.get(MOBILE).flmPosOrderStatus = 1;
        Router.INSTANCE.newSkipLife(main, item);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(FLMMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The packet offer leads to the task list, its rules, and the POS purchase. */
    @Test
    public void packetTaskShowsGiftsAndRules() {
        signedIn(MOBILE, "pw123456");
        MainActivity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The packet dialog is shown directly, under the same tag the gate uses, so this test does
        // not pass through the gate.
        main.getMFLMPacketDialogFrag().show(main.getSupportFragmentManager(), "tagFlmBonusBanner");
        waitFor(() -> main.getMFLMPacketDialogFrag().getDialog() != null);
        main.getMFLMPacketDialogFrag().getDialog().findViewById(R.id.tv_active).performClick();
        FLMPacketTaskActivity task = next(main);
        waitFor(() -> server.calls.contains("GET /cashout/flm/flmGiftNotes"));
        RecyclerView list = task.findViewById(R.id.content_list);
        // The list fills from the gift-notes call; the gateway is expected to give two entries.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        task.findViewById(R.id.tv_rules).performClick();
        Intent rules = shadowOf(task).getNextStartedActivity();
        assertTrue(rules.getStringExtra("imgUrl").endsWith("/flm/rules.png"));
        FLMPosRulesDetailActivity detail = start(rules);
        assertEquals("活动规则", ((TextView) detail.findViewById(R.id.tab_tv)).getText().toString());

        // A RecyclerView makes no view holders until it is measured and laid out, so without these
        // two lines findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_root).performClick();
        assertEquals(BuyDeviceActivity.class.getName(), shadowOf(task).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The P27 reader: on FLMMainActivity an empty amount is refused; an amount is ordered, read from a swiped card
     * with the PIN typed on the SDK's key pad, signed and paid, and the result comes back to the app.
     */
    @Test
    public void cardCollectionThroughTheP27Reader() throws Exception {
        // Creating the reader opens its serial socket and starts its answering thread before the
        // app looks for devices.
        FlmReaders.SocketReader reader = new FlmReaders.SocketReader("P27-0001", "00:11:22:AA:BB:01", PAN);
        FLMMainActivity flm = collectionScreen();
        // The empty-amount refusal is checked first, on the same screen that collect then uses.
        flm.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());

        Map<String, Object> paid = collect(flm, 0, reader::advertise, null, "123456");
        // 66.60 is sent as 6660 in the smallest unit, left-padded with zeros to twelve digits.
        assertEquals("000000006660", paid.get("orderAmt"));
        assertEquals("123456", paid.get("pin"));
        assertEquals("DYNAMIC_P27", paid.get("posType"));
        String orderId = (String) paid.get("orderId");
        // The socket reader's card text is the PAN, D2912101, a bar, the order ID it was given and
        // another bar; cardInfo is expected to begin with the hex form of that prefix.
        assertTrue(((String) paid.get("cardInfo")).startsWith(FlmReaders.hex((PAN + "D2912101|" + orderId + "|").getBytes())));

        // Results go back innermost first: the signature result to P27Activity, then P27Activity's
        // result to the reader list, then the reader list's result to FLMMainActivity, each with
        // the request intent its caller started.
        Intent toHand = shadowOf(p27).getNextStartedActivityForResult().intent;
        shadowOf(p27).receiveResult(toHand, shadowOf(handSign).getResultCode(), shadowOf(handSign).getResultIntent());
        Intent toP27 = shadowOf(readers).getNextStartedActivityForResult().intent;
        shadowOf(readers).receiveResult(toP27, shadowOf(p27).getResultCode(), shadowOf(p27).getResultIntent());
        // The reader list answers with the SDK's pay result code and carries the JSON whose code
        // 0000 is checked below.
        assertEquals(SdkWrap.PAY_RESULT_CODE, shadowOf(readers).getResultCode());
        Intent result = shadowOf(readers).getResultIntent();
        shadowOf(flm).receiveResult(toReaders, SdkWrap.PAY_RESULT_CODE, result);
        assertEquals("0000", new JSONObject(result.getStringExtra(SdkWrap.PAY_RESULT)).getString("code"));
    }

    /** The P84 reads the card with no PIN; the SDK sends the fixed one. */
    @Test
    public void cardCollectionThroughTheP84Reader() throws Exception {
        FlmReaders.SocketReader reader = new FlmReaders.SocketReader("P84-0002", "00:11:22:AA:BB:02", PAN);
        // Row 1 of the reader list; pin is null because this reader asks for none, so collect
        // skips the key pad.
        Map<String, Object> paid = collect(collectionScreen(), 1, reader::advertise, null, null);
        // The SDK fills in six zeros itself.
        assertEquals("000000", paid.get("pin"));
        assertEquals("DYNAMIC_P84", paid.get("posType"));
    }

    /** The ANF01 BLE reader answers the driver's orders; the driver builds the stripe card block. */
    @Test
    public void cardCollectionThroughTheAnf01Reader() throws Exception {
        FlmReaders.GattReader reader = new FlmReaders.GattReader("AF01-0003", "00:11:22:AA:BB:03", PAN);
        // Row 2; the GATT reader also needs accept after the device is chosen, so that it takes
        // the app's connection and answers through its callback.
        Map<String, Object> paid = collect(collectionScreen(), 2, reader::advertise, reader::accept, "654321");
        assertEquals("654321", paid.get("pin"));
        assertEquals("ANF01", paid.get("posType"));
        String cardInfo = (String) paid.get("cardInfo");
        // The stripe block starts with FF00 and holds the hex of the PAN followed by D2912101,
        // taken from the track text the reader sends.
        assertTrue(cardInfo.startsWith("FF00") && cardInfo.contains(FlmReaders.hex((PAN + "D2912101").getBytes())));
    }

    /** The A80, a JHL reader: its track data is sent; a PIN of the wrong length is not taken. */
    @Test
    public void cardCollectionThroughTheA80Reader() throws Exception {
        // Row 4 with no reader object: nothing is advertised and no link is taken, yet collect
        // still waits for the device list to fill.
        Map<String, Object> paid = collect(collectionScreen(), 4, () -> { }, null, "111111");
        assertEquals("111111", paid.get("pin"));
        assertEquals("A80", paid.get("posType"));
        // Here cardInfo begins with the order ID and a bar, not with the PAN.
        assertTrue(((String) paid.get("cardInfo")).startsWith(FlmReaders.hex((paid.get("orderId") + "|").getBytes())));
    }

    /**
     * Set by collect and read by the P27 test to hand results back; they hold only the activities
     * of the latest collect.
     */
    private Intent toReaders;
    private CheckBlueDeviceActivity readers;
    private P27Activity p27;
    /**
     * Set by sign once the signature screen has finished.
     */
    private HandSignActivity handSign;

    /**
     * Orders 66.60 yuan on FLMMainActivity, picks the reader of the row, lets the scan find it (advertise) and links to
     * it (link), types the PIN when one is asked for, and signs: the gateway's payment record.
     */
    private Map<String, Object> collect(FLMMainActivity flm, int row, Runnable advertise, Runnable link, String pin) {
        // order consumes the started intent, and it is kept in toReaders so the final result can
        // be handed to FLMMainActivity.
        toReaders = order(flm, "66.60");
        readers = start(toReaders);
        // The row picks the driver P27Activity runs; the rows used here are 0 for P27, 1 for P84,
        // 2 for ANF01 and 4 for A80.
        p27 = pickReader(readers, row);
        // Advertise runs only after the reader is picked: the GATT reader calls only the LE scan
        // callbacks registered at that moment, and the socket reader's broadcast reaches only
        // receivers already registered.
        advertise.run();
        // The device dialog is the latest dialog, and its first found device is chosen.
        ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.devList);
        waitFor(() -> devices.getAdapter().getCount() > 0);
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        if (link != null) link.run();
        // The dialog closes once the link is up; only then is OK pressed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        p27.findViewById(R.id.btn_ok).performClick();
        if (pin != null) {
            // The PIN pad becoming visible is the sign that the reader asked for a PIN.
            waitFor(() -> p27.findViewById(R.id.layoutPwd).getVisibility() == View.VISIBLE);
            if (row == 4) { // the A80's PIN check ignores a wrong length
                // Five digits are confirmed and must start nothing; then only the first digit is
                // typed, so with the five still entered the PIN reaches six, which for 111111
                // gives the same digits in any order.
                type(p27, pin.substring(1));
                p27.findViewById(R.id.confirmButton).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertNull(shadowOf(p27).peekNextStartedActivity());
                pin = pin.substring(0, 1);
            }
            type(p27, pin);
            p27.findViewById(R.id.confirmButton).performClick();
        }
        return sign(p27);
    }

    /** FLMMainActivity with a bound FLM card, as the home item opens it for a real-named user with an FLM POS. */
    private FLMMainActivity collectionScreen() {
        // The card FLM holds for the customer, in the form kept in its card map: index, number,
        // bank, branch ID and branch name.
        Map<String, String> card = new HashMap<>();
        card.put("cardIdx", "1");
        card.put("cardNo", "6217000010001234567");
        card.put("bankName", "中国建设银行");
        card.put("bankBranchId", "010531010001");
        card.put("bankBranchName", "中国建设银行310100分行营业部");
        // Flag 3 with its label is the verified state; other tests pass other flags or a null
        // card.
        return collectionScreen("3", card, "已认证");
    }

    /** FLMMainActivity, reached from the home item, once it shows the FLM real-name state (authenFlag) as label. */
    private FLMMainActivity collectionScreen(String authenFlag, Map<String, String> card, String label) {
        AppBackend.User user = signedIn(MOBILE, "pw123456");
        // These flags and the role are set before MainActivity starts, so its first user load sees
        // them; status 1 sends the home item to FLMMainActivity.
        user.realVerifyStatus = "S";
        user.debitCardStatus = "S";
        user.extra.put("roles", new String[]{"ROLE_CONSUMER_REAL"});
        user.flmPosOrderStatus = 1;
        // The FLM side's real-name flag and bound card, which FLMMainActivity shows.
        FlmBackend.Customer c = server.flm.customer(MOBILE);
        c.authenFlag = authenFlag;
        c.card = card;
        MainActivity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        waitFor(() -> { // the user of /my/index2 is loaded
            try {
                // Until the load lands the user may be absent and the dereference throws; that
                // counts as not yet.
                return "S".equals(UserRepertory.INSTANCE.getUser().debitCardStatus);
            } catch (NullPointerException e) {
                return false;
            }
        });
        NewLifeBean item = new NewLifeBean();
        item.setName("付临门收款");
        Router.INSTANCE.newSkipLife(main, item);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        FLMMainActivity flm = next(main);
        // The real-name label shows FLMMainActivity has the FLM customer's answer, so callers get
        // a loaded screen.
        waitFor(() -> label.equals(((TextView) flm.findViewById(R.id.tv_real_user)).getText().toString()));
        return flm;
    }

    /** After a failed FLM real-name check the user photographs the ID card again; name, ID and images go up. */
    @Test
    public void realNameWithIdImages() throws Exception {
        server.flm.account(MOBILE).pulled = true;
        // Flag 4 with no card is the failed state; tapping the real-name row then opens the ID
        // upload screen.
        FLMMainActivity flm = collectionScreen("4", null, "认证失败");
        AppBackend.User a = server.app.users.get(MOBILE);
        // Name and ID are set on the app user only after FLMMainActivity has opened; the upload
        // screen picks them up when it loads, as the name wait below shows.
        a.realName = "张三";
        a.identity = "11010519491231002X";
        flm.findViewById(R.id.layout_real_user).performClick();
        waitFor(() -> shadowOf(flm).peekNextStartedActivity() != null);
        AuthenImageUploadActivity upload = next(flm);
        sdkQueried();
        waitFor(() -> "张三".equals(((TextView) upload.findViewById(R.id.tv_name)).getText().toString()));

        // the host's external storage holds its public Pictures folder, as a phone's does
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // Registers an activity for the image-capture action, so the camera intent resolves in the
        // package manager.
        shadowOf(upload.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera());
        for (int slot : new int[]{R.id.img_take_photoA, R.id.img_take_photoB, R.id.img_take_photoC}) {
            upload.findViewById(slot).performClick();
            // By the time the camera is started for a result, TakePhotoUtils holds the file path
            // the photo must be written to.
            ShadowActivity.IntentForResult shot = shadowOf(upload).getNextStartedActivityForResult();
            Bitmap photo = Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888);
            // The red channel follows the view ID, so each of the three photos has a different
            // colour.
            photo.eraseColor(Color.rgb(slot % 255, 120, 200));
            try (FileOutputStream out = new FileOutputStream(TakePhotoUtils.INSTANCE.getMCurrentPhotoPath())) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // RESULT_OK with null data; the JPEG written at the path is the photo.
            shadowOf(upload).receiveResult(shot.intent, Activity.RESULT_OK, null);
            Thread.sleep(1000); // the camera names its photos by the second
        }
        upload.findViewById(R.id.btn_finish).performClick();
        waitFor(upload::isFinishing);

        FlmBackend.Customer c = server.flm.customer(MOBILE);
        assertEquals("张三", c.realName);
        assertEquals("11010519491231002X", c.certPid);
        // Flag 2 is what the gateway holds after the upload.
        assertEquals("2", c.authenFlag);
        assertEquals(3, c.images.size());
        // The pull-data post follows the upload, so it is awaited rather than asserted at once.
        waitFor(() -> server.calls.contains("POST /cashout/flm/pull-data"));
    }

    /** Waits for the SDK's user query that follows a screen's authorisation (which clears the stored number). */
    private static void sdkQueried() {
        // The default empty string keeps a missing key from matching MOBILE.
        waitFor(() -> MOBILE.equals(RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGINFOS", 0).getString("mobileNo", "")));
    }

    /**
     * A bare resolve entry for a camera app; only the package and activity names are set.
     */
    private static ResolveInfo camera() {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.example.camera";
        ri.activityInfo.name = "Camera";
        return ri;
    }

    /** The settlement card of the app account is bound at FLM with a bank, a city and a branch chosen. */
    @Test
    public void settlementCardBinding() {
        // Verified state with no card bound, so the card row opens the binding screen.
        FLMMainActivity flm = collectionScreen("3", null, "已认证");
        AppBackend.User a = server.app.users.get(MOBILE);
        a.realName = "张三";
        // The app user's debit number is what the bind screen shows and what FLM is expected to
        // store.
        a.debitNo = "6217000010007654321";
        flm.findViewById(R.id.layout_bing_card).performClick();
        waitFor(() -> shadowOf(flm).peekNextStartedActivity() != null);
        CashCardBindActivity bind = next(flm);
        sdkQueried();
        waitFor(() -> a.debitNo.equals(((TextView) bind.findViewById(R.id.tv_accountNo)).getText().toString()));

        bind.findViewById(R.id.layout_bankName).performClick();
        // Row 1 of the bank list.
        choose(1);
        bind.findViewById(R.id.layout_bankCity).performClick();
        choose(8); // 上海市 (the provinces stand in code order)
        // First city of that province.
        choose(0);
        bind.findViewById(R.id.layout_branchBank).performClick();
        // Row 1 of the branches; the branch name the gateway stores is checked below.
        choose(1);
        assertEquals("上海市", ((TextView) bind.findViewById(R.id.tv_bankCity)).getText().toString());
        bind.findViewById(R.id.btn_bind).performClick();
        waitFor(() -> server.flm.customer(MOBILE).card != null);

        Map<String, String> card = server.flm.customer(MOBILE).card;
        assertEquals(a.debitNo, card.get("cardNo"));
        assertEquals("中国建设银行310100第一支行", card.get("bankBranchName"));
        // The success alert is found by its text among its views.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "成功") != null);
    }

    /** The bound FLM card shows on FLMMainActivity and is unbound there once the user confirms. */
    @Test
    public void unbindFlmCard() {
        FLMMainActivity flm = collectionScreen();
        TextView label = flm.findViewById(R.id.tv_bind_card);
        // Bank name and card number on two lines, from the card collectionScreen() set.
        waitFor(() -> label.getText().toString().equals("中国建设银行\n6217000010001234567"));
        // the user query asks for the bound card twice; each answer asks for the role: both are in before the unbind
        waitFor(() -> Collections.frequency(server.calls, "GET /cashout/role/info") == 2);
        flm.findViewById(R.id.layout_bing_card).performClick();
        // Idle lets the confirm fragment, tagged error, be added before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View confirm = flm.getSupportFragmentManager().findFragmentByTag("error").getView();
        assertNotNull(find(confirm, "解绑银行卡"));
        click(confirm, "确认");
        waitFor(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.flm.customer(MOBILE).card);
        // After the confirm, the gateway's card is gone and the label reads unbound.
        assertEquals("未绑定", label.getText().toString());
    }

    /** Picks a row of the list dialog showing now (once it shows). */
    private static void choose(int row) {
        // A dialog from the previous step that is still the latest would otherwise be clicked, so
        // this waits for one that is showing and already has its list.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The row's view is built from the adapter and passed with the row as both position and
        // ID.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Idle runs the work the click posts, such as opening the next list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An FLM POS is bought from the wallet (pay password on the payment sheet) and shows in the order list. */
    @Test
    public void buyPosFromTheWallet() {
        AppBackend.User user = signedIn(MOBILE, "pw123456");
        user.realVerifyStatus = "S";
        user.realName = "张三";
        // 100000 in the wallet; the check below takes off 19900 per device for a count of 2.
        user.cash = 100000;
        user.payPwd = "123456";
        BuyDeviceActivity buy = start(new Intent(RuntimeEnvironment.getApplication(), BuyDeviceActivity.class));
        waitFor(() -> "付临门P27刷卡器".equals(((TextView) buy.findViewById(R.id.tv_device_name)).getText().toString()));
        ((EditText) buy.findViewById(R.id.txt_count)).setText("2");
        ((EditText) buy.findViewById(R.id.txt_name)).setText("李四");
        buy.findViewById(R.id.tv_select_address).performClick();
        // The address picker is a dialog, and its confirm button takes the region it offers.
        waitFor(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "所在地区") != null);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        ((EditText) buy.findViewById(R.id.txt_address)).setText("人民路1号");
        ((EditText) buy.findViewById(R.id.txt_tel)).setText("13900139000");
        buy.findViewById(R.id.btn_next).performClick();
        waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null);

        PaymentActivity pay = next(buy);
        pay.findViewById(R.id.btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The password sheet is the fragment tagged main300, and digits are fed straight to its
        // key handler.
        PaymentPswFragment psw = (PaymentPswFragment) pay.getSupportFragmentManager().findFragmentByTag("main300");
        for (char d : "123456".toCharArray()) psw.onInsertKeyEvent(String.valueOf(d));
        // After the sixth digit the payment completes and BuyDeviceActivity starts the order list.
        waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null);

        BuyDeviceOrderListActivity orders = next(buy);
        RecyclerView list = orders.findViewById(R.id.content_list);
        waitFor(() -> server.calls.contains("POST /flm/pos/order/list") && list.getAdapter().getItemCount() == 1);
        assertEquals(Integer.valueOf(1), user.flmPosOrderStatus);
        // 100000 - 2 * 19900 leaves 60200.
        assertEquals(100000 - 2 * 19900, user.cash);
        assertEquals("李四", server.flm.account(MOBILE).posOrders.get(0).get("consigneeName"));
    }

    /** The user query screen shows the gateway's answer; the SDK then takes a terminal deposit and logs out. */
    @Test
    public void userQueryDepositAndLogout() {
        // Used only for its setup: a signed-in, verified user with a bound FLM card; the returned
        // screen is not used.
        collectionScreen();
        UserInfoQueryActivity query = start(new Intent(RuntimeEnvironment.getApplication(), UserInfoQueryActivity.class));
        ((EditText) query.findViewById(R.id.et_phone)).setText(MOBILE);
        click(query.getWindow().getDecorView(), "查询");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // The dialog shows the gateway's JSON reply as text, matched whole.
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "{\"user\":{\"mobileNo\":\"" + MOBILE + "\",\"authenFlag\":\"3\",\"cashCardFlag\":\"1\",\"vipAuthen\":\"0\"},\"code\":\"0000\"}"));

        ((SdkWrap) query.wrap).getTermianPay(query);
        // getTermianPay opens the reader list directly, with no ordering screen, and the A80 row
        // follows.
        readers = next(query);
        p27 = pickReader(readers, 4);
        ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.devList);
        waitFor(() -> devices.getAdapter().getCount() > 0);
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        waitFor(() -> p27.findViewById(R.id.layoutPwd).getVisibility() == View.VISIBLE);
        // Six digits are confirmed at once, without the wrong-length try that collect makes.
        type(p27, "222222");
        p27.findViewById(R.id.confirmButton).performClick();
        Map<String, Object> paid = sign(p27);
        // Twelve digits for 9900, that is 99.00.
        assertEquals("000000009900", paid.get("orderAmt"));
        assertEquals("6666666666", server.flm.orders.get(paid.get("orderId")).get("merchantId"));

        // The SDK was authorised by the earlier screens.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGINFOS", 0).getBoolean("isAuthorization", false));
        query.wrap.loginOut(query);
        // Logout empties the stored number and clears the authorisation flag.
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGINFOS", 0).getString("mobileNo", null));
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGINFOS", 0).getBoolean("isAuthorization", true));
    }

    /** Takes the amount and goods type and sends the order: the intent that opens the reader list. */
    private Intent order(FLMMainActivity flm, String amount) {
        ((EditText) flm.findViewById(R.id.txt_amount)).setText(amount);
        // The goods type dialog is confirmed with its default choice.
        flm.findViewById(R.id.layout_goods_type).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        flm.findViewById(R.id.btn_next).performClick();
        waitFor(() -> shadowOf(flm).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the queue, so later peeks see only what
        // starts after it.
        return shadowOf(flm).getNextStartedActivity();
    }

    /**
     * Clicks a row of the SDK's reader list; each row opens P27Activity, which then serves the
     * reader of that row.
     */
    private P27Activity pickReader(CheckBlueDeviceActivity readers, int row) {
        ListView list = readers.findViewById(R.id.lv_device);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return next(readers);
    }

    /** Types digits on the SDK's PIN key pad. */
    private static void type(P27Activity p27, String digits) {
        EditText pin = p27.findViewById(R.id.pinEditText);
        pin.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Each digit is found by its text under the key pad view, so click fails its assertion if
        // no key shows that digit.
        for (char d : digits.toCharArray()) click(p27.findViewById(R.id.keyboard_view), String.valueOf(d));
    }

    /** Signs on HandSignActivity and confirms: the gateway's payment record once it has paid. */
    private Map<String, Object> sign(P27Activity p27) {
        waitFor(() -> shadowOf(p27).peekNextStartedActivity() != null);
        HandSignActivity hand = next(p27);
        // The drawing view is the first child of tablet_view; one down, move and up stroke puts a
        // signature on it.
        View pad = ((ViewGroup) hand.findViewById(R.id.tablet_view)).getChildAt(0);
        pad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 80, 60, 0));
        ((CheckBox) hand.findViewById(R.id.cbHint)).setChecked(true);
        // The count before the confirm marks where the new payment will sit in the gateway's list.
        int before = server.flm.payments.size();
        hand.findViewById(R.id.cbConfirm).performClick();
        // Both the new payment and the screen's finish are awaited, so the result the P27 test
        // hands back is already set.
        waitFor(() -> server.flm.payments.size() > before && hand.isFinishing());
        handSign = hand;
        // The payment at index before is the first one added after this confirm.
        return server.flm.payments.get(before);
    }

    /** Clicks the view under root that shows the text. */
    static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        v.performClick();
    }

    /**
     * Searches the tree depth first: the view itself is checked, then each child in order, and the
     * first exact text match wins; it returns null when no view shows the text.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** MainActivity authorises the SDK with the gateway as it resumes. */
    @Test
    public void mainScreenAuthorisesTheSdk() {
        signedIn(MOBILE, "pw123456");
        start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The authorisation request and then the stored flag are both awaited, since the request
        // goes out only after MainActivity resumes.
        waitFor(() -> server.flm.messages.contains("Authorization.Req"));
        waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGINFOS", 0).getBoolean("isAuthorization", false));
    }
}
