// Stand-in for the Newland ME-series card reader SDK (not served by any registry): only the members the LKL driver calls.
package com.newland.mtype.module.common.emv;

public interface EmvControllerListener {
    void onRequestOnline(EmvTransInfo info);

    void onEmvFinished(boolean success, EmvTransInfo info);

    void onError(Exception e);
}
