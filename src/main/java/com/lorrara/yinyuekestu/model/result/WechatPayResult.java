/*
 * Carries what the server returns after creating a WeChat Pay order, on top of the error from
 * ErrorResult. Each value is stored exactly as received; nothing here builds or verifies sign, so
 * it only matches the other fields if none of them is changed before use.
 */
package com.lorrara.yinyuekestu.model.result;

/**
 * Description:创建微信支付订单后返回的结果
 */
public class WechatPayResult extends ErrorResult {
    private String partner_id;
    private String prepay_id;
    private String extend_field;
    private String nonce_str;
    private String sign;
    /**
     * Long, not long, so an unset timestamp is null and unboxing it throws NullPointerException.
     */
    private Long timestamp;

    public String getPartner_id() {
        return partner_id;
    }

    public void setPartner_id(String partner_id) {
        this.partner_id = partner_id;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public void setPrepay_id(String prepay_id) {
        this.prepay_id = prepay_id;
    }

    public String getExtend_field() {
        return extend_field;
    }

    public void setExtend_field(String extend_field) {
        this.extend_field = extend_field;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public void setNonce_str(String nonce_str) {
        this.nonce_str = nonce_str;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
