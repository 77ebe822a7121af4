// Stand-in for the old WeChat open SDK's com.tencent.mm.sdk.openapi.WXAPIFactory, which is not
// available here. A billing stand-in: there is no WeChat app on this device, so the IWXAPI it
// creates answers unpaid: supported API level 0, isWXAppSupportAPI() false, and sendReq sends
// nothing and returns false. Only a test's own call to setSupportApiForTest may make it answer
// otherwise; nothing in the app calls it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    private static int supportApi = 0;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return supportApi > 0;
            }

            @Override
            public int getWXAppSupportAPI() {
                return supportApi;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return supportApi > 0;
            }

            // Stays false even after setSupportApiForTest, unlike the real API with an installed
            // WeChat.
            @Override
            public boolean sendReq(PayReq req) {
                // There is no WeChat app to hand the request to.
                return false;
            }
        };
    }

    /** For tests only: pretend a WeChat app of this API level is installed (0 = none, the default). */
    public static void setSupportApiForTest(int level) {
        supportApi = level;
    }
}
