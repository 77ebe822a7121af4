package com.lorrara.yinyuekestu.device;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.wilddog.client.DataSnapshot;
import com.wilddog.client.Wilddog;
import com.wilddog.client.WilddogError;
import com.wilddog.client.ValueEventListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.lorrara.yinyuekestu.AppHarness;

import stubs.api.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the schedule and device areas: plays the hardware device and the classroom in the
 * realtime-database stand-in, and the device's own calls to the API stand-in; finds the shown dialog and pages.
 */
public final class DeviceSide {

    /**
     * The root every path in this class is joined to. Callers give paths without a leading slash,
     * because the root already ends in one.
     */
    private static final String DB = "https://your-app-id.wilddogio.com/";

    private DeviceSide() {
    }

    /** Writes a value at path, as the device or the classroom would. */
    public static void write(String path, Object value) {
        new Wilddog(DB + path).setValue(value);
    }

    /** The value now at path (null when nothing is there). */
    public static Object read(String path) {
        // This is a one-slot array so the anonymous listener can pass the value back out of its
        // callback.
        final Object[] out = new Object[1];
        new Wilddog(DB + path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(WilddogError error) {
            }
        });
        // Runs what is queued on the main looper so the callback can fire before out[0] is read.
        // If it has not fired, or onCancelled ran instead, null is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return out[0];
    }

    /** A map of the keys and values given in turn, as the database stores a node's children. */
    public static Map<String, Object> map(Object... keysAndValues) {
        // A TreeMap keeps the children sorted by key. A key given twice keeps its last value.
        Map<String, Object> m = new TreeMap<>();
        // Arguments go key, value, key, value. An odd count fails on the last key with an
        // ArrayIndexOutOfBoundsException, and a key that is not a String fails with a
        // ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    /** A serial number no other test uses. */
    public static String newSerial() {
        // Two calls in one JVM give different serials as long as nanoTime has moved on between
        // them.
        return "SN" + System.nanoTime();
    }

    /** The device's side of binding: POST /v1/devicebind/create with the user's token. */
    public static JSONObject bind(String token, String taskId, String serial, String dToken) {
        // Each field is URL-encoded so that a token or serial holding & or = cannot split the
        // form.
        return JSON.parseObject(http("POST", "/v1/devicebind/create", "access_token=" + enc(token) + "&task_id=" + enc(taskId)
                + "&serial_number=" + enc(serial) + "&d_token=" + enc(dToken)));
    }

    /** A token of the seeded student, got as any client gets one. */
    public static String studentToken() {
        // The mobile number and password are sent as they are, so they must hold no &, = or
        // spaces.
        JSONObject r = JSON.parseObject(http("POST", "/oauth2/token", "grant_type=password&username=" + AppHarness.STUDENT_MOBILE
                + "&password=" + AppHarness.STUDENT_PASSWORD + "&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET"));
        return r.getString("access_token");
    }

    /** Unbinds every device of the seeded student, so each test starts with none. */
    public static void unbindAll() {
        String token = studentToken();
        // A GET carries the token in the query, so form is null and no body is written.
        JSONArray devices = JSON.parseArray(http("GET", "/v1/devicebind?access_token=" + enc(token), null));
        for (int i = 0; i < devices.size(); i++) {
            http("POST", "/v1/devicebind/" + devices.getJSONObject(i).getString("id"), "access_token=" + enc(token) + "&status=0");
        }
    }

    /** The texts of the shown TextViews in the dialog shown last, or an empty list. */
    public static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        // Only the dialog shown last is looked at. An earlier dialog that is still showing is
        // ignored.
        Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            collect(d.getWindow().getDecorView(), out);
        }
        return out;
    }

    /** The resumed fragment of that class in the activity, or null. */
    public static <T extends Fragment> T shown(Activity top, Class<T> cls) {
        // Only a FragmentActivity has support fragments, so any other activity gives null.
        return top instanceof FragmentActivity ? find(((FragmentActivity) top).getSupportFragmentManager().getFragments(), cls) : null;
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> cls) {
        for (Fragment f : fragments) {
            // An unresumed fragment is skipped together with its children. The search is
            // depth-first in list order, so the first match wins.
            if (f == null || !f.isResumed()) {
                continue;
            }
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            T child = find(f.getChildFragmentManager().getFragments(), cls);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static void collect(View v, List<String> out) {
        // An invisible or gone view hides its whole subtree, so the method returns before visiting
        // the children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are left out, so the list holds only texts that can be seen.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static String http(String method, String path, String form) {
        try {
            // Every request goes to the shared API server, whatever the path.
            HttpURLConnection c = (HttpURLConnection) new URL(ApiServer.shared().baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Codes of 400 and above give the error body instead of throwing, so callers parse
            // error JSON the same way as success JSON.
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            // The body is always decoded as UTF-8, whatever charset the response declares.
            return body.toString("UTF-8");
        } catch (Exception e) {
            // Checked exceptions are wrapped as unchecked ones so the helpers need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
