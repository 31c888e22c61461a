package com.talmetec.sdk.loader;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.List;

/** Takes the GDT SDK's answer for a GdtNativeTask: the first ad loaded is the one shown. */
public class NativeAdListener implements NativeAD.NativeAdListener {
    private final GdtNativeTask task;

    public NativeAdListener(GdtNativeTask task) {
        this.task = task;
    }

    @Override
    public void onADLoaded(List<NativeADDataRef> ads) {
        if (ads == null || ads.isEmpty()) {
            onNoAD(-1);
            return;
        }
        task.adDataRef = ads.get(0);
        task.loaderService.onAdLoaded(task);
    }

    @Override
    public void onNoAD(int errorCode) {
        task.loaderService.onAdFailed("no GDT ad, error " + errorCode);
    }
}
