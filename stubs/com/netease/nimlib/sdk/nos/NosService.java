// Stand-in for the NetEase NIM SDK's NosService: the "uploaded" file's URL is its own file URI.
package com.netease.nimlib.sdk.nos;

import com.netease.nimlib.NimServer;
import com.netease.nimlib.sdk.InvocationFuture;

import java.io.File;

public class NosService {
    public InvocationFuture<String> upload(File file, String mimeType) {
        return NimServer.upload(file);
    }
}
