package com.fenvetix.protocol.util;

import com.fenvetix.protocol.ProtocolSession;
import com.fenvetix.protocol.codec.TextCodec;
import com.fenvetix.protocol2.PacketCodec;

import java.io.IOException;
import java.util.Arrays;

/**
 * Reader commands over ProtocolSession.current: each call sends one request frame (packet index =
 * the task's sequence, command byte = the task's command) and waits for the answer frame.
 */
public class CodecUtil {
    /**
     * Packet index of the next request; CommandTask advances it, wrapping from 255 to 1.
     */
    public static int sequence = 0;
    /**
     * Parameters of the last answer (command and error code after an error frame), null when none
     * arrived.
     */
    public static byte[] responseData;

    public static boolean readIcCard(int sequence) {
        return request(sequence, 0x04, null);
    }

    public static boolean readMagneticCard(int sequence) {
        return request(sequence, 0x05, null);
    }

    public static String readMagneticCardEx(int sequence) {
        return request(sequence, 0x06, null) ? toHexString(responseData) : null;
    }

    public static void stopCardSearch(int sequence) {
        request(sequence, 0x07, null);
    }

    public static boolean verifyPin(byte pin, int sequence) {
        return request(sequence, 0x81, new byte[]{pin});
    }

    public static String readElectronicTicketCard(int sequence) {
        return request(sequence, 0x82, null) ? toHexString(responseData) : null;
    }

    public static String toHexString(byte[] bytes) {
        return bytes == null ? "" : TextCodec.toText(bytes);
    }

    private static boolean request(int sequence, int command, byte[] payload) {
        responseData = null;
        ProtocolSession session = ProtocolSession.current;
        if (session == null) {
            return false;
        }
        PacketCodec codec = new PacketCodec();
        try {
            session.write(codec.buildRequest((byte) sequence, (byte) command, payload));
            // 400 bytes is the longest frame parseResponse accepts; 10 the shortest
            byte[] buffer = new byte[400];
            int length = 0;
            while (length < buffer.length) {
                int n = session.read(buffer, length);
                if (n < 0) {
                    return false;
                }
                length += n;
                if (length >= 10) {
                    int result = codec.parseResponse(Arrays.copyOf(buffer, length));
                    if (result != 2) {
                        responseData = codec.getResponse();
                        return result == 0;
                    }
                }
            }
        } catch (IOException e) {
            Logger.getInstance().log("CodecUtil", e.toString());
        }
        return false;
    }
}
