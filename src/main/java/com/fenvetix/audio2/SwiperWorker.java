/*
 * Runs one command and answer exchange with an audio card swiper on its own thread and leaves the
 * results in the controller's fields. run and readKsn both go through exchange. exchange plays the
 * modulated command frame through AudioTrack while recording the microphone, keeps the samples
 * from the first loud block on, and hands them to parse for demodulation and a checksum test. run
 * then splits a card answer into its fields, posts one final event, and moves controller.state
 * from recording through decoding to idle. stop sets a volatile flag that the exchange loop reads
 * between 20 ms blocks.
 */
package com.fenvetix.audio2;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.fenvetix.audio.AudioEncoder;
import com.fenvetix.audio.Demodulator;

import java.nio.charset.Charset;

/**
 * One exchange with the swiper: the command [sync, command, checksum] is played in the code of
 * AudioEncoder, and the answer recorded until it ends, then demodulated. An answer is [sync, type,
 * length, payload, XOR checksum]: type 1 a card (KSN, encrypted tracks, random number, tracks 1 to
 * 3 and extra data, each a length byte and its bytes), type 2 the KSN, type 0x9E an error (code 2:
 * the swipe could not be decoded).
 */
class SwiperWorker implements Runnable {
    final AudioSwiperController controller;
    final AudioManager audioManager;
    /**
     * Set from another thread by stop. exchange checks it before each block, and run reports
     * EVENT_Interrupted when it is set. It is volatile so that the loop sees the write.
     */
    volatile boolean stopped;

    SwiperWorker(AudioSwiperController controller) {
        this.controller = controller;
        this.audioManager = (AudioManager) controller.context.getSystemService(Context.AUDIO_SERVICE);
    }

    void stop() {
        stopped = true;
    }

    /**
     * Asks for the KSN and waits for it, 3 s at most.
     */
    void readKsn() {
        // Cleared so that a stop left over from an earlier exchange does not end this one at once.
        stopped = false;
        char[] answer = exchange(2, 3000, false);
        // answer is null on a timeout or a failed read. Type 2 is the KSN answer, and its length
        // byte at index 2 says how many bytes follow from index 3.
        if (answer != null && answer[1] == 2) {
            controller.ksn = hex(answer, 3, answer[2]);
        }
    }

    @Override
    public void run() {
        controller.state = SwiperState.STATE_RECORDING;
        controller.startElapsedTimer();
        controller.postEvent(SwiperEvent.EVENT_WaitingForCardSwipe);
        // Blocks until the answer ends, the timeout passes or stop is called. The true flag makes
        // the first loud block post EVENT_CardSwipeDetected.
        char[] answer = exchange(controller.commandByte, controller.timeoutMs, true);
        controller.running = false;
        controller.decoding = true;
        controller.state = SwiperState.STATE_DECODING;
        String[] fields = new String[7];
        if (!stopped && answer != null && answer[1] == 1) {
            // Each of the seven fields is a length byte followed by that many bytes. For example,
            // answer[3]=10 makes fields[0] 20 hex digits taken from answer[4..13], and the next
            // length is read at answer[14].
            int at = 3;
            try {
                for (int i = 0; i < fields.length; i++) {
                    int length = answer[at++];
                    fields[i] = i < 3 ? hex(answer, at, length) : new String(bytes(answer, at, length), Charset.forName("US-ASCII"));
                    at += length;
                }
            } catch (RuntimeException e) {
                // A length byte that points past the end of the frame throws. The answer is then
                // replaced by an error frame with code 2, so it is reported as EVENT_DecodeError.
                answer = new char[]{0, 0x9E, 1, 2};
            }
        }
        // The order matters: a stop wins over any answer, and a null answer (no signal or a failed
        // read) is reported as a timeout.
        if (stopped) {
            controller.postEvent(SwiperEvent.EVENT_Interrupted);
        } else if (answer == null) {
            controller.postEvent(SwiperEvent.EVENT_Timeout);
        } else if (answer[1] == 1) {
            controller.ksn = fields[0];
            controller.encryptedTrack = fields[1];
            controller.randomNumber = fields[2];
            controller.track1 = fields[3];
            controller.track2 = fields[4];
            controller.track3 = fields[5];
            // An empty track counts as unread and gets status 1; any other track gets 0.
            controller.track1Status = fields[3].isEmpty() ? 1 : 0;
            controller.track2Status = fields[4].isEmpty() ? 1 : 0;
            controller.track3Status = fields[5].isEmpty() ? 1 : 0;
            controller.postEvent(SwiperEvent.EVENT_DecodeCompleted);
        } else {
            // Only an error frame with code 2 is a decode error; parse also returns this frame
            // when no setting passes. Any other type is a general error.
            controller.errorCode = AudioSwiperController.resultFailed;
            controller.postEvent(answer[1] == 0x9E && answer[3] == 2 ? SwiperEvent.EVENT_DecodeError : SwiperEvent.EVENT_Error);
        }
        // These are reset whatever the outcome, so the controller ends each exchange idle.
        controller.decoding = false;
        controller.stopElapsedTimer();
        controller.state = SwiperState.STATE_IDLE;
    }

    private char[] exchange(int command, int timeoutMs, boolean swipe) {
        // The checksum is the XOR of sync and command. For example, sync 0x55 with command 2 gives
        // 0x57.
        byte[] frame = {controller.syncByte, (byte) command, (byte) (controller.syncByte ^ command)};
        byte[] sound = AudioEncoder.modulate(frame);
        // In static mode the whole sound is written once before play, so the buffer size equals
        // its length in bytes.
        AudioTrack track = new AudioTrack(controller.audioStream, controller.sampleRateOut,
                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT, sound.length, AudioTrack.MODE_STATIC);
        // The buffer of sampleRateIn bytes holds half a second of 16-bit mono samples.
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, controller.sampleRateIn,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, controller.sampleRateIn);
        try {
            track.write(sound, 0, sound.length);
            track.play();
            record.startRecording();
            // blocks of 20 ms; the answer ends after 5 quiet blocks
            short[] block = new short[controller.sampleRateIn / 50];
            // Holds 4 s of answer. A longer answer is cut off and parsed as far as it got.
            short[] answer = new short[controller.sampleRateIn * 4];
            int length = 0;
            int quiet = 0;
            // waited counts 20 ms per block read, so a timeoutMs of 3000 allows 150 blocks.
            for (int waited = 0; !stopped && waited < timeoutMs; waited += 20) {
                int read = record.read(block, 0, block.length);
                // A failed or empty read ends the exchange as if nothing had answered.
                if (read <= 0) {
                    return null;
                }
                double energy = 0;
                for (int i = 0; i < read; i++) {
                    energy += (double) block[i] * block[i];
                }
                // A mean square above 1e6, which is an RMS above 1000, marks a block as loud.
                boolean loud = energy / read > 1.0e6;
                if (loud && length == 0 && swipe) {
                    controller.postEvent(SwiperEvent.EVENT_CardSwipeDetected);
                }
                // After the first loud block, quiet blocks are kept too, so gaps inside the answer
                // survive. Five quiet blocks in a row (100 ms) end the answer.
                if (loud || length > 0) {
                    // Clipped so that the last block cannot overflow the 4 s buffer.
                    read = Math.min(read, answer.length - length);
                    System.arraycopy(block, 0, answer, length, read);
                    length += read;
                    quiet = loud ? 0 : quiet + 1;
                    if (quiet == 5 || length == answer.length) {
                        return parse(answer, length);
                    }
                }
            }
            return null;
        } finally {
            // Both are released on every exit, including the early returns.
            track.release();
            record.release();
        }
    }

    /**
     * The first demodulation setting that gives a whole frame with a good checksum.
     */
    private char[] parse(short[] samples, int length) {
        // The settings are tried in order 1, 2, 4, so the level-change threshold drops from a
        // quarter to a sixteenth of the peak.
        for (int setting : new int[]{1, 2, 4}) {
            char[] data = Demodulator.demodulate(samples, length, setting, 512);
            // A length byte n needs n+4 chars in all. For example, n=3 needs 7 chars, with the
            // checksum at index 6 taken over indexes 0 to 5.
            if (data.length >= 4 && data[0] == (controller.syncByte & 255) && data.length >= data[2] + 4) {
                int checksum = 0;
                for (int i = 0; i < data[2] + 3; i++) {
                    checksum ^= data[i];
                }
                if (checksum == data[data[2] + 3]) {
                    return data;
                }
            }
        }
        // No setting gave a valid frame, so an error frame with code 2 is built. run reports it as
        // EVENT_DecodeError, and readKsn ignores it.
        return new char[]{(char) (controller.syncByte & 255), 0x9E, 1, 2};
    }

    /**
     * Keeps only the low 8 bits of each char.
     */
    private static byte[] bytes(char[] data, int at, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) data[at + i];
        }
        return bytes;
    }

    /**
     * Writes two uppercase hex digits per char from its low 8 bits; for example, 10 becomes "0A".
     */
    private static String hex(char[] data, int at, int length) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < length; i++) {
            hex.append(String.format("%02X", data[at + i] & 255));
        }
        return hex.toString();
    }
}
