/*
 * Records one Umeng analytics event by id through MobclickAgent, using the application instance as
 * the context.
 */
package com.lorrara.yinyuekestu.util;

import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计.
 */
public class UMengAnalyticsUtils {

    /**
     * 统计一次事件
     *
     * @param eventId 事件id，见 UMengAnalyticsConfig
     */
    public static void getCount(String eventId) {
        MobclickAgent.onEvent(LorraRaSApplication.getInstance(), eventId);
    }
}
