/*
 * Drives a card terminal through the device SDK: it connects over Bluetooth or the audio port,
 * opens the card reader for a transaction, and then follows the kind of card that was detected. A
 * chip card goes into an EMV flow, a magnetic stripe gets a track read with validation, and a
 * contactless card goes into a QPBOC flow; PIN entry is started separately. Each outcome is
 * reported by first setting a shared field such as errorMessage, swipeError or swipeData and then
 * posting one of the Runnable notifiers, each built with a reference to this controller, to an
 * Android Handler. Trade settings must be stored with putParam before every trade, because
 * startTrade reads the parameter map and then clears it. Connection state is guarded by connLock:
 * connectDevice only acts from STATE_DISCONNECTED, and closeDevice stops all work and always
 * returns to that state.
 */
package com.fenvetix.device.cardreader;

import android.content.Context;
import android.os.Handler;

import com.newland.me.MESeriesDriver;
import com.newland.me.b.b.c;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceDriver;
import com.newland.mtype.ModuleType;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.QPBOCModule;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.manage.DeviceManager;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.security.SecurityModule;
import com.newland.mtype.module.common.swiper.ReadSwiperResult;
import com.newland.mtype.module.common.swiper.SwipRespCode;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.module.common.swiper.TradeShowMsg;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.audioport.AudioPortV100ConnParams;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 刷卡控制类
 * 
 */
public final class CardReadController {
    /**
     * 交易类型(IC卡与非接卡交易需要的参数)
     */
    private static final Integer KEY_TRADE_TYPE = 4;

    /**
     * 自定义交易类型(IC卡与非接卡交易需要的参数)
     */
    private static final Integer KEY_TRADE_TYPE_CUS = 5;

    /**
     * 是否需要强制联机
     */
    private static final Integer KEY_FORCE_ONLINE = 6;

    /**
     * 是否需要输入密码(非接卡需要的参数)
     */
    private static final Integer KEY_NEED_PASSWORD = 7;

    /**
     * 超时时间(秒)
     */
    private static final Integer TIMEOUT_SECONDS = 60;

    /**
     * 默认交易显示信息："1" 收款，"2" 交易撤销，"3" 余额查询
     */
    private static final Integer KEY_DISPLAY_TYPE = 1;

    /**
     * 默认交易显示信息："1" 收款，"2" 交易撤销，"3" 余额查询
     */
    private static final Integer KEY_DISPLAY_TEXT = 2;

    /**
     * 自定义的全屏交易显示信息
     */
    private static final Integer KEY_FULLSCREEN_TEXT = 3;

    /**
     * find() succeeds when "btaddr:" is followed by at least one letter, digit, hyphen or colon
     * anywhere in the string. Only that one character is captured, and the callers take the
     * address with substring(7) rather than from the group.
     */
    private static final Pattern BT_ADDRESS_PATTERN = Pattern
            .compile("btaddr:([A-Za-z0-9\\-\\:])");

    /**
     * Stays null until the string-array constructor or setBluetoothAddress sets it; a Bluetooth
     * connect attempt throws IllegalStateException while it is null.
     */
    private String btAddress = null;

    private DeviceDriver driver = new MESeriesDriver();
    /**
     * Set by connectDevice and nulled by closeDevice; a failed connect leaves it null, which is
     * why the methods that go through ensureConnected test it before use.
     */
    private Device device;
    /**
     * cardReadThread, pollingThread and issuanceThread are each replaced by a new thread on every
     * start call, and stopAllOperations interrupts and drops them.
     */
    private Thread cardReadThread;
    private Thread pollingThread;
    private Thread issuanceThread;
    private Context context;
    /**
     * Raw map keyed by the Integer KEY_ constants; putParam fills it, and startTrade reads it and
     * then clears it, so it is empty again after each trade.
     */
    private Map params;
    CardReadListener callback;
    /**
     * Moves from STATE_IDLE to STATE_RECORDING once the reader is opened, then to STATE_DECODING
     * after a magnetic track read; stopAllOperations puts it back to idle.
     */
    private ReadState readState = ReadState.STATE_IDLE;
    QpbocListener qpbocListener;
    /**
     * Set just before notifyFailed is posted, so the failure notification has a message to report.
     */
    String errorMessage;
    SwipeErrorCode swipeError;
    /**
     * Written only inside connLock by connectDevice and closeDevice; isConnected reads it without
     * taking the lock.
     */
    private ConnState connState = ConnState.STATE_DISCONNECTED;
    private final Object connLock = new Object();
    Handler handler;
    /**
     * Null until a magnetic swipe passes every check in startTrade; it is then rebuilt before
     * notifySwipeSuccess is posted.
     */
    SwipeData swipeData;
    /**
     * Selects which form of the reader, swiper and PIN commands startTrade and startPinInput send;
     * it starts at VERSION_ONE.
     */
    private CmdVersion cmdVersion = CmdVersion.VERSION_ONE;
    DeviceLogger logger = DeviceLoggerFactory
            .getLogger(CardReadController.class);

    private ConnType connType = null;

    private DeviceEventListener deviceEventListener;

    /**
     * serviceCode and expiryDate hold the raw values from the last successful swipe and are not
     * included in swipeData.
     */
    String serviceCode;
    String expiryDate;

    /**
     * Notifiers are posted to handler instead of being run directly, so listener callbacks run on
     * the handler's thread and not on the thread that produced the result.
     */
    Runnable notifyDisconnected = new DisconnectedNotifier(this);
    private Runnable notifyConnected = new ConnectedNotifier(this);
    Runnable notifyPinInputFinished = new PinInputFinishedNotifier(this);
    Runnable notifyEmvFinished = new EmvFinishedNotifier(this);
    private Runnable notifyReading = new ReadingNotifier(this);
    private Runnable notifyPinInput = new PinInputNotifier(this);
    Runnable notifyFailed = new FailedNotifier(this);
    Runnable notifyCancelled = new CancelledNotifier(this);
    Runnable notifyTimeout = new TimeoutNotifier(this);
    private Runnable notifySwipeSuccess = new SwipeSuccessNotifier(this);
    Runnable notifyRequestOnline = new RequestOnlineNotifier(this);
    Runnable notifyDecodeFail = new DecodeFailNotifier(this);
    private Runnable notifyDecoding = new DecodingNotifier(this);
    private Runnable notifyCardDetected = new CardDetectedNotifier(this);
    Runnable notifySecondIssuanceFinished = new SecondIssuanceFinishedNotifier(this);
    Runnable notifyPollingResult = new PollingResultNotifier(this);

    /**
     * Uses a Bluetooth connection by default, but leaves btAddress unset, so setBluetoothAddress
     * must be called before anything connects. new Handler() binds to the Looper of the
     * constructing thread, and Android throws if that thread has none.
     */
    public CardReadController(Context context, CardReadListener callback,
            QpbocListener qpbocListener) {
        this.params = new HashMap();
        this.context = context;
        this.callback = callback;
        this.qpbocListener = qpbocListener;
        this.handler = new Handler();
        this.swipeData = null;
        this.connType = ConnType.BLUETOOTH;
        this.params.clear();
    }

    /**
     * Lets the caller choose the connection type; with AUDIO no address is needed, while BLUETOOTH
     * still requires setBluetoothAddress.
     */
    public CardReadController(Context context, CardReadListener callback,
            QpbocListener qpbocListener, ConnType connType) {
        this.params = new HashMap();
        this.context = context;
        this.callback = callback;
        this.qpbocListener = qpbocListener;
        this.connType = connType;
        this.handler = new Handler();
        this.swipeData = null;
        this.params.clear();
    }

    /**
     * Takes a Bluetooth address in the form "btaddr:" followed by the address. A wrong array
     * length or format throws IllegalArgumentException before any field except params is set.
     */
    public CardReadController(Context context, String[] deviceInfo,
            CardReadListener callback, QpbocListener qpbocListener) {
        this.params = new HashMap();
        if (deviceInfo.length != 1) {
            throw new IllegalArgumentException("params length should be 1!");
        }

        Matcher matcher = BT_ADDRESS_PATTERN.matcher(deviceInfo[0]);
        if (matcher.find()) {
            // default connType : bluetooth
            this.connType = ConnType.BLUETOOTH;
            // Keeps everything after the first seven characters, which is the length of "btaddr:".
            this.btAddress = deviceInfo[0].substring(7);
            this.context = context;
            this.callback = callback;
            this.qpbocListener = qpbocListener;
            this.handler = new Handler();
            this.swipeData = null;
            this.params.clear();
        } else {
            throw new IllegalArgumentException("illegal format:"
                    + deviceInfo[0]);
        }
    }

    /**
     * Turns any connection exception into a failed notification with a fixed message, so callers
     * never see the exception and must check device for null themselves.
     */
    private void ensureConnected() {
        try {
            connectDevice();
        } catch (Exception e) {
            e.printStackTrace();
            this.errorMessage = "设备连接失败!";
            this.handler.post(this.notifyFailed);
        }
    }

    /**
     * Created by the chip-card branch of startTrade; cancelEmv reports a failure when no chip
     * trade has created it yet.
     */
    EmvTransController emvController;
    /**
     * Set true only when a chip card is detected, and cleared at the start of each trade and by
     * stopAllOperations.
     */
    Boolean emvRunning = false;
    /**
     * Filled from KEY_NEED_PASSWORD at trade start and then overwritten by startPinInput according
     * to cardType; a null setting means a password is required.
     */
    private Boolean needPassword;
    private Boolean forceOnline;
    private Integer tradeType;
    private Integer tradeTypeCus;
    /**
     * Written by startTrade as 1 for magnetic stripe, 2 for chip and 3 for contactless;
     * startPinInput switches on it.
     */
    private int cardType = 1;

    /**
     * Connects first if needed so that stopAllOperations can send the DeviceManager reset to a
     * live device.
     */
    public void resetDevice() {
        ensureConnected();
        stopAllOperations();
    }

    /**
     * Returns null when the connection fails; otherwise reads the KSN through the security
     * module's device info.
     */
    public String getDeviceKsn() {
        ensureConnected();
        if (this.device == null) {
            return null;
        }
        SecurityModule securityModule = (SecurityModule) this.device
                .getStandardModule(ModuleType.COMMON_SECURITY);
        return securityModule.getDeviceInfo().getKsn();
    }

    public String getKsn() {
        return getDeviceKsn();
    }

    /**
     * Same connection handling as getDeviceKsn, returning the product allocation bytes from the
     * security module's device info.
     */
    public byte[] getProdAllocation() {
        ensureConnected();
        if (this.device == null) {
            return null;
        }
        SecurityModule securityModule = (SecurityModule) this.device
                .getStandardModule(ModuleType.COMMON_SECURITY);
        return securityModule.getDeviceInfo().getProdAllocation();
    }

    /**
     * Always throws, like setFeatureEnabled below.
     */
    public boolean hasFeature() {
        throw new UnsupportedOperationException(
                "not support this application yet!");
    }

    public void setFeatureEnabled(boolean param) {
        throw new UnsupportedOperationException(
                "not support this application yet!");
    }

    /**
     * The thread body is PollingThread; the thread started here is the one stopAllOperations later
     * interrupts.
     */
    public void startPolling() {
        this.pollingThread = new PollingThread(this);
        this.pollingThread.start();
    }

    /**
     * Interrupting the worker threads does not wait for them to finish; the device reset that
     * follows is best effort, and a failure is only logged.
     */
    public void stopAllOperations() {
        this.readState = ReadState.STATE_IDLE;
        this.emvRunning = false;
        if (this.cardReadThread != null) {
            this.cardReadThread.interrupt();
            this.cardReadThread = null;
        }
        if (this.pollingThread != null) {
            this.pollingThread.interrupt();
            this.pollingThread = null;
        }
        if (this.issuanceThread != null) {
            this.issuanceThread.interrupt();
            this.issuanceThread = null;
        }
        // The reset is sent only to a device that is still alive, so calling this after
        // closeDevice or before any connection only clears local state.
        if (this.device != null && this.device.isAlive()) {
            try {
                DeviceManager deviceManager = (DeviceManager) this.device
                        .getStandardModule(ModuleType.COMMON_DEVICEMANAGER);
                deviceManager.reset();
            } catch (Exception e) {
                this.logger.debug("reset command is unuseful!");
            }
        }
    }

    /**
     * Cancels a PIN entry that is in progress on the terminal; it returns without a notification
     * when no device could be connected.
     */
    public void cancelPinInput2() {
        ensureConnected();
        if (this.device == null) {
            return;
        }
        PinInput pinInput = (PinInput) this.device
                .getStandardModule(ModuleType.COMMON_PININPUT);
        pinInput.cancelPinInput();
    }

    /**
     * Only works after a chip-card trade has created emvController; both the missing controller
     * and an exception from the SDK are reported through notifyFailed, not thrown.
     */
    public void cancelEmv(boolean isAppendicveCard) {
        ensureConnected();
        if (this.emvController == null) {
            this.errorMessage = "EmvTransController is null!";
            this.handler.post(this.notifyFailed);
            return;
        }
        try {
            this.emvController.cancelEmv(isAppendicveCard);
        } catch (Exception e) {
            this.errorMessage = "cancelEmv failed!" + e.getMessage();
            this.handler.post(this.notifyFailed);
        }
    }

    /**
     * Sends a cancel to the card reader module but keeps the connection, unlike stopCardRead,
     * which destroys the device.
     */
    public void cancelCardRead2() {
        ensureConnected();
        if (this.device == null) {
            return;
        }
        CardReader cardReader = (CardReader) this.device
                .getStandardModule(ModuleType.COMMON_CARDREADER);
        cardReader.cancelCardRead();
    }

    /**
     * Closes the whole connection, so the next device operation has to connect again.
     */
    public void stopCardRead() {
        closeDevice();
    }

    /**
     * Each of these configuration methods calls ensureConnected and then getEmvModule, which tries
     * to connect again. A connection that keeps failing is therefore reported twice before the
     * method returns without doing anything.
     */
    public void clearCAPublicKeys(byte[] rid) {
        ensureConnected();
        c emvModule = this.getEmvModule();
        if (emvModule == null) {
            return;
        }
        emvModule.clearAllCAPublicKey(rid);
    }

    public void deleteCAPublicKey2(byte[] rid, int keyIndex) {
        ensureConnected();
        c emvModule = this.getEmvModule();
        if (emvModule == null) {
            return;
        }
        emvModule.deleteCAPublicKey(rid, keyIndex);
    }

    public void addCAPublicKey2(byte[] rid, CAPublicKey caPublicKey) {
        ensureConnected();
        c emvModule = this.getEmvModule();
        if (emvModule == null) {
            return;
        }
        emvModule.addCAPublicKey(rid, caPublicKey);
    }

    public void addAID2(AIDConfig aidConfig) {
        ensureConnected();
        c emvModule = this.getEmvModule();
        if (emvModule == null) {
            return;
        }
        emvModule.addAID(aidConfig);
    }

    public void deleteAID2(byte[] aid) {
        ensureConnected();
        c emvModule = this.getEmvModule();
        if (emvModule == null) {
            return;
        }
        emvModule.deleteAID(aid);
    }

    public void clearAllAID2() {
        ensureConnected();
        c emvModule = this.getEmvModule();
        if (emvModule == null) {
            return;
        }
        emvModule.clearAllAID();
    }

    /**
     * True only between a successful connectDevice and the next closeDevice or failed connect.
     */
    public boolean isConnected() {
        return ConnState.STATE_CONNECTED == this.connState;
    }

    /**
     * Display keys need a String, trade-type keys an Integer and KEY_FORCE_ONLINE a Boolean; a
     * wrong type returns false and leaves the map unchanged. KEY_NEED_PASSWORD and unknown keys
     * are stored without a check, and startTrade later casts KEY_NEED_PASSWORD to Boolean.
     */
    public boolean putParam(int key, Object value) {
        if ((key == KEY_DISPLAY_TYPE || key == KEY_DISPLAY_TEXT || key == KEY_FULLSCREEN_TEXT)
                && !(value instanceof String))
            return false;
        if ((key == KEY_TRADE_TYPE || key == KEY_TRADE_TYPE_CUS)
                && !(value instanceof Integer)) {
            return false;
        }
        if ((key == KEY_FORCE_ONLINE) && !(value instanceof Boolean)) {
            return false;
        }
        this.params.put(key, value);
        return true;
    }

    /**
     * Only updates btAddress; an existing connection keeps its old address until closeDevice and a
     * new connect. A bad format is logged and returns false, while a wrong array length throws.
     */
    public boolean setBluetoothAddress(String[] params) {
        if (params.length != 1) {
            throw new IllegalArgumentException("params length should be 1!");
        }
        Matcher matcher = BT_ADDRESS_PATTERN.matcher(params[0]);
        if (matcher.find()) {
            this.btAddress = params[0].substring(7);
            return true;
        }
        this.logger.error("illegal format:" + params[0]);
        return false;
    }

    /**
     * The issuance request is handed to SecondIssuanceThread; stopAllOperations interrupts it
     * through issuanceThread.
     */
    public void startSecondIssuance(SecondIssuanceRequest issuanceRequest) {
        issuanceThread = new SecondIssuanceThread(this, issuanceRequest);
        issuanceThread.start();
    }

    /**
     * Returns at once; the reading runs in CardReadTask on a new thread, and its outcome arrives
     * through the posted notifiers.
     */
    public void startCardRead(String transferAmount, ModuleType[] types,
            byte[] popdata, byte[] blackCheckNum, byte[] customerField) {
        cardReadThread = new Thread(new CardReadTask(this, transferAmount,
                types, popdata, blackCheckNum, customerField));

        cardReadThread.start();
    }

    /**
     * Runs a whole trade on the calling thread. It validates the amount, opens the reader with the
     * stored parameters, then handles the first opened reader type. Every exit reports through a
     * handler post, except the contactless result, which goes straight to qpbocListener. It reads
     * device without connecting, so a connection must already exist.
     */
    final void startTrade(String transAmount, ModuleType[] types,
            byte[] popdata, byte[] blackCheckNum, byte[] customerField) {
        emvRunning = false;

        BigDecimal amount = null;
        // A null or blank amount is allowed and is passed on as null. Otherwise the untrimmed
        // string must match: "12.5" and "0.05" pass, while "012", "1.234" or text with surrounding
        // spaces fails with notifyFailed.
        if (transAmount != null && !transAmount.trim().equals("")) {
            String amountPattern = "^([1-9]\\d*|0)(\\.\\d{1,2})?$";
            Pattern p = Pattern.compile(amountPattern);
            Matcher m = p.matcher(transAmount);
            if (m.matches()) {
                amount = new BigDecimal(transAmount.trim());
            } else {
                this.errorMessage = "金额输入有误!";
                this.handler.post(this.notifyFailed);
                return;
            }
        }
        CardReader cardReader = (CardReader) this.device
                .getStandardModule(ModuleType.COMMON_CARDREADER);
        if (cardReader == null) {
            this.errorMessage = "开启读卡器失败!";
            this.handler.post(this.notifyFailed);
            return;
        }

        // The reading notification is posted before the parameter check, so a trade with no
        // parameters still reports reading before it fails.
        this.readState = ReadState.STATE_RECORDING;
        this.handler.post(this.notifyReading);
        CardReadCallback callback = new CardReadCallback(this);
        // An empty map means putParam was not called since the last trade, and the trade ends with
        // "交易信息未设置!".
        if (!this.params.isEmpty()) {
            Object customShowType = null;
            String defaultShowMsg = null;
            String customMessage = null;
            for (Iterator keyIterator = this.params.keySet().iterator(); keyIterator
                    .hasNext();) {
                Integer key = (Integer) keyIterator.next();
                // key and the constants are both Integer, so == compares references; it matches
                // because autoboxing reuses cached Integer objects for small values such as 1 to
                // 7.
                if ((key == KEY_DISPLAY_TYPE) || (key == KEY_DISPLAY_TEXT)) {
                    defaultShowMsg = (String) this.params.get(key);
                    // Codes "1", "2" and "3" become fixed labels, and any other string is shown as
                    // given. If both a default key and KEY_FULLSCREEN_TEXT are set, the key
                    // visited last in HashMap order decides customShowType.
                    if (defaultShowMsg.equals("1"))
                        defaultShowMsg = "收款";
                    else if (defaultShowMsg.equals("2"))
                        defaultShowMsg = "交易撤销";
                    else if (defaultShowMsg.equals("3"))
                        defaultShowMsg = "余额查询";
                    customShowType = TradeShowMsg.DEFAULT_MSG;
                } else if (key == KEY_FULLSCREEN_TEXT) {
                    customMessage = (String) this.params.get(key);
                    customShowType = TradeShowMsg.FULLSCREEN_MSG;
                }
            }
            // Any of these left unset reads as null, and the IC and contactless branches then
            // fail with "ic卡交易请先设置交易类型!".
            this.tradeType = ((Integer) this.params.get(KEY_TRADE_TYPE));
            this.tradeTypeCus = ((Integer) this.params.get(KEY_TRADE_TYPE_CUS));
            this.forceOnline = ((Boolean) this.params.get(KEY_FORCE_ONLINE));
            // The contactless setting is kept here, before the map is cleared; startPinInput sets
            // the value actually used.
            this.needPassword = (Boolean) this.params.get(KEY_NEED_PASSWORD);

            // Cleared before the reader is opened, so the settings apply to this trade only,
            // whether or not it succeeds.
            this.params.clear();
            try {
                // VERSION_TWO also passes popdata, blackCheckNum and customerField; every other
                // version drops those three arguments.
                switch (this.cmdVersion) {
                case VERSION_TWO:
                    cardReader.openCardReader(types, TIMEOUT_SECONDS,
                            TimeUnit.SECONDS, (TradeShowMsg) customShowType,
                            defaultShowMsg, amount, customMessage, popdata,
                            blackCheckNum, customerField, callback);
                    break;
                case VERSION_ONE:
                default:
                    cardReader.openCardReader(types, TIMEOUT_SECONDS,
                            TimeUnit.SECONDS, (TradeShowMsg) customShowType,
                            defaultShowMsg, amount, customMessage, callback);
                }
                callback.awaitEvent();
            } catch (Exception e) {
                // Any failure while opening or waiting cancels the read on the terminal first. A
                // timeout then maps to notifyTimeout, an InterruptedException (for example from
                // stopAllOperations interrupting cardReadThread) to notifyCancelled, and anything
                // else to notifyFailed.
                cardReader.cancelCardRead();
                if ((e instanceof ProcessTimeoutException)) {
                    this.handler.post(this.notifyTimeout);
                } else if ((e instanceof InterruptedException)) {
                    this.handler.post(this.notifyCancelled);
                } else {
                    this.errorMessage = "打开读卡器失败!";
                    this.handler.post(this.notifyFailed);
                }
                return;
            }
            // A missing event after waiting counts as a failure to open the reader.
            OpenCardReaderEvent readerEvent = (OpenCardReaderEvent) callback.event;
            if (readerEvent == null) {
                this.errorMessage = "打开读卡器失败!";
                this.handler.post(this.notifyFailed);
                return;
            }
            if ((readerEvent.getException() != null)
                    && ((readerEvent.getException() instanceof ProcessTimeoutException))) {
                this.handler.post(this.notifyTimeout);
                return;
            }
            ModuleType[] openedCardReaders = readerEvent
                    .getOpenedCardReaders();
            // A user cancel or an empty list of opened readers is reported as cancelled, and this
            // check comes before isSuccess.
            if ((readerEvent.isUserCanceled())
                    || (openedCardReaders == null) || (openedCardReaders.length <= 0)) {
                this.handler.post(this.notifyCancelled);
                return;
            }
            if (readerEvent.isSuccess()) {
                this.handler.post(this.notifyCardDetected);
                // Only the first opened reader is used, even if the event lists more than one.
                switch (openedCardReaders[0]) {
                case COMMON_ICCARD:
                    this.cardType = 2;
                    this.emvRunning = true;
                    // The module fetched under ModuleType.COMMON_EMV creates the controller with
                    // an EmvCallback on this object, so the rest of the chip flow continues in
                    // that callback.
                    c emvModule = (c) this.device
                            .getStandardModule(ModuleType.COMMON_EMV);
                    this.emvController = emvModule
                            .getEmvTransController(new EmvCallback(this));
                    // A chip trade needs KEY_TRADE_TYPE, KEY_TRADE_TYPE_CUS and KEY_FORCE_ONLINE
                    // from putParam; KEY_NEED_PASSWORD is optional and only logged here.
                    if ((this.tradeType != null) && (this.tradeTypeCus != null)
                            && (this.forceOnline != null)) {
                        this.logger.debug("-----COMMON_ICCARD  tradeType98583="
                                + this.tradeType);
                        this.logger
                                .debug("-----COMMON_ICCARD  tradeTypeCUS="
                                        + this.tradeTypeCus);
                        this.logger
                                .debug("-----COMMON_ICCARD  forceOnline="
                                        + this.forceOnline);
                        this.logger
                                .debug("-----COMMON_ICCARD  isNeedPassWord="
                                        + this.needPassword);
                        this.emvController.startEmv(this.tradeType.intValue(),
                                this.tradeTypeCus.intValue(), amount,
                                this.forceOnline.booleanValue());
                    } else {
                        this.errorMessage = "ic卡交易请先设置交易类型!";
                        this.handler.post(this.notifyFailed);
                    }
                    break;
                case COMMON_SWIPER:
                    this.cardType = 1;
                    Swiper swiper = (Swiper) this.device
                            .getStandardModule(ModuleType.COMMON_SWIPER);
                    // Fixed random factor sent with every track read; swipeData later reports the
                    // random value the swiper returns.
                    byte[] random = { 0, 0, 0, -1, -1, -1, -1, -1, 0, 0 };
                    SwiperReadModel[] models = {
                            SwiperReadModel.READ_FIRST_TRACK,
                            SwiperReadModel.READ_SECOND_TRACK,
                            SwiperReadModel.READ_THIRD_TRACK };
                    ReadSwiperResult swiperResult = null;
                    // VERSION_TWO uses readTrackWithFactor and every other version uses readTrack.
                    // A timeout is reported as notifyTimeout, and any other exception as a failed
                    // magnetic read.
                    try {
                        switch (this.cmdVersion) {
                        case VERSION_TWO:
                            swiperResult = swiper.readTrackWithFactor(models,
                                    random);
                            break;
                        case VERSION_ONE:
                        default:
                            swiperResult = swiper.readTrack(models, random);
                        }
                    } catch (Exception e) {
                        if ((e instanceof ProcessTimeoutException)) {
                            this.handler.post(this.notifyTimeout);
                            return;
                        }
                        this.errorMessage = "读取磁条卡信息失败!";
                        this.handler.post(this.notifyFailed);
                        return;
                    }
                    this.readState = ReadState.STATE_DECODING;
                    this.handler.post(this.notifyDecoding);
                    if (swiperResult.getResultCode() == SwipRespCode.SUCCESS) {
                        // Before the digit check, E and F in the PAN become 0; for example
                        // "6222EEEE1234F" becomes "6222000012340" and passes.
                        String sPadn = swiperResult.getPan().replace("E", "0")
                                .replace("F", "0");
                        Pattern patternn = Pattern.compile("[0-9]*");
                        if (!patternn.matcher(sPadn).matches()) {
                            this.swipeError = SwipeErrorCode.DECODE_SWIPE_FAIL;
                            this.handler.post(this.notifyDecodeFail);
                            return;
                        }
                        // A second-track length outside 19 to 37 is rejected as a decode failure.
                        if ((swiperResult.getSecondTrackLen() < 19)
                                || (swiperResult.getSecondTrackLen() > 37)) {
                            this.swipeError = SwipeErrorCode.DECODE_SWIPE_FAIL;
                            this.handler.post(this.notifyDecodeFail);
                            return;
                        }
                        // The combined second and third track data must be at least 16 bytes long.
                        if (swiperResult.getSecondThirdTrackData().length < 16) {
                            this.swipeError = SwipeErrorCode.DECODE_SWIPE_FAIL;
                            this.handler.post(this.notifyDecodeFail);
                            return;
                        }
                        // "[0-9]*" also matches an empty string, so an empty service code or
                        // expiry date passes this check.
                        if ((!patternn.matcher(
                                swiperResult.getServiceCode()).matches())
                                || (!patternn.matcher(
                                        swiperResult.getExpiryDate())
                                        .matches())) {
                            this.swipeError = SwipeErrorCode.DECODE_SWIPE_FAIL;
                            this.handler.post(this.notifyDecodeFail);
                            return;
                        }
                        // Byte fields are stored as hex strings; a missing KSN stays null, while a
                        // missing first track becomes an empty string.
                        this.swipeData = new SwipeData();
                        this.swipeData
                                .setKsn(swiperResult.getKsn() == null ? null
                                        : ISOUtils.hexString(swiperResult
                                                .getKsn()));
                        this.swipeData.setSecondThirdTrackData(ISOUtils.hexString(swiperResult
                                .getSecondThirdTrackData()));
                        this.swipeData
                                .setFirstTrackData(swiperResult.getFirstTrackData() == null ? ""
                                        : ISOUtils
                                                .hexString(swiperResult
                                                        .getFirstTrackData()));
                        this.swipeData.setFirstTrackLength(swiperResult.getFistTrackLen());
                        this.swipeData.setSecondTrackLength(swiperResult.getSecondTrackLen());
                        this.swipeData.setThirdTrackLength(swiperResult.getThirdTrackLen());
                        this.swipeData.setRandom(ISOUtils.hexString(swiperResult
                                .getRandom()));
                        // For the masked PAN, E becomes '*' and F is removed, so "6222EEEE1234F"
                        // becomes "6222****1234".
                        String sPadnData = swiperResult.getPan();
                        if (sPadnData != null) {
                            sPadnData = sPadnData.replace("E", "*").replace(
                                    "F", "");
                        }
                        this.swipeData.setMaskedPan(sPadnData);
                        this.swipeData.setValidateDate(swiperResult.getValidateDate());
                        this.serviceCode = swiperResult.getServiceCode();
                        this.expiryDate = swiperResult.getExpiryDate();
                        this.handler.post(this.notifySwipeSuccess);
                    } else {
                        this.swipeError = SwipeErrorCode.DECODE_SWIPE_FAIL;
                        this.handler.post(this.notifyDecodeFail);
                    }
                    break;
                case COMMON_NCCARD:
                    this.logger.debug("-----COMMON_NCCARD----");
                    this.cardType = 3;
                    if ((this.tradeType != null) && (this.tradeTypeCus != null)
                            && (this.forceOnline != null)) {
                        this.logger.debug("-----COMMON_NCCARD  tradeType98583="
                                + this.tradeType);
                        this.logger
                                .debug("-----COMMON_NCCARD  tradeTypeCUS="
                                        + this.tradeTypeCus);
                        this.logger.debug("-----COMMON_NCCARD  forceOnline="
                                + this.forceOnline);
                        this.logger
                                .debug("-----COMMON_NCCARD  isNeedPassWord="
                                        + this.needPassword);
                        // getQpbocModule calls connectDevice again, which returns without change
                        // when already connected. startQPBOC waits up to TIMEOUT_SECONDS on this
                        // thread before the result is passed on.
                        QPBOCModule qpbocModule = this.getQpbocModule();
                        EmvTransInfo info = qpbocModule.startQPBOC(
                                this.tradeType.intValue(),
                                this.tradeTypeCus.intValue(), amount,
                                TIMEOUT_SECONDS, TimeUnit.SECONDS,
                                this.forceOnline.booleanValue());
                        // The contactless result goes to qpbocListener directly on the trade
                        // thread, not through handler, and nothing is sent when no listener was
                        // given.
                        if (this.qpbocListener != null)
                            this.qpbocListener.onQPBOCFinished(info);
                    } else {
                        this.errorMessage = "ic卡交易请先设置交易类型!";
                        this.logger
                                .debug("-----ic卡交易请先设置交易类型!----");
                        this.handler.post(this.notifyFailed);
                    }
                    break;
                // Any reader type other than chip, magnetic stripe or contactless ends the trade
                // as unsupported.
                default:
                    this.errorMessage = "不支持的刷卡类型!";
                    this.handler.post(this.notifyFailed);
                }
            } else {
                this.errorMessage = "打开读卡器失败!";
                this.handler.post(this.notifyFailed);
            }
        } else {
            this.errorMessage = "交易信息未设置!";
            this.handler.post(this.notifyFailed);
        }
    }

    /**
     * Only connects from STATE_DISCONNECTED; any other state is logged and ignored, so repeated
     * calls while connected do nothing. On failure the state goes back to disconnected and the
     * Exception or Error is rethrown to the caller.
     */
    final void connectDevice() throws Exception {
        synchronized (this.connLock) {
            if (ConnState.STATE_DISCONNECTED != this.connState) {
                this.logger.info("illegal bt state to connect!" + this.connState);
                return;
            }
            try {
                DeviceConnParams connParams = null;

                switch (connType) {
                case BLUETOOTH:
                    // bluetooth type
                    if (this.btAddress == null) {
                        // Thrown inside the try block, so it also resets connState and reaches the
                        // caller as an exception.
                        throw new IllegalStateException("请先设置蓝牙地址");
                    }
                    BlueToothV100ConnParams blueToothV100ConnParams = null;
                    blueToothV100ConnParams = new BlueToothV100ConnParams(
                            this.btAddress, this.deviceEventListener);
                    // Asks the Bluetooth stack for an unauthenticated link, which needs no pairing
                    // confirmation with the terminal.
                    blueToothV100ConnParams.setUsingInsecure(true);
                    connParams = blueToothV100ConnParams;
                    break;
                case AUDIO:
                    // audio type
                    AudioConnListener audioListener = new AudioConnListener(this);
                    connParams = new AudioPortV100ConnParams(audioListener);
                    break;
                default:
                    throw new RuntimeException("错误的连接方式");
                }
                // The driver is given a ConnectCallback on this controller; connState is set to
                // connected only after connect returns without throwing.
                this.device = this.driver.connect(this.context, connParams,
                        new ConnectCallback(this));
                this.logger.debug("connect to bt device success!"
                        + this.btAddress);
                this.connState = ConnState.STATE_CONNECTED;
                // A failure to post the connected notification is only logged and does not undo
                // the connection.
                try {
                    handler.post(this.notifyConnected);
                } catch (Exception e) {
                    this.logger.error("notify onDeviceConnected event failed!",
                            e);
                }
            } catch (Throwable throwable) {
                this.logger.error("connect to bt device failed!", throwable);
                this.connState = ConnState.STATE_DISCONNECTED;
                if ((throwable instanceof Exception))
                    throw ((Exception) throwable);
                if ((throwable instanceof Error))
                    throw ((Error) throwable);
            }
        }
    }

    /**
     * Holds connLock for the whole shutdown, so a connect cannot run in between. The nested
     * finally blocks make sure device becomes null and the state becomes disconnected even when
     * stopping or destroy throws.
     */
    final void closeDevice() {
        synchronized (this.connLock) {
            try {
                stopAllOperations();
            } catch (Exception ex) {
                this.logger.info("stopCSwiper failed", ex);
            } finally {
                try {
                    if ((this.device != null) && (this.device.isAlive())) {
                        this.device.destroy();
                    }
                    this.device = null;
                } catch (Exception ex) {
                    this.logger.info("failed to destroy bt device!", ex);
                } finally {
                    this.device = null;
                    this.connState = ConnState.STATE_DISCONNECTED;
                }
            }
        }
    }

    /**
     * Returns null and posts notifyFailed when connecting throws; when already connected it simply
     * reads the QPBOC module from the current device.
     */
    private QPBOCModule getQpbocModule() {
        try {
            this.connectDevice();
        } catch (Exception e) {
            e.printStackTrace();
            this.errorMessage = "设备连接失败!";
            this.handler.post(this.notifyFailed);
            return null;
        }
        QPBOCModule qpbocModule = (QPBOCModule) this.device
                .getStandardModule(ModuleType.COMMON_QPBOC);
        return qpbocModule;
    }

    /**
     * Used by every EMV configuration method; it returns null after posting notifyFailed when the
     * connect attempt throws, and those methods then return without doing anything.
     */
    private c getEmvModule() {
        try {
            this.connectDevice();
        } catch (Exception e) {
            e.printStackTrace();
            this.errorMessage = "设备连接失败!";
            this.handler.post(this.notifyFailed);
            return null;
        }

        c emvModule = (c) this.device
                .getStandardModule(ModuleType.COMMON_EMV);
        return emvModule;
    }

    /**
     * Called from outside this file after a card has been read. It needs a connected device,
     * because it reads device without connecting, and it reports timeouts and failures through
     * handler rather than by throwing.
     */
    final void startPinInput() {
        // The cardType values come from startTrade: 1 magnetic stripe, 2 IC, 3 contactless. Only
        // contactless keeps the KEY_NEED_PASSWORD setting read at trade start.
        switch (cardType) {
        case 1:
            logger.debug("-----------pinInput cardType----------磁条卡");
            needPassword = true;
            break;
        case 2:
            logger.debug("-----------pinInput cardType----------IC卡");
            needPassword = true;
            break;
        case 3:
            logger.debug("-----------pinInput cardType----------非接卡");
            // 非接卡由设置的参数决定是否需要密码，未设置时默认需要
            if (needPassword == null) {
                needPassword = true;
            }
            break;
        }

        // The PIN input notification is posted before the module is fetched, so it is sent even
        // when starting the entry then fails.
        this.handler.post(this.notifyPinInput);
        logger.debug("-----------pinInput isNeedPassWord----------"
                + needPassword);
        PinInput pinInput = (PinInput) this.device
                .getStandardModule(ModuleType.COMMON_PININPUT);
        PinInputCallback pinInputCallback = new PinInputCallback(this);
        try {
            // Only VERSION_THREE passes needPassword to the terminal; VERSION_TWO uses the
            // blocking call without it, and VERSION_ONE falls through to the default non-blocking
            // call, whose result arrives through PinInputCallback.
            switch (this.cmdVersion) {
            case VERSION_THREE:
                logger.debug("-----------pinInput  cmdVersion  VERSION_THREE");
                pinInput.startPinInput(12, TIMEOUT_SECONDS, TimeUnit.SECONDS,
                        pinInputCallback, needPassword);
                break;
            case VERSION_TWO:
                logger.debug("-----------pinInput  cmdVersion  VERSION_TWO");
                pinInput.startPinInput(12, TIMEOUT_SECONDS, TimeUnit.SECONDS,
                        pinInputCallback);
                break;
            case VERSION_ONE:
                logger.debug("-----------pinInput  cmdVersion  VERSION_ONE");
            default:
                pinInput.startPinInputWithNonBlock(12, TIMEOUT_SECONDS,
                        TimeUnit.SECONDS, pinInputCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if ((e instanceof ProcessTimeoutException))
                this.handler.post(this.notifyTimeout);
            else {
                this.errorMessage = "密码输入失败!";
                this.handler.post(this.notifyFailed);
            }
        }
    }

}
