// Stand-in for the NetEase NIM demo's ReminderItem: the unread count of one tab, written from this app's calls.
package com.netease.nim.main.reminder;

public class ReminderItem {
    private final int id;
    private int unread;
    private boolean indicator;

    public ReminderItem(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public boolean isIndicator() {
        return indicator;
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
    }
}
