package com.lorrara.yinyuekestu;

import stubs.api.ApiServer;
import stubs.api.ApiState;

/**
 * The text messages and e-mails the API stand-in has "sent": the newest code it issued to a mobile or
 * address, as the user would read it.
 */
public final class Sms {

    private Sms() {
    }

    /** The newest code for target, of the given type (any type when null), or null. */
    public static String lastCode(String target, String type) {
        ApiState state = ApiServer.shared().state;
        ApiState.Code last = null;
        synchronized (state) {
            for (ApiState.Code c : state.codes.values()) {
                // The highest id wins, so after a second request for the same target the newer
                // code is returned.
                if (target.equals(c.target) && (type == null || type.equals(c.type)) && (last == null || c.id > last.id)) {
                    last = c;
                }
            }
        }
        return last == null ? null : last.code;
    }
}
