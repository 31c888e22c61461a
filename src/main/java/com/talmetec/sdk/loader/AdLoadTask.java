package com.talmetec.sdk.loader;

import android.view.View;

/**
 * Base of the native ad loaders: run() loads the ad, and the loader service shows it and hands on
 * its exposure and its clicks.
 */
public abstract class AdLoadTask implements Runnable {
    String imageUrl;

    public abstract void onExposure(View view);

    public abstract void onClick(View view);

    public String getImageUrl() {
        return imageUrl;
    }
}
