/*
 * These tests drive each ARQ wrapper (EMV, PIN pad, magstripe, IC card, keys, DES, LCD, printer,
 * update, input and QR) through one ArqService, whose DataTransmit is wired to the streams of an
 * in-process ArqTerminal. Each test checks the return code, the hex frames the terminal recorded
 * in terminal.frames, and what the wrapper decoded from the answer. In the recorded frames, the
 * payload length after the four-digit command is written in decimal digits: a 7-byte payload gives
 * 0007. Callback-based calls (PIN entry, printing) are awaited by polling while the main looper is
 * idled.
 */
package android.witsi.arqII;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.newland.crypto.DESKey;
import com.newland.crypto.DESUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The ARQ driver's calls against the stand-in terminal at the other end of its link. The SDK needs no app Application. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArqDriverTest {
    /**
     * The 19 digits give 0x13 in the PIN frame and fill ten BCD bytes once an F pad is added.
     */
    private static final String PAN = "6222021234567890123";
    /**
     * Both keys are 16 bytes, so triple DES uses them as double-length keys.
     */
    private static final byte[] MAIN_KEY = hex("0123456789ABCDEFFEDCBA9876543210");
    private static final byte[] PIN_KEY = hex("1111111111111111222222222222AAAA");

    /**
     * JUnit builds a fresh instance per test, so each test gets its own terminal, frame log and
     * link.
     */
    private final ArqTerminal terminal = new ArqTerminal();
    private final ArqService service = new ArqService(
            new DataTransmit(terminal.getInputStream(), terminal.getOutputStream()));
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void unlink() {
        // Runs after every test, including failed ones.
        service.OnFinishService();
    }

    @Test
    public void emvStartsWithTheAmountAndReadsTheCardTags() {
        terminal.pan = PAN;
        EmvParam param = new EmvParam();
        param.setCash(12.34);
        param.setForceOnline(true);
        param.setTime("20261215103000");
        EmvReturn ret = new EmvReturn();
        ArqEmvLib emv = new ArqEmvLib(context, service);
        assertEquals(0, emv.startEmv(param, ret));
        assertEquals(0, ret.getTransRet());
        assertEquals(1, ret.getResult());
        byte[] tlv = new byte[64];
        int n = emv.getEmvData(3, new int[]{0x9F02, 0x5A, 0x9A}, tlv, 3000);
        // Frame 1 holds the tag count, 03, followed by each tag as two bytes, so 0x5A goes out as
        // 005A.
        assertEquals("E0030007" + "03" + "9F02005A009A", terminal.frames.get(1));
        // 12.34 comes back as the 12-digit BCD amount 000000001234. The PAN is padded with F to 10
        // bytes. The time 20261215103000 shrinks to YYMMDD 261215.
        assertEquals("9F0206000000001234" + "5A0A6222021234567890123F" + "9A03261215", hex(tlv, n));
    }

    @Test
    public void pinEntryGivesTheBlockOfTheTypedPinOrATimeout() throws Exception {
        loadPinKey();
        terminal.pin = "123456";
        // This is the format 0 block: 06123456FFFFFFFF XOR 0000123456789012 (the 12 PAN digits
        // before the check digit) gives 06122662A9876FED, which is then encrypted under the PIN
        // key.
        assertArrayEquals(DESUtil.tripleDESEncrypt(new DESKey(PIN_KEY), hex("06122662A9876FED")), (byte[]) enterPin());
        // The payload ends with 0x13 (19, the PAN length) and the PAN in ASCII.
        assertEquals("E3030025" + "00003C3C0C13" + hex(PAN.getBytes(), 19), terminal.frames.get(3));
        terminal.pin = null;
        // With no PIN set, the same call ends in the listener's error path rather than
        // onGetPinData.
        assertEquals(onPinListener.ERR_STATE.STATE_PIN_TIMEOUT, enterPin());
    }

    @Test
    public void magstripeReadDecodesTheSwipedTrack() {
        terminal.pan = PAN;
        MagcCard card = new MagcCard();
        card.setReadFlag(0x02);
        assertEquals(0, new ArqMagc(context, service).magcRead(card));
        // The 02 is the read flag set above.
        assertEquals("03010019" + "02" + "00000000000000000000" + "00005000" + "00" + "0000" + "00", terminal.frames.get(0));
        assertEquals(PAN + "=25122010000000000", new String(card.getTrack2Data()));
        // Only the first 10 bytes of the account buffer are compared.
        assertEquals("6222021234567890123F", hex(card.getMainAccount(), 10));
        assertNull(card.getTrack1Data());
    }

    @Test
    public void iccPowersUpAndExchangesApdus() {
        terminal.pan = PAN;
        ArqIcc icc = new ArqIcc(context, service);
        byte[] buf = new byte[64];
        assertEquals(12, icc.iccPowerUp(0, buf));
        byte[] select = hex("00A4040008A00000033301010100");
        assertEquals(16, icc.iccApdu(0, select, select.length, buf));
        // 0014 is the 14-byte APDU length, followed by the APDU itself.
        assertEquals("04030017" + "00" + "0014" + "00A4040008A00000033301010100", terminal.frames.get(1));
        // The answer ends in status word 9000; the returned count of 16 includes it.
        assertEquals("6F0C8408A000000333010101A5009000", hex(buf, 16));
        select = hex("00A4040005A00000000400");
        // An answer carrying only a status word (6A82) returns a length of 2.
        assertEquals(2, icc.iccApdu(0, select, select.length, buf));
        assertEquals("6A82", hex(buf, 2));
    }

    @Test
    public void keysLoadIntoTheCurrentGroupThePinCipherUses() {
        loadPinKey();
        // The arguments 0 and 1 and the key length 0x10 lead the payload, before the plain main
        // key.
        assertEquals("0A030020" + "000110" + hex(MAIN_KEY, 16) + "00", terminal.frames.get(0));
        byte[] group = new byte[2];
        assertEquals(0, new ArqKeyRel(context, service).getCurKeyGroup(group));
        assertArrayEquals(new byte[]{0, 1}, group);
        byte[] block = new byte[8];
        assertEquals(0, new ArqEncryption(context, service).pinCipherText(1, "123456", PAN, block));
        // The PIN key reached the terminal only encrypted under MAIN_KEY, so this block matches
        // only if the terminal decrypted the work key with the main key of group 0/1.
        assertArrayEquals(DESUtil.tripleDESEncrypt(new DESKey(PIN_KEY), hex("06122662A9876FED")), block);
    }

    @Test
    public void des3EncryptsWithTheGivenKey() {
        byte[] data = hex("0123456789ABCDEF1122334455667788");
        byte[] out = new byte[16];
        assertEquals(16, new ArqEncryption(context, service).des3Operation(0, MAIN_KEY, 16, data, 16, out));
        // 0010 is the 16-byte key length, followed by the key and the data.
        assertEquals("06040034" + "0010" + hex(MAIN_KEY, 16) + hex(data, 16), terminal.frames.get(0));
        assertArrayEquals(DESUtil.tripleDESEncrypt(new DESKey(MAIN_KEY), data), out);
    }

    @Test
    public void lcdShowsTheString() {
        ArqLcd lcd = new ArqLcd(context, service);
        assertEquals(0, lcd.lcdClear());
        assertEquals(0, lcd.lcdString(0, 16, "请刷卡"));
        // The three characters go out as 6 bytes in GBK, two bytes per character.
        assertEquals("01070010" + "00100006C7EBCBA2BFA8", terminal.frames.get(1));
        assertEquals("{16=请刷卡}", terminal.screen.toString());
    }

    @Test
    public void printerPrintsTheStringsThenReportsSuccess() throws Exception {
        List<WtPrintStringSet> list = Arrays.asList(new WtPrintStringSet("合计 12.34\n", 24, 12, false, 0, 0, 4));
        final Object[] done = new Object[1];
        new WtPrint(context, service).printString(3, list, new onPrintListener() {
            @Override
            public void onComplete(PRINT_STATE state, int errCode) {
                done[0] = state;
            }
        });
        await(done);
        assertEquals(onPrintListener.PRINT_STATE.STATE_PRINT_SUCC, done[0]);
        assertEquals("合计 12.34\n", terminal.paper.toString());
        List<String> commands = new ArrayList<>();
        for (String f : terminal.frames) {
            commands.add(f.substring(0, 4));
        }
        // Only the first four hex digits of each frame are compared, so this checks the order of
        // the printer commands and not their payloads.
        assertEquals(Arrays.asList("0901", "0904", "0902", "0908", "0907", "0905", "0909", "0903"), commands);
    }

    @Test
    public void updateSendsTheFileInPacketsAndStartsOnceItsHashMatches() throws Exception {
        byte[] file = "firmware image 1.0.2 for the stand-in terminal".getBytes();
        ArqUpdate update = new ArqUpdate(context, service);
        assertEquals(0, update.sendTag(ArqUpdate.FILE_TYPE_APPLICATION, "app.bin",
                MessageDigest.getInstance("SHA-256").digest(file)));
        assertEquals(1, update.sendData(1, file, 20));
        // The packet number 0001 and the length (20 bytes) lead the payload.
        assertEquals("0C020024" + "0001" + "0020" + hex(file, 20), terminal.frames.get(1));
        assertEquals(2, update.sendData(0xFFFF, Arrays.copyOfRange(file, 20, file.length), file.length - 20));
        assertEquals(0, update.startUpdate(ArqUpdate.START_UPDATE_APPLICATION));
        assertEquals(0, update.startUpdate(ArqUpdate.START_UPDATE_NORMAL));
    }

    @Test
    public void twoByteParametersAndStringsGoOutInTheFrame() {
        assertEquals(0, new ArqInput(context, service).respNumOfPinNotice());
        assertEquals("E3110002" + "0000", terminal.frames.get(0));
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, yet the frame must still carry 12.50.
        Locale.setDefault(Locale.GERMANY);
        try {
            new ArqQrEncode(context, service).qrDmfPreReqData(12.5, null);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("E5030005" + hex("12.50".getBytes(), 5), terminal.frames.get(1));
    }

    @Test
    public void anAnswerWithABadCrcIsDroppedAndTheCommandSentAgain() {
        terminal.badCrc = 1;
        assertEquals(0, new ArqLcd(context, service).lcdClear());
        // The same empty clear frame appears twice: the answer with the bad CRC was dropped and
        // the command was sent again.
        assertEquals(Arrays.asList("01010000", "01010000"), terminal.frames);
    }

    private void loadPinKey() {
        ArqKeyRel keys = new ArqKeyRel(context, service);
        assertEquals(0, keys.importMainKeyGroup(0, 1, MAIN_KEY, 16, null, 0, null));
        byte[] encrypted = DESUtil.tripleDESEncrypt(new DESKey(MAIN_KEY), PIN_KEY);
        assertEquals(0, keys.importWorkKeyGroup(0, 1, 1, encrypted, 16, null, 0, null));
        // Group 0/1 is made current, so later PIN encryption uses its keys.
        assertEquals(0, keys.setCurKeyGroup(0, 1));
    }

    /** Runs the PIN entry as a caller does and gives the PIN block or the error state. */
    private Object enterPin() throws Exception {
        // A one-element array lets the anonymous listener hand back a result; null means no answer
        // yet.
        final Object[] done = new Object[1];
        new ArqPinLib(context, service).mposStandPinInputExe(0, 0, 60, PAN, new onPinListener() {
            @Override
            public void onGetPinData(byte[] pin) {
                done[0] = pin.clone();
            }

            @Override
            public void onError(ERR_STATE state, String msg) {
                done[0] = state;
            }
        });
        await(done);
        return done[0];
    }

    private static void await(Object[] done) throws InterruptedException {
        // Up to 200 rounds of 25 ms give about 5 s. Idling the main looper runs callbacks posted
        // to it, and on timeout done[0] stays null for the caller's assertion.
        for (int i = 0; i < 200 && done[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static byte[] hex(String s) {
        return ArqConverts.hexStringToBytes(s);
    }

    private static String hex(byte[] b, int len) {
        return ArqConverts.bytesToHexString(b, 0, len);
    }
}
