// Stand-in for the GDT native ad SDK (not served by any registry). loadAD(count) answers on the main
// thread with that many ads, whose images the stub ad server (manifest meta-data com.talmetec.api) serves.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeAD {
    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> ads);

        void onNoAD(int errorCode);
    }

    private final String server;
    private final String posId;
    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        try {
            server = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.talmetec.api");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(int count) {
        final List<NativeADDataRef> ads = new ArrayList<NativeADDataRef>();
        for (int i = 0; i < count; i++) {
            String img = server + "img.png?pos=" + posId + "&ad=" + i;
            ads.add(new NativeADDataRef(img, Collections.singletonList(img)));
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ads.isEmpty()) {
                listener.onNoAD(501);
            } else {
                listener.onADLoaded(ads);
            }
        });
    }
}
