/*
 * Carries a phone number, some text content and a list of image strings.
 */
package com.briledex.ecentm.consumer.model.api;

import java.util.ArrayList;

public class BackMsgBean {
    public String mobile;
    public String content;
    public ArrayList<String> imgs;
}
