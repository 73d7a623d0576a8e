// Stand-in for the Newland ME-series card reader SDK (not served by any registry): only the members the LKL driver calls.
package com.newland.mtype.module.common.swiper;

public class ReadSwiperResult {
    private final SwipRespCode resultCode;
    private final String pan;
    private final byte[] ksn;
    private final byte[] random;
    private final String expiryDate;
    private final String serviceCode;
    private final byte[] secondThirdTrackData;
    private final int secondTrackLen;

    public ReadSwiperResult(SwipRespCode resultCode, String pan, byte[] ksn, byte[] random,
            String expiryDate, String serviceCode, byte[] secondThirdTrackData, int secondTrackLen) {
        this.resultCode = resultCode;
        this.pan = pan;
        this.ksn = ksn;
        this.random = random;
        this.expiryDate = expiryDate;
        this.serviceCode = serviceCode;
        this.secondThirdTrackData = secondThirdTrackData;
        this.secondTrackLen = secondTrackLen;
    }

    public SwipRespCode getResultCode() {
        return resultCode;
    }

    /** Masked: the middle digits are E, an odd length is padded with F. */
    public String getPan() {
        return pan;
    }

    public byte[] getKsn() {
        return ksn;
    }

    public byte[] getRandom() {
        return random;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getValidateDate() {
        return expiryDate;
    }

    /** This reader reads no first track. */
    public byte[] getFirstTrackData() {
        return null;
    }

    public byte[] getSecondThirdTrackData() {
        return secondThirdTrackData;
    }

    public int getFistTrackLen() {
        return 0;
    }

    public int getSecondTrackLen() {
        return secondTrackLen;
    }

    public int getThirdTrackLen() {
        return 0;
    }
}
