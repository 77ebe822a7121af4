/*
 * Splits the raw payment result string into its parts and keeps resultStatus and result; memo and
 * any other key are dropped, and a missing key leaves its field null.
 */
package com.lorrara.yinyuekestu.otherapp.alipay;

/**
 * 支付宝返回的支付结果，格式为：resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        // 以"};"分割各项，result里的";"不会把它切开
        String[] resultParams = rawResult.split("(?<=\\});");
        for (String resultParam : resultParams) {
            if (resultParam.startsWith("resultStatus=")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result=")) {
                result = getValue(resultParam, "result");
            }
        }
    }

    // 取出key={value}中的value
    private String getValue(String content, String key) {
        String prefix = key + "={";
        // For "resultStatus={9000}", the prefix "resultStatus={" ends at index 14 and the last "}"
        // is at 18, so the substring is "9000".
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    /**
     * 9000支付成功，8000支付结果确认中，其它为失败（6001用户取消）
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
