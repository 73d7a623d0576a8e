package com.fenvetix.audio;

/**
 * Reads the reader's answer out of recorded samples. It is sent in F2F (two-frequency) code: every
 * bit cell starts with a level change, and a 1 has one more in its middle. A run of 0 bits comes
 * first, from which the cell length is learnt, then a 1 as start bit, then the bytes, low bit
 * first. AudioEncoder writes the same code.
 */
public final class Demodulator {

    /**
     * Up to maxSize bytes, one per char; empty when no frame was found. setting (1, 2 or 4) sets
     * how far the signal must swing, as a part of its peak, to count as a level change: quiet
     * microphones need a larger setting.
     */
    public static char[] demodulate(short[] samples, int length, int setting, int maxSize) {
        int peak = 0;
        for (int i = 0; i < length; i++) {
            peak = Math.max(peak, Math.abs(samples[i]));
        }
        int threshold = peak / (4 * setting);
        if (threshold == 0) {
            return new char[0];
        }
        // the positions of the level changes, with hysteresis
        int[] changes = new int[length];
        int count = 0;
        int level = 0;
        for (int i = 0; i < length; i++) {
            int now = samples[i] > threshold ? 1 : samples[i] < -threshold ? -1 : level;
            if (now != level) {
                if (level != 0) {
                    changes[count++] = i;
                }
                level = now;
            }
        }
        if (count < 10) {
            return new char[0];
        }
        // the cell length from the first eight 0 bits
        double cell = (changes[8] - changes[0]) / 8.0;
        char[] bytes = new char[maxSize];
        int size = 0;
        int bits = 0;
        int value = 0;
        boolean started = false;
        for (int i = 1; i < count && size < maxSize; i++) {
            double interval = changes[i] - changes[i - 1];
            int bit;
            if (interval > cell * 0.75) {
                bit = 0;
                cell = (cell * 3 + interval) / 4;
            } else if (i + 1 < count && changes[i + 1] - changes[i - 1] > cell * 0.75) {
                bit = 1;
                cell = (cell * 3 + changes[i + 1] - changes[i - 1]) / 4;
                i++;
            } else {
                break;
            }
            if (!started) {
                started = bit == 1;
                continue;
            }
            value |= bit << bits++;
            if (bits == 8) {
                bytes[size++] = (char) value;
                bits = 0;
                value = 0;
            }
        }
        char[] frame = new char[size];
        System.arraycopy(bytes, 0, frame, 0, size);
        return frame;
    }
}
