// Stand-in for the Newland ME-series card reader SDK (not served by any registry): only the members the LKL driver calls.
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.swiper.TradeShowMsg;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/** Waits for a card in one of the given slots (any slot when null); listener gets an OpenCardReaderEvent. */
public interface CardReader {
    void openCardReader(ModuleType[] types, long timeout, TimeUnit unit, TradeShowMsg showType,
            String showMessage, BigDecimal amount, String customMessage, DeviceEventListener listener);

    void openCardReader(ModuleType[] types, long timeout, TimeUnit unit, TradeShowMsg showType,
            String showMessage, BigDecimal amount, String customMessage, byte[] popData,
            byte[] blackCheckNum, byte[] customerField, DeviceEventListener listener);

    void cancelCardRead();
}
