/*
 * Plain stand-in for the LKL audio-jack card readers (devices that cannot be had here), at the lowest layer their
 * drivers touch under Robolectric: the sound the phone plays (AudioTrack writes, through ShadowAudioTrack) and the
 * sound its microphone records (AudioRecord reads, through ShadowAudioRecord, paced in real time). It demodulates
 * each command frame the drivers play (the F2F code of com.fenvetix.audio.AudioEncoder and Demodulator) and answers
 * in the same code after a short pause, computed from the command, the card swiped through it (`pan`, `expiry`,
 * `name`; none while pan is null) and the PIN typed on its keypad (`pin`). It encrypts nothing.
 *   com.fenvetix.audio frames [code, flags, params, XOR]: 00 firmware 1.0.3, 09 battery 4.0 V, 02 KSN, F1 the card
 *   (format 0x36), 98 PIN entry: one 98 frame per key, 98 with 0D at OK, then 99 with the KSN and ISO 9564-0 block.
 *   com.fenvetix.audio2 frames [86, command, XOR], answered [86, type, length, payload, XOR]: 2 KSN, 1 the card
 *   (KSN, tracks, random number, tracks 1-3, extra, each a length byte and its bytes).
 * Plugging it in turns the wired headset on and broadcasts the plug, with its microphone.
 */
package standin;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;

import com.fenvetix.audio.AudioEncoder;
import com.fenvetix.audio.Demodulator;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AudioJackReader implements ShadowAudioTrack.OnAudioDataWrittenListener, ShadowAudioRecord.AudioRecordSourceProvider {
    public static final byte[] KSN = hex("FFFF9876543210E00001");

    /** The card swiped through it (PAN, expiry YYMM, cardholder name); none while pan is null. */
    public String pan, expiry = "2512", name = "ZHANG/SAN";
    /** The PIN typed on its keypad at a PIN prompt. */
    public String pin;
    /** The command frames heard, in hex. */
    public final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    private final Map<AudioTrack, ByteArrayOutputStream> played = Collections.synchronizedMap(new WeakHashMap<AudioTrack, ByteArrayOutputStream>());
    private short[] microphone = new short[0];
    private int recorded;

    public void plugIn(Context context) {
        ShadowAudioTrack.addAudioDataListener(this);
        ShadowAudioRecord.setSourceProvider(this);
        plug(context, 1);
    }

    public void unplug(Context context) {
        plug(context, 0);
        ShadowAudioTrack.removeAudioDataListener(this);
        ShadowAudioRecord.clearSource();
    }

    private static void plug(Context context, int state) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(state == 1);
        context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state).putExtra("microphone", state));
    }

    @Override
    public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
        ByteArrayOutputStream sound = played.get(track);
        if (sound == null) played.put(track, sound = new ByteArrayOutputStream());
        sound.write(data, 0, data.length);
        byte[] bytes = sound.toByteArray();
        int channels = format.getChannelCount();
        short[] samples = new short[bytes.length / channels];
        for (int i = 0; i < samples.length; i++) samples[i] = (short) ((bytes[i * channels] & 255) - 128);
        char[] frame = Demodulator.demodulate(samples, samples.length, 1, 64);
        int xor = 0;
        for (int n = 0; n < frame.length; n++) {
            xor ^= frame[n];
            if (n >= 2 && xor == 0) {
                played.remove(track);
                StringBuilder command = new StringBuilder();
                for (int i = 0; i <= n; i++) command.append(String.format("%02X", (int) frame[i]));
                heard.add(command.toString());
                answer(frame, track.getSampleRate());
                return;
            }
        }
    }

    private void answer(char[] command, int rate) {
        if (command[0] == 0x86) {
            if (command[1] == 2) say(rate, 0.1, concat(hex("8602"), lengthed(KSN)));
            else if (command[1] == 1 && pan != null) {
                byte[] payload = concat(lengthed(KSN), lengthed(track2()), lengthed(hex("5F3C")), lengthed(new byte[0]),
                        lengthed((pan + "=" + expiry + "201").getBytes(StandardCharsets.US_ASCII)), lengthed(new byte[0]), lengthed(new byte[0]));
                say(rate, 0.3, concat(hex("8601"), new byte[]{(byte) payload.length}, payload));
            }
        } else if (command[0] == 0x00) {
            say(rate, 0.1, hex("000401000318"));
        } else if (command[0] == 0x09) {
            say(rate, 0.1, hex("09020FA0"));
        } else if (command[0] == 0x02) {
            say(rate, 0.1, concat(hex("020A"), KSN));
        } else if (command[0] == 0xF1 && pan != null) {
            say(rate, 0.3, card());
        } else if (command[0] == 0x98 && pin != null) {
            for (int i = 1; i <= pin.length(); i++) say(rate, 0.3, new byte[]{(byte) 0x98, 1, (byte) i});
            say(rate, 0.3, hex("98010D"));
            say(rate, 0.3, concat(hex("9912"), KSN, pinBlock()));
        }
    }

    /** Format 0x36: PAN length, first six and last four digits, expiry, name, KSN, track 2 length twice, track 2. */
    private byte[] card() {
        byte[] frame = new byte[167];
        frame[0] = 0x36;
        frame[1] = (byte) pan.length();
        System.arraycopy(hex(pan.substring(0, 6) + pan.substring(pan.length() - 4)), 0, frame, 2, 5);
        frame[7] = hex(expiry)[1];
        frame[8] = hex(expiry)[0];
        byte[] holder = (name + "^^^^^^^^^^^^^^^^^^^^^^^^^^").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(holder, 0, frame, 9, 26);
        System.arraycopy(KSN, 0, frame, 35, 10);
        frame[45] = frame[46] = (byte) (pan.length() + 8);
        byte[] track = track2();
        System.arraycopy(track, 0, frame, 47, track.length);
        return frame;
    }

    /** Track 2 packed two digits a byte, '=' as D, padded with F. */
    private byte[] track2() {
        StringBuilder t = new StringBuilder(pan + "D" + expiry + "201");
        while (t.length() % 16 != 0) t.append('F');
        return hex(t.toString());
    }

    /** ISO 9564 format 0: the PIN field XOR the 12 PAN digits before the check digit. */
    private byte[] pinBlock() {
        StringBuilder field = new StringBuilder(String.format("%02d", pin.length())).append(pin);
        while (field.length() < 16) field.append('F');
        byte[] block = hex(field.toString()), account = hex("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
        for (int i = 0; i < 8; i++) block[i] ^= account[i];
        return block;
    }

    /** Queues the frame, with its XOR, for the microphone after a pause of that many seconds. */
    private synchronized void say(int rate, double pause, byte[] frame) {
        byte[] withXor = new byte[frame.length + 1];
        System.arraycopy(frame, 0, withXor, 0, frame.length);
        for (byte b : frame) withXor[frame.length] ^= b;
        byte[] sound = AudioEncoder.modulate(withXor);
        int silence = (int) (pause * rate), at = microphone.length;
        short[] more = new short[at + silence + sound.length / 2];
        System.arraycopy(microphone, 0, more, 0, at);
        for (int i = 0; i < sound.length / 2; i++) more[at + silence + i] = (short) (((sound[2 * i] & 255) - 128) * 200);
        microphone = more;
    }

    @Override
    public ShadowAudioRecord.AudioRecordSource get(final AudioRecord record) {
        return new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size * 1000L / record.getSampleRate());
                } catch (InterruptedException e) {
                    return 0;
                }
                synchronized (AudioJackReader.this) {
                    for (int i = 0; i < size; i++) buffer[offset + i] = recorded < microphone.length ? microphone[recorded++] : 0;
                }
                return size;
            }
        };
    }

    private static byte[] lengthed(byte[] field) {
        return concat(new byte[]{(byte) field.length}, field);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }
}
