/*
 * A greenDAO entity for one stored push message, keyed by tbid. Unlike the phone-keyed entities,
 * many rows can share one mobile, so a user's messages are those whose mobile matches. The empty
 * constructor, the full constructor and the accessors are what greenDAO's generated DAO uses to
 * build and fill rows.
 */
package com.briledex.ecentm.consumer.model.save;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A push message kept for the message list; status "0" unread, "1" read.
 */
@Entity
public class SaveMessage {
    /**
     * A Long rather than a long, so a null tbid lets the database assign the next id on insert.
     */
    @Id(autoincrement = true)
    public Long tbid;
    /**
     * Ties the message to a user's phone, as the keys of SaveUser and SaveWallet do, but it is not
     * unique here.
     */
    public String mobile;
    public String toView;
    public String pushType;
    public String type;
    public String name;
    public String title;
    public String content;
    public String time;
    public String bizId;
    /**
     * A number kept beside the text time, so rows can be ordered by it numerically.
     */
    public Long timeMillis;
    /**
     * A string, so it is compared with "0" or "1" using equals; a message is marked read by
     * setting "1" and updating its row.
     */
    public String status;

    public SaveMessage(Long tbid, String mobile, String toView, String pushType, String type, String name, String title, String content, String time, String bizId, Long timeMillis, String status) {
        this.tbid = tbid;
        this.mobile = mobile;
        this.toView = toView;
        this.pushType = pushType;
        this.type = type;
        this.name = name;
        this.title = title;
        this.content = content;
        this.time = time;
        this.bizId = bizId;
        this.timeMillis = timeMillis;
        this.status = status;
    }

    public SaveMessage() {
    }

    public Long getTbid() {
        return this.tbid;
    }

    public void setTbid(Long tbid) {
        this.tbid = tbid;
    }

    public String getMobile() {
        return this.mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getToView() {
        return this.toView;
    }

    public void setToView(String toView) {
        this.toView = toView;
    }

    public String getPushType() {
        return this.pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBizId() {
        return this.bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public Long getTimeMillis() {
        return this.timeMillis;
    }

    public void setTimeMillis(Long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
