// Stand-in for the NetEase NIM SDK's Observer: written from this app's calls.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
