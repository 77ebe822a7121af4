// Stand-in for the old WeChat open SDK's com.tencent.mm.sdk.modelpay.PayReq, which is not available
// here. Only the fields WechatPayService sets.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
