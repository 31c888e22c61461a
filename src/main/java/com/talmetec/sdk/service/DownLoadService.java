/*
 * Started service that downloads an APK through ApkDownloader and reports install completion.
 * onStartCommand stores the click id, URLs and tracking lists in fields and starts the download. A
 * package-added receiver, registered in onCreate and unregistered in onDestroy, reads those fields
 * to report the installed-tracking URLs once per start command. START_REDELIVER_INTENT asks the
 * system to redeliver the last intent if the service is killed.
 */
package com.talmetec.sdk.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.talmetec.sdk.common.ApkDownloader;
import com.talmetec.sdk.common.Logger;
import com.talmetec.sdk.core.TrackReporter;

import java.util.ArrayList;

public class DownLoadService extends Service {

    private String clickUrl, clickId, apkName;
    private ArrayList<String> arrDownloadedTrakUrl, arrIntallTrackUrl, arrIntalledTrackUrl;

    private static String TAG = "DownLoadService";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Logger.log("onCreate安装的服务");
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addDataScheme("package");    //     给intentFilter添加package数据类型（否则收不到）
        registerReceiver(installReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver lives exactly as long as the
        // service.
        unregisterReceiver(installReceiver);
        Logger.log("service杀死了");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("安装的服务");
        clickUrl = intent.getStringExtra("clickUrl");
        clickId = intent.getStringExtra("clickid");
        apkName = intent.getStringExtra("apkName");

        Logger.log(clickId + "    " + clickUrl);

        // Each list is replaced only when its extra is present, so a later command without it
        // keeps the previous list.
        if (intent.getStringArrayListExtra("arrDownloadedTrakUrl") != null) {
            arrDownloadedTrakUrl = intent.getStringArrayListExtra("arrDownloadedTrakUrl");
        }

        if (intent.getStringArrayListExtra("arrIntallTrackUrl") != null) {
            arrIntallTrackUrl = intent.getStringArrayListExtra("arrIntallTrackUrl");
        }


        if (intent.getStringArrayListExtra("arrIntalledTrackUrl") != null) {
            arrIntalledTrackUrl = intent.getStringArrayListExtra("arrIntalledTrackUrl");
        }


        ApkDownloader apkDownloader = new ApkDownloader(this);
        // The file is named from clickId, so a null clickId gives "null.apk".
        apkDownloader.download(clickUrl, clickId + ".apk"
                , arrIntallTrackUrl, arrDownloadedTrakUrl, clickId, apkName);

        return START_REDELIVER_INTENT;  // 被杀死后重新投递Intent
    }

    /**
     * 安装应用广播接收者
     */
    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The first package install after a start command is taken as the downloaded APK's
            // and reported once: clickId is then cleared until the next start command sets it.
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                if (!TextUtils.isEmpty(clickId)) {
                    upload();
                    clickId = null;
                }
            }
        }
    };


    /**
     * Must run before the receiver clears clickId, since the click-id placeholder is filled from
     * it. Example: with clickId "abc", "...?a=__ACTION_ID__&c=__CLICK_ID__" becomes
     * "...?a=6&c=abc". Each URL in the list is reported separately.
     */
    final void upload() {
        Logger.log("安装完成的广播" + clickId);

        // 播报安装完成的统计上报
        if (arrIntalledTrackUrl != null && arrIntalledTrackUrl.size() > 0) {
            for (int i = 0; i < arrIntalledTrackUrl.size(); i++) {
                String trackUrl = arrIntalledTrackUrl.get(i);
                if (trackUrl.contains("__ACTION_ID__")) {
                    trackUrl = trackUrl.replace("__ACTION_ID__", "6");
                }
                if (trackUrl.contains("__CLICK_ID__")) {
                    trackUrl = trackUrl.replace("__CLICK_ID__", clickId);
                }
                TrackReporter.reportUrl(trackUrl, this, null);         // 上报安装完成
            }
        }


    }

}
