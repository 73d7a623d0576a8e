/*
 * Paged query by type that defaults to page 1 with 10 items.
 */
package com.briledex.ecentm.consumer.model.api;

public class PostBean {
    public String type;
    public int page = 1;
    public int size = 10;
}
