/*
 * Holds a start response: a first-time flag, mobile, code and an optional nested PayResult.
 */
package com.briledex.ecentm.consumer.model.pojo;

public class CashoutStartBean {

    public boolean isFirst;
    public String mobile;
    public String code;
    // 如果是微信于形象 返回的json里面会有payResult参数,里面存放相应的参数
    public PayResult payResult;

    /**
     * A custom summary method, not an override of toString; it appends status and payurl only when
     * payResult is non-null.
     */
    public String ToString() {
        String result = "isFirst=" + isFirst + ",mobile=" + mobile + ",code=" + code;
        if (payResult != null)
            result += ",PayResult={status=" + payResult.status + ",payurl=" + payResult.payurl + "}";
        return result;
    }

    public class PayResult {
        public String status;
        public String orderId;
        public String payurl;
        public String message;
    }
}
