/*
 * Captures a handwritten signature on a drawing view, uploads it with the order and location
 * details, and then submits the card payment. When the user confirms, the pad's bitmap is scaled
 * to 500 px wide and sent through SdkWrap as a hex-encoded JPEG plus a digest, with this activity
 * as the callback. A reply of code "0000" leads to doPay, which sends the card payment through the
 * same wrap. Several pieces of state are shared: isSign is set by PaintView touches and cleared by
 * the clean buttons, and wrap exists only after a confirm, so doPay must not run before an upload
 * has been requested.
 */
package cn.com.selledex.sdk_libray.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selledex.bean.LocationInfo;
import cn.com.selledex.butt.ICallBackMsg;
import cn.com.selledex.butt.IWrap;
import cn.com.selledex.butt.RemoteRequest;
import cn.com.selledex.butt.SdkWrap;
import cn.com.selledex.data.PayInfo;
import cn.com.selledex.utils.CryptoUtils;
import cn.com.selledex.utils.ImageUtils;
import cn.com.selledex.utils.MoneyEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class  HandSignActivity extends Activity implements ICallBackMsg {

    private static final String TAG = "cn.com.selledex.sdk_libray.activity.HandSignActivity";

    private ProgressDialog mProDialog;
    /***默认笔触颜色***/
    static final int BRUSH_COLOR = Color.BLACK;
    /***默认背景颜色***/
    static final int BACKGROUND_COLOR = Color.WHITE;

    PaintView mView;

    /***
     * 地理位置
     */
    public static LocationInfo cityLocationInfo;

    private Button btn_next,btn_clean;
    Button cbClean;
    Button cbConfirm;
    private TextView tv_amount;
    private ButtonOnClickListener btn_listener = null;
    /**
     * True only after at least one ACTION_MOVE since the last clear; a tap without movement does
     * not count as a signature.
     */
    private boolean isSign = false;
    /**
     * Null until the first accepted confirm creates it; doPay calls it without a null check.
     */
    IWrap wrap;
    private PayInfo payInfo;
    private boolean isFromZf200,isFromM188,isFromM360;
    CheckBox cbHint;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(returnIdentityForView("layout","hand_sign"));
        // The field is static, so it is shared by all instances and set to "0","0" only while it
        // is unset. The upload bundle reads its coordinates from payInfo, not from this field.
        if (cityLocationInfo == null) {
            cityLocationInfo = new LocationInfo("0", "0");
        }
        tv_amount = (TextView)findViewById(returnIdentityForView("id","tv_amount"));

        payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
        // Only the amount label is guarded here; doPay and the confirm path read payInfo directly,
        // so they need it to be present.
        if(payInfo != null){
           tv_amount.setText(getResources().getString(returnIdentityForView("string","text_transaction_amount"))+ MoneyEncoder.EncodeFormat(MoneyEncoder.getPrice(MoneyEncoder.CleanFormat(payInfo.getRealAmt()))));
        }

        btn_listener = new ButtonOnClickListener();
        // The view is built with the application context, but its init reads the screen size from
        // this activity's WindowManager.
        mView = new PaintView(HandSignActivity.this.getApplication().getApplicationContext());
        FrameLayout fl = (FrameLayout) HandSignActivity.this.findViewById(returnIdentityForView("id","tablet_view"));
        fl.addView(mView);
        mView.requestFocus();
        btn_clean = (Button) findViewById(returnIdentityForView("id","btn_rubbish"));
        btn_next = (Button) findViewById(returnIdentityForView("id","btn_next"));
        btn_clean.setOnClickListener(btn_listener);
        btn_next.setOnClickListener(btn_listener);
        // btn_next starts hidden; cbConfirm and cbClean are handled the same way as btn_next and
        // btn_rubbish by the listener.
        btn_next.setVisibility(View.GONE);
        cbClean = (Button)findViewById(returnIdentityForView("id","cbClean"));
        cbClean.setOnClickListener(btn_listener);
        cbConfirm = (Button)findViewById(returnIdentityForView("id","cbConfirm"));
        cbConfirm.setOnClickListener(btn_listener);
        cbHint = (CheckBox) findViewById(returnIdentityForView("id","cbHint"));
    }

    @Override
    protected void onDestroy() {
        // bitmap is the same object as the pad's cache bitmap (see the confirm path), so this also
        // recycles the view's drawing surface.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        System.gc();

        super.onDestroy();//这句话必须写，否则报错


    }

    /**
     * Plain messages are ignored.
     */
    @Override
    public void callBackMessage(String msgJson) {

    }

    /**
     * Any success reply whose "code" is "0000" starts the payment, whatever request it answers.
     * Other codes do nothing, and a reply without "code" throws a JSONException that is printed
     * and swallowed.
     */
    @Override
    public void callBackSuccess(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            if(json.getString("code").equals("0000")){
                doPay();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only replies to "UserSignatureUpload.Req" are handled; replies of other types are dropped
     * here.
     */
    @Override
    public void callBackSuccess(String msg, String msgType) {
        if(msgType.equals("UserSignatureUpload.Req")){
            try {
                JSONObject json = new JSONObject(msg);
                if(json.getString("code").equals("0000")){
                    doPay();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    public int returnIdentityForView(String ResourceType, String ResourceName)
    {
        int id = this.getResources().getIdentifier(ResourceName,
                ResourceType, this.getPackageName());
        return id;
    }
    /**
     * The order amount goes through MoneyEncoder.encodeToPost, and settlementType comes from the
     * saved setting "productId", or "" if it is absent. The payment result is delivered to this
     * activity through ICallBackMsg.
     */
    public void doPay() {

        Bundle bundle = new Bundle();

        bundle.putString("merchantId", payInfo.getMerchantId());
        bundle.putString("productId", payInfo.getProductId());
        bundle.putString("orderAmt", MoneyEncoder.encodeToPost(payInfo.getRealAmt()));
        bundle.putString("orderId", payInfo.getOrderId());
        bundle.putString("posType", payInfo.getPosType().toString());

        bundle.putString("cardInfo", payInfo.getCardNum());
        bundle.putString("cardPassword", payInfo.getCardPwd());
        bundle.putString("settlementType",RemoteRequest.mSettings.getString("productId",""));
        bundle.putString("additionalInfo","");
        wrap.requestRemoteOrderPayCard(bundle,this,payInfo);


    }

    @Keep
    class ButtonOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {

            // Ids are resolved by name on every click and compared with the clicked view's id.
            if(v.getId() == returnIdentityForView("id","btn_rubbish")||v.getId() == returnIdentityForView("id","cbClean")){
                mView.clear();
                isSign = false;
            }else if(v.getId() == returnIdentityForView("id","btn_next")||v.getId() == returnIdentityForView("id","cbConfirm")){
                // The timestamp is updated before the signature and checkbox checks, so a rejected
                // press still blocks the next one. For example, a press at t=0 with the box
                // unchecked shows the toast; checking the box and pressing at t=1500 is then
                // ignored, since 1500 is not above 2000.
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                    lastClickTime = currentTime;

                } else {
                    return;
                }

                // An empty pad returns silently, with no message.
                if(!isSign){
                    return;
                }
                if(!cbHint.isChecked()){
                    Toast.makeText(HandSignActivity.this,"请先勾选签名协议!",Toast.LENGTH_SHORT).show();
                    return;
                }

                // This is the pad's own cache bitmap, not a copy, and it holds the whole pad
                // including blank areas.
                bitmap = mView.getCachebBitmap();
                /** 压缩签名图片  **/
                DisplayMetrics metric = new DisplayMetrics();
                WindowManager mWm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                mWm.getDefaultDisplay().getMetrics(metric);
                int width = bitmap.getWidth();
                int scrHeight = bitmap.getHeight();
                // Scales to a width of 500 while keeping the bitmap aspect. For 1080x1536, scale
                // is 1.4222..., so the height is 711.11, which intValue truncates to 711.
                double scale = (double)scrHeight / (double)width;
                Double height = 500D * scale;
                int mWidth = 500;
                int mHeight = height.intValue();
                Bitmap bitmap2 = ImageUtils.resizeImage(bitmap, mWidth, mHeight);

                // A new SdkWrap is created on each accepted confirm and replaces the previous one;
                // doPay uses this latest instance.
                wrap = new SdkWrap(HandSignActivity.this,payInfo);
                Bundle bundle = new Bundle();
                bundle.putString("merchantId", payInfo.getMerchantId());
                bundle.putString("productId", payInfo.getProductId());
                bundle.putString("orderId",payInfo.getOrderId());
                bundle.putString("longitude",payInfo.getLongitude()+"");
                bundle.putString("latitude",payInfo.getLatitude()+"");
                // getBitmapByte is called separately for the hex payload and for the digest, so
                // bitmap2 is compressed to JPEG twice.
                bundle.putString("signPicAscii",bytesToHexString(getBitmapByte(bitmap2)));
                bundle.putString("picSign", CryptoUtils.getInstance().EncodeDigest(getBitmapByte(bitmap2)));
                wrap.requestRemoteUserSignatureUpload(bundle,HandSignActivity.this);
            }
        }
    }

    /**
     * 签名画板
     */
    class PaintView extends View {
        /***画笔*/
        private Paint paint;
        /***
         * 涂鸦的真迹记录
         ***/
        private Path path;
        /**
         * Finished strokes are drawn into cachebBitmap through this canvas, while path holds only
         * the stroke in progress.
         */
        private Canvas cacheCanvas;
        private Bitmap cachebBitmap;
        /****
         * 触屏当前的点
         ***/
        private float cur_x, cur_y;

        public Bitmap getCachebBitmap() {
            return cachebBitmap;
        }

        public PaintView(Context context) {
            super(context);
            init();
        }

        private void init() {
            WindowManager wm = HandSignActivity.this.getWindowManager();
            int mScreenWidth = wm.getDefaultDisplay().getWidth();
            int mScreenHeight = wm.getDefaultDisplay().getHeight();
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(6);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(BRUSH_COLOR);
            path = new Path();
            // The cache is screen width by 80% of screen height, with no alpha channel. For a
            // 1080x1920 screen, 1920*0.8 = 1536, which gives 1080x1536.
            cachebBitmap = Bitmap.createBitmap(mScreenWidth, (int)(mScreenHeight*0.8), Bitmap.Config.RGB_565);
            cacheCanvas = new Canvas(cachebBitmap);
            cacheCanvas.drawColor(BACKGROUND_COLOR);

        }
        /** 清除绘制 **/
        public void clear(){
            if (cacheCanvas != null) {
                // Filling with the background colour wipes the cache. The brush colour is restored
                // afterwards so later strokes draw in black again.
                paint.setColor(BACKGROUND_COLOR);
                cacheCanvas.drawPaint(paint);
                paint.setColor(BRUSH_COLOR);
                cacheCanvas.drawColor(BACKGROUND_COLOR);
                invalidate();
            }
        }
        @Override
        protected void onDraw(Canvas canvas) {
            // Finished strokes are drawn first, then the live path on top of them, so the stroke
            // in progress shows before it is committed.
            canvas.drawBitmap(cachebBitmap, 0, 0, null);
            canvas.drawPath(path, paint);
        }

        /** 视图变大时扩充缓存位图 **/
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The cache only grows, up to at least the view size in each dimension, and old
            // content is copied to the top-left. For example, a 1080x1536 cache with a 1080x1600
            // view becomes 1080x1600; a smaller view returns early.
            int curW = cachebBitmap != null ? cachebBitmap.getWidth() : 0;
            int curH = cachebBitmap != null ? cachebBitmap.getHeight() : 0;
            if (curW >= w && curH >= h) {
                return;
            }

            if (curW < w)
                curW = w;
            if (curH < h)
                curH = h;

            Bitmap newBitmap = Bitmap.createBitmap(curW, curH,Bitmap.Config.RGB_565);
            Canvas newCanvas = new Canvas();
            newCanvas.setBitmap(newBitmap);
            newCanvas.drawColor(BACKGROUND_COLOR);
            if (cachebBitmap != null) {
                newCanvas.drawBitmap(cachebBitmap, 0, 0, null);
            }else{
                if (cachebBitmap != null&&!cachebBitmap.isRecycled()) {
                    System.gc();
                }
            }
            cachebBitmap = newBitmap;
            cacheCanvas = newCanvas;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x, y;
            x = event.getX();
            y = event.getY();
            switch (event.getAction()) {
                // A touch-down starts a new subpath at the finger position without drawing.
                case MotionEvent.ACTION_DOWN:
                    cur_x = x;
                    cur_y = y;
                    path.moveTo(cur_x, cur_y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    isSign = true;
                    // The previous point is the control point and the new point is the end point,
                    // which smooths the stroke between touch samples.
                    path.quadTo(cur_x, cur_y, x, y);
                    cur_x = x;
                    cur_y = y;
                    break;
                case MotionEvent.ACTION_UP:
                    // On lift the stroke is committed to the cache and the live path is emptied.
                    cacheCanvas.drawPath(path, paint);
                    path.reset();
                    break;
                default:
                    break;
            }
            invalidate();
            // Returning true consumes every event, so the view keeps receiving the MOVE and UP
            // events of each gesture.
            return true;
        }
    }

    /**
     * Set on confirm and released in onDestroy.
     */
    Bitmap bitmap;

    /**
     * Writes the bitmap as a quality-100 JPEG to a fixed path built from bitName. I/O exceptions
     * are printed and not rethrown.
     */
    public void saveMyBitmap(Bitmap mBitmap,String bitName){
        FileOutputStream fOut = null;
        File f = new File("/sdcard/" + bitName + ".jpg");
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Compresses to a quality-100 JPEG in memory; toByteArray still works after a
     * ByteArrayOutputStream is closed.
     */
    public byte[] getBitmapByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }
    /**
     * Returns two lowercase hex characters per byte, or null for null or empty input. For example,
     * byte -1 masks to 255 and gives "ff", and byte 10 gives "a", which is padded to "0a".
     */
    public String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Time of the last accepted confirm press; confirm presses must be more than 2000 ms apart.
     */
    private long lastClickTime = 0l;
    public static final int MIN_CLICK_DELAY_TIME = 2000;
}
