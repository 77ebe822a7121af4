// Stand-in for Alipay's SDK class com.alipay.sdk.app.PayTask, which is not available here.
// A billing stand-in: there is no Alipay here, so pay() answers unpaid, with the "user cancelled"
// result status 6001. Only a test's own call to setResultForTest may set another answer; nothing in
// the app calls it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public static final String USER_CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

    private static String answer = USER_CANCELLED;

    public PayTask(Activity activity) {
    }

    /**
     * Like the real one, blocks until the payment ends, so it is called off the main thread.
     * @return the result string, resultStatus={..};memo={..};result={..}
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        // Ignores orderInfo; the real PayTask pays it through Alipay.
        return answer;
    }

    /** For tests only: the result string pay() answers with; null restores the "user cancelled" one. */
    public static void setResultForTest(String result) {
        answer = (result != null) ? result : USER_CANCELLED;
    }
}
