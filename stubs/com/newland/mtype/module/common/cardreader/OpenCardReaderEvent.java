// Stand-in for the Newland ME-series card reader SDK (not served by any registry): only the members the LKL driver calls.
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;

public class OpenCardReaderEvent {
    private final boolean userCanceled;
    private final Exception exception;
    private final ModuleType[] openedCardReaders;

    public OpenCardReaderEvent(boolean userCanceled, Exception exception, ModuleType[] openedCardReaders) {
        this.userCanceled = userCanceled;
        this.exception = exception;
        this.openedCardReaders = openedCardReaders;
    }

    public boolean isSuccess() {
        return openedCardReaders != null;
    }

    public boolean isUserCanceled() {
        return userCanceled;
    }

    public Exception getException() {
        return exception;
    }

    public ModuleType[] getOpenedCardReaders() {
        return openedCardReaders;
    }
}
