/*
 * Checks a server endpoint for a newer app version and downloads and opens the APK through
 * DownloadManager. checkUpdate requests getCheckUrl, compares versionCode and then versionName
 * with the installed app, and calls showUpdateDialog when a download url is present; the
 * subclass's dialog then calls startDownload. ApkDownloader registers a completion broadcast
 * receiver and a content observer on the downloads provider before enqueueing the request. The
 * observer reads the downloader's state on each change and reports progress, completion or failure
 * through the abstract callbacks, unregistering itself once the download ends. On success the
 * receiver opens the installer on the file saved under the app's external files download
 * directory.
 */
package com.sytenia.comm.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;

import java.io.File;

import com.sytenia.comm.net.HttpClient;

import org.json.JSONObject;

public abstract class AppUpdater {
    /**
     * Used as the Context for version lookups, receiver and observer registration, the download
     * and starting the installer.
     */
    private final Activity activity;
    private ApkDownloader downloader;
    private DownloadObserver observer;

    public AppUpdater(Activity activity) {
        this.activity = activity;
    }

    public void onDismiss() {
    }

    public void checkUpdate() {
        // No parameters are sent; the cast selects the ObjectCallback overload of
        // HttpClient.request.
        HttpClient.request(getCheckUrl(), null, (HttpClient.ObjectCallback) (success, message, resp) -> {
            if (success && resp != null && isNewerVersion(resp)) {
                String downloadUrl = JsonUtil.getString(resp, "downloadUrl");
                String description = JsonUtil.getString(resp, "description");
                // The dialog appears only for a non-blank downloadUrl; the server's mustUpdateType
                // flag becomes mustUpdate.
                if (downloadUrl != null && downloadUrl.trim().length() > 0)
                    showUpdateDialog(downloadUrl, description, JsonUtil.getBoolean(resp, "mustUpdateType"));
            }
        });
    }

    public abstract String getCheckUrl();

    /**
     * Either test alone is enough: a higher versionCode, or a versionName that sorts higher as a
     * plain string, e.g. "2.0" against "1.9" gives compareTo > 0 and counts as newer.
     */
    private boolean isNewerVersion(JSONObject resp) {

        if (resp == null)
            return false;

        if (JsonUtil.getInt(resp, "versionCode") > DeviceUtil.getVersionCode(activity))
            return true;

        String versionName = JsonUtil.getString(resp, "versionName");

        return (versionName != null && versionName.compareTo(DeviceUtil.getVersionName(activity)) > 0);
    }

    public abstract void showUpdateDialog(String downloadUrl, String description, boolean mustUpdate);

    /**
     * Each call creates a fresh downloader and observer, replacing any earlier ones.
     */
    public void startDownload(String downloadUrl) {
        downloader = new ApkDownloader();
        downloader.start(activity, this, downloadUrl);
    }

    /**
     * Does nothing until startDownload has created a downloader.
     */
    public void installApk() {
        if (downloader != null)
            downloader.openApk();
    }

    public abstract void onProgress(int progress);

    public abstract void onDownloadComplete();

    public abstract void onDownloadFailed();

    public abstract int getTitleResId();

    public abstract String getPackageName();

    private class DownloadObserver extends ContentObserver {
        private ApkDownloader downloader;
        private AppUpdater updater;

        private DownloadObserver(Handler handler) {
            super(handler);
        }

        public void setUpdater(AppUpdater updater) {
            this.updater = updater;
        }

        public void setDownloader(ApkDownloader downloader) {
            this.downloader = downloader;
        }

        @Override
        public void onChange(boolean selfChange) {

            // Changes arriving before both references are set are ignored.
            if (updater == null || downloader == null)
                return;

            // Completion is checked before failure; any other state is treated as in progress and
            // reported as a percentage.
            if (downloader.isDownloadComplete())
                updater.onDownloadComplete();
            else if (downloader.isDownloadFailed())
                updater.onDownloadFailed();
            else
                updater.onProgress(downloader.getProgress());
            // Released once the download has finished or failed
            if (downloader.isDownloadComplete() || downloader.isDownloadFailed())
                downloader.context.getContentResolver().unregisterContentObserver(this);
        }
    }

    private class ApkDownloader {
        private DownloadManager downloadManager;
        private long downloadId;
        private String apkUrl = "";
        private String downloadDir = "/download/";
        /**
         * Observed with descendants included, so changes to any download trigger onChange;
         * getProgress filters by downloadId.
         */
        private final Uri downloadsUri = Uri.parse("content://downloads/my_downloads");
        private BroadcastReceiver receiver;
        private boolean downloadComplete = false;
        private boolean downloadFailed = false;
        private Context context;

        void start(Context context, AppUpdater updater, String apkUrl) {
            this.context = context;
            // With a null Handler, ContentObserver delivers onChange on a binder thread rather
            // than the main thread, so the progress callbacks run there too.
            updater.observer = new DownloadObserver(null);
            updater.observer.setDownloader(this);
            updater.observer.setUpdater(updater);
            this.apkUrl = apkUrl;
            downloadComplete = false;
            downloadFailed = false;
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // DownloadManager returns null here unless the download succeeded, which is
                    // how success and failure are told apart.
                    Uri downUri = downloadManager.getUriForDownloadedFile(downloadId);
                    if (downUri != null) {
                        downloadComplete = true;
                        openApk();
                    } else {
                        downloadFailed = true;
                        DeviceUtil.showToast("下载失败");
                    }
                    unregisterReceiver();
                    // The observer reports the end, and so releases itself, even when no change follows
                    updater.observer.onChange(false);
                }
            };
            // Android 14 (targetSdk 34) needs the export flag, which Android 13 brought; the download service is another app
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }
            // Registered before enqueueing so the first progress changes are not missed.
            context.getContentResolver().registerContentObserver(downloadsUri, true, updater.observer);
            enqueueDownload(this.apkUrl);
        }

        boolean isDownloadComplete() {
            return downloadComplete;
        }

        boolean isDownloadFailed() {
            return downloadFailed;
        }

        void openApk() {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Same directory and file name that enqueueDownload gave DownloadManager as the
            // destination.
            File f = new File(context.getExternalFilesDir(downloadDir), getApkFileName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
                // The authority must match a FileProvider declared under the package name plus
                // ".fileprovider"; from Android 7 a content Uri with read permission replaces the
                // file Uri.
                Uri uri = FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", f);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, context.getContentResolver().getType(uri));
            } else {
                intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        }

        private void unregisterReceiver() {
            context.unregisterReceiver(receiver);
        }

        /**
         * Falls back to "android.apk" when no name can be extracted from the url.
         */
        private String getApkFileName() {
            String extractedName = extractApkName(apkUrl);
            if (extractedName == null || extractedName.trim().length() == 0) {
                extractedName = "android";
            }
            return extractedName + ".apk";
        }

        /**
         * Takes the text between the last '/' and the next ".apk", e.g. "dl/app-v2.apk": slash at
         * 2, ".apk" at 9, giving "app-v2"; returns null if either is missing.
         */
        private String extractApkName(String apkUrl) {
            int startIndex = apkUrl.lastIndexOf('/');
            if (startIndex == -1) {
                return null;
            }
            int endIndex = apkUrl.indexOf(".apk", startIndex);
            if (endIndex == -1) {
                return null;
            }
            return apkUrl.substring(startIndex + 1, endIndex);
        }

        /**
         * Also stores downloadManager, which the receiver and getProgress use, so they depend on
         * this running first.
         */
        private void enqueueDownload(String url) {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType("application/vnd.android.package-archive");
            request.setDestinationInExternalFilesDir(context, downloadDir, getApkFileName());
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setTitle(context.getResources().getString(getTitleResId()));
            downloadId = downloadManager.enqueue(request);
        }

        /**
         * Percentage from 0 to 100, e.g. 512 of 2048 bytes gives 25; stays 0 when the row is
         * missing or the total size is not yet known.
         */
        public int getProgress() {
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            Cursor c = null;
            int progress = 0;
            try {
                c = downloadManager.query(query);
                if (c != null && c.moveToFirst()) {
                    int current = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int total = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    if (total > 0)
                        progress = (int) (((float) current * 1.0f / (float) total) * 100f);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return progress;
        }
    }
}
