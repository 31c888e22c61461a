/*
 * Builds the ad request by appending the ad path to the base URL from manifest meta-data. The path
 * carries the URL-encoded app id and position id plus the numeric ad type. Callers take the
 * request string and the executor, which every factory shares.
 */
package com.talmetec.sdk.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.talmetec.sdk.model.AdInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds the ad API request for one ad. The API's address is the manifest meta-data
 * com.talmetec.api.
 */
public class AdTaskFactory {
    /**
     * Static, so all factories share one cached pool, which creates threads on demand and reuses
     * idle ones.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private final String request;

    private AdTaskFactory(String request) {
        this.request = request;
    }

    public static AdTaskFactory create(Context context, int adType, AdInfo info) {
        String api;
        try {
            api = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.talmetec.api");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The base is prepended as is, so it must end with its separator. Example: base B/, appId
        // "a b", posId 7, type 2 gives B/ad?appid=a%20b&posid=7&type=2.
        return new AdTaskFactory(api + "ad?appid=" + Uri.encode(info.getAppId())
                + "&posid=" + Uri.encode(info.getPosId()) + "&type=" + adType);
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public String getRequest() {
        return request;
    }
}
