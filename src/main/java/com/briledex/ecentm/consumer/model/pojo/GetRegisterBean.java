package com.briledex.ecentm.consumer.model.pojo;

/**
 * POST /register: the screens only need success, so no field is read.
 */
public class GetRegisterBean {
}
