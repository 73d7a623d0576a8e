// Stand-in for the Newland ME-series card reader SDK (not served by any registry): a plain stand-in
// reader that answers the LKL driver's calls. A card is held to it with presentCard and a PIN typed
// on its keypad with enterPin; every answer (tracks, PIN block, EMV and qPBOC results) is computed
// from those and from what the driver sends (an IC card trade needs an AID loaded). It encrypts nothing.
package com.newland.me;

import android.content.Context;

import com.newland.me.b.b.c;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceDriver;
import com.newland.mtype.ModuleType;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.QPBOCModule;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.manage.DeviceManager;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.security.DeviceInfo;
import com.newland.mtype.module.common.security.SecurityModule;
import com.newland.mtype.module.common.swiper.ReadSwiperResult;
import com.newland.mtype.module.common.swiper.SwipRespCode;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.module.common.swiper.TradeShowMsg;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class MESeriesDriver implements DeviceDriver, Device, CardReader, Swiper, PinInput,
        SecurityModule, DeviceManager, QPBOCModule, c {
    private static final BlockingQueue<String[]> cards = new LinkedBlockingQueue<String[]>();
    private static final BlockingQueue<String> pins = new LinkedBlockingQueue<String>();
    private static final byte[] KSN = {-1, -1, 0x12, 0x34, 0x56, 0x78, -112, 0, 0, 1};

    private volatile boolean alive;
    private DeviceEventListener closeListener;
    /** slot, PAN, expiry date (YYMM), service code of the card in the reader */
    private volatile String[] card;
    private volatile Thread waiting;
    private final List<AIDConfig> aids = new ArrayList<AIDConfig>();
    private final List<CAPublicKey> keys = new ArrayList<CAPublicKey>();

    /** Holds a card to the reader: slot COMMON_SWIPER (magnetic stripe), COMMON_ICCARD or COMMON_NCCARD. */
    public static void presentCard(ModuleType slot, String pan, String expiryDate, String serviceCode) {
        cards.add(new String[]{slot.name(), pan, expiryDate, serviceCode});
    }

    /** Types a PIN on the keypad and presses OK; null presses cancel. */
    public static void enterPin(String pin) {
        pins.add(pin == null ? "" : pin);
    }

    @Override
    public Device connect(Context context, DeviceConnParams params, DeviceEventListener closeListener) {
        if (params instanceof BlueToothV100ConnParams && ((BlueToothV100ConnParams) params).address == null) {
            throw new IllegalArgumentException("no bluetooth address");
        }
        this.closeListener = closeListener;
        alive = true;
        return this;
    }

    @Override
    public Object getStandardModule(ModuleType type) {
        return alive ? this : null;
    }

    @Override
    public boolean isAlive() {
        return alive;
    }

    @Override
    public void destroy() {
        reset();
        alive = false;
        if (closeListener != null) {
            closeListener.onEvent(this);
        }
    }

    @Override
    public void reset() {
        Thread thread = waiting;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private Thread run(Runnable task) {
        Thread thread = new Thread(task);
        waiting = thread;
        thread.start();
        return thread;
    }

    @Override
    public void openCardReader(final ModuleType[] types, final long timeout, final TimeUnit unit,
            TradeShowMsg showType, String showMessage, BigDecimal amount, String customMessage,
            final DeviceEventListener listener) {
        run(new Runnable() {
            public void run() {
                try {
                    String[] presented = cards.poll(timeout, unit);
                    if (presented == null) {
                        listener.onEvent(new OpenCardReaderEvent(false, new ProcessTimeoutException("no card"), null));
                    } else if (types != null && !Arrays.asList(types).contains(ModuleType.valueOf(presented[0]))) {
                        listener.onEvent(new OpenCardReaderEvent(false, new IllegalStateException("slot not opened"), null));
                    } else {
                        card = presented;
                        listener.onEvent(new OpenCardReaderEvent(false, null, new ModuleType[]{ModuleType.valueOf(presented[0])}));
                    }
                } catch (InterruptedException e) {
                    listener.onEvent(new OpenCardReaderEvent(true, null, null));
                }
            }
        });
    }

    @Override
    public void openCardReader(ModuleType[] types, long timeout, TimeUnit unit, TradeShowMsg showType,
            String showMessage, BigDecimal amount, String customMessage, byte[] popData,
            byte[] blackCheckNum, byte[] customerField, DeviceEventListener listener) {
        openCardReader(types, timeout, unit, showType, showMessage, amount, customMessage, listener);
    }

    @Override
    public void cancelCardRead() {
        reset();
    }

    @Override
    public ReadSwiperResult readTrack(SwiperReadModel[] models, byte[] random) {
        String[] swiped = card;
        if (swiped == null || !ModuleType.COMMON_SWIPER.name().equals(swiped[0])) {
            return new ReadSwiperResult(SwipRespCode.SWIPE_FAILED, null, null, random, null, null, null, 0);
        }
        String pan = swiped[1];
        StringBuilder masked = new StringBuilder(pan.substring(0, 6));
        for (int i = 10; i < pan.length(); i++) {
            masked.append('E');
        }
        masked.append(pan.substring(pan.length() - 4));
        if (masked.length() % 2 == 1) {
            masked.append('F');
        }
        // track 2: PAN = expiry service code, packed two digits a byte, '=' as D, padded with F
        String track2 = pan + "=" + swiped[2] + swiped[3];
        StringBuilder packed = new StringBuilder(track2.replace('=', 'D'));
        while (packed.length() % 16 != 0) {
            packed.append('F');
        }
        return new ReadSwiperResult(SwipRespCode.SUCCESS, masked.toString(), KSN, random, swiped[2],
                swiped[3], hexBytes(packed.toString()), track2.length());
    }

    @Override
    public ReadSwiperResult readTrackWithFactor(SwiperReadModel[] models, byte[] factor) {
        return readTrack(models, factor);
    }

    @Override
    public void startPinInput(int maxLength, long timeout, TimeUnit unit, DeviceEventListener listener) {
        pinInput(maxLength, timeout, unit, listener, true);
    }

    @Override
    public void startPinInput(int maxLength, long timeout, TimeUnit unit, DeviceEventListener listener,
            boolean needPassword) {
        pinInput(maxLength, timeout, unit, listener, needPassword);
    }

    @Override
    public void startPinInputWithNonBlock(final int maxLength, final long timeout, final TimeUnit unit,
            final DeviceEventListener listener) {
        run(new Runnable() {
            public void run() {
                pinInput(maxLength, timeout, unit, listener, true);
            }
        });
    }

    @Override
    public void cancelPinInput() {
        reset();
    }

    /** Answers an ISO 9564 format 0 PIN block: the PIN field XOR the 12 PAN digits before the check digit. */
    private void pinInput(int maxLength, long timeout, TimeUnit unit, DeviceEventListener listener,
            boolean needPassword) {
        if (!needPassword) {
            listener.onEvent(new PinInputEvent(false, null, KSN, 0));
            return;
        }
        waiting = Thread.currentThread();
        String pin;
        try {
            pin = pins.poll(timeout, unit);
        } catch (InterruptedException e) {
            pin = "";
        }
        if (pin == null || pin.isEmpty() || pin.length() > maxLength) {
            listener.onEvent(new PinInputEvent(pin != null, null, null, 0));
            return;
        }
        StringBuilder field = new StringBuilder(String.format("%02d", pin.length())).append(pin);
        while (field.length() < 16) {
            field.append('F');
        }
        String pan = card == null ? "0000000000000" : card[1];
        byte[] block = hexBytes(field.toString());
        byte[] panBlock = hexBytes("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
        for (int i = 0; i < block.length; i++) {
            block[i] ^= panBlock[i];
        }
        listener.onEvent(new PinInputEvent(false, block, KSN, pin.length()));
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return new DeviceInfo(ISOUtils.hexString(KSN), new byte[]{0x01, 0x00});
    }

    /** Approves offline unless asked to go online. */
    @Override
    public EmvTransInfo startQPBOC(int tradeType, int customTradeType, BigDecimal amount, long timeout,
            TimeUnit unit, boolean forceOnline) {
        // This stub ignores timeout and unit and throws at once if no contactless card is already
        // held, rather than waiting up to the timeout for one.
        String[] held = card;
        if (held == null || !ModuleType.COMMON_NCCARD.name().equals(held[0])) {
            throw new ProcessTimeoutException("no contactless card");
        }
        return new EmvTransInfo(held[1], "001", held[2], held[3], amount, forceOnline ? 2 : 0);
    }

    @Override
    public void addAID(AIDConfig aidConfig) {
        aids.add(aidConfig);
    }

    @Override
    public void deleteAID(byte[] aid) {
        for (Iterator<AIDConfig> i = aids.iterator(); i.hasNext(); ) {
            if (Arrays.equals(i.next().aid, aid)) {
                i.remove();
            }
        }
    }

    @Override
    public void clearAllAID() {
        aids.clear();
    }

    @Override
    public void addCAPublicKey(byte[] rid, CAPublicKey key) {
        keys.add(key);
    }

    /**
     * This stub matches on index alone and ignores rid, so a key with that index is removed
     * whatever its RID, whereas EMV names a CA public key by its RID and index together.
     */
    @Override
    public void deleteCAPublicKey(byte[] rid, int index) {
        for (Iterator<CAPublicKey> i = keys.iterator(); i.hasNext(); ) {
            if (i.next().index == index) {
                i.remove();
            }
        }
    }

    /**
     * This stub ignores rid and empties the whole key list, not only the keys filed under that
     * RID.
     */
    @Override
    public void clearAllCAPublicKey(byte[] rid) {
        keys.clear();
    }

    /**
     * An IC card trade needs a loaded AID; it goes online when asked to or when it carries an amount,
     * else it is approved offline; secondIssuance approves on the issuer's response code "00".
     */
    @Override
    public EmvTransController getEmvTransController(final EmvControllerListener listener) {
        return new EmvTransController() {
            private String[] held;
            private BigDecimal amount;

            public void startEmv(int tradeType, int customTradeType, final BigDecimal amount,
                    final boolean forceOnline) {
                held = card;
                this.amount = amount;
                run(new Runnable() {
                    public void run() {
                        if (held == null || !ModuleType.COMMON_ICCARD.name().equals(held[0])) {
                            listener.onError(new IllegalStateException("no IC card"));
                        } else if (aids.isEmpty()) {
                            listener.onError(new IllegalStateException("no application loaded"));
                        } else if (forceOnline || amount != null) {
                            listener.onRequestOnline(new EmvTransInfo(held[1], "001", held[2], held[3], amount, 2));
                        } else {
                            listener.onEmvFinished(true, new EmvTransInfo(held[1], "001", held[2], held[3], null, 0));
                        }
                    }
                });
            }

            public void secondIssuance(SecondIssuanceRequest request) {
                if (held == null) {
                    throw new IllegalStateException("no EMV trade");
                }
                boolean approved = "00".equals(request.getAuthorisationResponseCode());
                listener.onEmvFinished(approved, new EmvTransInfo(held[1], "001", held[2], held[3], amount, approved ? 0 : 1));
            }

            public void cancelEmv(boolean isAppendicveCard) {
                reset();
            }
        };
    }

    private static byte[] hexBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
