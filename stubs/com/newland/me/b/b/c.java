// Stand-in for the Newland ME-series card reader SDK (not served by any registry): only the members the LKL driver calls.
package com.newland.me.b.b;

import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;

/** The EMV module: the kernel's application and key lists, and the trade controller. */
public interface c {
    void addAID(AIDConfig aidConfig);

    void deleteAID(byte[] aid);

    void clearAllAID();

    void addCAPublicKey(byte[] rid, CAPublicKey key);

    void deleteCAPublicKey(byte[] rid, int index);

    void clearAllCAPublicKey(byte[] rid);

    EmvTransController getEmvTransController(EmvControllerListener listener);
}
