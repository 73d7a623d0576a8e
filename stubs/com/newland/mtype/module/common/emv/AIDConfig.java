// Stand-in for the Newland ME-series card reader SDK (not served by any registry): only the members the LKL driver calls.
package com.newland.mtype.module.common.emv;

/** An application the EMV kernel accepts. */
public class AIDConfig {
    public final byte[] aid;

    public AIDConfig(byte[] aid) {
        this.aid = aid;
    }
}
