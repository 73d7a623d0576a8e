/*
 * Turns status messages into CardReader2 callbacks or numeric error codes on the handler's thread.
 * Each such message has what equal to 2 and carries a ReaderState ordinal in arg1. The reader is
 * held only weakly, so a queued message does not keep it alive. Messages that arrive after the
 * reader is gone, or while it has no decoder, are dropped.
 */
package com.fenvetix.audio;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ReaderHandler extends Handler
{
    /**
     * Becomes empty once the reader is collected, and handleMessage checks for that before each
     * use.
     */
    private WeakReference controllerRef;

    ReaderHandler(CardReader2 cardreader)
    {
        controllerRef = new WeakReference(cardreader);
    }

    @Override
    public final void handleMessage(Message message)
    {
        CardReader2 reader = (CardReader2)controllerRef.get();
        if(message.what == 2)
        {
            // This early return also skips the base handler call at the end.
            if(reader == null || reader.decoder == null)
                return;
            // arg1 carries the ordinal of the reader state that changed
            ReaderState state = ReaderState.values()[message.arg1];
            switch(state)
            {
            case FAIL_TO_START:
                // For FAIL_TO_START and ERROR, obj holds the message text passed with codes -2 and
                // -1.
                reader.onError(-2, (String)message.obj);
                break;
            case ERROR:
                reader.onError(-1, (String)message.obj);
                break;
            case INTERRUPTED:
                CardReader2.notifyInterrupted(reader);
                break;
            case TIMEOUT:
                CardReader2.notifyTimeout(reader);
                break;
            case NO_DEVICES_DETECTED:
                reader.onNoDeviceDetected();
                break;
            // Both firmware-version states map to code -4 with empty text, and the battery (-5)
            // and KSN (-3) pairs below work the same way.
            case NO_FIRMWARE_VERSION_DETECTED:
            case DECODE_FIRMWARE_VERSION_FAIL:
                reader.onError(-4, "");
                break;
            case NO_BATTERY_VOLTAGE_DETECTED:
            case DECODE_BATTERY_VOLTAGE_FAIL:
                reader.onError(-5, "");
                break;
            case NO_KSN_DETECTED:
            case DECODE_KSN_FAIL:
                reader.onError(-3, "");
                break;
            case RECORDING_CARD:
                CardReader2.notifyWaitingForCardSwipe(reader);
                break;
            case RECORDING_PIN:
                CardReader2.notifyWaitingForPin(reader, (String)message.obj);
                break;
            case INVALID_WORKING_KEYS:
                reader.onError(-6, "Invalid working key pair(s).");
                break;
            case WORKING_KEYS_RECEIVE_FAILED:
                reader.onError(-7, "Unable to connect to device.");
                break;
            case CARD_SWIPE_DETECTED:
                CardReader2.notifyCardSwipeDetected(reader);
                break;
            // A detected EPB and card decoding both report that decoding has started.
            case EPB_DETECTED:
                CardReader2.notifyDecodingStart(reader);
                break;
            case DECODING_CARD:
                CardReader2.notifyDecodingStart(reader);
                break;
            case DECODE_FIRMWARE_VERSION_SUCCESS:
            case DECODE_BATTERY_VOLTAGE_SUCCESS:
                CardReader2.notifyInfo(reader);
                break;
            case DECODE_KSN_SUCCESS:
                CardReader2.notifyKsn(reader);
                break;
            case DECODE_CARD_SUCCESS:
            case DECODE_EPB_SUCCESS:
                CardReader2.notifyDecodeCompleted(reader);
                break;
            case DECODE_PIN_SUCCESS:
                CardReader2.notifyPinKey(reader, (String)message.obj);
                break;
            case DECODE_CARD_FAIL:
            case DECODE_PIN_FAIL:
            case DECODE_EPB_FAIL:
                // The error text is the enum name of the decoder's current decode result.
                CardReader2.notifyDecodeError(reader, reader.decoder.getDecodeResult().name());
                break;
            default:
                break;
            }
        }
        // Runs for every message the guard above did not drop, including those whose what is not
        // 2.
        super.handleMessage(message);
    }
}
