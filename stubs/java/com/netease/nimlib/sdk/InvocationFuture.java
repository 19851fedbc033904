package com.netease.nimlib.sdk;

/**
 * Stand-in for the NetEase IM SDK's InvocationFuture: the result of an asynchronous request of the
 * in-process replacement. The callback runs on the main thread, also when it is set after the
 * request has already ended.
 */
public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
