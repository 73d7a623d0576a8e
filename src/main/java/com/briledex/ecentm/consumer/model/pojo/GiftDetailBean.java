/*
 * Holds a count and a list of gift detail rows parsed by Gson.
 */
package com.briledex.ecentm.consumer.model.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GiftDetailBean {

    public int count;
    public List<ListBean> list;

    public static class ListBean {
        /**
         * The name field accepts the keys name, alias or note; if several appear in one object,
         * Gson keeps the last one it reads.
         */
        @SerializedName(value = "name", alternate = {"alias", "note"})
        public String name;
        @SerializedName("head")
        public String img;
        public String giftDetailId;
        public String consumerId;
        public String giftId;
        public int money;
        public String getTime;
    }
}
