// Stand-in for the realtime-database client (com.wilddog.client): runs callbacks on the main thread.
package com.wilddog.client.android;

import android.os.Handler;
import android.os.Looper;

import com.wilddog.client.EventTarget;

public class AndroidEventTarget implements EventTarget {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void postEvent(Runnable r) {
        handler.post(r);
    }
}
