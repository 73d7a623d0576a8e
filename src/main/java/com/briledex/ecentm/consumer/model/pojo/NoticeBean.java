package com.briledex.ecentm.consumer.model.pojo;

public class NoticeBean {
    public String notice;// 公告
    public String title;// 公告标题

    /**
     * This constructor leaves noticeId and noticeTime null; only the text and title are set.
     */
    public NoticeBean(String notice, String title) {
        this.notice = notice;
        this.title = title;
    }

    /**
     * 	"noticeId":"uwyrbwyer",
     "noticeTime":"08/22 12:22",
     "notice": "公告详情",
     "title": "公告标题"
     */

    public String noticeId;// 公告id
    public String noticeTime;// 公告发布时间

    public NoticeBean() {

    }
}
