/*
 * Lets the user pick a latitude and longitude on a Baidu map and hand it back to the app. After
 * both location permissions are granted, a LocationClient delivers fixes every 2 s to
 * MyLocationListener, which moves the my-location marker and, on the first fix after a reset,
 * animates the map to the user. Whenever a map movement finishes, onMapStatusChangeFinish takes
 * the map centre as the chosen coordinates, shows them and reverse-geocodes them into the address
 * label. The finish button posts the current coordinates as a LatLngBean through AppManager and
 * closes, treating 0.0 as not yet obtained.
 */
package com.briledex.ecentm.consumer.core.seller

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.widget.Toast
import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.baidu.mapapi.search.route.RoutePlanSearch
import com.daotangbill.exlib.commons.toast.Terror
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.seller.event.LatLngBean
import kotlinx.android.synthetic.main.activity_merchant_map.*

class MerchantMapActivity() : BaseActivity(), BaiduMap.OnMapStatusChangeListener {

    // Created only in initView, so it stays null until location permission is granted; onStart,
    // initLocation and onDestroy all check for null before using it.
    private var mMyLocationClient: LocationClient? = null
    // Assigned in initView together with the client; onDestroy passes it only through the client's
    // safe call, so it is never read when the client was never created.
    private lateinit var mLocationListener: MyLocationListener
    private var baiduMap: BaiduMap? = null

    // The chosen point, where 0.0 means none yet. It is written by the first fix and again by each
    // finished map movement, so after the animation the map centre is what gets posted.
    private var mLatitude: Double = 0.toDouble()
    private var mLongitude: Double = 0.toDouble()

    // Only the first location fix, or the first after the location button, recenters the map and
    // sets the coordinates. Later fixes move only the marker.
    private var isFirstInRT = false

    private var mSearch: RoutePlanSearch? = null

    private var mBitMapDescriptor: BitmapDescriptor? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitle()
        checkPermissions()
    }

    // The map and location client are built only when both fine and coarse location are granted;
    // otherwise request code 5 is answered in onRequestPermissionsResult.
    fun checkPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            initView()
        } else {
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 5)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results follow the order requested in checkPermissions: index 0 is fine location and
        // index 1 is coarse location.
        if (requestCode == 5) {
            if (grantResults.isNotEmpty()
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                initView()
            } else {
                // shouldShowRequestPermissionRationale is false once the system will not ask
                // again, so the toast appears when either permission can no longer be requested;
                // the map stays uninitialised.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Toast.makeText(this, "请前往设置界面打开权限", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun initTitle() {
        tab_tv.text = "经纬度"
        tab_back.setOnClickListener { finish() }

        // Reruns initLocation, which clears isFirstInRT so the next fix recentres the map on the
        // user.
        im_location.setOnClickListener { initLocation() }

        btn_finish.setOnClickListener {
            // An exact 0.0 in either coordinate counts as missing, so latitude 31.2 with longitude
            // 0.0 is still rejected.
            if (mLatitude != 0.0 && mLongitude != 0.0) {
                val latLng = LatLngBean(mLatitude, mLongitude)
                AppManager.instance.post(latLng)
                this@MerchantMapActivity.finish()
            } else {
                Terror(this@MerchantMapActivity, "获取经纬度失败")
            }
        }
    }

    // Runs only after both permissions are granted; sets zoom 18, configures and starts the
    // location client, then registers this activity for map movement events.
    private fun initView() {
        bdMapView.showZoomControls(false)
        baiduMap = bdMapView.map
        bdMapView.showZoomControls(true)
        baiduMap?.mapType = BaiduMap.MAP_TYPE_NORMAL // 普通地图

        // 设置地图默认放大倍数
        val zoomTo = MapStatusUpdateFactory.zoomTo(18f)
        baiduMap?.setMapStatus(zoomTo)

        // 开启定位功能
        mMyLocationClient = LocationClient(this)
        // 注册定位触发监听
        mLocationListener = MyLocationListener()
        mMyLocationClient?.registerLocationListener(mLocationListener)
        // 配置定位
        val option = LocationClientOption()
        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy // 使用为高精度
        // Fixes come in the map's own bd09ll coordinates, so they can be drawn and stored without
        // conversion.
        option.coorType = "bd09ll" // 设置百度经纬度坐标系
        option.setIsNeedAddress(true) // 返回的定位结果包含地址信息
        option.isOpenGps = true
        // A fix arrives every 2000 ms.
        option.setScanSpan(2000)// 设置发起定位请求的间隔，单位ms
        mMyLocationClient?.locOption = option

        mMyLocationClient?.start()

        // 监听地图状态变化
        baiduMap?.setOnMapStatusChangeListener(this)

        // 设置地图默认放大倍数
        val zoomTo1 = MapStatusUpdateFactory.zoomTo(18f)
        baiduMap?.setMapStatus(zoomTo1)
        initLocation()
    }

    // Does nothing before initView creates the client. It animates to the currently stored
    // coordinates, and the next fix then overrides them and moves the map again.
    private fun initLocation() {
        if (mMyLocationClient != null) {
            isFirstInRT = false
            mMyLocationClient!!.start()
            mBitMapDescriptor = BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_circle)
            val mapStatusUpdate = MapStatusUpdateFactory.newLatLng(LatLng(mLatitude, mLongitude))
            baiduMap?.animateMapStatus(mapStatusUpdate)
        }
    }

    override fun onMapStatusChangeStart(mapStatus: MapStatus?, i: Int) {

    }

    // Both the start and each step of a movement show the loading text until the reverse-geocode
    // result replaces it.
    override fun onMapStatusChangeStart(mapStatus: MapStatus?) {
        tv_location.text = "正在获取位置..."
    }

    override fun onMapStatusChange(status: MapStatus?) {
        tv_location.text = "正在获取位置..."
    }

    // Fires after every drag, zoom or animation ends, including the animation started by the first
    // fix.
    override fun onMapStatusChangeFinish(mapStatus: MapStatus?) {
        val status = mapStatus?.target

        // A null target gives 0.0, which the finish button treats as no coordinates.
        mLatitude = status?.latitude ?: 0.0
        mLongitude = status?.longitude ?: 0.0

        tv_lat.text = "" + mLatitude
        tv_lng.text = "" + mLongitude

        // 逆地出编码
        val coder = GeoCoder.newInstance()
        coder.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
            override fun onGetGeoCodeResult(result: GeoCodeResult?) { // 地理编码
            }

            override fun onGetReverseGeoCodeResult(reverseGeoCodeResult: ReverseGeoCodeResult?) { // 逆地理编码
                val realAddress = reverseGeoCodeResult?.address
                val loc_desc = reverseGeoCodeResult?.poiList

                // When the address is empty, the loading text stays. When nearby points of
                // interest exist, the first one's name is shown instead of the address.
                if (!TextUtils.isEmpty(realAddress)) {
                    // 没有周边信息点时显示地址
                    tv_location.text = loc_desc?.firstOrNull()?.name ?: realAddress
                }
                coder.destroy()
            }
        })
        coder.reverseGeoCode(ReverseGeoCodeOption().location(mapStatus?.target))
    }

    override fun onStart() {
        super.onStart()
        // 开启图层定位
        baiduMap?.isMyLocationEnabled = true
        // Restarts the client after onStop stopped it, and skips the call when the client already
        // runs.
        if (mMyLocationClient != null && !mMyLocationClient!!.isStarted) {
            mMyLocationClient?.start()
        }
    }

    override fun onStop() {
        super.onStop()
        baiduMap?.isMyLocationEnabled = false
        // Stops fixes while the screen is not visible; onStart resumes them.
        mMyLocationClient?.stop()
    }

    override fun onPause() {
        super.onPause()
        bdMapView.onPause()
    }

    override fun onResume() {
        super.onResume()
        bdMapView.onResume()
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_merchant_map
    }

    override fun onDestroy() {
        super.onDestroy()
        // The map view must receive the activity's pause, resume and destroy calls, which these
        // overrides forward.
        bdMapView.onDestroy()
        mMyLocationClient?.stop()
        mMyLocationClient?.unRegisterLocationListener(mLocationListener)
    }

    /**
     * 定位SDK监听函数
     */
    inner class MyLocationListener : BDLocationListener {

        override fun onReceiveLocation(location: BDLocation?) {
            // 构造定位数据
            val locData = MyLocationData.Builder()
                    .accuracy(100f)// 设置定位数据的精度信息，单位：米
                    .latitude(location!!.latitude).longitude(location.longitude)
                    .build()

            // 设置定位数据, 只有先允许定位图层后设置数据才会生效
            baiduMap?.setMyLocationData(locData)

            /* 是否首次定位，如果是，获取经纬度，并使地图中心跳转到用户当前位置 */
            // The animation ends in onMapStatusChangeFinish, which resets the coordinates to the
            // new map centre and reverse-geocodes it.
            if (!isFirstInRT) {
                mLatitude = location.latitude
                mLongitude = location.longitude
                val mapStatusUpdate = MapStatusUpdateFactory
                        .newLatLng(LatLng(location.latitude, location.longitude))
                baiduMap?.animateMapStatus(mapStatusUpdate)
                isFirstInRT = true
            }
        }
    }
}
