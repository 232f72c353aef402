// Stand-in for the NetEase NIM SDK's StatusBarNotificationConfig: written from this app's calls.
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
}
