// Stand-in for the old WeChat open SDK's com.tencent.mm.sdk.openapi.IWXAPI, which is not available
// here. A billing stand-in: see WXAPIFactory. Only the members the app calls.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** The API level of the installed WeChat app; 0 when there is none. */
    int getWXAppSupportAPI();

    boolean isWXAppSupportAPI();

    /** Hands the request to the WeChat app; false when it could not be sent. */
    boolean sendReq(PayReq req);
}
