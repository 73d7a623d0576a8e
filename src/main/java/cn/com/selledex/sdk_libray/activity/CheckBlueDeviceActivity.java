/*
 * Shows a list of card-reader types read from the string array "devices" and opens P27Activity for
 * the row the user taps, passing the row position and the incoming payInfo. Layouts, views and
 * drawables are all looked up by name at runtime through getIdentifier. A tap is ignored if it
 * comes within one second of the last accepted tap. When P27Activity returns, three result codes
 * are passed back to this activity's caller and the activity finishes; any other code leaves it
 * open.
 */
package cn.com.selledex.sdk_libray.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.selledex.butt.SdkWrap;
import cn.com.selledex.data.PayInfo;

import com.vallanor.impay.zaldalia.p27.P27Activity;

public class CheckBlueDeviceActivity  extends AppCompatActivity {
    private ActionBar mActionbar;
    private TextView tv_title,title;
    private ListView lv_device;
    /**
     * Time of the last accepted tap. For example, with taps at 5000 ms and 5800 ms the gap is 800,
     * which is not above 1000, so the second tap is ignored.
     */
    private long lastClickTime = 0l;
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private int device;
    private PayInfo payInfo;
    /**
     * Looks up a resource id by type and name in this app's package; getIdentifier returns 0 when
     * no resource matches.
     */
    public int returnIdentityForView(String type, String name) {
        return this.getResources().getIdentifier(name, type, this.getPackageName());
    }
    @SuppressLint("ResourceType")
    public  boolean initCustomActionBar(int resId,String title) {
        mActionbar = getSupportActionBar();
        if (mActionbar == null)
            return false;
        mActionbar.setElevation(0);
        android.support.v7.app.ActionBar.LayoutParams lp = new android.support.v7.app.ActionBar.LayoutParams(android.support.v7.app.ActionBar.LayoutParams.WRAP_CONTENT, android.support.v7.app.ActionBar.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 0;
        lp.rightMargin = 0;
        mActionbar.show();
        // setDisplayOptions with a single flag clears every other display flag, so only the custom
        // view is shown.
        mActionbar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);// 显示自定义视图
        mActionbar.setDisplayShowCustomEnabled(true);
        mActionbar.setNavigationMode(android.support.v7.app.ActionBar.NAVIGATION_MODE_STANDARD);

        mActionbar.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeResource(this.getResources(), returnIdentityForView("drawable", "nav_bar"))));
        LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(resId, null);  //加载自定义的布局文件
        mActionbar.setCustomView(ll, lp);

        tv_title = (TextView) mActionbar.getCustomView().findViewById(returnIdentityForView("id", "tv_title"));
        tv_title.setText(title);
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("activity_check_blue_device","layout",getPackageName()));
        initCustomActionBar( returnIdentityForView("layout", "header_with_title"),"请选择刷卡器");
        // This may be null if the caller sent no "payInfo" extra; it is forwarded to P27Activity
        // as is.
        payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
        lv_device = (ListView) findViewById(getResources().getIdentifier("lv_device","id",getPackageName()));
        // The row position, not the row text, is sent as the device type, so reordering the
        // "devices" array changes the value sent for each entry.
        ArrayAdapter<String> provinceDevice = new ArrayAdapter<String>(
                CheckBlueDeviceActivity.this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(getResources().getIdentifier("devices","array",getPackageName())));


        lv_device.setAdapter(provinceDevice);
        lv_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("WrongConstant")
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                    lastClickTime = currentTime;

                    Intent intent = new Intent(CheckBlueDeviceActivity.this, P27Activity.class);
                    intent.putExtra(P27Activity.deviceType, position);
                    intent.putExtra("payInfo",payInfo);
                    // Request code 1 is the one checked for the pay result in onActivityResult.
                    startActivityForResult(intent,1);
                }

            }
        });




    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the pay-result branch checks the request code; the other two branches react to
        // their result codes whatever the request was.
        if(requestCode == 1 && resultCode == SdkWrap.PAY_RESULT_CODE){
            setResult(SdkWrap.PAY_RESULT_CODE,intent);
            finish();
        }else if(resultCode == 900){
            // Result code 900 from the child is passed up as result code 3, with the same intent.
            setResult(3,intent);
            finish();
        }else if(resultCode== SdkWrap.ACTIVATION){
            setResult(SdkWrap.ACTIVATION,intent);
            finish();
        }

    }

}
