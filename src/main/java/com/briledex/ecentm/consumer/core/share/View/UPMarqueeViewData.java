/*
 * Holds one entry for UPMarqueeView, which reads only userName, shareNum and money from it. The
 * head image is given either as a resource id or as a URL, and level is stored as well.
 */
package com.briledex.ecentm.consumer.core.share.View;

public class UPMarqueeViewData {

    public int headImgId;
    public String headUrl;
    public String userName;
    public String level;
    public int shareNum;
    public float money;

    /**
     * Sets the image as a resource id, leaving headUrl null.
     */
    public UPMarqueeViewData(int headImgId,String userName,String level,int shareNum,float money)
    {
        this.headImgId = headImgId;
        this.userName = userName;
        this.level = level;
        this.shareNum = shareNum;
        this.money = money;
    }

    /**
     * Sets the image as a URL, leaving headImgId at 0.
     */
    public UPMarqueeViewData(String headUrl,String userName,String level,int shareNum,float money)
    {
        this.headUrl = headUrl;
        this.userName = userName;
        this.level = level;
        this.shareNum = shareNum;
        this.money = money;
    }
}
