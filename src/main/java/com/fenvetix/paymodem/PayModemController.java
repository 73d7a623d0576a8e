/*
 * start checks for a session, marks the state as recording and runs read on a new thread. read
 * sends the command, decodes the reply and queues events through post, which runs each listener
 * call on the main thread. stop only sets a flag that read checks after the blocking command
 * returns, so the command itself always completes. The command's sequence number and its reply
 * live in CodecUtil's static fields, which any other user of CodecUtil also sees.
 */
package com.fenvetix.paymodem;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvetix.protocol.ProtocolSession;
import com.fenvetix.protocol.util.CodecUtil;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * The Wi-Fi pay modem, reached through ProtocolSession.current. start() asks it for one magnetic
 * card read (command 0x06) on a worker thread and reports on the main thread. The answer's
 * parameters are seven fields, each a length byte and its bytes: format id, KSN, encrypted
 * tracks, random number, masked PAN, expiry date and service code.
 */
public class PayModemController {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PayModemListener listener;
    /**
     * Volatile because read changes it on the worker thread while getState may run on another
     * thread.
     */
    private volatile PayModemState state = PayModemState.STATE_IDLE;
    /**
     * Set by stop from any thread and read by the worker only after the card command returns.
     */
    private volatile boolean stopped;
    private boolean detectDeviceChange;
    private String ksn;

    public PayModemController(Context context, PayModemListener listener) {
        this.listener = listener;
    }

    public PayModemState getState() {
        return state;
    }

    public String getKsn() {
        return ksn;
    }

    public boolean isDevicePresent() {
        return ProtocolSession.current != null;
    }

    public boolean isDetectDeviceChange() {
        return detectDeviceChange;
    }

    public void setDetectDeviceChange(boolean detect) {
        detectDeviceChange = detect;
    }

    public void start() {
        // With no session nothing starts: the listener hears onNoDeviceDetected on the main thread
        // and the state is left as it was.
        if (!isDevicePresent()) {
            handler.post(new Runnable() {
                public void run() {
                    listener.onNoDeviceDetected();
                }
            });
            return;
        }
        // Cleared before the thread starts, so a stop from an earlier read does not cancel this
        // one.
        stopped = false;
        state = PayModemState.STATE_RECORDING;
        new Thread(new Runnable() {
            public void run() {
                read();
            }
        }).start();
    }

    public void stop() {
        stopped = true;
    }

    public void release() {
        stop();
        // Clearing the shared session makes isDevicePresent false, so a later start reports no
        // device.
        ProtocolSession.current = null;
    }

    private void read() {
        post(0, null);
        // Cycles through 1 to 255: 7 becomes 8, 255 becomes 255 % 255 + 1 = 1, and 0 is never
        // sent.
        CodecUtil.sequence = CodecUtil.sequence % 255 + 1;
        boolean success = CodecUtil.readMagneticCard(CodecUtil.sequence);
        // The reply is taken from the static field the command filled; null means no answer
        // arrived and is reported as a timeout.
        byte[] data = CodecUtil.responseData;
        state = PayModemState.STATE_IDLE;
        // The checks run in order: a stop wins over any reply, then a missing reply, then an error
        // frame.
        if (stopped) {
            post(4, null);
        } else if (data == null) {
            post(5, null);
        } else if (!success) {
            post(3, PayModemDecodeResult.DECODE_SWIPE_FAIL);
        } else {
            String[] fields = new String[7];
            int offset = 0;
            try {
                for (int i = 0; i < fields.length; i++) {
                    // Each length is one unsigned byte, so & 255 turns 0xC8 into 200, not -56. For
                    // example, bytes 01 41 give field 0 the text "A". An index past the end of
                    // data throws and is reported as DECODE_COMM_ERROR.
                    int length = data[offset++] & 255;
                    // the KSN, the encrypted tracks and the random number are binary
                    fields[i] = i >= 1 && i <= 3 ? CodecUtil.toHexString(Arrays.copyOfRange(data, offset, offset + length))
                            : new String(data, offset, length, Charset.forName("US-ASCII"));
                    offset += length;
                }
            } catch (RuntimeException e) {
                post(3, PayModemDecodeResult.DECODE_COMM_ERROR);
                return;
            }
            // The KSN is kept for getKsn only after all seven fields have parsed.
            ksn = fields[1];
            // Both posts go to the same main-thread handler, so swipe-detected and decoding-start
            // reach the listener before the decoded data.
            post(1, null);
            post(2, fields);
        }
    }

    /**
     * Event codes: 0 waiting, 1 detected plus decoding, 2 decoded fields, 3 decode error, 4
     * interrupted, and any other code is a timeout.
     */
    private void post(final int event, final Object value) {
        handler.post(new Runnable() {
            public void run() {
                switch (event) {
                case 0:
                    listener.onWaitingForCardSwipe();
                    break;
                case 1:
                    listener.onCardSwipeDetected();
                    listener.onDecodingStart();
                    break;
                case 2:
                    String[] f = (String[]) value;
                    // The track lengths are the text lengths of the masked PAN, the expiry date
                    // and the service code, and the random number, field 3, comes after them.
                    listener.onDecodeCompleted(f[0], f[1], f[2], f[4].length(), f[5].length(),
                            f[6].length(), f[3], f[4], f[5], f[6]);
                    break;
                case 3:
                    listener.onDecodeError((PayModemDecodeResult) value);
                    break;
                case 4:
                    listener.onInterrupted();
                    break;
                default:
                    listener.onTimeout();
                }
            }
        });
    }
}
