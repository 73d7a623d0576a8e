package com.briledex.ecentm.consumer.model.pojo;

/**
 * GET /sts/abc: temporary OSS credentials.
 */
public class OssToken {
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
}
