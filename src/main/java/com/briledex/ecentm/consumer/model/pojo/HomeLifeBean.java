/*
 * Describes one tile in a grid of life services: a title, either a remote image string or a local
 * drawable id, a status and a tip count. Three constructors take the image and status from the
 * caller. The name-only constructor sets status to 1 and looks up the drawable from a fixed set of
 * Chinese service names.
 */
package com.briledex.ecentm.consumer.model.pojo;

import com.briledex.ecentm.consumer.R;

public class HomeLifeBean {
    public String lifeImg; // 图片的路径 (换肤的属性)
    public int lifeImgLocal; // 添加本地的图片引用
    public String lifeName;// 界面的标题
    public int status = 0;// 用于标识适配器中 是否需要显示状态 (未开启  审核中  已开启)
    public int totalTips = 0;// 用于标识对应view的 右上角提示的数字的icon


    /**
     * lifeImgLocal and status both stay 0, so the image comes only from lifeImg.
     */
    public HomeLifeBean(String lifeName, String lifeImg) {
        this.lifeName = lifeName;
        this.lifeImg = lifeImg;
    }

    public HomeLifeBean(String lifeName, int lifeImgLocal) {
        this.lifeName = lifeName;
        this.lifeImgLocal = lifeImgLocal;
    }

    /**
     * Same as the two-argument int constructor, but also sets status.
     */
    public HomeLifeBean(String lifeName, int lifeImgLocal, int status) {
        this.lifeName = lifeName;
        this.lifeImgLocal = lifeImgLocal;
        this.status = status;
    }

    /**
     * Sets status to 1; a name that matches no case leaves lifeImgLocal at 0.
     */
    public HomeLifeBean(String lifeName) {
        this.status = 1;
        this.lifeName = lifeName;
        // Matching uses String.equals, so the name must match a case label exactly; a null name
        // throws NullPointerException.
        switch (lifeName) {
            case "手机充值":
                lifeImgLocal = R.drawable.selector_a_ic_rechargephone_v1;
                break;
            case "视频卡充值":
                lifeImgLocal = R.drawable.selector_a_ic_game_v1;
                break;
            case "流量充值":
                lifeImgLocal = R.drawable.selector_b_ic_home_phone_flow_v1;
                break;
            case "付临门收款":
                lifeImgLocal = R.drawable.selector_a_ic_pos_flm;
                break;
            case "银联快捷":
                lifeImgLocal = R.drawable.selector_a_ic_tocard_v1;
                break;
            case "拉卡拉收款":
                lifeImgLocal = R.drawable.selector_a_ic_pos_tocard_v1;
                break;
            case "红包列表":
                lifeImgLocal = R.drawable.selector_a_ic_redpacket_v1;
                break;
            case "生活缴费":
                lifeImgLocal = R.drawable.selector_a_ic_payfor_v1;
                break;
            case "快递查询":
                lifeImgLocal = R.drawable.selector_a_ic_express;
                break;
            case "保险服务":
                lifeImgLocal = R.drawable.selector_a_ic_insurance;
                break;
            case "信用卡申请":
                lifeImgLocal = R.drawable.selector_a_ic_apply_creditcard_v1;
                break;
            case "加油服务":
                lifeImgLocal = R.drawable.selector_a_ic_petro_service;
                break;
            case "商城":
                lifeImgLocal = R.drawable.selector_a_ic_petro_service;
                break;
            case "闪送":
                lifeImgLocal = R.drawable.selector_a_ic_fast_deliver;
                break;
            case "电影购票":
                lifeImgLocal = R.drawable.selector_a_ic_movie_ticket;
                break;
            default:
                break;
        }
    }
}
