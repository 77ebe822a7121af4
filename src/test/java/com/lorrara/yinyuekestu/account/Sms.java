package com.lorrara.yinyuekestu.account;

import java.lang.reflect.Field;
import java.util.Map;

import stubs.api.ApiServer;

/**
 * The text messages the API stand-in has "sent": the newest code it issued to a mobile for a type,
 * as the user would read it off the phone.
 */
final class Sms {

    private Sms() {
    }

    static String lastCode(String mobile, String type) {
        try {
            Field codesField = ApiServer.shared().state.getClass().getDeclaredField("codes");
            codesField.setAccessible(true);
            String last = null;
            int lastId = -1;
            synchronized (ApiServer.shared().state) {
                for (Object c : ((Map<?, ?>) codesField.get(ApiServer.shared().state)).values()) {
                    if (mobile.equals(field(c, "target")) && type.equals(field(c, "type"))
                            && (Integer) field(c, "id") > lastId) {
                        lastId = (Integer) field(c, "id");
                        last = (String) field(c, "code");
                    }
                }
            }
            return last;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
