/*
 * Adds the EMV steps of a trade, each told with its EmvTransInfo: application choice,
 * confirmation, PIN entry, going online, fallback, and the end with its success.
 */
package com.fenvetix.android.swiper.adapter;

import com.newland.mtype.module.common.emv.EmvTransInfo;

public interface ISwiperEmvAdapterListener extends ISwiperAdapterListener {
    void onError(String message);

    void onWaitingForPinEnter();

    void onPinInputCompleted(String ksn, String encryptedPin, int inputLength);

    void onRequestSelectApplication(EmvTransInfo info);

    void onRequestTransferConfirm(EmvTransInfo info);

    void onRequestPinEntry(EmvTransInfo info);

    void onRequestOnline(EmvTransInfo info);

    void onEmvFinished(boolean success, EmvTransInfo info);

    void onFallback(EmvTransInfo info);
}
