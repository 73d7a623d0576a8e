// Plain stand-in for the Witsi ARQ terminal (a device that cannot be had), at the lowest layer the driver touches:
// the stream pair of the link under DataTransmit, as a Bluetooth or serial socket gives it. It cuts out the frames
// the driver writes (start byte, 0x81 0x01, sequence, type, id, BCD length, data, CRC16 low byte first, end byte),
// drops those with a bad CRC, keeps the core of each (type, id, length, data, in hex) in `frames`, and answers the
// commands below from the request and its own state, in a frame of the same layout: type, id, length, 2-byte
// respond code, data. Other commands, and the driver's replies to notices, get no answer.
//   0x01 LCD: clear, string (rows kept in `screen` by y)      0x03 magstripe read of the card at `pan`
//   0x04 IC card: present, power up, APDU, power down          0x06 DES, 3DES, PIN cipher with a loaded work key
//   0x09 printer: text goes on `paper` at start               0x0A keys: clear, main and work key, current group
//   0x0C update: tag, data packets (SHA-256 checked), start    0xE0 EMV start and tag data; 0xE3 PIN entry of `pin`
// Work key types: 1 PIN, 2 MAC, 3 data; a work key arrives encrypted under its group's main key. PIN blocks are
// ISO 9564 format 0. EMV result: 0 approved offline, 1 online requested (when the caller forces online).
package android.witsi.arqII;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ArqTerminal {
    /** The card in the reader (PAN, expiry YYMM); no card while pan is null. */
    public String pan;
    public String expiry = "2512";
    /** What the cardholder types at a PIN prompt: null nobody (timeout), "" bypass. */
    public String pin;
    /** How many of the next answers go out with a broken CRC. */
    public int badCrc;
    public final List<String> frames = Collections.synchronizedList(new ArrayList<String>());
    public final Map<Integer, String> screen = new TreeMap<>();
    public final StringBuilder paper = new StringBuilder();

    private static final Charset GBK = Charset.forName("GBK");
    private static final String AID = "A000000333010101";
    private final ByteArrayOutputStream rx = new ByteArrayOutputStream();
    private final ByteArrayOutputStream tx = new ByteArrayOutputStream();
    private final Map<Integer, byte[]> keys = new HashMap<>();
    private final Map<Integer, byte[]> tags = new HashMap<>();
    private final StringBuilder printBuf = new StringBuilder();
    private final ByteArrayOutputStream file = new ByteArrayOutputStream();
    private byte[] fileSha;
    private int keyType, group = -1, packets;
    private boolean powered, fileOk;

    private final InputStream in = new InputStream() {
        @Override
        public int available() {
            synchronized (tx) {
                return tx.size();
            }
        }

        @Override
        public int read(byte[] b, int off, int len) {
            synchronized (tx) {
                byte[] all = tx.toByteArray();
                int n = Math.min(len, all.length);
                System.arraycopy(all, 0, b, off, n);
                tx.reset();
                tx.write(all, n, all.length - n);
                return n;
            }
        }

        @Override
        public int read() {
            byte[] b = new byte[1];
            return read(b, 0, 1) == 1 ? b[0] & 0xFF : -1;
        }
    };

    private final OutputStream out = new OutputStream() {
        @Override
        public void write(int b) {
            synchronized (rx) {
                rx.write(b);
                cut();
            }
        }

        @Override
        public void write(byte[] b, int off, int len) {
            synchronized (rx) {
                rx.write(b, off, len);
                cut();
            }
        }
    };

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    /** Answers each whole frame received so far and keeps the rest for the next write. */
    private void cut() {
        byte[] b = rx.toByteArray();
        int i = 0;
        while (i + 8 <= b.length) {
            if (b[i] != 0x02) {
                i++;
                continue;
            }
            int len = (int) ArqConverts.bcd2Dec(b, i + 6, 2);
            int end = i + 8 + len + 2;
            if (end >= b.length) {
                break;
            }
            int crc = CRC16.crc16((short) 0, b, i + 1, 7 + len) & 0xFFFF;
            if (crc == ((b[end - 2] & 0xFF) | (b[end - 1] & 0xFF) << 8) && b[end] == 0x03) {
                byte[] core = Arrays.copyOfRange(b, i + 4, end - 2);
                frames.add(ArqConverts.bytesToHexString(core, 0, core.length));
                try {
                    reply(b[i + 3], core);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                i = end + 1;
            } else {
                i++;
            }
        }
        rx.reset();
        rx.write(b, i, b.length - i);
    }

    private void reply(byte seq, byte[] core) throws Exception {
        byte[] d = Arrays.copyOfRange(core, 4, core.length);
        byte[] a = answer((core[0] & 0xFF) << 8 | core[1] & 0xFF, d);
        if (a == null) {
            return;
        }
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(new byte[]{0x02, (byte) 0x81, 0x01, seq, core[0], core[1]});
        f.write(bcd(a.length, 2));
        f.write(a);
        byte[] b = f.toByteArray();
        int crc = CRC16.crc16((short) 0, b, 1, b.length - 1) & 0xFFFF;
        if (badCrc > 0) {
            badCrc--;
            crc ^= 0xFF;
        }
        f.write(crc);
        f.write(crc >> 8);
        f.write(0x03);
        synchronized (tx) {
            tx.write(f.toByteArray());
        }
    }

    /** Respond code and data of the answer to command (type << 8 | id), or null for none. */
    private byte[] answer(int cmd, byte[] d) throws Exception {
        switch (cmd) {
            case 0x0101:
                screen.clear();
                return ok();
            case 0x0107:
                screen.put(d[1] & 0xFF, new String(d, 4, bcdAt(d, 2), GBK));
                return ok();
            case 0x0301:
                return pan == null ? err(0x0302) : ok(magstripe(d[0]));
            case 0x0401:
                return ok(new byte[]{(byte) (pan == null ? 0 : 1), 0, 0, 0, 0});
            case 0x0402:
                powered = d[0] == 0 && pan != null;
                return powered ? ok(withLen(hex("3B6800000073C84013009000"))) : err(0x0402);
            case 0x0403:
                return powered ? ok(withLen(apdu(Arrays.copyOfRange(d, 3, 3 + bcdAt(d, 1))))) : err(0x0403);
            case 0x0404:
                powered = false;
                return ok();
            case 0x0603:
                return ok(des(d[0], Arrays.copyOfRange(d, 1, 9), Arrays.copyOfRange(d, 9, d.length)));
            case 0x0604:
                return ok(des(d[0], Arrays.copyOfRange(d, 2, 2 + d[1]), Arrays.copyOfRange(d, 2 + d[1], d.length)));
            case 0x0606:
                return pinBlock(d[0] & 0xFF, new String(d, 2, d[1]), new String(d, 3 + d[1], d[2 + d[1]]));
            case 0x0901:
                printBuf.setLength(0);
                return ok();
            case 0x0902:
            case 0x0904:
            case 0x0907:
            case 0x0908:
                return ok();
            case 0x0903:
                return ok(new byte[]{0});
            case 0x0905:
                printBuf.append(new String(d, 2, bcdAt(d, 0), GBK));
                return ok();
            case 0x0909:
                paper.append(printBuf);
                printBuf.setLength(0);
                return ok();
            case 0x0A01:
                keys.clear();
                group = -1;
                return ok();
            case 0x0A03:
                keys.put(d[1] << 8, Arrays.copyOfRange(d, 3, 3 + d[2]));
                return ok();
            case 0x0A04:
                byte[] main = keys.get(d[1] << 8);
                if (main == null) {
                    return err(0x0A07);
                }
                keys.put(d[1] << 8 | d[2], des(1, main, Arrays.copyOfRange(d, 4, 4 + d[3])));
                return ok();
            case 0x0A05:
                if (!keys.containsKey(d[1] << 8)) {
                    return err(0x0A02);
                }
                keyType = d[0];
                group = d[1];
                return ok();
            case 0x0A06:
                return group < 0 ? err(0x0A08) : ok(new byte[]{(byte) keyType, (byte) group});
            case 0x0C01:
                fileSha = Arrays.copyOfRange(d, 2 + d[1], 34 + d[1]);
                file.reset();
                packets = 0;
                fileOk = false;
                return ok();
            case 0x0C02:
                return update(d);
            case 0x0C03:
                return fileOk ? ok() : err(0x0B05);
            case 0xE001:
                return pan == null ? err(0xE002) : emv(d);
            case 0xE002:
                tags.clear();
                return ok();
            case 0xE003:
                ByteArrayOutputStream tlv = new ByteArrayOutputStream();
                for (int i = 0; i < d[0]; i++) {
                    int tag = (d[1 + 2 * i] & 0xFF) << 8 | d[2 + 2 * i] & 0xFF;
                    byte[] v = tags.get(tag);
                    if (v != null) {
                        if (tag > 0xFF) {
                            tlv.write(tag >> 8);
                        }
                        tlv.write(tag);
                        tlv.write(v.length);
                        tlv.write(v);
                    }
                }
                return ok(withLen(tlv.toByteArray()));
            case 0xE303:
                if (pin == null) {
                    return err(0x8330);
                }
                if (pin.isEmpty()) {
                    return err(0x832E);
                }
                return pinBlock(group, pin, new String(d, 6, d[5], GBK));
            default:
                return null;
        }
    }

    private byte[] magstripe(int flag) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0);
        b.write(hex((pan + "FFFFFFFFFFFFFFFFFFFF").substring(0, 20)));
        b.write((expiry + "201").getBytes());
        String[] tracks = {"B" + pan + "^STAND IN/CARD^" + expiry + "201", pan + "=" + expiry + "2010000000000", ""};
        for (int t = 0; t < 3; t++) {
            byte[] track = (flag & 1 << t) != 0 ? tracks[t].getBytes() : new byte[0];
            b.write(track.length);
            b.write(track);
        }
        return b.toByteArray();
    }

    /** The card's answer to one APDU: SELECT of its application, GET CHALLENGE, or "not supported". */
    private byte[] apdu(byte[] c) throws Exception {
        if (c.length > 5 && (c[1] & 0xFF) == 0xA4 && c[2] == 0x04) {
            String name = ArqConverts.bytesToHexString(c, 5, c[4]);
            if (!AID.startsWith(name)) {
                return hex("6A82");
            }
            return hex("6F0C8408" + AID + "A5009000");
        }
        if (c.length == 5 && (c[1] & 0xFF) == 0x84) {
            byte[] r = new byte[c[4] + 2];
            new SecureRandom().nextBytes(r);
            r[c[4]] = (byte) 0x90;
            r[c[4] + 1] = 0;
            return r;
        }
        return hex("6D00");
    }

    private byte[] emv(byte[] d) throws Exception {
        tags.clear();
        tags.put(0x9F02, Arrays.copyOfRange(d, 7, 13));
        tags.put(0x9F03, Arrays.copyOfRange(d, 13, 19));
        tags.put(0x9A, Arrays.copyOfRange(d, 20, 23));
        tags.put(0x9C, new byte[]{d[1]});
        tags.put(0x5A, hex(pan.length() % 2 == 0 ? pan : pan + "F"));
        tags.put(0x5F24, hex(expiry + "31"));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(bcd(10000, 4));
        b.write(bcd(10000 + d[5], 4));
        b.write(new byte[]{0, 0, 0, 0, 0, 0});
        return ok(b.toByteArray());
    }

    private byte[] update(byte[] d) throws Exception {
        boolean last = d[0] == (byte) 0xFF && d[1] == (byte) 0xFF;
        if (last || ArqConverts.bcd2Dec(d, 0, 2) == packets + 1) {
            file.write(d, 4, bcdAt(d, 2));
            packets++;
        }
        if (!last) {
            return ok(bcd(packets, 2));
        }
        fileOk = Arrays.equals(fileSha, MessageDigest.getInstance("SHA-256").digest(file.toByteArray()));
        return fileOk ? ok(new byte[]{(byte) packets, (byte) (packets >> 8)}) : err(0x0C02);
    }

    /** ISO 9564 format 0 block of the PIN and account, under the PIN key of the key group. */
    private byte[] pinBlock(int grp, String p, String account) throws Exception {
        byte[] key = keys.get(grp << 8 | 1);
        if (key == null) {
            return err(0x0A07);
        }
        String digits = ("0000000000000" + account).substring(account.length());
        byte[] block = hex((String.format("0%X", p.length()) + p + "FFFFFFFFFFFFFF").substring(0, 16));
        byte[] acc = hex("0000" + digits.substring(0, 12));
        for (int i = 0; i < 8; i++) {
            block[i] ^= acc[i];
        }
        return ok(des(0, key, block));
    }

    /** DES or 3DES by key length, ECB; hs 0 encrypts, anything else decrypts. A double-length key is K1 K2 K1. */
    private static byte[] des(int hs, byte[] key, byte[] data) throws Exception {
        String alg = key.length == 8 ? "DES" : "DESede";
        if (key.length == 16) {
            key = Arrays.copyOf(key, 24);
            System.arraycopy(key, 0, key, 16, 8);
        }
        Cipher c = Cipher.getInstance(alg + "/ECB/NoPadding");
        c.init(hs == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, alg));
        return c.doFinal(data);
    }

    private static byte[] ok(byte[]... data) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(new byte[2]);
        for (byte[] x : data) {
            b.write(x);
        }
        return b.toByteArray();
    }

    private static byte[] err(int respond) {
        return new byte[]{(byte) (respond >> 8), (byte) respond};
    }

    private static byte[] withLen(byte[] data) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(bcd(data.length, 2));
        b.write(data);
        return b.toByteArray();
    }

    private static int bcdAt(byte[] d, int offset) {
        return (int) ArqConverts.bcd2Dec(d, offset, 2);
    }

    private static byte[] bcd(long value, int len) {
        byte[] b = new byte[len];
        ArqConverts.dec2Bcd(value, b, len);
        return b;
    }

    private static byte[] hex(String s) {
        return ArqConverts.hexStringToBytes(s);
    }
}
