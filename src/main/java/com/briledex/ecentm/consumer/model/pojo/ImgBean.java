/*
 * Tracks one image through an OSS upload so that results can be matched back to their source when
 * several images upload at once. isUpdate holds the state: UPDATE_P for waiting, UPDATE_S for
 * success, UPDATE_F for failure, or -1 when the two-argument or empty constructor is used. setPath
 * records success and clears errorMsg. setErrorMsg records failure and clears path, so after
 * either call at most one of the two is non-null.
 */
package com.briledex.ecentm.consumer.model.pojo;

import com.briledex.ecentm.consumer.utils.OSSUtil;

/**
 * 在Activity中 多张图片 OSS上传的时候  面临的问题是 图片的顺序不一致
 */
public class ImgBean {


    /**
     * 图片上传的 OSS
     */
    public final static int UPDATE_S = 100;// 正常图片上传 OSS 成功(path)
    public final static int UPDATE_P = 0; //图片上传 OSS 等待
    public final static int UPDATE_F = -100; //图片上传 OSS 失败(errorMsg)

    public String imgName;// oss上传之后图片的唯一路径
    public String localPath;//需要上传 oss 的图片的路径 (网络图片、本地图片) ==> 本地图片

    public String packName;//包名
    public Integer defaultImg;// 默认图片
    public OSSUtil.OssUploadCallBack back; //在 OSSUtil运行结束之后 需要执行的方法 => 方法执行结束之后 要执行的动作
    /**
     * Starts at -1, which matches none of the three constants, until a constructor or setter
     * changes it.
     */
    public int isUpdate = -1;// 图片在Oss上传，正在上传的图片(请求，请求成功，请求失败) (OSSUtil运行的结果)
    private String path;// 图片oss之后存放的 路径
    private String errorMsg;// 上传图片失败的信息

    /**
     * Lets the caller set the initial state, such as UPDATE_P, instead of the default -1.
     */
    public ImgBean(String localPath, String packName, OSSUtil.OssUploadCallBack back, int isUpdate) {
        this.packName = packName;
        this.localPath = localPath;
        this.back = back;
        this.isUpdate = isUpdate;
    }

    public ImgBean(String localPath, String packName, OSSUtil.OssUploadCallBack back) {
        this.packName = packName;
        this.localPath = localPath;
        this.back = back;
    }

    public ImgBean() {

    }

    public void setErrorMsg(String errorMsg) {
        this.isUpdate = UPDATE_F;
        this.path = null;
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.isUpdate = UPDATE_S;
        this.errorMsg = null;
        this.path = path;
    }

    /**
     * Includes back, so the callback's own toString appears in the text.
     */
    @Override
    public String toString() {
        return "ImgBean{" +
                "path='" + path + '\'' +
                ", packName='" + packName + '\'' +
                ", localPath='" + localPath + '\'' +
                ", defaultImg=" + defaultImg +
                ", imgName='" + imgName + '\'' +
                ", back=" + back +
                ", isUpdate=" + isUpdate +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }
}
