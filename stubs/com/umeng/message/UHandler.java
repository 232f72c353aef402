// Stand-in for Umeng push's UHandler: what is done with a message that arrives or is tapped, written from this app's calls.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public interface UHandler {

    void handleMessage(Context context, UMessage msg);
}
