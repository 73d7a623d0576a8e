package com.briledex.ecentm.consumer.core.pospayfreemy;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Plain stand-ins for the card readers the FLM SDK drives, at the lowest layer its drivers touch under Robolectric.
 * Both speak the drivers' frames: STX LEN(2) CMD TLV... ETX LRC, answered with CMD RC TLV.... A reader holds one
 * card (PAN, expiry) and builds the card data from it and the order it is given; it encrypts nothing.
 */
final class FlmReaders {

    /** The card data a reader hands on for an order: track 2 and the order it was read for, as text. */
    static String cardData(String pan, String order, String transLogNo, String amount) {
        return pan + "D2912101|" + order + "|" + transLogNo + "|" + amount;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xFF));
        return sb.toString();
    }

    static byte[] frame(int cmd, int rc, Map<Integer, byte[]> tlv) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(cmd);
        body.write(rc);
        for (Map.Entry<Integer, byte[]> e : tlv.entrySet()) {
            body.write(e.getKey());
            body.write(e.getValue().length);
            body.write(e.getValue(), 0, e.getValue().length);
        }
        byte[] b = body.toByteArray();
        byte[] f = new byte[b.length + 5];
        f[0] = 0x02;
        f[1] = (byte) (b.length >> 8);
        f[2] = (byte) b.length;
        System.arraycopy(b, 0, f, 3, b.length);
        f[f.length - 2] = 0x03;
        for (int i = 1; i < f.length - 1; i++) f[f.length - 1] ^= f[i];
        return f;
    }

    /** The TLVs of an order frame (STX LEN CMD TLV... ETX LRC), by tag. */
    static Map<Integer, String> order(byte[] f) {
        Map<Integer, String> tlv = new LinkedHashMap<>();
        for (int i = 4; i + 2 <= f.length - 2; i += 2 + (f[i + 1] & 0xFF)) {
            tlv.put(f[i] & 0xFF, new String(f, i + 2, f[i + 1] & 0xFF));
        }
        return tlv;
    }

    /** The bytes of one whole frame at the start of buf, or null while it is incomplete. */
    static byte[] whole(ByteArrayOutputStream buf) {
        byte[] b = buf.toByteArray();
        if (b.length < 3 || b.length < 5 + (((b[1] & 0xFF) << 8) | (b[2] & 0xFF))) return null;
        buf.reset();
        return b;
    }

    static BluetoothDevice device(String name, String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        return device;
    }

    /** A P27/P84 reader on a classic Bluetooth serial link: Robolectric's BluetoothSocket shadow carries its bytes. */
    static final class SocketReader extends Thread {
        final BluetoothDevice device;
        final String pan;
        private final InputStream fromApp;
        private final OutputStream toApp;

        SocketReader(String name, String address, String pan) throws Exception {
            this.device = device(name, address);
            this.pan = pan;
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            fromApp = shadowOf(socket).getOutputStreamSink();
            toApp = shadowOf(socket).getInputStreamFeeder();
            setDaemon(true);
            start();
        }

        /** A discovery finds the reader. */
        void advertise() {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
        }

        @Override
        public void run() {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try {
                while (true) {
                    if (fromApp.available() <= 0) {
                        Thread.sleep(10);
                        continue;
                    }
                    int b = fromApp.read();
                    if (buf.size() == 0 && b != 0x02) continue;
                    buf.write(b);
                    byte[] f = whole(buf);
                    if (f != null && f[3] != 0x04) toApp.write(answer(f[3], order(f)));
                }
            } catch (Exception e) {
                // the link is gone
            }
        }

        private byte[] answer(int cmd, Map<Integer, String> in) {
            Map<Integer, byte[]> out = new LinkedHashMap<>();
            if (cmd == 0x01) {
                out.put(1, ("P270" + device.getAddress().replace(":", "")).getBytes());
                out.put(2, "FFFF0000000001".getBytes());
            } else if (cmd == 0x02) {
                out.put(1, pan.getBytes());
            } else {
                out.put(1, cardData(pan, in.get(1), in.get(2), in.get(3)).getBytes());
                out.put(2, pan.getBytes());
            }
            return frame(cmd, 0, out);
        }
    }

    /**
     * An ANF01 reader (no key pad) over BLE: Robolectric's BluetoothGatt shadow carries the writes, and the reader
     * answers through the app's GATT callback as notifications. It reads a magnetic-stripe card.
     */
    static final class GattReader extends BluetoothGattCallback {
        final BluetoothDevice device;
        final String pan;
        private final BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        private final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        private BluetoothGattCallback app;
        private String transLogo = "";

        GattReader(String name, String address, String pan) {
            this.device = device(name, address);
            this.pan = pan;
            notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(write);
            service.addCharacteristic(notify);
        }

        /** A LE scan finds the reader. */
        void advertise() {
            for (BluetoothAdapter.LeScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
                cb.onLeScan(device, -50, new byte[0]);
            }
        }

        /** Takes the link the app opened and comes up. */
        void accept() {
            BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(shadowOf(device).getBluetoothGatts().size() - 1);
            app = shadowOf(gatt).getGattCallback();
            shadowOf(gatt).setGattCallback(this);
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).notifyConnection(device.getAddress());
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(gatt, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            byte[] v = c.getValue();
            buf.write(v, 0, v.length);
            byte[] f = whole(buf);
            if (f != null && f[3] != 0x0E) {
                byte[] a = answer(f[3], order(f));
                for (int off = 0; off < a.length; off += 20) {
                    byte[] part = new byte[Math.min(20, a.length - off)];
                    System.arraycopy(a, off, part, 0, part.length);
                    notify.setValue(part);
                    app.onCharacteristicChanged(gatt, notify);
                }
            }
            app.onCharacteristicWrite(gatt, c, status);
        }

        private byte[] answer(int cmd, Map<Integer, String> in) {
            Map<Integer, byte[]> out = new LinkedHashMap<>();
            switch (cmd) {
                case 0x01: // device info: terminal, KSN, reader without key pad
                    out.put(1, ("AF01" + device.getAddress().replace(":", "")).getBytes());
                    out.put(7, "FFFF0000000002".getBytes());
                    out.put(8, new byte[]{2});
                    break;
                case 0x03: // ready
                    out.put(1, new byte[]{0});
                    break;
                case 0x04: // a stripe card is swiped
                    out.put(1, new byte[]{1});
                    break;
                case 0x05: // the stripe: status, random, PAN (BCD), expiry, card type, track lengths, tracks
                    transLogo = in.get(1);
                    out.put(1, new byte[]{0});
                    out.put(4, new byte[]{0x12, 0x34, 0x56, 0x78});
                    out.put(5, bcd(pan));
                    out.put(6, bcd("2912"));
                    out.put(8, new byte[]{1});
                    out.put(9, new byte[]{0x25});
                    out.put(10, cardData(pan, "", transLogo, "").getBytes());
                    break;
                case 0x0A: // MAC over the data: its bytes folded by XOR into eight
                    byte[] mac = new byte[8];
                    byte[] data = in.get(2).getBytes();
                    for (int i = 0; i < data.length; i++) mac[i % 8] ^= data[i];
                    out.put(1, mac);
                    break;
                default:
                    return frame(cmd, 1, out);
            }
            return frame(cmd, 0, out);
        }

        private static byte[] bcd(String digits) {
            String d = digits.length() % 2 == 0 ? digits : digits + "F";
            byte[] b = new byte[d.length() / 2];
            for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(d.substring(2 * i, 2 * i + 2), 16);
            return b;
        }
    }

    private FlmReaders() {
    }
}
