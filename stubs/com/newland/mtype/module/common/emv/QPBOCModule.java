// Stand-in for the Newland ME-series card reader SDK (not served by any registry): only the members the LKL driver calls.
package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/** Contactless (qPBOC) trade with the card on the reader, answered at once. */
public interface QPBOCModule {
    EmvTransInfo startQPBOC(int tradeType, int customTradeType, BigDecimal amount, long timeout,
            TimeUnit unit, boolean forceOnline);
}
