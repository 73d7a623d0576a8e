/*
 * Paged stream query by type, dates, year and month that starts at page 1 with 10 items.
 */
package com.briledex.ecentm.consumer.model.api;

public class StreamPostBean {
    public String type;
    public Integer page = 1;
    public Integer size = 10;
    public String lastDate;
    public String startDate;
    public Integer year;
    public Integer month;
}
