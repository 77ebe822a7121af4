// Stand-in for the realtime-database client (com.telteria.client): runs callbacks on the main thread.
package com.telteria.client.android;

import android.os.Handler;
import android.os.Looper;

import com.telteria.client.EventTarget;

public class AndroidEventTarget implements EventTarget {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void postEvent(Runnable r) {
        handler.post(r);
    }
}
