// Stand-in for the realtime-database client (com.wilddog.client). The database lives in this JVM:
// one tree of values shared by every Wilddog, addressed by the path after the host (every host
// stands for the app's one database). Callbacks go through the event target of the platform that
// setAndroidContext starts, which on Android posts them to the main thread.
package com.wilddog.client;

import com.wilddog.client.android.AndroidPlatform;
import com.wilddog.client.core.Platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Wilddog {

    private static final String TAG = "Wilddog";

    /**
     * The database: null, a value, or a Map of child name to child node.
     */
    private static Object root;
    /**
     * Value listeners by path, until removed.
     */
    private static final Map<String, List<ValueEventListener>> listeners = new HashMap<String, List<ValueEventListener>>();

    private static EventTarget eventTarget;
    private static Logger logger;
    /**
     * Where a signed-in session keeps its credentials; nothing in the app signs in, so nothing reads it.
     */
    private static CredentialStore credentialStore;

    /**
     * Segments joined by "/", without leading, trailing or doubled slashes; "" is the root.
     */
    private final String path;

    public Wilddog(String url) {
        this(pathOf(url), "");
    }

    private Wilddog(String parent, String child) {
        checkStarted();
        this.path = normalise(parent + "/" + child);
    }

    public static synchronized void setAndroidContext(android.content.Context context) {
        start(new AndroidPlatform(context));
    }

    /**
     * Starts the client on the platform: its event target, logger and credential store. Listeners
     * added before belong to an app that is gone, so they are dropped; the values stay.
     */
    static synchronized void start(Platform platform) {
        com.wilddog.client.core.Context context = new com.wilddog.client.core.Context();
        eventTarget = platform.newEventTarget(context);
        logger = platform.newLogger(context, Logger.Level.DEBUG, null);
        credentialStore = platform.newCredentialStore(context);
        listeners.clear();
        logger.onLogMessage(Logger.Level.INFO, TAG, "client " + platform.getPlatformVersion() + " on " + platform.getUserAgent(context));
    }

    public static String getSdkVersion() {
        return Version.VERSION;
    }

    public Wilddog child(String pathString) {
        return new Wilddog(path, pathString);
    }

    /**
     * Stores the value (a Map stores its entries as children; null removes the node) and tells the
     * listeners whose value changed: on this path, its parents and its children.
     */
    public void setValue(Object value) {
        synchronized (Wilddog.class) {
            logger.onLogMessage(Logger.Level.DEBUG, TAG, "set /" + path);
            Map<String, Object> before = new HashMap<String, Object>();
            for (String listened : listeners.keySet()) {
                if (isUnder(path, listened) || isUnder(listened, path)) {
                    before.put(listened, read(listened));
                }
            }
            root = put(root, segments(path), 0, value);
            for (Map.Entry<String, Object> entry : before.entrySet()) {
                Object after = read(entry.getKey());
                if (!Objects.equals(after, entry.getValue())) {
                    for (ValueEventListener listener : new ArrayList<ValueEventListener>(listeners.get(entry.getKey()))) {
                        post(entry.getKey(), listener, after);
                    }
                }
            }
        }
    }

    /**
     * Answers once with the value there now (null when nothing is there).
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        synchronized (Wilddog.class) {
            final DataSnapshot snapshot = new DataSnapshot(read(path));
            eventTarget.postEvent(new Runnable() {
                @Override
                public void run() {
                    listener.onDataChange(snapshot);
                }
            });
        }
    }

    /**
     * Answers with the value there now and again on every change, until removed.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (Wilddog.class) {
            List<ValueEventListener> list = listeners.get(path);
            if (list == null) {
                list = new ArrayList<ValueEventListener>();
                listeners.put(path, list);
            }
            list.add(listener);
            post(path, listener, read(path));
        }
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (Wilddog.class) {
            List<ValueEventListener> list = listeners.get(path);
            if (list != null) {
                while (list.remove(listener)) {
                }
                if (list.isEmpty()) {
                    listeners.remove(path);
                }
            }
        }
    }

    private static synchronized void checkStarted() {
        if (eventTarget == null) {
            throw new IllegalStateException("Wilddog.setAndroidContext(context) must be called before a Wilddog is made");
        }
    }

    private static void post(final String path, final ValueEventListener listener, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(value);
        eventTarget.postEvent(new Runnable() {
            @Override
            public void run() {
                // A listener removed after this was posted hears nothing more.
                if (isListening(path, listener)) {
                    listener.onDataChange(snapshot);
                }
            }
        });
    }

    private static synchronized boolean isListening(String path, ValueEventListener listener) {
        List<ValueEventListener> list = listeners.get(path);
        return list != null && list.contains(listener);
    }

    /**
     * The path after the host: "https://any-host/hardware/X/room" gives "hardware/X/room".
     */
    private static String pathOf(String url) {
        int scheme = url.indexOf("://");
        String rest = scheme < 0 ? url : url.substring(scheme + 3);
        int slash = rest.indexOf('/');
        return slash < 0 ? "" : rest.substring(slash);
    }

    private static String normalise(String path) {
        StringBuilder result = new StringBuilder();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                if (result.length() > 0) {
                    result.append('/');
                }
                result.append(segment);
            }
        }
        return result.toString();
    }

    private static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    /**
     * Whether path is parent or the same, or under it.
     */
    private static boolean isUnder(String path, String parent) {
        return parent.isEmpty() || path.equals(parent) || path.startsWith(parent + "/");
    }

    /**
     * A copy of the node at path, null when nothing is there.
     */
    private static Object read(String path) {
        Object node = root;
        for (String segment : segments(path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map) node).get(segment);
        }
        return copy(node);
    }

    /**
     * Returns node with the value set at segments[i..]; parents left without children go away.
     */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] segments, int i, Object value) {
        if (i == segments.length) {
            return copy(value);
        }
        Map<String, Object> children = node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>();
        Object child = put(children.get(segments[i]), segments, i + 1, value);
        if (child == null) {
            children.remove(segments[i]);
        } else {
            children.put(segments[i], child);
        }
        return children.isEmpty() ? null : children;
    }

    /**
     * A Map becomes a new Map of child name to copied child (null children left out, null if none
     * is left); any other value is kept as given.
     */
    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            // Lists and beans are kept as the objects given, while the real client stores them as
            // children, by list index or bean property.
            return value;
        }
        Map<String, Object> children = new TreeMap<String, Object>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Object child = copy(entry.getValue());
            if (child != null) {
                children.put(String.valueOf(entry.getKey()), child);
            }
        }
        return children.isEmpty() ? null : children;
    }
}
