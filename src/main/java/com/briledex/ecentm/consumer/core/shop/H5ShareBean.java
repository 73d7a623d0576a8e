package com.briledex.ecentm.consumer.core.shop;

/**
 * What an H5 page asks to share: a link with title, text and picture.
 */
public class H5ShareBean {
    private String title;
    private String content;
    private String pictureUrl;
    private String pictureLinking;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getPictureLinking() {
        return pictureLinking;
    }
}
