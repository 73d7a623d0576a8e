// Stand-in for the Newland ME-series card reader SDK (not served by any registry): only the members the LKL driver calls.
package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;

/** One EMV trade with the IC card in the slot; results go to the EmvControllerListener. */
public interface EmvTransController {
    void startEmv(int tradeType, int customTradeType, BigDecimal amount, boolean forceOnline);

    /** Gives the issuer's answer to the card; the listener then hears onEmvFinished. */
    void secondIssuance(SecondIssuanceRequest request);

    void cancelEmv(boolean isAppendicveCard);
}
