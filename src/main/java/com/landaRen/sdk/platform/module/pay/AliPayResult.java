package com.landaRen.sdk.platform.module.pay;

import java.util.Map;

/**
 * Alipay's answer to payV2: its resultStatus ("9000" paid, "6001" cancelled by the player, any
 * other code not paid), result and memo.
 */
public class AliPayResult {

    private final String resultStatus;
    private final String result;
    private final String memo;

    public AliPayResult(Map<String, String> rawResult) {
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
        result = rawResult == null ? null : rawResult.get("result");
        memo = rawResult == null ? null : rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public boolean isSuccess() {
        return "9000".equals(resultStatus);
    }

    public boolean isCancel() {
        return "6001".equals(resultStatus);
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
