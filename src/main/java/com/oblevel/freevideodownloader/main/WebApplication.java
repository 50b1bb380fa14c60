/*
 * Builds the app-wide services once when the process starts: the shared download manager, the
 * permission helper and the ad host list. It exposes itself through getInstance for code that has
 * no context.
 */
package com.oblevel.freevideodownloader.main;

import android.app.Application;

import app.permission.util.PermissionUtils;

import com.oblevel.freevideodownloader.download.DownloadManager;
import com.oblevel.freevideodownloader.network.AdBlocker;

public class WebApplication extends Application {
    private static WebApplication instance;
    public String currentVideoUrl;
    public DownloadManager downloadManager;

    public static WebApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        downloadManager = DownloadManager.getInstance(this);
        PermissionUtils.init(this);
        AdBlocker.init(this);
    }
}
