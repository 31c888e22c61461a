// Stand-in for the GDT native ad SDK's ad data (not served by any registry). It records exposure and
// clicks in the log instead of reporting them to GDT.
package com.qq.e.ads.nativ;

import android.util.Log;
import android.view.View;

import java.util.List;

public class NativeADDataRef {
    private final String imgUrl;
    private final List<String> imgList;

    public NativeADDataRef(String imgUrl, List<String> imgList) {
        this.imgUrl = imgUrl;
        this.imgList = imgList;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public void onExposured(View view) {
        Log.d("NativeAD", "exposure recorded: " + imgUrl);
    }

    public void onClicked(View view) {
        Log.d("NativeAD", "click recorded: " + imgUrl);
    }
}
