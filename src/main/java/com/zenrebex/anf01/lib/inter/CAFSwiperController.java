/*
 * Drives a Bluetooth card reader through scanning, connecting, card reading, PIN, MAC and field-59
 * requests. It packs the reader's replies into hex card records and reports results through an
 * AFSwiperControllerListener. One instance from getInstance wraps a BlueManager. Simple requests
 * run synchronously on the caller's thread, while startSwiper and getCardNumber start a worker
 * thread that runs getPosStatus, then checkCardStatus, then the step chain for the detected card
 * type. The worker stores replies in shared fields (deviceInfo, cardInfos, macResMap, pinInfos,
 * encSNMap) and posts numeric messages to mHandler or errorHandler, which build the final record
 * and call the listener on their own thread. The volatile isTransfering flag marks a busy reader,
 * and operations such as connectDevice, getDeviceInfo and calcMac refuse with
 * AF_ERRORCODE_TRANSMITING while it is set.
 */
package com.zenrebex.anf01.lib.inter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.zenrebex.anf01.lib.bluetooth4.AFBleDevice;
import com.zenrebex.anf01.lib.model.BlueManager;
import com.zenrebex.anf01.lib.util.AFCharUtils;
import com.zenrebex.anf01.lib.util.AFConstant;
import com.zenrebex.anf01.lib.util.AFPackageOrder;
import com.zenrebex.anf01.lib.util.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @content 银联POS刷卡控制器类，刷卡流程都需要通过该类实现<br>
 */
public class CAFSwiperController {
    private static final String TAG = "CAFSwiperController";

    /** POS类型，带键盘刷卡器 */
    public static final int swiper_with_kb = 0x01;
    /** POS类型，刷卡器 */
    public static final int swiper = 0x02;
    
    /**内容：返回的error code*/
    /*****************通用部分*******************/
    public static final int AF_ERRORCODE_OK = 0;
    /**
     * Error codes reach AFSwiperControllerListener.onError either directly or as the what field of
     * an errorHandler message. errorHandler is a separate Handler from mHandler, so values such as
     * 1001 or 1002 here never mix with mHandler's connection messages of the same number.
     */
    public static final int AF_ERRORCODE_FAILED = 1001;
    public static final int AF_ERRORCODE_READ_CARDNUMBER = 1002;
    public static final int AF_ERRORCODE_BLT_SERVICE_NOTOPEN = 1003;
    public static final int AF_ERRORCODE_TRANS_REFUSE = 1004;   //交易拒绝
    public static final int AF_ERRORCODE_TRANS_SERVICE_NOTALLOW = 1005;//不允许该交易
    public static final int AF_ERRORCODE_TRANS_EXCEPTION = 1006;
    public static final int AF_ERRORCODE_SWIPER_IC = 1007;
    public static final int AF_ERRORCODE_TRANSMITING = 1008;
    
    /******************二三磁道***************/
    public static final int AF_ERRORCODE_READ_TRACK1 = 2001;
    //未检测到二磁道信息
    public static final int AF_ERRORCODE_READ_TRACK2 = 2002;
    //未检测到三磁道信息
    public static final int AF_ERRORCODE_READ_TRACK3 = 2003;
    public static final int AF_ERRORCODE_PARAM = 2004;
    public static final int AF_ERRORCODE_OPERATE_CARD  = 2005;
    public static final int AF_ERRORCODE_NEED_SWIPER = 2006;
    public static final int AF_ERRORCODE_POS_TIME_OUT = 2007;
    public static final int AF_ERRORCODE_GET_DEVICEINFO = 2009;
    public static final int AF_ERRORCODE_BLUETOOTH_POWER_OFF = 2010;
    public static final int AF_ERRORCODE_POS_NO_REALLY = 2011;
    public static final int AF_ERRORCODE_PIN_ERROR = 2012;
    public static final int AF_ERRORCODE_TRANS_STOP = 2013;//交易终止
    public static final int AF_ERRORCODE_EXCEPTION_CARD = 2014;
    
    /******************返回Map的key***************/
    public static final String AF_RETURN_MAP_KEY_BATTERY = "BATTERY";
    public static final String AF_RETURN_MAP_KEY_CARDNUMBER = "CARDNUMBER";
    public static final String AF_RETURN_MAP_KEY_CRDSQN = "CRDSQN";
    public static final String AF_RETURN_MAP_KEY_EXPIRED = "EXPIRED";
    public static final String AF_RETURN_MAP_KEY_ICCARDFLAG = "ICCARDFLAG";
    public static final String AF_RETURN_MAP_KEY_ICDATA = "ICDATA";
    public static final String AF_RETURN_MAP_KEY_KSN = "KSN";
    public static final String AF_RETURN_MAP_KEY_NEEDPIN = "NEEDPIN";
    public static final String AF_RETURN_MAP_KEY_TERMINALSN = "TERMINALSN";
    public static final String AF_RETURN_MAP_KEY_TRACK1 = "TRACK1";
    public static final String AF_RETURN_MAP_KEY_TRACK1LENGTH = "TRACK1LENGTH";
    public static final String AF_RETURN_MAP_KEY_TRACK2 = "TRACK2";
    public static final String AF_RETURN_MAP_KEY_TRACK2LENGTH = "TRACK2LENGTH";
    public static final String AF_RETURN_MAP_KEY_TRACK3 = "TRACK3";
    public static final String AF_RETURN_MAP_KEY_TRACK3LENGTH = "TRACK3LENGTH";
    
    public static final int requestCode = 101;

    /**
     * Return values of getBatteryStatus for the decoded level. They share one int range with its
     * error returns (AF_ERRORCODE_FAILED, AF_ERRORCODE_TRANSMITING and 3037), and BATTERYLOW has
     * the same value as AF_ERRORCODE_OK.
     */
    private final int BATTERYNORMAL = 1;
    private final int BATTERYLOW = 0;
    private final int BATTERYVLOW = -1;

    /**
     * Both are set by startSwiper and read later on the worker thread. transLogo is passed to the
     * card-read calls, and orderId is the data the MAC is computed over in onUPCard, onICPBOCCard
     * and onEMVCard.
     */
    private String orderId;
    private String transLogo;

    private Context m_ctx = null;   //上下文对象
    private AFSwiperControllerListener m_swiperControllerListener = null;   //中间件返回结果响应监听器
    private BlueManager m_blueManager = null;   //蓝牙连接管理类

    private BluetoothAdapter m_bluetoothAdapter = null;

    /**
     * Filled by changeList from BlueManager's device list on each scan result and handed to
     * onDeviceListRefresh through message 1063; resetSwiperController empties it.
     */
    private List<AFBleDevice> list = new ArrayList<AFBleDevice>();  //已经扫描设备集合

    /**
     * Holds the startCSwiper reply of the latest card wait. Methods that declare a local resMap
     * shadow this field and leave it untouched.
     */
    private Map<String, String> resMap = null;  //用来保存返回的数据
    /**
     * Busy marker shared by caller threads, worker threads and the handler thread, hence volatile.
     * It is set around each blocking BlueManager exchange and cleared when that exchange ends, by
     * errorHandler, or by mHandler on connection, timeout and cancel-key messages.
     */
    private volatile boolean isTransfering = false;      //是否正在交易中标识
    /**
     * m_transType and m_amount are passed to startCSwiper and to the IC-card calls. startSwiper
     * sets both, displayBalance sets m_amount, and getCardNumber uses whatever values are current.
     */
    private int m_transType = 0;                //交易类型
    private String m_amount = "";               //交易金额
    private boolean m_withoutPin = false;       //是否免密
    /**
     * Card kind from the latest detection: dealOpenDevice sets 0x01, 0x02 or 0x04, and
     * checkCardStatus resets it to 0x03 before each wait. encryptPin accepts only 0x01 and 0x02,
     * and the five-argument dealPBOCTransTLV picks its record header from it.
     */
    private char m_cardType = 0x03;
    private String m_cardNumber = "";           //卡号
    /**
     * Replies collected by the worker thread during a card transaction and read afterwards by
     * mHandler when it builds the result for messages 1022, 1026, 1065 and 1066. Each is written
     * before the message that reads it is posted. Values from an earlier transaction stay until
     * overwritten.
     */
    private Map<String, String> deviceInfo = null;  //终端信息
    private Map<String, String> macResMap = null;   //mac
    private Map<String, String> cardInfos = null;   //卡信息
    private Map<String, String> pinInfos = null;    //Pin信息
    private Map<String, String> encSNMap = null;    //encSN
    /**
     * Parsed from key "08" of the device-info reply by getDeviceInfo or startSwiper, and 0 until
     * one of them succeeds. It decides whether the PIN and field-59 steps run and which record
     * builder the handler calls.
     */
    private int posType = 0;                    //刷卡器类型：1为带键盘刷卡器，2为刷卡器

    /** 返回卡信息Map的key */
    private final String cardInfo = "cardInfo";
    /**
     * Internal keys that carry the card record, the plain card number and the field-59 value from
     * the record builders to the listener calls in mHandler.
     */
    private final String cardNum = "cardNum";
    private final String encSN = "encSN";

    /** 单例对象*/
    private static CAFSwiperController mSwiperController;
    /**
     * 
     * @content 获取银联POS刷卡控制器对象<br>
     * @param ctx   上下文对象
     */
    public static CAFSwiperController getInstance(Context ctx){
        // The context is used only on the first call. Later calls return the existing controller
        // and ignore ctx until resetSwiperController clears the singleton. Construction runs the
        // field initializers that create mHandler and errorHandler with the no-argument Handler
        // constructor. So this first call must happen on a thread that has a Looper, and callbacks
        // posted through those handlers run on that thread.
        if(mSwiperController == null){
            mSwiperController = new CAFSwiperController(ctx);
        }
        return mSwiperController;
    }
    
    /**
     * 
     * @content 构造方法<br>
     * @param ctx   上下文对象
     */
    private CAFSwiperController(Context ctx) {
        // All instance field initializers, including listener, mHandler and errorHandler, have
        // already run before this body, so the listener handed to BlueManager below is not null.
        this.m_ctx = ctx;
        // BlueManager reports scan and connection events to the listener field, which turns them
        // into mHandler messages.
        m_blueManager = BlueManager.creatBlueManager(m_ctx, listener);
        // getDefaultAdapter returns null on a device without Bluetooth; startScan then returns
        // without any callback.
        m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }
    
    /**
     * 
     * @content 设定中间件返回结果响应监听器<br>
     * @param     m_swiperControllerListener
     * @return void
     */
    public void setM_swiperControllerListener(
            AFSwiperControllerListener m_swiperControllerListener) {
        // Set this before other calls: the public methods and both handlers call this listener
        // directly.
        this.m_swiperControllerListener = m_swiperControllerListener;
    }
    
    
  //********************************************************************************************************对外的方法******************************************************************************************//
    
    /**
     * 
     * @content 重置刷卡器控制器对象，在控制器对象不使用时，需要调用<br>
     */
    public void resetSwiperController() {
        // Clears the transaction state, destroys the BlueManager and drops the singleton. The next
        // getInstance then builds a new controller with a new BlueManager. This object holds no
        // BlueManager or context afterwards. The result fields such as deviceInfo, cardInfos and
        // posType are not cleared here.
        isTransfering = false;
        list.clear();
        resMap = null;
        m_transType = 0;
        m_amount = "";
        m_cardType = 0x03;
        m_cardNumber = "";
        
        if (null != m_blueManager) {
            m_blueManager.onDestroy();
            m_blueManager = null;
        }
        
        if (m_bluetoothAdapter != null) {
            m_bluetoothAdapter = null;
        }
        
        if (m_ctx != null) {
            m_ctx = null;
        }
        
        // Clearing the static reference is what lets getInstance create a new controller with a
        // new context.
        if(mSwiperController != null){
            mSwiperController = null;
        }
    }
    
    /**
     * 
     * @content 扫描蓝牙设备（刷卡器设备），异步调用<br>
     * @param deviceNames 所要扫描的蓝牙设备名称
     * @param timeout     扫描超时时间（秒为单位）;
     * @return void
     */
    public void startScan(String[] deviceNames, long timeout) {
        AFCharUtils.showLogD(TAG, "enter startScan ......");
        // Without an adapter the scan request ends silently, with no onError and no
        // onDeviceScanning.
        if (null == m_bluetoothAdapter) {
            return;
        }
        
        if (m_bluetoothAdapter.isEnabled() == false) {
            m_swiperControllerListener.onError(AF_ERRORCODE_BLUETOOTH_POWER_OFF);
            return;
        }
        
        List<String> nameFilter = null;
        // A null or empty deviceNames array leaves nameFilter null; otherwise each name is copied
        // into the list in order.
        if (null != deviceNames && deviceNames.length != 0) {
            nameFilter = new ArrayList<String>();
            for (int i = 0; i < deviceNames.length; i++) {
                nameFilter.add(deviceNames[i]);
            }
        }

        // onDeviceScanning is reported before discovery starts. Found devices and the end of the
        // scan come back through listener.scanDeviceState as messages 1063 and 1064.
        m_swiperControllerListener.onDeviceScanning();
        m_blueManager.setNameFilter(nameFilter);
        // timeout is given in seconds and BlueManager takes milliseconds, so a timeout of 10
        // becomes 10000.
        m_blueManager.startDiscovery(timeout * 1000);
    }

    /**
     * 
     * @content 停止扫描蓝牙设备，针对startScan方式扫描出来的设备，同步调用<br>
     * @return void
     */
    public void stopScan() {
        // Scanning never sets isTransfering, so stopping it leaves the busy flag as it is.
        AFCharUtils.showLogD(TAG, "enter stopScan ......");
        if (m_blueManager != null) {
            m_blueManager.stopDiscovery();
        }
    }

    /**
     * 
     * @content 通过设备地址（address）选择要连接的设备<br>
     * @param address   要连接的设备地址
     * @param timeout   连接超时设置（秒为单位）
     * @return void
     */
    public void connectDevice(String address, long timeout) {
        AFCharUtils.showLogD(TAG, "enter connectDevice ......");
        if (m_bluetoothAdapter.isEnabled() == false) {
            m_swiperControllerListener.onError(AF_ERRORCODE_BLUETOOTH_POWER_OFF);
            return;
        }
        AFCharUtils.showLogD(TAG, "connectDevice::isTransfering is: " + isTransfering);
        if(isTransfering){
            AFCharUtils.showLogE(TAG, "connectDevice::isTransfering");
            m_swiperControllerListener.onError(AF_ERRORCODE_TRANSMITING);
            return ;
        }
        // The flag is set before the asynchronous connect. Only mHandler clears it, when
        // conDeviceState or deviceNoConnect posts 1001, 1002, 1003 or 1004. Until then the other
        // guarded operations answer AF_ERRORCODE_TRANSMITING.
        isTransfering = true;
        // Seconds to milliseconds, as in startScan: 15 becomes 15000.
        m_blueManager.startConnect(address, timeout * 1000);
    }
    
    /**
     * 
     * @content 使设备断开<br>
     * @return void
     */
    public void disconnectDevice() {
        AFCharUtils.showLogD(TAG, "enter disconnectDevice ......");
        if (m_blueManager != null) {
            // The pending reader exchange is cancelled before the link is dropped.
            cancleTrans();
            m_blueManager.disconnectDevice();
        }
    }
    
    /**
     * 
     * @content 取消与刷卡器交互的操作<br>
     * @return void
     */
    public void cancleTrans(){
        if (null != m_blueManager) {
            // Only forwards the cancel; isTransfering is left to the code that set it.
            m_blueManager.cancleTrans();
        }
    }
    
    /**
     * 
     * @content 连接状态方法<br>
     * @return boolean
     */
    public boolean isConnected() {
        if (m_blueManager != null) {
            return m_blueManager.isConnected();
        } else {
            return false;
        }
    }
    
    /**
     * 
     * @content 获取设备信息<br>
     * @return void
     */
    public void getDeviceInfo() {
        // Runs synchronously on the caller's thread, and the busy flag covers only the BlueManager
        // exchange. The reply lands in a local map, so the deviceInfo field used by card
        // transactions is filled only by startSwiper.
        try {
            AFCharUtils.showLogD(TAG, "enter getDeviceInfo ......");
            if (!m_blueManager.isConnected()) {
                m_swiperControllerListener.onWaitingForDevice();
                return;
            }
            if(isTransfering){
                AFCharUtils.showLogE(TAG, "getDeviceInfo::isTransfering");
                m_swiperControllerListener.onError(AF_ERRORCODE_TRANSMITING);
                return;
            }
            
            isTransfering = true;
            Map<String,String> resMap = m_blueManager.getDeviceInfo();
            isTransfering = false;
            if (null == resMap) {
                AFCharUtils.showLogD(TAG, "getDeviceInfo...resMap is null");
                m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
                return;
            }
            // Status key "0000": "0001" is a failure, and "0002" is sent as message 1068, so the
            // listener sees onTimeout and AF_ERRORCODE_POS_TIME_OUT. Any other value, including a
            // missing key, counts as success.
            String respCode = resMap.get("0000");
            if ("0001".equals(respCode)) {
                m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
            } else if ("0002".equals(respCode)) {
                mHandler.sendEmptyMessage(1068);
            } else {
                String posType = resMap.get("08");
                if(null == posType || posType.length()==0){
                    m_swiperControllerListener.onError(AF_ERRORCODE_GET_DEVICEINFO);
                    return;
                }
                // Key "08" must parse as a decimal 1 (with keyboard) or 2 (without). A non-numeric
                // value throws into the catch, which clears the flag and reports AF_ERRORCODE_GET_DEVICEINFO.
                this.posType = Integer.parseInt(posType);
                if(1!=this.posType && 2!=this.posType){
                    m_swiperControllerListener.onError(AF_ERRORCODE_GET_DEVICEINFO);
                    return;
                }
                // Keys "01" and "07" hold hex text; each is turned into bytes and then characters
                // to give the terminal number and KSN. The card record builders decode these keys
                // the same way. A missing or malformed value throws into the catch below.
                String termId = new String(AFCharUtils.ByteToCharArray(AFCharUtils.hexString2ByteArray(resMap.get("01"))));
                String ksn = new String(AFCharUtils.ByteToCharArray(AFCharUtils.hexString2ByteArray(resMap.get("07"))));
                Map<String,String> deviceInfo = new HashMap<String, String>();
                deviceInfo.put(AF_RETURN_MAP_KEY_TERMINALSN, termId);   //AF_RETURN_MAP_KEY_TERMINALSN:终端编号
                deviceInfo.put(AF_RETURN_MAP_KEY_KSN, ksn);        //AF_RETURN_MAP_KEY_KSN:KSN
                // Reported on the caller's thread, unlike card results, which arrive through
                // mHandler.
                m_swiperControllerListener.onReturnDeviceInfo(deviceInfo);
            }
        } catch (Exception e) {
            isTransfering = false;
            m_swiperControllerListener.onError(AF_ERRORCODE_GET_DEVICEINFO);
        }
    }
    
    /**
     * 
     * @content 获取电池电量<br>
     * @return int
     */
    public int getBatteryStatus() {
        // Returns either a level (1, 0 or -1) or an error value (1001, 1008, or 3037 on timeout).
        // It also calls the listener for the not-connected, busy, failure and timeout cases.
        try {
            AFCharUtils.showLogD(TAG, "enter getBatteryStatus ......");
            if (!m_blueManager.isConnected()) {
                m_swiperControllerListener.onWaitingForDevice();
                return AF_ERRORCODE_FAILED;
            }
            if(isTransfering){
                AFCharUtils.showLogE(TAG, "getBatteryStatus::isTransfering");
                m_swiperControllerListener.onError(AF_ERRORCODE_TRANSMITING);
                return AF_ERRORCODE_TRANSMITING;
            }
            
            isTransfering = true;
            Map<String, String> resMap = m_blueManager.getBatteryStatus();
            isTransfering = false;
            if (null == resMap) {
                AFCharUtils.showLogD(TAG, "getBatteryStatus...resMap is null");
                //电池电量返回null并且当前状态为已连接时；返回错误信息:AF_ERRORCODE_FAILED
                m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
                return AF_ERRORCODE_FAILED;
            }
            String respCode = resMap.get("0000");
            if ("0001".equals(respCode)) {
                m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
                return AF_ERRORCODE_FAILED;
            } else if ("0002".equals(respCode)) {
                mHandler.sendEmptyMessage(1068);
                return 3037;
            } else {
                Map<String, String> returnMap = new HashMap<String, String>();
                returnMap.put(AF_RETURN_MAP_KEY_BATTERY, resMap.get("01"));
                // The level is the hex number after the first two characters of key "01". For
                // "0102" the substring is "02", giving 2 and BATTERYNORMAL; "0101" gives 1 and
                // BATTERYLOW; "0100" gives 0 and BATTERYVLOW. A larger value such as "010A" (10)
                // also counts as normal.
                int powerValue = Integer.parseInt(resMap.get("01").substring(2,
                        resMap.get("01").length()), 16);// 表示电量返回值为十六进制
                if (powerValue >= 2) {
                    return BATTERYNORMAL ;
                } else if (2 > powerValue && powerValue >= 1) {
                    return BATTERYLOW;
                } else {
                    return BATTERYVLOW;
                }
            }
        } catch (Exception e) {
            // Any exception, such as a missing or non-hex key "01", clears the flag and returns
            // AF_ERRORCODE_FAILED; the listener is not called in this case.
            isTransfering = false;
            AFCharUtils.showLogE(TAG, e.getMessage());
            return AF_ERRORCODE_FAILED;
        }
    }
    
    /**内容：读取银行卡号
     * 参数：@param timeOut 验卡超时时间
     * 总结：只读卡返回卡号，不做交易*/
    public void getCardNumber(final int timeOut){
        AFCharUtils.showLogD(TAG, "enter getCardNumber ......");
        // The flag is checked here but set only on the worker thread, inside checkCardStatus,
        // after message 1069 is posted.
        if(!m_blueManager.isConnected()){
            m_swiperControllerListener.onWaitingForDevice();
            return;
        }
        if(isTransfering){
            AFCharUtils.showLogE(TAG, "getCardNumber::isTransfering");
            m_swiperControllerListener.onError(AF_ERRORCODE_TRANSMITING);
            return ;
        }
        // startCSwiper blocks until a card is presented or the wait ends, so the card read runs
        // off the caller's thread and results come back through mHandler.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                // Type 2 reads only the card number. The amount and transaction type are the
                // current m_amount and m_transType: from an earlier startSwiper or displayBalance,
                // or "" and 0 on a fresh controller.
                checkCardStatus(2, timeOut);
            }
        }).start();
        
    }
    
    /**内容：开始刷卡方法<br>
     * 参数：@param orderId：订单号，不能为空且长度须为偶数
     * @param transLogo:交易的金额域和交易状态域
     * @param m_amount:交易金额
     * @param m_transType:交易类型
     * @param timeout:时间：刷卡超时时间，按秒计算。例：timeout为30s，则timeout=30
     * @param m_withoutPin：不是IC（电子现金）卡不用传，就传false <br>
     * @return void
     */
    public void startSwiper(String orderId, String transLogo, String m_amount, int m_transType, long timeout, boolean m_withoutPin){
        AFCharUtils.showLogD(TAG, "enter startSwiper ......");
        if(!m_blueManager.isConnected()){
            AFCharUtils.showLogE(TAG, "!m_blueManager.isConnected()");
            m_swiperControllerListener.onWaitingForDevice();
            return;
        }
        if(isTransfering){
            AFCharUtils.showLogE(TAG, "startSwiper::isTransfering");
            // On the handler's own thread, waiting would block the very messages that clear the
            // flag, so the call fails at once instead.
            if(Looper.myLooper() == mHandler.getLooper()){
                m_swiperControllerListener.onError(AF_ERRORCODE_TRANSMITING);
                return;
            }
            // Polls in 10 ms steps until the flag clears or about timeout seconds pass. With
            // timeout 30 the loop stops once nTime * 10 reaches 30000, after 3000 steps. After a
            // timed-out wait the method goes on even though the flag is still set.
            int nTime = 0;
            while(isTransfering){
                nTime++;
                SystemClock.sleep(10);
                if(nTime * 10 >= timeout * 1000){
                    AFCharUtils.showLogE(TAG, "startSwiper.isTransfering.timeout.break.nTime = " + nTime);
                    AFCharUtils.showLogE(TAG, "startSwiper.param.timeout = " + timeout);
                    break;
                }
            }
            AFCharUtils.showLogE(TAG, "startSwiper::isTransfering.end");
        }
        // These fields are stored before the orderId check, so a rejected call still replaces the
        // previous orderId, transLogo, transaction type and PIN flag.
        this.orderId = orderId;
        this.transLogo = transLogo;
        this.m_transType = m_transType;
        this.m_withoutPin = m_withoutPin;
        // orderId must be non-empty and of even length: "0123" passes, while "012" is rejected
        // with AF_ERRORCODE_FAILED.
        if (null == orderId || orderId.length()==0 || orderId.length()%2!=0) {
            AFCharUtils.showLogE(TAG, "orderId == null");
            m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
            return;
        }else {
            try {
                // Device information is fetched synchronously on the caller's thread without
                // setting the busy flag. It is kept in the deviceInfo field because the record
                // builders later read its status and keys "01" and "07".
                deviceInfo = m_blueManager.getDeviceInfo();
            } catch (Exception e) {
                e.printStackTrace();
                deviceInfo = null;
            }//获取设备信息
            // A null reply, or an exception from the call above, stops the transaction with
            // AF_ERRORCODE_GET_DEVICEINFO before any thread starts.
            if(null == deviceInfo){
                AFCharUtils.showLogE(TAG, "deviceInfo == null");
                m_swiperControllerListener.onError(AF_ERRORCODE_GET_DEVICEINFO);
                return;
            }
            //如果返回值为非正常状态，直接return
            if(checkStatus(deviceInfo.get("0000"))){
                AFCharUtils.showLogE(TAG, "checkStatus is false");
                m_swiperControllerListener.onError(AF_ERRORCODE_GET_DEVICEINFO);
                return;
            }
            String swiperType = deviceInfo.get("08");
            if(null == swiperType || swiperType.length()==0){
                AFCharUtils.showLogE(TAG, "posTypeStr == null");
                m_swiperControllerListener.onError(AF_ERRORCODE_GET_DEVICEINFO);
                return;
            }
            // Unlike getDeviceInfo, the value is not range-checked here. A value of 0 makes the
            // magstripe chain post 1072. Other values outside 1 and 2 end in
            // AF_ERRORCODE_GET_DEVICEINFO, from onICPBOCCard or from mHandler's 1022 and 1026
            // cases. A non-numeric value throws NumberFormatException to the caller.
            this.posType = Integer.parseInt(swiperType);//刷卡器类型
            // A null or empty amount is sent as "0.00".
            if (null != m_amount && !"".equals(m_amount)) {
                this.m_amount = m_amount;
            }else {
                this.m_amount = "0.00";
            }
            // getPosStatus and the card chain block on the reader, so they run on a new thread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    getPosStatus(timeout);//获取刷卡器状态
                }
            }).start();
        } 
    }
    
    /**
     * Handles errors raised on worker threads: msg.what is the error code, passed to onError on
     * the handler's thread before the busy flag is cleared. Like mHandler, it is bound to the
     * Looper of the thread that built the controller.
     */
    private Handler errorHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            m_swiperControllerListener.onError(msg.what);
            isTransfering = false;
        }
    }
    ;
    //获取刷卡器状态
    public void getPosStatus(long timeout){
        // Public, but reached here only from startSwiper's worker thread. It sets the flag for its
        // own status request and clears it again; checkCardStatus then sets it for the card wait.
        try {
            AFCharUtils.showLogD(TAG, "enter getPosStatus ......");
            isTransfering = true;
            Map<String, String> resMap = m_blueManager.getPosStatus();
            isTransfering = false;
            if (null == resMap) {
                AFCharUtils.showLogE(TAG, "getPosStatus...resMap is null");
                Message msg = new Message();
                msg.what = AF_ERRORCODE_FAILED;
                errorHandler.sendMessage(msg);
                return;
            }
            String respCode = resMap.get("0000");
            if ("0001".equals(respCode)) {
                Message msg = new Message();
                msg.what = AF_ERRORCODE_FAILED;
                errorHandler.sendMessage(msg);
                return;
            } else if ("0002".equals(respCode)) {
                mHandler.sendEmptyMessage(1068);
                return;
            } else {
                // Key "01" must be exactly "00" for the card wait to start; any other value, or a
                // missing key, reports AF_ERRORCODE_POS_NO_REALLY.
                if(resMap.get("01") != null && "00".equals(resMap.get("01"))){
                    checkCardStatus(1,timeout);//刷卡交易
                }else{
                    Message msg = new Message();
                    msg.what = AF_ERRORCODE_POS_NO_REALLY;
                    errorHandler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            AFCharUtils.showLogE(TAG, e.getMessage());
            //设置成AF_ERRORCODE_FAILED = 1001标识通用错误
            Message msg = new Message();
            msg.what = AF_ERRORCODE_FAILED;
            errorHandler.sendMessage(msg);
            isTransfering = false;
            return;
        }
    }
    
    /**内容：验卡并按卡片类型处理
     * 参数：@param swiperType 1：刷卡交易，2：只读取卡号
     * @param timeout 超时时间*/
    private void checkCardStatus(int swiperType, long timeout){
        // swiperType 1 runs the full transaction chain and 2 only reads the card number. The flag
        // stays set for the card wait and is cleared in the finally block, after the chain for the
        // detected card has posted its result message.
        try {
            // Message 1069 is handled later on the handler's thread and only notifies the
            // listener there. The next line holds the flag for the card wait.
            mHandler.sendEmptyMessage(1069);//等待刷卡
            isTransfering = true;
            // Reset before each wait so a card type from an earlier read is not reused;
            // dealOpenDevice writes the new type. The same value is passed to startCSwiper as its
            // first argument.
            m_cardType = 0x03;
            if(null != m_blueManager){
                // timeout is passed as given in seconds, narrowed to int; the reply also lands in
                // the resMap field.
                resMap = m_blueManager.startCSwiper(m_cardType, (int)timeout, m_amount, m_transType);
                AFCharUtils.showLogD(TAG, "startCSwiper end......");
                /****
                 * 0：失败
                 * 1：是磁条卡
                 * 2：是IC卡
                 * 3：是RF卡
                 * 4：按键取消
                 *********/
                int cardType = dealOpenDevice(resMap);//返回值为卡片类型标识
                if (1 == cardType) {
                    if (1 == swiperType) {
                        onUPCard(timeout);
                    }else if (2 == swiperType) {
                        AFCharUtils.showLogD(TAG, "UPCardNumThread before..." + m_transType);
                        // Magstripe, number only: the card data is read with an empty transLogo
                        // and parsed by getTrackInfoNumTLV when mHandler handles 1065.
                        cardInfos = m_blueManager.getCardNumber("");
                        mHandler.sendEmptyMessage(1065);
                    }
                }
                else if (2 == cardType) {
                    if (1 == swiperType) {
                        onICPBOCCard(timeout);
                    } else if (2 == swiperType) {
                        AFCharUtils.showLogD(TAG, "ICPBOCCardNum before..." + m_transType);
                        // IC card, number only: fixed arguments are used instead of the stored
                        // amount and type, and dealPBOCTransNumTLV parses the result for message
                        // 1066. The RF branch below does the same with dealPBOCStandTrans_RF.
                        cardInfos = m_blueManager.dealPBOCStandTrans(3, "0.1","000000");
                        mHandler.sendEmptyMessage(1066);
                    }
                }
                else if (3 == cardType) {
                    if (1 == swiperType) {
                        onEMVCard(timeout);
                    } else if (2 == swiperType) {
                        AFCharUtils.showLogD(TAG, "ICPBOCCardNum before..." + m_transType);
                        cardInfos = m_blueManager.dealPBOCStandTrans_RF(1, "0.2", "");
                        mHandler.sendEmptyMessage(1066);
                    }
                }
            } else{
                AFCharUtils.showLogE(TAG, "startCSwiper... m_blueManager is null");
            }
        } catch (Exception e) {
            // Any exception in the chain ends here as AF_ERRORCODE_FAILED through errorHandler,
            // including a null reply map that a step method dereferences.
            e.printStackTrace();
            errorHandler.sendEmptyMessage(AF_ERRORCODE_FAILED);
        } finally{
            // Runs after the chain returns, so the flag is already clear when mHandler builds the
            // record for 1022 or 1026; building the record does not set it again.
            isTransfering = false;//回到初始化状态：可再次交互
        }
    }
    
    /**
     * Magstripe transaction chain: card data, then the PIN block on a keyboard reader, the MAC
     * over orderId, the field-59 value on a keyboard reader, and finally message 1022. Each status
     * goes through checkStatus, which posts the matching message itself, so a true result only
     * needs to stop the chain.
     */
    private void onUPCard(long timeout){
        AFCharUtils.showLogD(TAG, "UPCardThread before..." + m_transType);
        /**刷卡器与pos交互，获取二三磁道信息**/
        cardInfos = m_blueManager.getCardNumber(transLogo);
        if (checkStatus(cardInfos.get("0000"))) {
            return;
        }
        if(1==posType){
            pinInfos = m_blueManager.getPinBlock(timeout);
            if(checkStatus(pinInfos.get("0000"))){
                return;
            }
        }else if (posType == 0) {
            mHandler.sendEmptyMessage(1072);//获取设备信息失败
            return;
        }
        // The MAC input is orderId's bytes as converted by AFCharUtils.showResult16Str; calcMac
        // uses the same conversion.
        macResMap = m_blueManager.calcMac(1, AFCharUtils.showResult16Str(orderId.getBytes()), true);
        if(checkStatus(macResMap.get("0000"))){
            return;
        }
        if(1==posType){
            encSNMap = m_blueManager.getField59();
            if(checkStatus(encSNMap.get("0000"))){
                return;
            }
        }
        
        // Posted only after all needed fields are stored, since mHandler reads cardInfos,
        // macResMap, pinInfos, encSNMap and deviceInfo when it handles 1022.
        mHandler.sendEmptyMessage(1022);//返回
    }
    
    /**
     * IC card transaction chain, in the same order as onUPCard but using dealPBOCStandTrans and
     * ending in message 1026.
     */
    private void onICPBOCCard(long timeout){
        AFCharUtils.showLogD(TAG, "ICPBOCCardThread before..." + m_transType);
        cardInfos = m_blueManager.dealPBOCStandTrans(m_transType, m_amount, transLogo);
        if(checkStatus(cardInfos.get("0000"))){
            return;
        }
        // A posType outside 1 and 2 reports AF_ERRORCODE_GET_DEVICEINFO straight to the listener
        // from this worker thread, not through a handler.
        if(posType==1 || posType==2){
            if(1==posType){
                pinInfos = m_blueManager.getPinBlock(timeout);
                if(checkStatus(pinInfos.get("0000"))){
                    return;
                }
            }else if(posType==0){
                mHandler.sendEmptyMessage(1072);//获取设备信息失败
                return;
            } 
        }else {
            m_swiperControllerListener.onError(AF_ERRORCODE_GET_DEVICEINFO);
            return;
        }
        
        macResMap = m_blueManager.calcMac(1, AFCharUtils.showResult16Str(orderId.getBytes()), true);
        if(checkStatus(macResMap.get("0000"))){
            return;
        }
        if(1==posType){
            encSNMap = m_blueManager.getField59();
            if(checkStatus(encSNMap.get("0000"))){
                return;
            }
        }
        
        mHandler.sendEmptyMessage(1026);
    }
    
    /**
     * RF card transaction chain (card type 3), ending in message 1026 like the IC chain. The PIN
     * step goes through getPINData, which also checks that the reply is present and carries key
     * "01".
     */
    private void onEMVCard(long timeout){
        AFCharUtils.showLogD(TAG, "ICPBOCCardThread before..." + m_transType);
        cardInfos = m_blueManager.dealPBOCStandTrans_RF(m_transType, m_amount, transLogo);
        if(checkStatus(cardInfos.get("0000"))){
            return;
        }
        /**有键盘才需要调用*/
        if(1==posType && getPINData(timeout)){
            return;
        }
        
        macResMap = m_blueManager.calcMac(1, AFCharUtils.showResult16Str(orderId.getBytes()), true);
        if(checkStatus(macResMap.get("0000"))){
            return;
        }
        if(1==posType){
            encSNMap = m_blueManager.getField59();
            if(checkStatus(encSNMap.get("0000"))){
                return;
            }
        }
        mHandler.sendEmptyMessage(1026);
    }
    
    /**需要键盘操作*/
    private boolean getPINData(long timeout){
        // Returns true to stop the chain after posting the error. A null reply or a missing key
        // "01" gives AF_ERRORCODE_FAILED, and checkStatus posts any abort status. False lets the
        // chain continue with pinInfos set.
        pinInfos = m_blueManager.getPinBlock(timeout);
        if(null == pinInfos){
            Message msg = new Message();
            msg.what = AF_ERRORCODE_FAILED;
            errorHandler.sendMessage(msg);
            return true;
        }
        if(checkStatus(pinInfos.get("0000"))){
            return true;
        }
        if(null == pinInfos.get("01")){
            Message msg = new Message();
            msg.what = AF_ERRORCODE_FAILED;
            errorHandler.sendMessage(msg);
            return true;
        }
        return false;
    }
    
    /**内容：导入工作密钥
     * 参数：@param pik，pik密钥
     * @param mak，mak密钥
     * @param tdk，tdk密钥
     * @return boolean:true:下载成功；false：下载失败
     * 总结：一次全部下载pik，mak，tdk
     * 如果不想下载PIK只想下载其他的可以传入null。*/
    public boolean importWorkingKey(String pik, String mak, String tdk) {
        // Returns false after a listener call when the reader is not connected or busy, or when no
        // key is given; otherwise it returns the result of loadWorkKey. A null argument skips that
        // key.
        AFCharUtils.showLogD(TAG, "enter importWorkingKey ......");
        if(!m_blueManager.isConnected()){
            m_swiperControllerListener.onWaitingForDevice();
            return false;
        }
        if(isTransfering){
            AFCharUtils.showLogE(TAG, "importWorkingKey::isTransfering");
            m_swiperControllerListener.onError(AF_ERRORCODE_TRANSMITING);
            return false;
        }
        int pikLen = 0, macLen = 0, tdkLen = 0;
        byte[] pikBy = null, macBy = null, tdkBy = null;
        if (null != pik) {
            pikLen = pik.length();
            pikBy = AFCharUtils.hexString2ByteArray(pik);// pik
        }
        if (null != mak) {
            macLen = mak.length();
            macBy = AFCharUtils.hexString2ByteArray(mak);// mac
        }
        if (null != tdk) {
            tdkLen = tdk.length();
            tdkBy = AFCharUtils.hexString2ByteArray(tdk);// tdk
        }
        // When all three lengths are 0 the call fails with AF_ERRORCODE_FAILED before anything is
        // sent.
        if (tdkLen == 0 && pikLen == 0 && macLen == 0) {
            m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
            return false;
        }
        // Each key is hex text, two characters per byte, packed in the order PIK, MAK, TDK. For
        // example, a 32-character pik, a 16-character mak and no tdk give 16 + 8 bytes, so
        // importByte has 24 bytes with the mak starting at offset 16.
        byte[] importByte = new byte[macLen / 2 + pikLen / 2 + tdkLen / 2];
        int offset = 0;
        if (null != pikBy) {
            System.arraycopy(pikBy, 0, importByte, offset, pikBy.length);
            offset += pikBy.length;
        }
        if (null != macBy) {
            System.arraycopy(macBy, 0, importByte, offset, macBy.length);
            offset += macBy.length;
        }
        if (null != tdkBy) {
            System.arraycopy(tdkBy, 0, importByte, offset, tdkBy.length);
        }
        // The busy flag covers only the load itself.
        isTransfering = true;
        boolean importFlag = m_blueManager.loadWorkKey(1, importByte, null);
        isTransfering = false;

        return importFlag;    
    }
    
    /**内容：中间件返回MAC方法
     * 参数：@param orderId 计算MAC的数据，长度须为偶数
     * @return String*/
    public String calcMac(String orderId){
        // Returns key "01" of the MAC reply, or null after a listener call when the reader is not
        // connected or busy, orderId is invalid, or the request fails or times out. dealMacTLV
        // needs a non-null reply.
        AFCharUtils.showLogD(TAG, "enter calcMac ......");
        if(!m_blueManager.isConnected()){
            m_swiperControllerListener.onWaitingForDevice();
            return null;
        }
        if(isTransfering){
            AFCharUtils.showLogE(TAG, "calcMac::isTransfering");
            m_swiperControllerListener.onError(AF_ERRORCODE_TRANSMITING);
            return null;
        }
        // Same rule as startSwiper: non-empty and even length, so "AB12" passes and "ABC" fails.
        if(null == orderId || orderId.length()==0 || orderId.length()%2!=0){
            m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
            return null;
        }
        isTransfering = true;
        Map<String, String> resMap = m_blueManager
                .calcMac(1, AFCharUtils.showResult16Str(orderId.getBytes()), true);
        isTransfering = false;
        
        return dealMacTLV(resMap);   
    }
    
    /**内容：中间件加密PIN
     * 参数：@param orderID 待加密的PIN*/
    public String encryptPin(String orderID){
        // Needs an earlier card read in this controller, because m_cardType selects the mode
        // passed to getPinBlock. With no card (0x03) or an RF card (0x04) the call fails with
        // AF_ERRORCODE_OPERATE_CARD.
        AFCharUtils.showLogD(TAG, "enter encryptPin ......");
        if(!m_blueManager.isConnected()){
            m_swiperControllerListener.onWaitingForDevice();
            return null;
        }
        if(isTransfering){
            AFCharUtils.showLogE(TAG, "encryptPin::isTransfering");
            m_swiperControllerListener.onError(AF_ERRORCODE_TRANSMITING);
            return null;
        }
        int cardTyp = 0;
        // Magstripe (0x01) maps to 1 and IC (0x02) to 0.
        if(m_cardType == 0x01){
            cardTyp = 1;
        }else if(m_cardType == 0x02){
            cardTyp = 0;
        }else{
            m_swiperControllerListener.onError(AF_ERRORCODE_OPERATE_CARD);
            return null;
        }
        // AFPackageOrder.getPinBlockNoPan forms the PIN block from orderID as hex text. That text
        // is turned into bytes for getPinBlock, and dealPinBlock reads the reply.
        String pinAccount = AFPackageOrder.getPinBlockNoPan(orderID);
        isTransfering = true;
        Map<String, String> resMap = m_blueManager.getPinBlock(AFCharUtils.hexString2ByteArray(pinAccount),cardTyp);
        isTransfering = false; 
        
        return dealPinBlock(resMap);   
    }
    
    /**内容：中间件显示金额方法
     * 参数：@param amount需要显示的金额*/
    public void displayBalance(String amount){
        // Only a reader without keyboard (posType 2) is rejected; posType 0, before any device
        // information is read, goes ahead. The amount is also stored in m_amount, where a later
        // getCardNumber picks it up.
        AFCharUtils.showLogD(TAG, "enter displayBalance ......");
        if(!m_blueManager.isConnected()){
            m_swiperControllerListener.onWaitingForDevice();
            return;
        }
        if(isTransfering){
            AFCharUtils.showLogE(TAG, "displayBalance::isTransfering");
            m_swiperControllerListener.onError(AF_ERRORCODE_TRANSMITING);
            return;
        }
        if(posType == 2){//非键盘刷卡器
            m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
            return;
        }
        // A null or empty amount is shown as "0.00".
        if (null != amount && !"".equals(amount)) {
            m_amount = amount;
        }else {
            m_amount = "0.00";
        }
        isTransfering = true;
        Map<String, String> resMap = m_blueManager.sendDisplayInfo(true, 4, m_amount, null);
        isTransfering = false;
        
        if(null == resMap){
            AFCharUtils.showLogD(TAG, "getDeviceInfo...resMap is null");
          m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
          return;
        }
        String respCode = resMap.get("0000");
        if ("0001".equals(respCode)) {
            m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
        } else if ("0002".equals(respCode)) {
            mHandler.sendEmptyMessage(1068);
        } else {
            m_swiperControllerListener.onDisplayBalance();
        }  
    }
        
    /**内容：中间件返回mac59Field
     * 参数：@return String*/
    public String getField59(){
        // Returns key "59" of the field-59 reply, or null after a listener call on failure or
        // timeout.
        AFCharUtils.showLogD(TAG, "enter get59Field ......");
        if(!m_blueManager.isConnected()){
            m_swiperControllerListener.onWaitingForDevice();
            return null;
        }
        if(isTransfering){
            AFCharUtils.showLogE(TAG, "getField59::isTransfering");
            m_swiperControllerListener.onError(AF_ERRORCODE_TRANSMITING);
            return null;
        }

        isTransfering = true;
        Map<String, String> resMap = m_blueManager.getField59();
        isTransfering = false;
        
        return dealField59TLV(resMap);   
    }
//    ********************************************************************************************************对外的方法end******************************************************************************************//
    
    private String dealField59TLV(Map<String, String> resMap){
        // On "0002" this calls onTimeout directly rather than posting 1068, so no
        // AF_ERRORCODE_POS_TIME_OUT follows and the busy flag is not touched here. resMap must not
        // be null.
        AFCharUtils.showLogD(TAG, "deal59FieldTLV...");
        String respCode = resMap.get("0000");
        if ("0001".equals(respCode)) {
            m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
            return null;
        } else if ("0002".equals(respCode)) {
            m_swiperControllerListener.onTimeout();
            return null;
        } else {
            return resMap.get("59");
        }
    }

    /**
     * Runs on the thread that calls scanDeviceState and replaces the whole list with BlueManager's
     * current devices before message 1063 is posted.
     */
    private void changeList(){
        list.clear();
        for(AFBleDevice device : m_blueManager.getDeviceList()){
            AFCharUtils.showLogE(TAG, "address::" + device.getAddress());
            list.add(device);
        }
    }
    
    /**
     * Turns the startCSwiper reply into a card type. It returns 0 after posting a failure,
     * timeout, cancel or exception-card message. Otherwise it returns 1 for magstripe, 2 for IC, 3
     * for RF or 4 for the cancel key, as listed in checkCardStatus. Status checks come first, so a
     * failing status wins over any type in key "01".
     */
    private int dealOpenDevice(Map<String, String> resMap){
        AFCharUtils.showLogD(TAG, "dealOpenDevice...");
        if(null == resMap){
            AFCharUtils.showLogD(TAG, "dealOpenDevice...resMap is null");
            errorHandler.sendEmptyMessage(AF_ERRORCODE_FAILED);
            return 0;
        }
        String respCode = resMap.get("0000");
        if ("0001".equals(respCode)) {
            //通用错误：AF_ERRORCODE_FAILED = 1001
            errorHandler.sendEmptyMessage(AF_ERRORCODE_FAILED);
            return 0;
        }else if ("0002".equals(respCode)) {
            mHandler.sendEmptyMessage(1068);
            return 0;
        }else if("0006".equals(respCode)){
            AFCharUtils.showLogD(TAG, "dealOpenDevice...按键取消");
            mHandler.sendEmptyMessage(1071);
            return 0;
        }else if("0003".equals(respCode)){
            errorHandler.sendEmptyMessage(AF_ERRORCODE_EXCEPTION_CARD);
            return 0;
        }else{
            // Message 1067 (onDetectedCard) is posted as soon as key "01" is present, before its
            // first character is matched. The first character alone selects the type and sets
            // m_cardType to 0x01, 0x02 or 0x04.
            String apdutyp = resMap.get("01");
            if(apdutyp != null){
                mHandler.sendEmptyMessage(1067); 
                if(apdutyp.charAt(0) == 2){
                    m_cardType = 0x02;
                    return 2;
                }else if(apdutyp.charAt(0) == 1){
                    m_cardType = 0x01;
                    return 1;
                }else if(apdutyp.charAt(0) == 3){
                    m_cardType = 0x04;
                    return 3;
                }else if(apdutyp.charAt(0) == 4){
                    mHandler.sendEmptyMessage(1071);
                    return 4;
                }
            }

            // Reached only when key "01" is missing or its first character matches none of the
            // four types. A key "02" is then kept in AFConstant.MACKey, and the method returns 0
            // without posting anything further.
            String macKey = resMap.get("02");//MAC密钥
            if(macKey != null){
                AFConstant.MACKey = macKey;
            }
        }
        return 0;
    }
    
    
    /**　内容：处理中间件返回二三磁道方式TLV数据赋值给cardInfo
    　　返回值：Map<String,String>*/
    private Map<String, String> getTrackInfoTLV(Map<String, String> deviceInfo,
            Map<String, String> cardInfos, Map<String, String> macResMap){
        // Builds the magstripe record for a reader without keyboard (posType 2) from the device,
        // card and MAC replies. It reports an error and returns null in four cases: the card reply
        // is missing, any status is an abort code, the type in key "08" is 0, or key "01" is not
        // "00". Missing keys elsewhere throw into the catch, which reports
        // AF_ERRORCODE_OPERATE_CARD.
        Map<String, String> cardInfoMap = new HashMap<String, String>();
        AFCharUtils.showLogD(TAG, "getTrackInfoTLV...");
        
        try {
            if(null == cardInfos){
                m_swiperControllerListener.onError(AF_ERRORCODE_OPERATE_CARD);
                return null;
            }
            String decodeStr1 = deviceInfo.get("0000");
            String decodeStr2 = cardInfos.get("0000");
            String decodeStr3 = macResMap.get("0000");
            if(checkStatus(decodeStr1) || checkStatus(decodeStr2) || checkStatus(decodeStr3)){
                return null;
            }
            // Key "08" is read as hex; "00" reports AF_ERRORCODE_OPERATE_CARD and a non-hex value
            // throws into the catch.
            int cardType = Integer.parseInt(cardInfos.get("08"),16);//卡类型
            if(cardType == 0){
                m_swiperControllerListener.onError(AF_ERRORCODE_OPERATE_CARD);
                return null;
            }
            String status = cardInfos.get("01");
            if (status == null || !"00".equals(status)) {
                m_swiperControllerListener.onError(AF_ERRORCODE_READ_CARDNUMBER);
                return null;
            }
            String discriBit = cardInfos.get("0A");//二三磁道
            // Only the first 8 characters of key "04" are used as the random number, both in the
            // body and in its strLenToHexString value.
            String RandomNum = cardInfos.get("04").substring(0, 8);//二三磁道随机数
            AFCharUtils.showLog(TAG, "磁道随机数::" + RandomNum);
            String terminalNum = new String(AFCharUtils.ByteToCharArray(
                    AFCharUtils.hexString2ByteArray(deviceInfo.get("01"))));//获取终端号
            AFCharUtils.showLog(TAG, "终端号::" + terminalNum);
            String PasmSeqNum = new String(AFCharUtils.ByteToCharArray(
                    AFCharUtils.hexString2ByteArray(deviceInfo.get("07"))));//pasm号
            AFCharUtils.showLog(TAG, "pasm号::" + PasmSeqNum);
            // Every 'F' is removed from key "05" before conversion, so "12345678F" becomes
            // "12345678"; the same cleaned value is returned as the plain card number.
            String bcdCardNum = AFCharUtils.bcd2Str(cardInfos.get("05").replaceAll("F", "").getBytes());
            String expirationTime = AFCharUtils.bcd2Str(cardInfos.get("06").getBytes());
            String orderMac = macResMap.get("01");//用订单号计算返回的mac值
            AFCharUtils.showLog(TAG, "订单号返回的mac值::" + orderMac);
            
            // Layout: header "FF00", a placeholder, "00", keys "08" and "09", and three
            // Global.strLenToHexString values. These cover the random number, the terminal plus
            // PSAM number and the card number. The body follows: key "0A", random number, terminal
            // number, PSAM number, card number, expiry and MAC.
            StringBuffer strBuf = new StringBuffer("FF00");
            strBuf.append("%s");
            strBuf.append("00");
            strBuf.append(cardInfos.get("08"));
            strBuf.append(cardInfos.get("09"));
            strBuf.append(Global.strLenToHexString(RandomNum));
            strBuf.append(Global.strLenToHexString(terminalNum + PasmSeqNum));
            strBuf.append(Global.strLenToHexString(bcdCardNum));
            strBuf.append(discriBit + RandomNum + terminalNum + PasmSeqNum + bcdCardNum +
                    expirationTime + orderMac);
            
            // The placeholder can only be filled once everything after it is known. So the text
            // after "%s" is passed to Global.strLenToHexString with 4, and String.format puts the
            // result in place of "%s".
            String trackCardData = String.format(strBuf.toString(), Global.strLenToHexString(
                    strBuf.substring(strBuf.indexOf("%s") + "%s".length(), strBuf.length()), 4));
            cardInfoMap.put(cardInfo, trackCardData);
            cardInfoMap.put(cardNum, cardInfos.get("05").replaceAll("F", ""));
            return cardInfoMap;
        } catch (Exception e) {
            AFCharUtils.showLogE(TAG, "getTrackInfoTLV::" + e.getMessage());
            m_swiperControllerListener.onError(AF_ERRORCODE_OPERATE_CARD);
            return null;
        }
        
      
        
    }
    
    /**
     * Returns true, after posting the matching message, when a reply status means the chain must
     * stop. Through errorHandler, "0001" gives AF_ERRORCODE_FAILED and "0003" gives
     * AF_ERRORCODE_OPERATE_CARD. "0002" posts timeout message 1068 and "0006" posts cancel-key
     * message 1071. Null or any other status returns false with nothing posted.
     */
    private boolean checkStatus(String decodeStr){
        if("0001".equals(decodeStr)){
            errorHandler.sendEmptyMessage(AF_ERRORCODE_FAILED);
            return true;
        }else if("0002".equals(decodeStr)){
            mHandler.sendEmptyMessage(1068);
            return true;
        }else if("0003".equals(decodeStr)){
            errorHandler.sendEmptyMessage(AF_ERRORCODE_OPERATE_CARD);
            return true;
        }else if("0006".equals(decodeStr)){
            mHandler.sendEmptyMessage(1071);
            return true;
        }else{
            return false;
        }
    }
    
    private Map<String, String> getTrackInfoTLV(Map<String, String> deviceInfo,
            Map<String, String> trackDataMap, Map<String, String> macResMap,
            Map<String, String> pinResMap,Map<String, String> pinSecResMap){
        // Keyboard-reader version of the magstripe record (posType 1). It also needs the PIN reply
        // and the field-59 reply, and rejects a PIN flag of "0" with AF_ERRORCODE_PIN_ERROR. It
        // uses header "FB00" and adds the PIN block between the card number and expiry.
        Map<String, String> cardInfoMap = new HashMap<String, String>();
        AFCharUtils.showLogD(TAG, "getTrackInfoTLV...");
        try {
            if(null == trackDataMap){
                m_swiperControllerListener.onError(AF_ERRORCODE_OPERATE_CARD);
                return null;
            }
            
            String decodeStr1 = deviceInfo.get("0000");
            String decodeStr2 = trackDataMap.get("0000");
            String decodeStr3 = macResMap.get("0000");
            // pinSecResMap is the field-59 reply (encSNMap) and must not be null here; a null map
            // throws into the catch.
            String decodeStr4 = pinSecResMap.get("0000");
            if(checkStatus(decodeStr1) || checkStatus(decodeStr2)||
                    checkStatus(decodeStr3) || checkStatus(decodeStr4)){
                return null;
            }
            int cardType = Integer.parseInt(trackDataMap.get("08"),16);//卡类型
            if(cardType == 0){
                m_swiperControllerListener.onError(AF_ERRORCODE_OPERATE_CARD);
                return null;
            }
            String pinFlag = pinResMap.get("01");//0x01：已输入密码，0x00：未输入
            // Only the exact string "0" is rejected; "00", another value or a missing key passes.
            if("0".equals(pinFlag)){
                m_swiperControllerListener.onError(AF_ERRORCODE_PIN_ERROR);
                return null;
            }
            String status = trackDataMap.get("01");//卡片数据正确性标识
            if (status == null || !"00".equals(status)) {
                m_swiperControllerListener.onError(AF_ERRORCODE_READ_CARDNUMBER);
                return null;
            }
            String discriBit = trackDataMap.get("0A");//二三磁道
            String RandomNum = trackDataMap.get("04").substring(0, 8);//二三磁道随机数
            AFCharUtils.showLog(TAG, "磁道随机数::" + RandomNum);
            String terminalNum = new String(AFCharUtils.ByteToCharArray(
                    AFCharUtils.hexString2ByteArray(deviceInfo.get("01"))));
            AFCharUtils.showLog(TAG, "终端号::" + terminalNum);
            String PasmSeqNum = new String(AFCharUtils.ByteToCharArray(
                    AFCharUtils.hexString2ByteArray(deviceInfo.get("07"))));//pasm号
            AFCharUtils.showLog(TAG, "pasm号::" + PasmSeqNum);
            String bcdCardNum = AFCharUtils.bcd2Str(trackDataMap.get("05").replaceAll("F", "").getBytes());
            String expirationTime = AFCharUtils.bcd2Str(trackDataMap.get("06").getBytes());
            String orderMac = macResMap.get("01");//用订单号计算返回的mac值
            AFCharUtils.showLog(TAG, "订单号返回的mac值::" + orderMac);
            // The PIN block from key "02" is stored with its own Global.strLenToHexString value in
            // front.
            String pinBlockData = Global.strLenToHexString(pinResMap.get("02"))
                    + pinResMap.get("02");

            StringBuffer strBuf = new StringBuffer("FB00");
            strBuf.append("%s");
            strBuf.append("00");
            strBuf.append(trackDataMap.get("08"));
            strBuf.append(trackDataMap.get("09"));
            strBuf.append(Global.strLenToHexString(RandomNum));
            strBuf.append(Global.strLenToHexString(terminalNum + PasmSeqNum));
            strBuf.append(Global.strLenToHexString(bcdCardNum));
            strBuf.append(discriBit + RandomNum + terminalNum + PasmSeqNum + bcdCardNum +
                    pinBlockData + expirationTime + orderMac);

            String trackCardData = String.format(strBuf.toString(), Global.strLenToHexString(
                    strBuf.substring(strBuf.indexOf("%s") + "%s".length(), strBuf.length()), 4));
            cardInfoMap.put(cardInfo, trackCardData);
            cardInfoMap.put(cardNum, trackDataMap.get("05").replaceAll("F", ""));
            // Field 59 data under key "59" goes into encSN only when key "02" equals "3033".
            // Otherwise encSN is an empty string, never null.
            String text = pinSecResMap.get("02") == null ? "" : pinSecResMap.get("02");
            if (text.compareTo("3033") == 0) {
                cardInfoMap.put(encSN, pinSecResMap.get("59"));
            } else {
                cardInfoMap.put(encSN, "");
            }
            AFCharUtils.showLog(TAG, "encSN::" + encSN);
            return cardInfoMap;
        } catch (Exception e) {
            AFCharUtils.showLogE(TAG, "getTrackInfoTLV::" + e.getMessage());
            m_swiperControllerListener.onError(AF_ERRORCODE_OPERATE_CARD);
            return null;
        }
    }
    
    /**
     * Number-only magstripe parse for message 1065. It makes the same status, card-type and key
     * "01" checks as the record builders, but returns only the card number from key "05` with each
     * 'F' removed.
     */
    private Map<String, String> getTrackInfoNumTLV(Map<String, String> tlvMap01){
        Map<String, String> cardInfo = new HashMap<String, String>();
        try {
            String decodeStr = tlvMap01.get("0000");
            if("0001".equals(decodeStr)){
                m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
                return null;
            }else if("0002".equals(decodeStr)){
                mHandler.sendEmptyMessage(1068);
                return null;
            }else if("0003".equals(decodeStr)){
                m_swiperControllerListener.onError(AF_ERRORCODE_OPERATE_CARD);
                return null;
            }
            int cardType = Integer.parseInt(tlvMap01.get("08"),16);
            if(cardType == 0){
                m_swiperControllerListener.onError(AF_ERRORCODE_OPERATE_CARD);
                return null;
            }
            String status = tlvMap01.get("01");
            if (status == null || !"00".equals(status)) {
                m_swiperControllerListener.onError(AF_ERRORCODE_READ_CARDNUMBER);
                return null;
            }
            cardInfo.put(cardNum, tlvMap01.get("05").replaceAll("F", ""));
            return cardInfo;
        } catch (Exception e) {
            AFCharUtils.showLogE(TAG, "getTrackInfoTLV::" + e.getMessage());
            m_swiperControllerListener.onError(AF_ERRORCODE_OPERATE_CARD);
            return null;
        }
    }
    
    /**　内容：处理PBOC方式TLV数据赋值给cardInfo
    　　返回值：Map<String,String>*/
    private Map<String, String> dealPBOCTransTLV(Map<String, String> deviceInfo,
            Map<String, String> trackDataMap, Map<String, String> macResMap){
        // IC record for a reader without keyboard (posType 2), used by message 1026. Statuses are
        // checked as a group across the three replies in the order failure, timeout, card error,
        // so a "0001" in any reply wins over a "0002" in another. Key "03" then decides the
        // outcome. A missing value returns null silently, and the stop, refuse and not-allowed
        // values each report their own error code.
        Map<String, String> cardInfoMap = new HashMap<String, String>();
        AFCharUtils.showLogD(TAG, "dealPBOCTransTLV...");

        try {
            if(null == trackDataMap){
                m_swiperControllerListener.onError(AF_ERRORCODE_OPERATE_CARD);
                return null;
            }
            Map<String, String> replaceMap = new HashMap<String, String>();
            String decodeStr1 = trackDataMap.get("0000");
            String decodeStr3 = deviceInfo.get("0000");
            String decodeStr2 = macResMap.get("0000");
            if("0001".equals(decodeStr1) || "0001".equals(decodeStr2) || "0001".equals(decodeStr3)){
                m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
                return null;
            }
            if("0002".equals(decodeStr1) || "0002".equals(decodeStr3) || "0002".equals(decodeStr2)){
                mHandler.sendEmptyMessage(1068);
                return null;
            }
            if("0003".equals(decodeStr3) || "0003".equals(decodeStr1) || "0003".equals(decodeStr2)){
                m_swiperControllerListener.onError(AF_ERRORCODE_OPERATE_CARD);
                return null;
            }
            String TVR = trackDataMap.get("03");//判断交易状态/处理返回结果
            if(TVR == null){
                return null;
            }
            if ("DF750102".equals(TVR)) {
                m_swiperControllerListener.onError(AF_ERRORCODE_TRANS_STOP);//交易终止
                return null;
            }
            if ("DF750103".equals(TVR)) {
                replaceMap.put("NEEDPIN", "00");
            }
            if ("DF750109".equals(TVR)) {
                replaceMap.put("NEEDPIN", "01");
            }
            if ("DF750104".equals(TVR)) {
                m_swiperControllerListener.onError(AF_ERRORCODE_TRANS_REFUSE);//交易拒绝
                return null;
            }
            if ("DF750105".equals(TVR)) {
                m_swiperControllerListener.onError(AF_ERRORCODE_TRANS_SERVICE_NOTALLOW);//不允许该交易
                return null;
            }
            String transData = trackDataMap.get("01");
            AFCharUtils.showLog(TAG, "交易数据密文::" + transData);
            String terminalNum = new String(AFCharUtils.ByteToCharArray(
                    AFCharUtils.hexString2ByteArray(deviceInfo.get("01"))));
            AFCharUtils.showLog(TAG, "终端号::" + terminalNum);
            String PasmSeqNum = new String(AFCharUtils.ByteToCharArray(
                    AFCharUtils.hexString2ByteArray(deviceInfo.get("07"))));//pasm号
            AFCharUtils.showLog(TAG, "pasm号::" + PasmSeqNum);
            String cardNumCipher = trackDataMap.get("06");//密文
            AFCharUtils.showLog(TAG, "卡号密文::" + cardNumCipher);
            String PAN_SEQ = trackDataMap.get("02");
            AFCharUtils.showLog(TAG, "卡号加密随机数::" + PAN_SEQ);
            String cardSqncNum = trackDataMap.get("04");//卡序列号
            AFCharUtils.showLog(TAG, "卡片序列号::" + cardSqncNum);
            String expirationTime = AFCharUtils.bcd2Str(trackDataMap.get("05").getBytes());
            String orderMac = macResMap.get("01");//用订单号计算返回的mac值
            AFCharUtils.showLog(TAG, "订单号返回的mac值::" + orderMac);
            StringBuffer strBuf = new StringBuffer("FC00");
            strBuf.append("%s");
            // transData without its last 8 characters feeds this four-wide strLenToHexString
            // value. A transData shorter than 8 characters throws, and the catch reports it as
            // AF_ERRORCODE_FAILED.
            strBuf.append(Global.strLenToHexString(transData.substring(0, transData.length() - 8), 4));//四字节
            strBuf.append("04");
            strBuf.append(Global.strLenToHexString(PAN_SEQ));
            strBuf.append(Global.strLenToHexString(terminalNum + PasmSeqNum));
            strBuf.append(Global.strLenToHexString(cardNumCipher));
            //交易数据密文 终端号 PSAM卡号 卡号密文 PAN_SEQ 卡片序列号  卡失效日期 MAC
            strBuf.append(transData + terminalNum + PasmSeqNum + cardNumCipher + PAN_SEQ + 
                    cardSqncNum + expirationTime + orderMac);
            String IC_CARDDATA = String.format(strBuf.toString(), Global.strLenToHexString(
                    strBuf.substring(strBuf.indexOf("%s") + "%s".length(), strBuf.length()), 4));
            cardInfoMap.put(cardInfo, IC_CARDDATA);
            // The card number is read from key "07" of the cardInfos field, which is the same map
            // that mHandler passes in as trackDataMap.
            cardInfoMap.put(cardNum, cardInfos.get("07").replaceAll("F", ""));
            return cardInfoMap;

        } catch (Exception e) {
            AFCharUtils.showLogE(TAG, "dealPBOCTransTLV::" + e.getMessage());
            m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
            return null;
        }
    } 
    
    private Map<String, String> dealPBOCTransTLV(Map<String, String> deviceInfo,
            Map<String, String> trackDataMap, Map<String, String> macResMap,
            Map<String, String> pinResMap,Map<String, String> pinSecResMap){
        // Keyboard-reader IC and RF record (posType 1). Like the keyboard magstripe builder, it
        // adds the PIN flag check, the PIN block and the field-59 value. A null pinResMap skips
        // the PIN check and leaves the PIN block empty.
        Map<String, String> cardInfoMap = new HashMap<String, String>();
        AFCharUtils.showLogD(TAG, "dealPBOCTransTLV...");
        try {
            if(null == trackDataMap){
                m_swiperControllerListener.onError(AF_ERRORCODE_OPERATE_CARD);
                return null;
            }
            Map<String, String> replaceMap = new HashMap<String, String>();
            
            String decodeStr1 = trackDataMap.get("0000");
            String decodeStr3 = deviceInfo.get("0000");
            String decodeStr2 = macResMap.get("0000");
            String decodeStr4 = pinSecResMap.get("0000");
            if("0001".equals(decodeStr1) || "0001".equals(decodeStr2) ||
                    "0001".equals(decodeStr3) || "0001".equals(decodeStr4)){
                m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
                return null;
            }
            if("0002".equals(decodeStr1) || "0002".equals(decodeStr3) || "0002".equals(decodeStr2)){
                mHandler.sendEmptyMessage(1068);
                return null;
            }
            if("0003".equals(decodeStr3) || "0003".equals(decodeStr1) || "0003".equals(decodeStr2)){
                m_swiperControllerListener.onError(AF_ERRORCODE_OPERATE_CARD);
                return null;
            }
            if(pinResMap != null){
                String pinFlag = pinResMap.get("01");//0x01：密码; 0x00：未输入
                if("0".equals(pinFlag)){
                    m_swiperControllerListener.onError(AF_ERRORCODE_PIN_ERROR);
                    return null;
                }
            }
            
            String TVR = trackDataMap.get("03");
            if(TVR == null){
                return null;
            }
            if ("DF750102".equals(TVR)) {
                m_swiperControllerListener.onError(AF_ERRORCODE_TRANS_STOP);//交易终止
                return null;
            }
            if ("DF750103".equals(TVR)) {
                replaceMap.put("NEEDPIN", "00");
            }
            if ("DF750109".equals(TVR)) {
                replaceMap.put("NEEDPIN", "01");
            }
            if ("DF750104".equals(TVR)) {
                m_swiperControllerListener.onError(AF_ERRORCODE_TRANS_REFUSE);//交易拒绝
                return null;
            }
            if ("DF750105".equals(TVR)) {
                m_swiperControllerListener.onError(AF_ERRORCODE_TRANS_SERVICE_NOTALLOW);//不允许该交易
                return null;
            }
            String transData = trackDataMap.get("01");
            AFCharUtils.showLog(TAG, "交易数据密文::" + transData);
            String terminalNum = new String(AFCharUtils.ByteToCharArray(
                    AFCharUtils.hexString2ByteArray(deviceInfo.get("01"))));
            AFCharUtils.showLog(TAG, "终端号::" + terminalNum);
            String PasmSeqNum = new String(AFCharUtils.ByteToCharArray(
                    AFCharUtils.hexString2ByteArray(deviceInfo.get("07"))));//pasm号
            AFCharUtils.showLog(TAG, "pasm号::" + PasmSeqNum);
            String cardNumCipher = trackDataMap.get("06");//密文
            AFCharUtils.showLog(TAG, "卡号密文::" + cardNumCipher);
            String PAN_SEQ = trackDataMap.get("02");
            AFCharUtils.showLog(TAG, "卡号加密随机数::" + PAN_SEQ);
            String cardSqncNum = trackDataMap.get("04");//卡序列号
            AFCharUtils.showLog(TAG, "卡片序列号::" + cardSqncNum);
            String expirationTime = AFCharUtils.bcd2Str(trackDataMap.get("05").getBytes());
            String orderMac = macResMap.get("01");//用订单号计算返回的mac值
            AFCharUtils.showLog(TAG, "订单号返回的mac值::" + orderMac);
            String pinBlockData = "";
            if(pinResMap != null){
                pinBlockData = Global.strLenToHexString(pinResMap.get("02"))
                        + pinResMap.get("02");
            }
            
            StringBuffer strBuf = null;
            // The header follows the card kind from dealOpenDevice: "FA00" for an IC card (0x02)
            // and "DA00" otherwise, which in this flow is the RF card (0x04).
            if(m_cardType == 0x02){
                strBuf = new StringBuffer("FA00");
            }else{
                strBuf = new StringBuffer("DA00");
            }
            strBuf.append("%s");
            strBuf.append(Global.strLenToHexString(transData.substring(0, transData.length() - 8), 4));
            strBuf.append("04");
            strBuf.append(Global.strLenToHexString(PAN_SEQ));
            strBuf.append(Global.strLenToHexString(terminalNum + PasmSeqNum));
            strBuf.append(Global.strLenToHexString(cardNumCipher));
            strBuf.append(transData + terminalNum + PasmSeqNum + cardNumCipher + PAN_SEQ + 
                    cardSqncNum + pinBlockData + expirationTime + orderMac);
            String IC_CARDDATA = String.format(strBuf.toString(), Global.strLenToHexString(
                    strBuf.substring(strBuf.indexOf("%s") + "%s".length(), strBuf.length()), 4));
            
            
            cardInfoMap.put(cardInfo, IC_CARDDATA);
            cardInfoMap.put(cardNum, cardInfos.get("07").replaceAll("F", ""));
            // Same rule as the track version: the encrypted value is read from key
            // "59" of the field-59 response.
            String text = pinSecResMap.get("02") == null ? "" : pinSecResMap.get("02");
            if(text.compareTo("3033") == 0){
                cardInfoMap.put(encSN, pinSecResMap.get("59"));
            }else{
                cardInfoMap.put(encSN, "");
            }
            AFCharUtils.showLog(TAG, "encSN::" + cardInfoMap.get(encSN));
            return cardInfoMap;
        } catch (Exception e) {
            AFCharUtils.showLogE(TAG, "dealPBOCTransTLV::" + e.getMessage());
            m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
            return null;
        }
    } 
    
    /**
     * Number-only IC or RF parse for message 1066. A "0002" status returns null without any
     * message, so a timeout here produces no callback. The card number comes from key "07" of the
     * cardInfos field with each 'F' removed.
     */
    private Map<String, String> dealPBOCTransNumTLV(Map<String, String> tlvMap01){
        Map<String, String> cardInfo = new HashMap<String, String>();
        AFCharUtils.showLogD(TAG, "dealPBOCTransNumTLV...");

        try {
            if(null == tlvMap01){
                m_swiperControllerListener.onError(AF_ERRORCODE_OPERATE_CARD);
                return null;
            }
            Map<String, String> replaceMap = new HashMap<String, String>();
            String decodeStr = tlvMap01.get("0000");
            if("0001".equals(decodeStr)){
                m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
                return null;
            }
            if("0002".equals(decodeStr)){
                return null;
            }
            if("0003".equals(decodeStr)){
                m_swiperControllerListener.onError(AF_ERRORCODE_OPERATE_CARD);
                return null;
            }
            
            String TVR = tlvMap01.get("03");
            if(TVR == null){
                return null;
            }
            if ("DF750102".equals(TVR)) {
                m_swiperControllerListener.onError(AF_ERRORCODE_TRANS_STOP);//交易终止
                return null;
            }
            if ("DF750103".equals(TVR)) {
                replaceMap.put("NEEDPIN", "00");
            }
            if ("DF750109".equals(TVR)) {
                replaceMap.put("NEEDPIN", "01");
            }
            if ("DF750104".equals(TVR)) {
                m_swiperControllerListener.onError(AF_ERRORCODE_TRANS_REFUSE);//交易拒绝
                return null;
            }
            if ("DF750105".equals(TVR)) {
                m_swiperControllerListener.onError(AF_ERRORCODE_TRANS_SERVICE_NOTALLOW);//不允许该交易
                return null;
            }

            cardInfo.put(cardNum, cardInfos.get("07").replaceAll("F", ""));
            return cardInfo;

        } catch (Exception e) {
            AFCharUtils.showLogE(TAG, "dealPBOCTransTLV::" + e.getMessage());
            m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
            return null;
        }
    } 
    
    /**　内容：处理中间件返回MAC
    　　参数：@param resMap
    　　返回值：String*/
    private String dealMacTLV(Map<String, String> resMap){
        // Returns key "01", or null after reporting a failure or posting timeout message 1068. Any
        // other status counts as success, and resMap must not be null.
        AFCharUtils.showLogD(TAG, "dealMacTLV...");
        String respCode = resMap.get("0000");
        if ("0001".equals(respCode)) {
            m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
            return null;
        } else if ("0002".equals(respCode)) {
            mHandler.sendEmptyMessage(1068);
            return null;
        } else {
            return resMap.get("01");
        }
        
    }
    
    /**　内容：处理中间件返回PinBlock
    　　参数：@param resMap
    　　返回值：String*/
    private String dealPinBlock(Map<String, String> resMap){
        // Same status handling as dealMacTLV, applied to the PIN reply.
        AFCharUtils.showLogD(TAG, "dealPinBlock...");
        String respCode = resMap.get("0000");
        if ("0001".equals(respCode)) {
            m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
            return null;
        } else if ("0002".equals(respCode)) {
            mHandler.sendEmptyMessage(1068);
            return null;
        } else {
            return resMap.get("01");
        }
    }
    
    
    /**
     * Receives numeric messages from the worker and the BlueManager listener on the Looper thread
     * that built the controller, and calls the listener there. Connection results (1001 to 1004),
     * timeout 1068 and cancel key 1071 also clear the busy flag. Result messages 1022, 1026, 1065
     * and 1066 first build the result from the shared fields.
     */
    private Handler mHandler = new Handler() {

        /*
         * 接收各线程发送的msg，回调给中间件返回结果响应监听器
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1002:// 设备连接失败
                isTransfering = false;//回到初始化状态：可再次交互
                m_swiperControllerListener.onDeviceConnectedFailed(); 
                break;

            case 1001:
                m_swiperControllerListener.onDeviceConnected();//连接设备成功
                isTransfering = false;
                break;

            case 1003:// 设备未连接
                isTransfering = false;
                m_swiperControllerListener.onWaitingForDevice();
                break;

            case 1004:
                isTransfering = false;
                AFCharUtils.showLogD(TAG, "STATE_DISCONNECTED");
                m_swiperControllerListener.onDeviceDisconnected();//连接设备断开
                
                break;
            case 1069:
                AFCharUtils.showLogD(TAG, "onWaitingForCardSwipe");
                m_swiperControllerListener.onWaitingForCardSwipe();//等待刷卡器刷卡
                break;

            // Reported as two callbacks, onTimeout followed by AF_ERRORCODE_POS_TIME_OUT, and the
            // busy flag is then cleared.
            case 1068:// 超时
                m_swiperControllerListener.onTimeout();
                m_swiperControllerListener.onError(AF_ERRORCODE_POS_TIME_OUT);
                isTransfering = false;//回到初始化状态：可再次交互
                break;

            /* 二三磁道方式 */
            case 1022:
                // posType 1 uses the five-argument builder with PIN and field-59 data and posType
                // 2 the three-argument one; any other value reports AF_ERRORCODE_GET_DEVICEINFO. A
                // null map means the builder already reported the error.
                Map<String, String> cardInfoMap = null;//卡数据信息
                if(1==posType){//刷卡器类型判断
                    cardInfoMap = getTrackInfoTLV(deviceInfo, cardInfos, macResMap, pinInfos,encSNMap);
                }else if(2==posType){
                    cardInfoMap = getTrackInfoTLV(deviceInfo, cardInfos, macResMap);
                }else{
                    m_swiperControllerListener.onError(AF_ERRORCODE_GET_DEVICEINFO);
                    break;
                }
                if (null != cardInfoMap) {
                    m_swiperControllerListener.onReturnCardInfo(cardInfoMap.get(cardInfo), cardInfoMap.get(cardNum),
                            cardInfoMap.get(encSN));
                }
                
                break;
            /* PBOC方式 */
            case 1026:
                // Exceptions are caught and dropped here, so a failure while building the record
                // produces no callback.
                try {
                    Map<String, String> cardInfoMap1 = null;//卡数据信息
                    if(1==posType){//刷卡器类型判断
                        cardInfoMap1 = dealPBOCTransTLV(deviceInfo, cardInfos, macResMap, pinInfos,encSNMap);//PBOC方式
                    }else if(2==posType){
                        cardInfoMap1 = dealPBOCTransTLV(deviceInfo, cardInfos, macResMap);
                    }else{
                        m_swiperControllerListener.onError(AF_ERRORCODE_GET_DEVICEINFO);
                        break;
                    }
                    if (null != cardInfoMap1) {
                        m_swiperControllerListener.onReturnCardInfo(cardInfoMap1.get(cardInfo), cardInfoMap1.get(cardNum),
                                cardInfoMap1.get(encSN));
                    }
                } catch (Exception e) {
                    // 异常忽略
                }
                break;
            case 1063:
            	AFCharUtils.showLogD(TAG, "STATE_SCAN_SUCCESS");
                // list is the same object that changeList filled just before 1063 was posted.
                m_swiperControllerListener.onDeviceListRefresh(list);//返回扫描到设备
                break;
            case 1064:
            	AFCharUtils.showLogD(TAG, "STATE_SCAN_OVER");
                m_swiperControllerListener.onDeviceScanStopped();//扫描停止
                break;
            case 1065:
                // A null map means getTrackInfoNumTLV already reported the error or posted the
                // timeout.
                Map<String, String> cardNumInfoMap = getTrackInfoNumTLV(cardInfos);//二三磁道
                if (null != cardNumInfoMap) {
                    m_swiperControllerListener.onReturnCardNum(cardNumInfoMap.get(cardNum));
                }
                break;
            case 1067:
            	m_swiperControllerListener.onDetectedCard();
                break;
            case 1066:
                try {
                    Map<String, String> cardNumTransInfoMap = dealPBOCTransNumTLV(cardInfos);
                    if (null != cardNumTransInfoMap) {
                        m_swiperControllerListener.onReturnCardNum(cardNumTransInfoMap.get(cardNum));
                    }
                } catch (Exception e) {
                    // 异常忽略
                }
                break;
                /**对应刷卡器上的返回键*/
            case 1071:
                // The cancel key on the reader ends the interaction and frees the controller for
                // the next request.
                m_swiperControllerListener.onPressCancleKey();;
                isTransfering = false;//回到初始化状态：可再次交互
                break;
            case 1072:
                // 1072 only reports the error and leaves the busy flag as it is.
                m_swiperControllerListener.onError(AF_ERRORCODE_GET_DEVICEINFO);//获取设备信息失败
                break;
            default:
                break;
            }
        };

    };
    
    
    /*********************************************************中间件蓝牙连接的监听器*********************************************************/
    private BlueStateListener listener = new BlueStateListener() {

        @Override
        public void scanDeviceState(int state, AFBleDevice bluetoothDevice) {
            AFCharUtils.showLogD(TAG, "state::" + state);
            if (1 == state) {
                // The list is refreshed before the message is posted, so the handler passes the
                // updated devices to onDeviceListRefresh.
                changeList();
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(1063);
                }
            } else if (0 == state) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(1064);
                }
            }

        }

        @Override
        public void conDeviceState(int state,AFBleDevice bluetoothDevice) {
            // State 0 is a failed connect, 1 a connection, and any other value a disconnect. Each
            // becomes a message that clears the busy flag set by connectDevice.
            AFCharUtils.showLogD(TAG, "state::" + state);
            if (0 == state) {// 连接失败
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(1002);
                }
            } else if (1 == state) {// 连接成功
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(1001);
                }
            } else {// 连接断开
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(1004);
                }
            }
        }

        @Override
        public void deviceNoConnect() {
            // Message 1003 clears the busy flag and calls onWaitingForDevice on the handler's
            // thread.
            if (mHandler != null) {
                mHandler.sendEmptyMessage(1003);
            }
        }

    };
  
}
