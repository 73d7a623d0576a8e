/*
 * Pairs a name with three image settings for the initial, confirmed and cancelled states.
 */
package com.briledex.ecentm.consumer.model.pojo;

public class ChooseTypeBean {
    public String name;
    public String type;
    public String typeNone;// 初始状态下的配置图片
    public String typeTrue;// 确定状态下的配置图片
    public String typeFalse;// 取消状态下的配置图片

    /**
     * Leaves type null, so callers must set it themselves.
     */
    public ChooseTypeBean(String name, String typeNone, String typeTrue, String typeFalse) {
        this.name = name;
        this.typeNone = typeNone;
        this.typeTrue = typeTrue;
        this.typeFalse = typeFalse;
    }
}
