/*
 * Plain holder for one magnetic card read: the KSN, the track data, the three track lengths, a
 * random number and the masked card number. Every field is set and read with no checks, and none
 * has a default other than null or zero. SwipeSuccessNotifier reads it to build the
 * onDecodeCompleted arguments.
 */
package com.fenvetix.device.cardreader;

/**
 * What the last magnetic card read gave.
 */
public class SwipeData {
    private String ksn;
    private String firstTrackData;
    /**
     * The second and third track data held together in one string; SwipeSuccessNotifier passes it
     * on as encTracks.
     */
    private String secondThirdTrackData;
    /**
     * The three track lengths are stored apart from any track string, and these stored numbers are
     * what gets reported.
     */
    private int firstTrackLength;
    private int secondTrackLength;
    private int thirdTrackLength;
    /**
     * Passed on as randomNumber in onDecodeCompleted.
     */
    private String random;
    /**
     * SwipeSuccessNotifier passes this as the track1 argument of onDecodeCompleted.
     */
    private String maskedPan;
    private String validateDate;

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public void setFirstTrackData(String firstTrackData) {
        this.firstTrackData = firstTrackData;
    }

    public String getSecondThirdTrackData() {
        return secondThirdTrackData;
    }

    public void setSecondThirdTrackData(String secondThirdTrackData) {
        this.secondThirdTrackData = secondThirdTrackData;
    }

    public int getFirstTrackLength() {
        return firstTrackLength;
    }

    public void setFirstTrackLength(int firstTrackLength) {
        this.firstTrackLength = firstTrackLength;
    }

    public int getSecondTrackLength() {
        return secondTrackLength;
    }

    public void setSecondTrackLength(int secondTrackLength) {
        this.secondTrackLength = secondTrackLength;
    }

    public int getThirdTrackLength() {
        return thirdTrackLength;
    }

    public void setThirdTrackLength(int thirdTrackLength) {
        this.thirdTrackLength = thirdTrackLength;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public void setValidateDate(String validateDate) {
        this.validateDate = validateDate;
    }
}
