/*
 * Drives the audio-jack reader. It registers a headset-plug receiver when built and starts one
 * SwipeRecorder per command at the music stream's maximum volume. A new request interrupts the
 * running exchange before replacing it. The result getters read whichever decoder is current.
 * release stops the exchange and unregisters the receiver, so call it when the reader is no longer
 * needed.
 */
package com.fenvetix.audio;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * The audio-jack card reader. Each request runs one SwipeRecorder exchange on its own thread; its
 * state changes come back through ReaderHandler and reach the Listener on the thread that built
 * this reader. The static notify methods are how HeadsetPlugReceiver and ReaderHandler reach the
 * private listener.
 */
public class CardReader2 {
    private final Context context;
    private final Listener listener;
    private final ReaderHandler handler = new ReaderHandler(this);
    private final HeadsetPlugReceiver receiver = new HeadsetPlugReceiver(this);
    /**
     * The exchange of the latest request, null until the first one. notifyInfo, notifyKsn and
     * notifyDecodeCompleted read their values from it, so they report that request's results.
     */
    SwipeRecorder decoder;
    /**
     * Starts false and is only read in this class, so start refuses every request until something
     * in the package sets it.
     */
    boolean deviceConnected;

    public interface Listener {
        void onDevicePlugged();

        void onDeviceUnplugged();

        void onNoDeviceDetected();

        void onWaitingForCardSwipe();

        void onCardSwipeDetected();

        void onDecodingStart();

        /**
         * The card read: KSN, encrypted track 2, masked PAN, expiry (YYMM) and, if on the card,
         * the cardholder name.
         */
        void onDecodeCompleted(String ksn, String track2, String maskedPan, String expiry, String cardholderName);

        /**
         * The reader asks for the PIN (first) or took one more key of it.
         */
        void onWaitingForPin(boolean first);

        void onPinKey(String key);

        void onInfo(String firmwareVersion, String batteryVoltage);

        void onKsn(String ksn);

        void onDecodeError(String error);

        void onTimeout();

        void onInterrupted();

        void onError(int code, String message);
    }

    public CardReader2(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        // Stays registered with the context until release is called.
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    public void getFirmwareVersion() {
        start(Command.GET_FIRMWARE_VERSION);
    }

    public void getBatteryVoltage() {
        start(Command.GET_BATTERY_VOLTAGE);
    }

    public void getKsn() {
        start(Command.GET_KSN);
    }

    public void startSwipe() {
        start(Command.ENABLE_SWIPE);
    }

    public void startSwipeWithPin() {
        start(Command.ENABLE_SWIPE_WITH_PIN);
    }

    private void start(Command command) {
        // With no device, the listener hears onNoDeviceDetected and no thread is started.
        if (!deviceConnected) {
            onNoDeviceDetected();
            return;
        }
        // Interrupting the old exchange keeps two of them from recording at once; its object is
        // then dropped.
        if (decoder != null) {
            decoder.interrupt();
        }
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        decoder = new SwipeRecorder(handler, context, command, 1.0,
                audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), false, false);
        // Each request gets a fresh thread, so start returns at once and the exchange runs off the
        // caller's thread.
        new Thread(decoder).start();
    }

    /**
     * Only interrupts: decoder is kept, so its values can still be read, and before the first
     * request this does nothing.
     */
    public void stop() {
        if (decoder != null) {
            decoder.interrupt();
        }
    }

    public void release() {
        stop();
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // released before
        }
    }

    void onError(int code, String message) {
        listener.onError(code, message);
    }

    void onNoDeviceDetected() {
        listener.onNoDeviceDetected();
    }

    static void notifyDeviceUnplugged(CardReader2 c) {
        c.listener.onDeviceUnplugged();
    }

    static void notifyDevicePlugged(CardReader2 c) {
        c.listener.onDevicePlugged();
    }

    static void notifyDecodeError(CardReader2 c, String error) {
        c.listener.onDecodeError(error);
    }

    /**
     * The flag arrives as text; only "1" means first, and null or any other value gives false.
     */
    static void notifyWaitingForPin(CardReader2 c, String first) {
        c.listener.onWaitingForPin("1".equals(first));
    }

    static void notifyPinKey(CardReader2 c, String key) {
        c.listener.onPinKey(key);
    }

    static void notifyCardSwipeDetected(CardReader2 c) {
        c.listener.onCardSwipeDetected();
    }

    static void notifyDecodingStart(CardReader2 c) {
        c.listener.onDecodingStart();
    }

    static void notifyWaitingForCardSwipe(CardReader2 c) {
        c.listener.onWaitingForCardSwipe();
    }

    static void notifyInfo(CardReader2 c) {
        // Needs a non-null decoder, which holds once any request has started.
        c.listener.onInfo(c.decoder.getFirmwareVersion(), c.decoder.getBatteryVoltage());
    }

    static void notifyKsn(CardReader2 c) {
        c.listener.onKsn(c.decoder.getKsn());
    }

    static void notifyDecodeCompleted(CardReader2 c) {
        SwipeRecorder d = c.decoder;
        c.listener.onDecodeCompleted(d.getKsn(), d.getTrack2(), d.getMaskedPan(), d.getExpiry(), d.getCardholderName());
    }

    static void notifyTimeout(CardReader2 c) {
        c.listener.onTimeout();
    }

    static void notifyInterrupted(CardReader2 c) {
        c.listener.onInterrupted();
    }
}
