package com.zenrebex.anf01.lib.model;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenrebex.anf01.lib.bluetooth4.AFBleDevice;
import com.zenrebex.anf01.lib.inter.BlueStateListener;
import com.zenrebex.anf01.lib.util.AFCharUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * BLE link to an ANF01/G30/AF60 reader. Orders go to the first service that has a writable and a
 * notifying characteristic, in 20-byte writes; answers come back as notifications.
 * An order is STX(0x02) LEN(2, big-endian) CMD DATA ETX(0x03) LRC (XOR of LEN..ETX), DATA being
 * TLV (tag, one-byte length, value). The answer body is CMD RC TLV...
 * Each order method blocks and returns the answer's values as upper-case hex keyed by tag
 * ("01", "02", ... "59"), plus key "0000": the status, "0000" done, "0001" failed, "0002" timed
 * out, "0003" card error, "0006" cancelled on the reader.
 */
@SuppressLint("MissingPermission")
public class BlueManager {
    private static final String TAG = "BlueManager";
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** time an answer may take beyond the reader's own wait */
    private static final long ANSWER_TIMEOUT = 10000;

    private static final int CMD_DEVICE_INFO = 0x01;
    private static final int CMD_BATTERY = 0x02;
    private static final int CMD_POS_STATUS = 0x03;
    private static final int CMD_OPEN_CARD = 0x04;
    private static final int CMD_TRACK = 0x05;
    private static final int CMD_PBOC = 0x06;
    private static final int CMD_PBOC_RF = 0x07;
    private static final int CMD_PIN_INPUT = 0x08;
    private static final int CMD_PIN_ENCRYPT = 0x09;
    private static final int CMD_MAC = 0x0A;
    private static final int CMD_FIELD59 = 0x0B;
    private static final int CMD_WORK_KEY = 0x0C;
    private static final int CMD_DISPLAY = 0x0D;
    private static final int CMD_CANCEL = 0x0E;

    private final Context ctx;
    private final BlueStateListener listener;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AFBleDevice> devices = new ArrayList<AFBleDevice>();
    private final LinkedBlockingQueue<byte[]> answers = new LinkedBlockingQueue<byte[]>();
    private final ByteArrayOutputStream rx = new ByteArrayOutputStream();
    private final Semaphore written = new Semaphore(0);
    private List<String> nameFilter;
    private boolean scanning = false;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeChar;
    private AFBleDevice current;
    private volatile boolean connected = false;

    public static BlueManager creatBlueManager(Context ctx, BlueStateListener listener) {
        return new BlueManager(ctx, listener);
    }

    private BlueManager(Context ctx, BlueStateListener listener) {
        this.ctx = ctx;
        this.listener = listener;
    }

    /** Names a found device must start with; null keeps every named device. */
    public void setNameFilter(List<String> nameFilter) {
        this.nameFilter = nameFilter;
    }

    public List<AFBleDevice> getDeviceList() {
        synchronized (devices) {
            return new ArrayList<AFBleDevice>(devices);
        }
    }

    public void startDiscovery(long timeoutMs) {
        stopDiscovery();
        synchronized (devices) {
            devices.clear();
        }
        scanning = true;
        adapter.startLeScan(scanCallback);
        handler.postDelayed(stopTask, timeoutMs);
    }

    public void stopDiscovery() {
        handler.removeCallbacks(stopTask);
        if (scanning) {
            scanning = false;
            adapter.stopLeScan(scanCallback);
            listener.scanDeviceState(0, null);
        }
    }

    private final Runnable stopTask = new Runnable() {
        public void run() {
            stopDiscovery();
        }
    };

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String name = device.getName();
            if (name == null || !nameAllowed(name)) {
                return;
            }
            AFBleDevice found = new AFBleDevice(name, device.getAddress(), rssi);
            synchronized (devices) {
                for (AFBleDevice d : devices) {
                    if (d.getAddress().equals(found.getAddress())) {
                        return;
                    }
                }
                devices.add(found);
            }
            listener.scanDeviceState(1, found);
        }
    };

    private boolean nameAllowed(String name) {
        if (nameFilter == null) {
            return true;
        }
        for (String prefix : nameFilter) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** Connects; conDeviceState reports 1 once notifications are on, or 0 after timeoutMs. */
    public void startConnect(String address, long timeoutMs) {
        stopDiscovery();
        handler.removeCallbacks(connectTimeout);
        closeGatt();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        current = new AFBleDevice(device.getName(), address, 0);
        gatt = device.connectGatt(ctx, false, gattCallback);
        handler.postDelayed(connectTimeout, timeoutMs);
    }

    private final Runnable connectTimeout = new Runnable() {
        public void run() {
            if (!connected) {
                closeGatt();
                listener.conDeviceState(0, current);
            }
        }
    };

    public boolean isConnected() {
        return connected;
    }

    public void disconnectDevice() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public void onDestroy() {
        stopDiscovery();
        handler.removeCallbacks(connectTimeout);
        boolean was = connected;
        closeGatt();
        if (was) {
            listener.conDeviceState(2, current);
        }
    }

    private void closeGatt() {
        connected = false;
        writeChar = null;
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (connected) {
                    closeGatt();
                    listener.conDeviceState(2, current);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            for (BluetoothGattService service : g.getServices()) {
                BluetoothGattCharacteristic write = null;
                BluetoothGattCharacteristic notify = null;
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int p = c.getProperties();
                    if (write == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        write = c;
                    }
                    if (notify == null && (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        notify = c;
                    }
                }
                if (write != null && notify != null) {
                    writeChar = write;
                    g.setCharacteristicNotification(notify, true);
                    BluetoothGattDescriptor d = notify.getDescriptor(CCCD);
                    if (d != null) {
                        d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        g.writeDescriptor(d);
                    } else {
                        linkUp();
                    }
                    return;
                }
            }
            AFCharUtils.showLogE(TAG, "no serial service");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            linkUp();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            written.release();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            received(c.getValue());
        }
    };

    private void linkUp() {
        handler.removeCallbacks(connectTimeout);
        connected = true;
        listener.conDeviceState(1, current);
    }

    /** Collects notification bytes and queues every whole answer whose ETX and LRC are right. */
    private void received(byte[] value) {
        synchronized (rx) {
            rx.write(value, 0, value.length);
            while (true) {
                byte[] buf = rx.toByteArray();
                int start = 0;
                while (start < buf.length && buf[start] != 0x02) {
                    start++;
                }
                if (buf.length - start < 3) {
                    return;
                }
                int total = 3 + (((buf[start + 1] & 0xFF) << 8) | (buf[start + 2] & 0xFF)) + 2;
                if (buf.length - start < total) {
                    return;
                }
                byte[] frame = new byte[total];
                System.arraycopy(buf, start, frame, 0, total);
                rx.reset();
                rx.write(buf, start + total, buf.length - start - total);
                if (frame[total - 2] == 0x03 && lrc(frame, 1, total - 1) == frame[total - 1]) {
                    answers.offer(frame);
                } else {
                    AFCharUtils.showLogE(TAG, "bad answer::" + AFCharUtils.showResult16Str(frame));
                }
            }
        }
    }

    private static byte lrc(byte[] b, int from, int to) {
        byte x = 0;
        for (int i = from; i < to; i++) {
            x ^= b[i];
        }
        return x;
    }

    private synchronized Map<String, String> order(int cmd, byte[] data, long timeoutMs) {
        Map<String, String> res = new HashMap<String, String>();
        if (!connected) {
            listener.deviceNoConnect();
            res.put("0000", "0001");
            return res;
        }
        answers.clear();
        if (!send(frame(cmd, data))) {
            res.put("0000", "0001");
            return res;
        }
        byte[] answer = null;
        try {
            long end = System.currentTimeMillis() + timeoutMs;
            // An answer to another order (one cancelled earlier) is dropped.
            while (answer == null || (answer[3] & 0xFF) != cmd) {
                long left = end - System.currentTimeMillis();
                answer = left > 0 ? answers.poll(left, TimeUnit.MILLISECONDS) : null;
                if (answer == null) {
                    res.put("0000", "0002");
                    return res;
                }
            }
        } catch (InterruptedException e) {
            res.put("0000", "0001");
            return res;
        }
        AFCharUtils.showLogD(TAG, "answer::" + AFCharUtils.showResult16Str(answer));
        res.put("0000", String.format("%04X", answer[4] & 0xFF));
        int i = 5;
        int end = answer.length - 2;
        while (i + 2 <= end) {
            int len = answer[i + 1] & 0xFF;
            if (i + 2 + len > end) {
                break;
            }
            byte[] v = new byte[len];
            System.arraycopy(answer, i + 2, v, 0, len);
            res.put(String.format("%02X", answer[i] & 0xFF), AFCharUtils.showResult16Str(v));
            i += 2 + len;
        }
        return res;
    }

    private boolean send(byte[] frame) {
        BluetoothGatt g = gatt;
        BluetoothGattCharacteristic c = writeChar;
        if (g == null || c == null) {
            return false;
        }
        try {
            for (int off = 0; off < frame.length; off += 20) {
                byte[] part = new byte[Math.min(20, frame.length - off)];
                System.arraycopy(frame, off, part, 0, part.length);
                written.drainPermits();
                c.setValue(part);
                if (!g.writeCharacteristic(c) || !written.tryAcquire(2, TimeUnit.SECONDS)) {
                    return false;
                }
            }
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    private static byte[] frame(int cmd, byte[] data) {
        int len = 1 + data.length;
        byte[] f = new byte[len + 5];
        f[0] = 0x02;
        f[1] = (byte) (len >> 8);
        f[2] = (byte) len;
        f[3] = (byte) cmd;
        System.arraycopy(data, 0, f, 4, data.length);
        f[f.length - 2] = 0x03;
        f[f.length - 1] = lrc(f, 1, f.length - 1);
        return f;
    }

    /** TLV data: tags 01, 02, ... in the order given; a null value is left out. */
    private static byte[] tlv(byte[]... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                out.write(i + 1);
                out.write(values[i].length);
                out.write(values[i], 0, values[i].length);
            }
        }
        return out.toByteArray();
    }

    private static byte[] one(int value) {
        return new byte[]{(byte) value};
    }

    private static byte[] text(String value) {
        return value == null ? null : value.getBytes();
    }

    /** 01 terminal number (ASCII), 07 KSN (ASCII), 08 reader type (1 with keyboard, 2 without) */
    public Map<String, String> getDeviceInfo() {
        return order(CMD_DEVICE_INFO, new byte[0], ANSWER_TIMEOUT);
    }

    /** 01: status byte, then the battery level */
    public Map<String, String> getBatteryStatus() {
        return order(CMD_BATTERY, new byte[0], ANSWER_TIMEOUT);
    }

    /** 01: "00" when the reader is ready */
    public Map<String, String> getPosStatus() {
        return order(CMD_POS_STATUS, new byte[0], ANSWER_TIMEOUT);
    }

    /**
     * Waits timeout seconds for a card. In the answer, 01 is the kind of card found, given as one
     * character whose code is 1 (stripe), 2 (IC), 3 (contactless) or 4 (cancel key); 02 is the MAC
     * key.
     */
    public Map<String, String> startCSwiper(char cardType, int timeout, String amount, int transType) {
        Map<String, String> res = order(CMD_OPEN_CARD,
                tlv(one(cardType), one(timeout), text(amount), one(transType)), timeout * 1000L + ANSWER_TIMEOUT);
        String kind = res.get("01");
        if (kind != null && kind.length() >= 2) {
            res.put("01", String.valueOf((char) Integer.parseInt(kind.substring(0, 2), 16)));
        }
        return res;
    }

    /** Stripe card data for transLogo: 01 status, 04 random, 05 card number, 06 expiry, 08 card type, 09, 0A tracks */
    public Map<String, String> getCardNumber(String transLogo) {
        return order(CMD_TRACK, tlv(text(transLogo)), ANSWER_TIMEOUT);
    }

    /** Contact IC card: 01 transaction data, 02 PAN random, 03 TVR, 04 card sequence, 05 expiry, 06 card number cipher, 07 card number */
    public Map<String, String> dealPBOCStandTrans(int transType, String amount, String transLogo) {
        return order(CMD_PBOC, tlv(one(transType), text(amount), text(transLogo)), ANSWER_TIMEOUT);
    }

    /** Contactless card, same answer as dealPBOCStandTrans */
    public Map<String, String> dealPBOCStandTrans_RF(int transType, String amount, String transLogo) {
        return order(CMD_PBOC_RF, tlv(one(transType), text(amount), text(transLogo)), ANSWER_TIMEOUT);
    }

    /** PIN typed on the reader within timeout seconds: 01 "1" entered / "0" not, 02 PIN block */
    public Map<String, String> getPinBlock(long timeout) {
        return order(CMD_PIN_INPUT, tlv(one((int) timeout)), timeout * 1000 + ANSWER_TIMEOUT);
    }

    /** Encrypts a PIN block for the card type (1 stripe, 0 IC): 01 encrypted block */
    public Map<String, String> getPinBlock(byte[] pinBlock, int cardType) {
        return order(CMD_PIN_ENCRYPT, tlv(pinBlock, one(cardType)), ANSWER_TIMEOUT);
    }

    /** MAC with key keyIndex over hexData; 01 MAC */
    public Map<String, String> calcMac(int keyIndex, String hexData, boolean lastBlock) {
        return order(CMD_MAC, tlv(one(keyIndex), AFCharUtils.hexString2ByteArray(hexData), one(lastBlock ? 1 : 0)),
                ANSWER_TIMEOUT);
    }

    /** 02 "3033" when field 59 is present, then 05 / 59 the encrypted field */
    public Map<String, String> getField59() {
        return order(CMD_FIELD59, new byte[0], ANSWER_TIMEOUT);
    }

    /** Loads working keys (PIK, MAK, TDK packed in that order) under keyIndex; checkValues may be null. */
    public boolean loadWorkKey(int keyIndex, byte[] keys, byte[] checkValues) {
        return "0000".equals(order(CMD_WORK_KEY, tlv(one(keyIndex), keys, checkValues), ANSWER_TIMEOUT).get("0000"));
    }

    /** Shows amount on line of the reader's screen, clearing it first when clear is set. */
    public Map<String, String> sendDisplayInfo(boolean clear, int line, String amount, String text) {
        return order(CMD_DISPLAY, tlv(one(clear ? 1 : 0), one(line), text(amount), text(text)), ANSWER_TIMEOUT);
    }

    /**
     * Tells the reader to drop the order it is working on. Sent outside the order lock, so it
     * reaches the reader while an order waits; the waiting order then ends on its own answer or
     * timeout.
     */
    public void cancleTrans() {
        if (connected) {
            send(frame(CMD_CANCEL, new byte[0]));
        }
    }
}
