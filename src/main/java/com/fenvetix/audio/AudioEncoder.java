package com.fenvetix.audio;

/**
 * Turns a command frame into the sound played to the reader: 8-bit stereo samples at 44100 Hz in
 * the F2F code Demodulator reads, the right channel the inverse of the left. A frame is the
 * command's code, a flags byte (1 encryption, 2 key flag), its parameters and the XOR checksum.
 */
public final class AudioEncoder {
    private static final int CELL = 20;

    static byte[] encode(Command command, boolean useEncryption, boolean keyFlag) {
        return modulate(frame(command, (useEncryption ? 1 : 0) | (keyFlag ? 2 : 0), new byte[0]));
    }

    /**
     * The working keys go as their index, then each key and its check value, in hex.
     */
    static byte[] encode(Command command, boolean keyFlag, int index, String[] keys, String[] checkValues) {
        StringBuilder hex = new StringBuilder(String.format("%02X", index & 255));
        for (int i = 0; keys != null && i < keys.length; i++) {
            hex.append(keys[i]).append(checkValues[i]);
        }
        byte[] params = new byte[hex.length() / 2];
        for (int i = 0; i < params.length; i++) {
            params[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return modulate(frame(command, keyFlag ? 2 : 0, params));
    }

    private static byte[] frame(Command command, int flags, byte[] params) {
        byte[] frame = new byte[params.length + 3];
        frame[0] = (byte) command.code;
        frame[1] = (byte) flags;
        System.arraycopy(params, 0, frame, 2, params.length);
        for (int i = 0; i < frame.length - 1; i++) {
            frame[frame.length - 1] ^= frame[i];
        }
        return frame;
    }

    /**
     * 20 zero bits, a start bit, the bytes low bit first, then 20 zero bits again.
     */
    public static byte[] modulate(byte[] frame) {
        int bitCount = 41 + frame.length * 8;
        byte[] samples = new byte[bitCount * CELL * 2];
        int level = 1;
        int at = 0;
        for (int b = 0; b < bitCount; b++) {
            int data = b - 21;
            boolean one = b == 20 || (data >= 0 && data < frame.length * 8 && (frame[data / 8] >> (data % 8) & 1) == 1);
            level = -level;
            for (int s = 0; s < CELL; s++) {
                if (one && s == CELL / 2) {
                    level = -level;
                }
                samples[at++] = (byte) (128 + 100 * level);
                samples[at++] = (byte) (128 - 100 * level);
            }
        }
        return samples;
    }
}
