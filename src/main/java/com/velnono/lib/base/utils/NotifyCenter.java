/*
 * Keeps callbacks per key in a map guarded by the object's lock. addListen and removeListen change
 * the lists inside that lock, while notify copies the key's list under it and calls the callbacks
 * after leaving it, so a callback may add or remove listeners without disturbing the round already
 * in progress.
 */
package com.velnono.lib.base.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide events by key. Listeners are called on the sender's thread, the sender's own included.
 */
public class NotifyCenter {
    public static NotifyCenter instance = new NotifyCenter();
    private final Map<String, List<CallBack>> listeners = new HashMap<>();

    public synchronized void addListen(String key, CallBack callBack) {
        List<CallBack> list = listeners.get(key);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(key, list);
        }
        // A callback already listed under the key, judged by equals, is not added a second time.
        if (!list.contains(callBack)) {
            list.add(callBack);
        }
    }

    public synchronized void removeListen(String key, CallBack callBack) {
        List<CallBack> list = listeners.get(key);
        if (list != null) {
            list.remove(callBack);
        }
    }

    public void notify(String key, Object data, int type) {
        List<CallBack> list;
        synchronized (this) {
            // An unknown key gives an empty copy, so nothing is called.
            list = listeners.containsKey(key) ? new ArrayList<>(listeners.get(key)) : new ArrayList<>();
        }
        for (CallBack callBack : list) {
            callBack.OnData(data, type);
        }
    }

    public interface CallBack {
        void OnData(Object data, int type);
    }
}
