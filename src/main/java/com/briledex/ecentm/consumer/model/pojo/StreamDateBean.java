/*
 * Holds a year and a 1-12 month; time stays null until set directly.
 */
package com.briledex.ecentm.consumer.model.pojo;

public class StreamDateBean {
    public int year;
    public int mounth;//1-12
    public String time; // 8|7 2017 美团收款

    public StreamDateBean(int year, int mouth) {
        this.year = year;
        this.mounth = mouth;
    }
}
