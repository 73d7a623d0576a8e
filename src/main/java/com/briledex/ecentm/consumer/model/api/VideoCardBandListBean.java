/*
 * Entry in the video card list with a name, a key and an int image reference. showStatus defaults
 * to 1 when the three-argument constructor is used.
 */
package com.briledex.ecentm.consumer.model.api;

/**
 * function 视频月卡的视频卡列表类
 */
@SuppressWarnings("unused")
public class VideoCardBandListBean {
    public String cardName;
    public String cardKey;
    public int imgLocal;
    public int showStatus=1;

    public VideoCardBandListBean(String cardName, String cardKey, int imgLocal) {
        this.cardName = cardName;
        this.cardKey = cardKey;
        this.imgLocal = imgLocal;
    }

    /**
     * The four-argument form replaces showStatus with whatever value the caller passes, without
     * checking it.
     */
    public VideoCardBandListBean(String cardName, String cardKey, int imgLocal,int showStatus) {
        this.cardName = cardName;
        this.cardKey = cardKey;
        this.imgLocal = imgLocal;
        this.showStatus=showStatus;
    }
}
