/*
 * Copies the three Alipay result keys into fields. A null map, or a missing key, leaves the field
 * null, and toString prints all three fields on one line.
 */
package com.briledex.ecentm.consumer.model.pay;

import java.util.Map;

/**
 * The map PayTask.payV2 returns. resultStatus "9000" means paid.
 */
public class ALiPayResult {
    public String resultStatus;
    public String result;
    public String memo;

    public ALiPayResult(Map<String, String> rawResult) {
        if (rawResult == null) return;
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
