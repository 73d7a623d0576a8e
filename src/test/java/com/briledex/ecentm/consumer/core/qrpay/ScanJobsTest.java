/*
 * Robolectric tests that drive the scanner screens with generated QR codes and check which page
 * the web screen then loads. Before each test a signed-in user and a back camera are set up. A
 * code is either drawn into an NV21 preview frame by frame and handed straight to a scanner view,
 * or saved as a PNG and returned from the album picker. scanner starts a scanner screen and
 * answers its permission request. The last test presses pay keypad keys by their labels and reads
 * back the amount.
 */
package com.briledex.ecentm.consumer.core.qrpay;

import static com.briledex.ecentm.consumer.core.insurance.InsuranceJobsTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briledex.ecentm.consumer.AppTest;
import com.briledex.ecentm.consumer.R;
import com.briledex.ecentm.consumer.Router;
import com.briledex.ecentm.consumer.UserRepertory;
import com.briledex.ecentm.consumer.utils.qrcore.ZXingView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/** Scanning a code into its page, the other scanners and the pay keypad. */
public class ScanJobsTest extends AppTest {

    /**
     * Base of every scanned link; each test compares the web screen's last loaded URL with this
     * prefix plus the same path.
     */
    static final String PAGES = "http://127.0.0.1:18543/h5/";

    @Before
    public void cameraAndUser() {
        signedIn("13700000001", "pw");
        UserRepertory.INSTANCE.refreshUser();   // as the home screen does after a login
        // Waits until the refreshed user carries the signed-in mobile, so screens opened later see
        // that user.
        waitFor(() -> "13700000001".equals(UserRepertory.INSTANCE.getUser().mobile));
        // Granted up front so the scanner screens and the album path find their permissions
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers camera 0 as back-facing with orientation 90, so the no-argument Camera.open()
        // used by the tests finds a back camera to return.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** A camera preview frame (NV21) of the preview size with the code printed in its middle. */
    static byte[] frame(Camera camera, String text) throws Exception {
        // The preview size is read from the same camera the scanner gets, so the frame's byte
        // length matches what its decoder expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code takes half the shorter edge, for example 240 for a 640 by 480 preview.
        int side = Math.min(size.width, size.height) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is width*height luma bytes followed by half as many interleaved chroma bytes:
        // 307200 + 153600 = 460800 for 640 by 480.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // All luma starts at 0xFF (white); the chroma bytes after it are set to 0x80, which
        // carries no colour, so only brightness holds the code.
        Arrays.fill(nv21, (byte) 0xFF);
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 0x80);
        // Centres the code; with 640 by 480 and side 240, left is 200 and top is 120.
        int left = (size.width - side) / 2, top = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Only the luma plane is written: each dark module becomes a dark byte at row
                // top+y, column left+x.
                if (code.get(x, y)) nv21[(top + y) * size.width + left + x] = 0x10;
            }
        }
        return nv21;
    }

    /**
     * Measures and lays the window out at exactly 480 by 800, so its views have a real size before
     * a frame is fed in.
     */
    static void layOut(Activity a) {
        View decor = a.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    @Test
    public void scannedPayeeCodeOpensItsPage() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Router.INSTANCE.skipBanner(home, "APP://qr-payee");
        ScanActivity scan = next(home);
        // The scanner view is taken as the first child of scanLayout.
        ZXingScannerView scanner = (ZXingScannerView) ((FrameLayout) scan.findViewById(R.id.scanLayout)).getChildAt(0);
        waitFor(() -> scanner.getChildCount() > 0);   // the camera is open and its preview set up
        layOut(scan);
        Camera camera = Camera.open();
        // Hands the frame to the scanner as if the camera had delivered it, with the registered
        // camera.
        scanner.onPreviewFrame(frame(camera, PAGES + "receive?merchant=M9"), camera);
        // The scan screen finishes once it has decoded the link; the screen it started is the web
        // page.
        waitFor(scan::isFinishing);
        assertEquals(PAGES + "receive?merchant=M9", web(next(scan).getWindow().getDecorView()).getLastLoadedUrl());
    }

    /** Starts a scanner screen and answers its camera permission request as the system does. */
    static <T extends Activity> T scanner(Class<T> cls) {
        // Built from the application context, so the scanner starts without a calling screen.
        T scan = start(new Intent(RuntimeEnvironment.getApplication(), cls));
        ShadowActivity.PermissionsRequest asked = shadowOf(scan).getLastRequestedPermission();
        // Takes the prompt off the queue of started activities, so the next one read is a screen
        // the scanner itself opens.
        shadowOf(scan).getNextStartedActivityForResult();   // the system's permission prompt
        // Answers with the request code and permissions the screen asked for, each reported as
        // granted.
        scan.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        return scan;
    }

    @Test
    public void scannersReadCameraFrames() throws Exception {
        // Opened first so frame can read the preview size for both scanners.
        Camera camera = Camera.open();
        QrScanActivity scan = scanner(QrScanActivity.class);
        ((ZXingView) scan.findViewById(R.id.zxingview)).onPreviewFrame(frame(camera, PAGES + "coupon?id=3"), camera);
        waitFor(scan::isFinishing);
        assertEquals(PAGES + "coupon?id=3", web(next(scan).getWindow().getDecorView()).getLastLoadedUrl());
        // the test scanner only shows what it read
        Activity test = scanner(com.briledex.ecentm.consumer.core.camera.QrScanActivity.class);
        ((ZXingView) test.findViewById(R.id.zxingview)).onPreviewFrame(frame(camera, "M10086"), camera);
        // The test scanner reports its read as a toast of "result==" followed by the decoded text.
        waitFor(() -> "result==M10086".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void albumPictureOpensItsLink() throws Exception {
        // Encoded at the bitmap's own 300 by 300, so each matrix cell maps to exactly one pixel.
        BitMatrix code = new QRCodeWriter().encode(PAGES + "coupon?id=4", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        // The PNG goes in the app cache directory; only its path is passed on.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // External storage is reported mounted for code that checks its state before reading the
        // picture.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        QrScanActivity scan = scanner(QrScanActivity.class);
        scan.findViewById(R.id.to_photo).performClick();
        // The tapped to_photo button starts the picker; its intent is kept to answer it, then the
        // queue is cleared so only the later web screen remains.
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        shadowOf(scan).clearNextStartedActivities();
        // Returns the picture's path under SELECTED_PHOTOS as the picker's result.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS",
                new ArrayList<>(Collections.singletonList(file.getPath()))));
        // Decoding the file ends by starting the web screen, which this waits for.
        waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        assertEquals(PAGES + "coupon?id=4", web(next(scan).getWindow().getDecorView()).getLastLoadedUrl());
    }

    @Test
    public void payKeypadTypesAnAmount() {
        Activity pay = start(new Intent(RuntimeEnvironment.getApplication(), QrPayActivity.class));
        ViewGroup keypad = pay.findViewById(R.id.view_keyboard);
        // Each entry clicks every key in every keypad row whose label equals it, so an empty entry
        // clicks each blank-labelled key.
        for (String key : new String[]{"1", "2", "", "5", "", "0", "删除", "8"}) {
            for (int row = 0; row < keypad.getChildCount(); row++) {
                ViewGroup line = (ViewGroup) keypad.getChildAt(row);
                for (int i = 0; i < line.getChildCount(); i++) {
                    if (((TextView) line.getChildAt(i)).getText().toString().equals(key)) line.getChildAt(i).performClick();
                }
            }
        }
        // Reaching 12.58 means the 删除 key removed the 0 typed before it, leaving the 8 as the
        // second decimal.
        assertEquals("12.58", ((TextView) pay.findViewById(R.id.to_edit_gold)).getText().toString());
    }
}
