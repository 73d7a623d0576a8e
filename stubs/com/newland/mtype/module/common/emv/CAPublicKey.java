// Stand-in for the Newland ME-series card reader SDK (not served by any registry): only the members the LKL driver calls.
package com.newland.mtype.module.common.emv;

/** A certification authority key of the EMV kernel. */
public class CAPublicKey {
    public final int index;

    public CAPublicKey(int index) {
        this.index = index;
    }
}
