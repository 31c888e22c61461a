/*
 * Native ad task that, when run, creates a NativeAD for the ad's app and position ids, with a
 * NativeAdListener wrapping this task, and asks for one ad. Exposure and click events go to
 * adDataRef only once it is non-null. getImageUrl has no such check, so it needs a loaded
 * adDataRef.
 */
package com.talmetec.sdk.loader;

import android.content.Context;
import android.view.View;

import com.talmetec.sdk.model.AdInfo;
import com.talmetec.sdk.view.AdLoaderService;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.List;

/**
 * 原生广告加载器
 */
public class GdtNativeTask extends  AdLoadTask {
    Context context;
    AdInfo adInfo;
    AdLoaderService loaderService;
    NativeAD nativeAD;
    NativeADDataRef adDataRef;

    public GdtNativeTask (AdLoaderService loaderService, AdInfo adInfo){
        this.loaderService = loaderService;
        this.context = loaderService.getContext();
        this.adInfo = adInfo;
    }



    //加载广告
    private void loadAd(AdInfo info){
        nativeAD = new NativeAD(context, info.getAppId(), info.getPosId(), new NativeAdListener(this));
        nativeAD.loadAD(1);
    }


    @Override
    public void onExposure( View view) {
        if (adDataRef != null) {
            adDataRef.onExposured(view);
        }
    }

    @Override
    public String getImageUrl() {
        // Example: an image URL that is null or shorter than 10 characters falls back to the first
        // entry of the image list. If that list is null or empty, the short value is returned as
        // it is.
        String imgUrl = adDataRef.getImgUrl();
        if (imgUrl == null || imgUrl.length() < 10) {
            List<String> imgList = adDataRef.getImgList();
            if (imgList != null && imgList.size() > 0) {
                imgUrl = imgList.get(0);
            }
        }
        return imgUrl;
    }


    @Override
    public void onClick( View view) {
        if (adDataRef != null) {
            adDataRef.onClicked(view);
        }
    }

    @Override
    public void run() {
        loadAd(adInfo);
    }
}
