// Stand-in for the JHL A80/M60 reader SDK's JHLEmv (not served by any registry). A plain reader: a scan
// finds one reader (deviceName), it connects at once, and startPOS answers as after a swipe (cardType 0)
// or an inserted IC card (other values) of the card cardNumber, with track data built from the order given.
// Events are posted to the main thread.
package com.jhl.jhlemv;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jhl.bluetooth.ibridge.BluetoothIBridgeDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class JHLEmv {
    /** the reader a scan finds; "JHLA..." is an A80, "JHLM..." an M60 */
    public static String deviceName = "JHLA80";
    public static String deviceAddress = "00:11:22:33:44:55";
    /** the card the reader reads */
    public static String cardNumber = "6222020000000001";

    private static JHLEmv instance;

    private JHLEmvCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothDevice connected;
    private Runnable pending;

    public static JHLEmv sharedJHLEMV(JHLEmvCallback callback, Context context) {
        if (instance == null) {
            instance = new JHLEmv();
        }
        instance.callback = callback;
        return instance;
    }

    public void scanBTListDevice(int seconds) {
        final ArrayList<BluetoothIBridgeDevice> found = new ArrayList<BluetoothIBridgeDevice>();
        found.add(new BluetoothIBridgeDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress), deviceName));
        handler.post(new Runnable() {
            public void run() {
                callback.onDeviceFoundList(found);
            }
        });
    }

    public void stopScanBT() {
    }

    public void connectBT(final BluetoothDevice device, int timeoutSeconds) {
        connected = device;
        handler.post(new Runnable() {
            public void run() {
                callback.onJHLEMVBTConnected(device);
            }
        });
    }

    public void disconnectBT() {
        if (connected != null) {
            connected = null;
            handler.post(new Runnable() {
                public void run() {
                    callback.onJHLEMVBTDisconnected();
                }
            });
        }
    }

    /** encTrack is the hex of "orderNo|transNo|amount|track 2" (amount in fen), pan the card number. */
    public void startPOS(String orderNo, String transNo, Long amount, final int cardType) {
        if (!isConnected()) {
            return;
        }
        String track2 = cardNumber + "D2912101";
        String plain = orderNo + "|" + transNo + "|" + amount + "|" + track2;
        StringBuilder hex = new StringBuilder();
        for (byte b : plain.getBytes()) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        final Map<String, String> data = new HashMap<String, String>();
        data.put("pan", cardNumber);
        data.put("encTrack", hex.toString());
        callback.onJHLEMVWaitingForCard();
        pending = new Runnable() {
            public void run() {
                pending = null;
                if (cardType == 0) {
                    callback.onJHLEMVTrackData(data);
                } else {
                    callback.onJHLEMVICData(data);
                }
            }
        };
        handler.post(pending);
    }

    /** Ends a startPOS still waiting for its card. */
    public void cancelPinInput() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
            callback.onJHLEMVPOSCancel(true);
        }
    }

    public void getCardNumber() {
        if (!isConnected()) {
            return;
        }
        handler.post(new Runnable() {
            public void run() {
                callback.onJHLCardNumber(cardNumber);
            }
        });
    }

    /** terminalId is "JHL0" and the reader's address without colons. */
    public void getDeviceInfo() {
        if (!isConnected()) {
            return;
        }
        final Map<String, String> info = new HashMap<String, String>();
        info.put("terminalId", "JHL0" + connected.getAddress().replace(":", ""));
        handler.post(new Runnable() {
            public void run() {
                callback.JHLEMVReturnDeviceInfo(info);
            }
        });
    }

    private boolean isConnected() {
        if (connected == null) {
            handler.post(new Runnable() {
                public void run() {
                    callback.onJHLEMVDeviceNotConnect();
                }
            });
            return false;
        }
        return true;
    }
}
