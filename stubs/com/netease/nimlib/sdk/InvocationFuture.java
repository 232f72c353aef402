// Stand-in for the NetEase NIM SDK's InvocationFuture: the result of a call, given to a callback on the main thread.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
