/*
 * Notification data with a nested Info that is created lazily. getInfo never returns null: on
 * first access it creates an empty Info and stores it, and later calls return that same object.
 */
package com.briledex.ecentm.consumer.model.api;

public class NotificationBean {
    public String body;
    public String time;
    public String type;
    public String toView;
    public String mobile;
    public String bizId;
    public String name;
    public String pushType;
    private  Info info;

    public Info getInfo() {
        if (info==null){
            info=new Info();
        }
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public NotificationBean(String body, String time) {
        this.body = body;
        this.time = time;
    }

    public NotificationBean() {
    }
    public class Info{
        public String type;
    }
}
