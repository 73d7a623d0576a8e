/*
 * Holds only an ErrorRsps value, read into the error field.
 */
package com.briledex.ecentm.consumer.model.pojo;

import com.briledex.ecentm.consumer.model.api.ErrorRsps;

public class ResultBean {
    public ErrorRsps error;// 错误的信息
}
