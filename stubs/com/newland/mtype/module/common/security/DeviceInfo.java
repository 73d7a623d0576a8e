// Stand-in for the Newland ME-series card reader SDK (not served by any registry): only the members the LKL driver calls.
package com.newland.mtype.module.common.security;

public class DeviceInfo {
    private final String ksn;
    private final byte[] prodAllocation;

    public DeviceInfo(String ksn, byte[] prodAllocation) {
        this.ksn = ksn;
        this.prodAllocation = prodAllocation;
    }

    public String getKsn() {
        return ksn;
    }

    public byte[] getProdAllocation() {
        return prodAllocation;
    }
}
