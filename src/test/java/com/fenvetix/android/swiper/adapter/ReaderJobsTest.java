/*
 * Drives several card-reader drivers against device objects that answer the commands the drivers
 * send: MESeriesDriver's `presentCard` and `enterPin`, AudioJackReader and PayModem. A dynamic
 * proxy records each listener callback as text into one queue. `next` then waits for the next
 * event of a given method while idling the main looper, so assertions follow the order in which
 * the drivers raised events. The last test also exchanges raw frames with ReaderFrameCodec over
 * the modem's ProtocolSession.
 */
package com.fenvetix.android.swiper.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.fenvetix.audio.CardReader2;
import com.fenvetix.audio2.AudioSwiperController;
import com.fenvetix.audio2.SwiperListener;
import com.fenvetix.protocol.CommandType;
import com.fenvetix.protocol.ProtocolSession;
import com.fenvetix.protocol.ReaderFrameCodec;
import com.newland.me.MESeriesDriver;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.AudioJackReader;
import standin.PayModem;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The LKL reader drivers against stand-in readers answering the commands they send. The SDK needs no app Application. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderJobsTest {
    /**
     * Card number used by every reader. Its masked form keeps the first six and last four digits,
     * as in 622202*********0123.
     */
    private static final String PAN = "6222021234567890123";

    /** What the driver reported, as "method arg, arg, ...", in order. */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    private <T> T listener(Class<T> type) {
        // Any listener interface gets the same handler, which records the call and returns null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // `deepToString` prints arrays in full, and the regex strips only the outer brackets.
            // A call to `onInfo("1.0.3", "")` becomes "onInfo 1.0.3, ", and a call with no
            // arguments is just its name.
            events.add(method.getName() + (args == null ? "" : " " + Arrays.deepToString(args).replaceAll("^\\[|\\]$", "")));
            return null;
        }));
    }

    /** The next event starting with the method name, skipping others; runs the main looper meanwhile. */
    private String next(String method) throws InterruptedException {
        // The loop gives up after ten seconds of wall-clock time. Each round runs the main looper,
        // then waits up to 20 ms for an event.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            String event = events.poll(20, TimeUnit.MILLISECONDS);
            // Events that don't start with the method name are dropped for good, so a later call
            // can't see them. Matching is by prefix.
            if (event != null && event.startsWith(method)) return event;
        }
        throw new AssertionError("no " + method + " in time");
    }

    @Test
    public void newlandReaderReadsCardsTakesThePinAndRunsTheIcCardTrade() throws Exception {
        QV30EUsb_Adapter usb = new QV30EUsb_Adapter(RuntimeEnvironment.getApplication());
        usb.setConnectParams(new String[]{"btaddr:00:11:22:33:44:66"});
        // The KSN is read over the USB adapter once its connect parameters are set.
        assertEquals("FFFF1234567890000001", usb.getSwiperKsn());
        QV30Emv_Adapter reader = new QV30Emv_Adapter(RuntimeEnvironment.getApplication(), new String[]{"btaddr:00:11:22:33:44:55"});
        reader.setListener(listener(ISwiperKeyboardAdapterListener.class));
        reader.startSwiper("100.00", new ModuleType[]{ModuleType.COMMON_SWIPER, ModuleType.COMMON_ICCARD});
        // Starting without `setStartParameter` fails with a missing trade-info error.
        assertEquals("onError 交易信息未设置!", next("onError"));

        // Set again before every start: the test repeats it after the failed swipe too.
        reader.setStartParameter(1, "1");
        // a swipe whose expiry date is not digits fails, and only the next good one is decoded
        reader.startSwiper("100.00", new ModuleType[]{ModuleType.COMMON_SWIPER, ModuleType.COMMON_ICCARD});
        // "25A2" is not all digits, so this swipe ends in a decode error.
        MESeriesDriver.presentCard(ModuleType.COMMON_SWIPER, PAN, "25A2", "201");
        assertEquals("onDecodeError DECODE_SWIPE_FAIL", next("onDecodeError"));
        reader.setStartParameter(1, "1");
        reader.startSwiper("100.00", new ModuleType[]{ModuleType.COMMON_SWIPER, ModuleType.COMMON_ICCARD});
        MESeriesDriver.presentCard(ModuleType.COMMON_SWIPER, PAN, "2512", "201");
        // The track data is the PAN, then D, the expiry, the service code and F padding.
        assertEquals("onDecodeCompleted , FFFF1234567890000001, 6222021234567890123D2512201FFFFF, 0, 27, 0, 000000FFFFFFFFFF0000, "
                + "622202*********0123, 2512, 201", next("onDecodeCompleted"));
        reader.startInputPIN();
        MESeriesDriver.enterPin("123456");
        // ISO 9564 format 0: 06123456FFFFFFFF XOR 0000202123456789
        assertEquals("onPinInputCompleted FFFF1234567890000001, 06122662A9876FED, 6", next("onPinInputCompleted"));

        // With no AIDs loaded the IC trade fails, as the next assertion shows.
        reader.clearAllAID();
        icCardTrade(reader);
        assertEquals("onError IC卡交易失败!no application loaded", next("onError"));
        reader.addAID(new AIDConfig(new byte[]{(byte) 0xA0, 0, 0, 3, 0x33, 1, 1, 1}));
        // With one AID and one CA public key added, the same trade goes on to request online
        // authorisation for 12.34.
        reader.addCAPublicKey(new byte[]{(byte) 0xA0, 0, 0, 3, 0x33}, new CAPublicKey(8));
        icCardTrade(reader);
        assertTrue(next("onRequestOnline").contains("amount=12.34, executeRslt=2"));
        SecondIssuanceRequest issuer = new SecondIssuanceRequest();
        issuer.setAuthorisationResponseCode("00");
        // An authorisation response code of "00" lets the EMV flow finish with true.
        reader.doSecondIssuance(issuer);
        assertTrue(next("onEmvFinished").startsWith("onEmvFinished true"));
    }

    @Test
    public void audioJackReaderAnswersKsnFirmwareAndASwipeWithPin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CardReader2 reader = new CardReader2(context, listener(CardReader2.Listener.class));
        reader.getKsn();
        // The reader is asked for its KSN before any jack is plugged, so it reports that no device
        // is detected.
        next("onNoDeviceDetected");
        AudioJackReader jack = new AudioJackReader();
        jack.plugIn(context);
        next("onDevicePlugged");
        reader.getKsn();
        assertEquals("onKsn ffff9876543210e00001", next("onKsn"));
        reader.getFirmwareVersion();
        assertEquals("onInfo 1.0.3, ", next("onInfo"));

        jack.pan = PAN;
        jack.pin = "1234";
        reader.startSwipeWithPin();
        next("onCardSwipeDetected");
        assertEquals("onWaitingForPin true", next("onWaitingForPin"));
        // Each of the four PIN digits is reported as a key event, followed by a "d" event.
        for (String key : new String[]{"1", "2", "3", "4", "d"}) assertEquals("onPinKey " + key, next("onPinKey"));
        assertTrue(next("onDecodeCompleted").matches("onDecodeCompleted ffff9876543210e00001, 6222021234567890123d2512201fffff0*, "
                + "622202XXXXXXXXX0123, 2512, ZHANG/SAN"));
        // These are the commands the jack heard, in the order the reader sent them.
        assertEquals(Arrays.asList("020002", "000000", "F100F1", "980098"), jack.heard);
        jack.unplug(context);
        next("onDeviceUnplugged");
    }

    @Test
    public void audioSwiperReadsTheKsnAndDecodesASwipe() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AudioSwiperController swiper = new AudioSwiperController(context, listener(SwiperListener.class));
        swiper.setDetectEnabled(true);
        AudioJackReader jack = new AudioJackReader();
        jack.plugIn(context);
        next("onDevicePlugged");
        // `readCard` returns the KSN directly, rather than through the listener.
        assertEquals("FFFF9876543210E00001", swiper.readCard());
        jack.pan = PAN;
        swiper.start2();
        next("onCardSwipeDetected");
        assertEquals("onDecodeCompleted , FFFF9876543210E00001, 6222021234567890123=2512201, 1, 0, 1, , "
                + "6222021234567890123D2512201FFFFF, 5F3C, ", next("onDecodeCompleted"));
        swiper.release();
        jack.unplug(context);
    }

    @Test
    public void payModemReadsASwipeOverItsLink() throws Exception {
        WIFI_PayModem_Adapter modem = new WIFI_PayModem_Adapter(RuntimeEnvironment.getApplication());
        modem.setListener(listener(ISwiperAdapterListener.class));
        modem.startSwiper();
        // Without a connected device, the adapter reports none.
        next("onNoDeviceDetected");
        PayModem device = new PayModem();
        device.connect();
        modem.startSwiper();
        // Connected, but with no PAN set on the device, the swipe fails to decode.
        assertEquals("onDecodeError DECODE_SWIPE_FAIL", next("onDecodeError"));
        device.pan = PAN;
        modem.startSwiper();
        assertEquals("onDecodeCompleted 36, FFFF9876543210E00001, 6222021234567890123D2512201FFFFF, 19, 4, 3, 5F3C, "
                + "622202*********0123, 2512, 201", next("onDecodeCompleted"));
        // One command for each of the two starts made while connected; the first start, with no
        // device, sent nothing.
        assertEquals(Arrays.asList("05", "05"), device.commands);
        modem.deleteSwiper();

        // the reader frames: card detection, then the card's data
        ReaderFrameCodec codec = new ReaderFrameCodec((byte) 1);
        // `connect` opens a new session; card detection is answered by the CMD_FROM_CARD frame.
        assertEquals(CommandType.CMD_FROM_CARD, exchange(device.connect(), codec, CommandType.CMD_TO_CARD));
        // `ProtocolSession.current` is the session just opened, so the data request travels on the
        // same link.
        assertEquals(CommandType.CMD_FROM_DATA, exchange(ProtocolSession.current, codec, CommandType.CMD_TO_DATA));
        assertEquals("6222021234567890123F", codec.getCardNumberText());
        assertEquals("67890123", codec.getIdText());
        assertEquals(8, codec.getPageLimit());
    }

    /**
     * Sends one frame and reads back one whole answer frame, then parses it. The codec keeps what
     * it parsed, and the test reads it afterwards.
     */
    private static CommandType exchange(ProtocolSession session, ReaderFrameCodec codec, CommandType command) throws Exception {
        session.write(codec.buildFrame(command));
        byte[] answer = new byte[64];
        int n = 0;
        while (n < 4 || n < 4 + (answer[2] & 255)) n += session.read(answer, n);
        // The frame is cut to the n bytes actually read before parsing.
        return codec.parseFrame(Arrays.copyOf(answer, n));
    }

    /**
     * Starts an IC-card-only trade of 12.34 with the three start parameters set, then presents the
     * card.
     */
    private static void icCardTrade(QV30Emv_Adapter reader) {
        reader.setStartParameter(4, 0);
        reader.setStartParameter(5, 0);
        reader.setStartParameter(6, true);
        reader.startSwiper("12.34", new ModuleType[]{ModuleType.COMMON_ICCARD});
        MESeriesDriver.presentCard(ModuleType.COMMON_ICCARD, PAN, "2512", "201");
    }
}
