/*
 * Plain stand-in for the LKL Wi-Fi pay modem (a device that cannot be had here), at the stream pair of its link
 * (com.fenvetix.protocol.ProtocolSession). It reads the request frames the driver writes and checks them with the
 * driver's own PacketCodec (55 AA, type 51, index, length, command, parameters, XOR, CC 33), then answers in a frame
 * of the same codec: to 05/06 (magnetic card) the card swiped through it (`pan`) as seven fields, each a length byte
 * and its bytes (format id, KSN, tracks, random number, masked PAN, expiry, service code); with no card, an error
 * frame (type 45) with code 10; to a bad frame or another command, an error frame with the codec's code. Frames of
 * com.fenvetix.protocol.ReaderFrameCodec (8D, length, command, sequence, XOR) get its answers (8F ...): 22 the card
 * present (or 24 timeout with none), 23 the card's data (app 0, name, id, pages, label, card number, data, flag,
 * seed), 25 finish. It encrypts nothing.
 */
package standin;

import com.fenvetix.protocol.ProtocolSession;
import com.fenvetix.protocol2.PacketCodec;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class PayModem {
    /** The card swiped through it; none while pan is null. */
    public String pan, expiry = "2512";
    /** The commands it was sent, in hex. */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());

    private final ByteArrayOutputStream request = new ByteArrayOutputStream();
    private final LinkedBlockingQueue<Byte> answer = new LinkedBlockingQueue<>();

    /** Links it as the driver's current session. */
    public ProtocolSession connect() {
        return ProtocolSession.current = new ProtocolSession(new InputStream() {
            @Override
            public int read() {
                try {
                    return answer.take() & 255;
                } catch (InterruptedException e) {
                    return -1;
                }
            }

            @Override
            public int read(byte[] b, int off, int len) {
                int n = 0;
                do b[off + n++] = (byte) read(); while (n < len && !answer.isEmpty());
                return n;
            }
        }, new OutputStream() {
            @Override
            public void write(int b) {
                request.write(b);
            }

            @Override
            public void flush() {
                handle();
            }
        });
    }

    private void handle() {
        byte[] frame = request.toByteArray();
        if (frame.length > 0 && frame[0] == (byte) 0x8D) {
            request.reset();
            commands.add(String.format("%02X", frame[3]));
            byte[] data = frame[3] == 0x23 && pan != null ? data() : new byte[0];
            byte command = frame[3] == 0x22 && pan == null ? 0x24 : frame[3];
            byte[] reply = new byte[data.length + (command == 0x22 ? 6 : 5)];
            reply[0] = (byte) 0x8F;
            reply[2] = (byte) (reply.length - 4);
            reply[3] = command;
            System.arraycopy(data, 0, reply, 4, data.length);
            for (int i = 0; i < reply.length - 1; i++) reply[reply.length - 1] ^= reply[i];
            for (byte b : reply) answer.add(b);
            return;
        }
        PacketCodec codec = new PacketCodec();
        int result = frame.length > 6 ? codec.parseRequest(frame, frame[6], (byte) 0) : 2;
        if (result == 2) return;
        request.reset();
        byte command = frame[6];
        commands.add(String.format("%02X", command));
        byte[] reply;
        if (result != 0) {
            reply = codec.buildResponse(frame[3], command, (byte) 0x45, codec.getResponse() == null ? (byte) 2 : codec.getResponse()[1], null);
        } else if (command != 0x05 && command != 0x06) {
            reply = codec.buildResponse(frame[3], command, (byte) 0x45, (byte) 0x04, null);
        } else if (pan == null) {
            reply = codec.buildResponse(frame[3], command, (byte) 0x45, (byte) 0x10, null);
        } else {
            String masked = pan.substring(0, 6) + pan.substring(6, pan.length() - 4).replaceAll(".", "*") + pan.substring(pan.length() - 4);
            StringBuilder track = new StringBuilder(pan + "D" + expiry + "201");
            while (track.length() % 16 != 0) track.append('F');
            ByteArrayOutputStream fields = new ByteArrayOutputStream();
            for (byte[] field : new byte[][]{ascii("36"), AudioJackReader.KSN, AudioJackReader.hex(track.toString()),
                    AudioJackReader.hex("5F3C"), ascii(masked), ascii(expiry), ascii("201")}) {
                fields.write(field.length);
                fields.write(field, 0, field.length);
            }
            reply = codec.buildResponse(frame[3], command, (byte) 0x41, (byte) 0, fields.toByteArray());
        }
        for (byte b : reply) answer.add(b);
    }

    /** ReaderFrameCodec's data of app 0: the PAN as card number and its last eight digits as id. */
    private byte[] data() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] name = ascii("LKL"), id = AudioJackReader.hex(pan.substring(pan.length() - 8)), label = ascii("CARD");
        byte[] card = AudioJackReader.hex(pan.length() % 2 == 0 ? pan : pan + "F");
        out.write(0);
        out.write(name.length);
        out.write(name, 0, name.length);
        out.write(id.length);
        out.write(id, 0, id.length);
        for (int page : new int[]{1, 1, 8}) {
            out.write(0);
            out.write(page);
        }
        out.write(label.length);
        out.write(label, 0, label.length);
        out.write(card.length);
        out.write(card, 0, card.length);
        out.write(new byte[8], 0, 8);
        out.write(ascii("0001"), 0, 4);
        out.write(0);
        return out.toByteArray();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
