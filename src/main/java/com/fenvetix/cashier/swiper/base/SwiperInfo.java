package com.fenvetix.cashier.swiper.base;

/**
 * What a card read gave for a trade: tracks, PIN block and, for an IC card, its ICC (tag 55) data in hex.
 */
public class SwiperInfo {
    private String maskedPan;
    private String encTracks;
    private String track1;
    private String track2;
    private String randomNumber;
    private String pin;
    private String icc55;
    private String cardsn;
    private String posemc;
    private String chntype;
    private String tcValue;

    public SwiperInfo() {
    }

    /**
     * A card as the reader decoded it: masked PAN, encrypted tracks and the random number they were encrypted with.
     */
    public SwiperInfo(String maskedPan, String encTracks, String randomNumber) {
        this.maskedPan = maskedPan;
        this.encTracks = encTracks;
        this.randomNumber = randomNumber;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setIcc55(String icc55) {
        this.icc55 = icc55;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public void setCardsn(String cardsn) {
        this.cardsn = cardsn;
    }

    public void setTCValue(String tcValue) {
        this.tcValue = tcValue;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public String getEncTracks() {
        return encTracks;
    }

    public String getTrack1() {
        return track1;
    }

    public String getTrack2() {
        return track2;
    }

    public String getRandomNumber() {
        return randomNumber;
    }

    public String getPin() {
        return pin;
    }

    public String getIcc55() {
        return icc55;
    }

    public String getCardsn() {
        return cardsn;
    }

    public String getPosemc() {
        return posemc;
    }

    public String getChntype() {
        return chntype;
    }

    public String getTCValue() {
        return tcValue;
    }

    /**
     * The script result (tag DF31) of the ICC data as a TLV in hex, "" when it holds none.
     */
    public String createScpic55() {
        String data = icc55 == null ? "" : icc55;
        int i = 0;
        while (i + 4 <= data.length()) {
            // two-byte tags have a first byte whose low five bits are all set
            int tagLength = (Integer.parseInt(data.substring(i, i + 2), 16) & 31) == 31 ? 4 : 2;
            String tag = data.substring(i, i + tagLength);
            int length = Integer.parseInt(data.substring(i + tagLength, i + tagLength + 2), 16);
            int end = i + tagLength + 2 + 2 * length;
            if (end > data.length()) {
                break;
            }
            if ("DF31".equalsIgnoreCase(tag)) {
                return data.substring(i, end);
            }
            i = end;
        }
        return "";
    }
}
