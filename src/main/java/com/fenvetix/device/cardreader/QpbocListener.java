package com.fenvetix.device.cardreader;

import com.newland.mtype.module.common.emv.EmvTransInfo;

/**
 * Hears the result of a contactless (qPBOC) trade, on the card-reading thread.
 */
public interface QpbocListener {
    void onQPBOCFinished(EmvTransInfo info);
}
