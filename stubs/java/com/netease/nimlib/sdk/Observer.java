package com.netease.nimlib.sdk;

import java.io.Serializable;

/**
 * Stand-in for the NetEase IM SDK's Observer: the in-process replacement (com.netease.nimlib.NimCloud)
 * calls onEvent on the main thread for every event of the kind the observer was registered for.
 */
public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
