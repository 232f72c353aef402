// Stand-in for Umeng push's UMessage: a push message with its title, text and extras, written from this app's calls.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

    public String title;

    public String text;

    public Map<String, String> extra = new HashMap<>();
}
