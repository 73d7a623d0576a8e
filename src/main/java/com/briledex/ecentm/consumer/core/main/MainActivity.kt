/*
 * Hosts the app's main screen. A radio-group tab bar swaps five fragments in one container,
 * showing the chosen one and hiding the previous one, while one tab button opens the shop screen
 * on touch release instead. On creation it refreshes the user, builds the tabs, starts a one-shot
 * location fix whose city and coordinates are saved as preference strings, registers with
 * AppManager and starts the socket manager; onDestroy undoes the registration, socket and location
 * work. Each resume makes sure a shared SdkWrap exists and asks it for remote authorization until
 * a callback with an authorization tag sets a flag.
 */
package com.briledex.ecentm.consumer.core.main

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.MotionEvent
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.RadioGroup
import cn.com.selledex.butt.ICallBackMsg
import cn.com.selledex.butt.SdkWrap
import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.daotangbill.exlib.commons.logger.Lerror
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.C
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.SocketManager
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.ad.PopADDialogFrag
import com.briledex.ecentm.consumer.core.circle.CircleFrag
import com.briledex.ecentm.consumer.core.circle.NotifyLevelUpDialogFrag
import com.briledex.ecentm.consumer.core.home.NewHomeFrag
import com.briledex.ecentm.consumer.core.my.MyFrag
import com.briledex.ecentm.consumer.core.pospayfreemy.FLMPacketDialogFrag
import com.briledex.ecentm.consumer.core.pospayfreemy.FLMSubPacketDialogFrag
import com.briledex.ecentm.consumer.core.redpacket.NotifyLklXLPRedPacketDialogFrag
import com.briledex.ecentm.consumer.core.redpacket.NotifyRedPacketDialogFrag
import com.briledex.ecentm.consumer.core.redpacket.TrainingAllowanceDialogFrag
import com.briledex.ecentm.consumer.core.share.ShareActivity
import com.briledex.ecentm.consumer.core.share.ShareFragMain
import com.briledex.ecentm.consumer.core.shop.ShopMainActivity
import com.briledex.ecentm.consumer.core.wallet.WalletFrag
import com.briledex.ecentm.consumer.utils.PreUtils
import com.briledex.ecentm.consumer.utils.SystemUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("MissingSuperCall")
class MainActivity : BaseActivity(), ICallBackMsg {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UserRepertory.refreshUser()
        UserRepertory.firstCheck()
        // Builds the tab bar and shows the home tab before the location request and registrations
        // start.
        initAfter()
        initLoction()
        AppManager.instance.register(this)
        // The voice broadcast for the signed-in user, closed in onDestroy.
        SocketManager.getInstance().init()
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_main
    }

    override fun onResume() {
        super.onResume()
        initFlmSdk()
    }

    override fun onDestroy() {
        AppManager.instance.unregister(this)
        SocketManager.getInstance().close()
        super.onDestroy()
        // The listener may already have stopped and unregistered itself after its first fix; these
        // calls cover the case where no fix arrived before destruction.
        if (null != mMyLocationClient) {
            // 停止定位
            mMyLocationClient!!.stop()
        }
        if (null != mMyLocationClient) {
            //注销定位监听
            mMyLocationClient!!.unRegisterLocationListener(mLocationListener)
        }
    }

    /*定位*/
    private var mLatitude = 0.0
    /**
     * Degrees from the last fix, 0.0 until the listener receives one.
     */
    private var mLongitude = 0.0        // 维度,经度
    private var mMyLocationClient: LocationClient? = null
    private var mLocationListener: MyLocationListener? = null
    /**
     * Empty until a fix arrives, and also when a fix carries no city.
     */
    private var city = ""

    /**
     * Requests a high-accuracy fix with GPS enabled, address details and bd09ll coordinates,
     * delivered to MyLocationListener.
     */
    private fun initLoction() {
        //获取地理位置信息
        mMyLocationClient = LocationClient(this)
        //创建百度定位监听器
        mLocationListener = MyLocationListener()
        //注册百度定位监听器
        mMyLocationClient?.registerLocationListener(mLocationListener)
        //配置定位信息
        val option = LocationClientOption()
        //设置定位模式
        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy
        //设置百度地图坐标系统
        option.coorType = "bd09ll"
        //需要地址信息
        option.setIsNeedAddress(true)
        //打开GPS
        option.setOpenGps(true)
        //将配置信息添加到定位客户端
        mMyLocationClient?.setLocOption(option)
        //开启定位
        mMyLocationClient?.start()
    }

    /**
     * 实现百度地图定位监听器
     */
    inner class MyLocationListener : BDLocationListener {
        /**
         * Handles only the first non-null fix: it stores latitude and longitude as strings under
         * lat and lng (for example 31.2 becomes "31.2") and the city under city, then stops the
         * client and unregisters itself, so later fixes need a new start.
         */
        override fun onReceiveLocation(location: BDLocation?) {
            if (null == location) return
            mLatitude = location.latitude
            mLongitude = location.longitude        // 维度,经度
            city = location.city ?: ""
            Log.e("22222", mLatitude.toString() + " ```````````" + mLongitude.toString())
            PreUtils.putString("city", city)
            PreUtils.putString("lat", mLatitude.toString() + "")
            PreUtils.putString("lng", mLongitude.toString() + "")
            if (null != mMyLocationClient) {
                // 停止定位
                mMyLocationClient!!.stop()
            }
            if (null != mMyLocationClient) {
                //注销定位监听
                mMyLocationClient!!.unRegisterLocationListener(mLocationListener)
            }
        }
    }

    /**
     * Each dialog below is built on first access and then reused for the activity's lifetime;
     * nothing in this class shows them.
     */
    val notifyRedPacketDialog: NotifyRedPacketDialogFrag by lazy {
        NotifyRedPacketDialogFrag()
    }

    val notifyLklRedPacketDialog: NotifyLklXLPRedPacketDialogFrag by lazy {
        NotifyLklXLPRedPacketDialogFrag()
    }

    val mPopADDialogFrag: PopADDialogFrag by lazy {
        PopADDialogFrag()
    }

    val mNotifyLevelUpDialogFrag: NotifyLevelUpDialogFrag by lazy {
        NotifyLevelUpDialogFrag()
    }

    val mFLMPacketDialogFrag: FLMPacketDialogFrag by lazy {
        FLMPacketDialogFrag()
    }

    val mFLMSubPacketDialogFrag:FLMSubPacketDialogFrag by lazy {
        FLMSubPacketDialogFrag()
    }

    val mTrainingAllowanceDialogFrag:TrainingAllowanceDialogFrag by lazy {
        TrainingAllowanceDialogFrag()
    }

    /**
     * Receives String events on the main thread at priority 5. Only LEVEL_UP_TO_CIRCLE has an
     * effect, switching to the radio2 tab; other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 5)
    fun eventSkipToUI(code: String) {
        when (code) {
            "LEVEL_UP_TO_CIRCLE" -> {
                performClickCircle()
            }
        }
    }

    /**
     * Position of the tab currently shown; addFragment finds the fragment to hide through the tag
     * main<lastNum>.
     */
    var lastNum = 0
    private fun initAfter() {
        // Returning true consumes every touch, so a tap never checks radio2; on release it opens
        // ShopMainActivity instead.
        findViewById<RadioButton>(R.id.radio2).setOnTouchListener { v, event ->
            run {
                when (event.action) {
                    MotionEvent.ACTION_UP -> startActivity(
                        Intent(this, ShopMainActivity::class.java)
                    )
                }
                return@setOnTouchListener true
            }
        }

        // Maps each radio id to a tab position; an unknown id falls back to 0, the home tab.
        findViewById<RadioGroup>(R.id.main_group).setOnCheckedChangeListener { _, id ->
            val position: Int = when (id) {
                R.id.radio1 -> {
                    0
                }
                R.id.radio2 -> {
                    1
                }
                R.id.radio3 -> {
                    2
                }
                R.id.radio4 -> {
                    3
                }
                R.id.radio_share -> {
                    4
                }
                else -> {
                    0
                }
            }
            addFragment(position)
        }

        // Shows the home tab at start, while lastNum is still 0.
        addFragment(0)

        findViewById<ImageButton>(R.id.y_btnShare).setOnClickListener {
            startActivity(Intent(this, ShareActivity::class.java))
        }
    }

    fun performClickShare() {
        findViewById<RadioButton>(R.id.radio_share).performClick()
    }

    /**
     * performClick bypasses the touch listener, so this checks radio2 and the group listener shows
     * position 1.
     */
    fun performClickCircle() {
        findViewById<RadioButton>(R.id.radio2).performClick()
    }

    /**
     * Reuses fragments by tag so each tab keeps its state. Example: going from tab 0 to tab 2 the
     * first time, main2 is missing, so WalletFrag is added with tag main2, main0 is hidden,
     * WalletFrag is shown and lastNum becomes 2; returning to 0 just hides main2 and shows main0.
     * Picking the current tab hides and then shows the same fragment, leaving it visible.
     */
    private fun addFragment(position: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        val lastFragment = supportFragmentManager.findFragmentByTag("main$lastNum")
        var fragment = supportFragmentManager.findFragmentByTag("main$position")
        if (null == fragment) {
            val frag: Fragment? = when (position) {
                0 -> NewHomeFrag()
                1 -> CircleFrag()
                2 -> WalletFrag()
                3 -> MyFrag()
                4 -> ShareFragMain()
                else -> null
            }
            // A position outside 0..4 returns before commit, leaving the transaction unused and
            // lastNum unchanged.
            if (null == frag) return
            fragment = frag
            transaction.add(R.id.main_content, frag, "main$position")
        } else if (!fragment.isAdded) {
            transaction.add(R.id.main_content, fragment)
        }
        if (null != lastFragment) {
            transaction.hide(lastFragment)
        }
        // commitAllowingStateLoss lets the switch go through even after the activity's state is
        // saved, at the cost of the switch possibly being lost on restore.
        transaction.show(fragment).commitAllowingStateLoss()
        lastNum = position
    }

    /**
     * Kept so the call can be retried once the permission result arrives.
     */
    private var phone: String? = null
    fun callPhone(string: String) {
        phone = string
        SystemUtil.callPhone(this, string)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            C.permission.CALL_PHONE -> {
                // A grant for the call-phone request retries the call with the saved number. A denial or an
                // empty result does nothing.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SystemUtil.callPhone(this, phone)
                }
            }
        }
    }

    /**
     * Back does not finish the activity directly; AppManager.doubleBackToExit handles it.
     */
    override fun onBackPressed() {
        AppManager.instance.doubleBackToExit()
    }

    private fun initFlmSdk() {
        // The wrapper lives in AppManager, so it is created once and shared across activity
        // instances.
        AppManager.instance.flmWrap ?: run {
            AppManager.instance.flmWrap = SdkWrap(this, 1, true)
        }

        // Runs on every resume until a successful authorization callback sets isAuthorization; the
        // activity is passed as the callback target.
        if (!isAuthorization) {
            val bundle = Bundle()
            bundle.putString("appKey", "YOUR_FLM_APP_KEY")
            bundle.putString("bundleId", "com.briledex.ecentm.consumer")
            AppManager.instance.flmWrap?.requestRemoteAuthorization(bundle, this)
        }
    }

    /**
     * Starts false with each new instance, so a recreated activity requests authorization again.
     */
    private var isAuthorization = false

    //1用户授权回调
    override fun callBackSuccess(data: String?, tag: String?) {
        Lerror(this, "1 callBackSuccess:data=$data")
        // Only the two authorization tags set the flag; other tags are just logged.
        when (tag) {
            "Authorization", "Authorization.Req" -> {
                LoggerPrinter.log(Log.ERROR, null, "001 获取flm用户信息")
                isAuthorization = true
            }
        }
    }

    //2风联盟初始化之类的回调
    override fun callBackSuccess(data: String?) {
        LoggerPrinter.log(Log.ERROR, null, "2 callBackSuccess:data=$data")
    }

    override fun callBackMessage(data: String?) {
        LoggerPrinter.log(Log.ERROR, null, "3 callBackMessage:data=$data")
        // A message with this prefix triggers the same authorization request as initFlmSdk; the
        // comparison with true skips null data.
        if (data?.startsWith("请先进行认证查询") == true) {
            val bundle = Bundle()
            bundle.putString("appKey", "YOUR_FLM_APP_KEY")
            bundle.putString("bundleId", "com.briledex.ecentm.consumer")
            AppManager.instance.flmWrap?.requestRemoteAuthorization(bundle, this)
        }
    }
}
