/*
 * load picks GdtNativeTask for SOURCE_GDT and BdApiTask for any other source, and runs it on the
 * calling thread; the task then reports through onAdLoaded or onAdFailed. onAdLoaded fetches the
 * image on a new thread and posts back to the main looper. There it adds a new ImageView to the
 * container, routes taps to the task's onClick, and reports exposure. Each load adds another view,
 * and earlier ones stay in the container.
 */
package com.talmetec.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talmetec.sdk.common.Logger;
import com.talmetec.sdk.loader.AdLoadTask;
import com.talmetec.sdk.loader.BdApiTask;
import com.talmetec.sdk.loader.GdtNativeTask;
import com.talmetec.sdk.loader.ImageLoader;
import com.talmetec.sdk.model.AdInfo;

/**
 * Loads a native ad with the loader that its AdInfo names and shows its image in the container;
 * the shown ad reports its exposure, and a tap on it its click.
 */
public class AdLoaderService {
    private final Activity activity;
    private final ViewGroup container;
    /**
     * Main-looper handler used for the view work and also handed to BdApiTask.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AdLoaderService(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    public Context getContext() {
        return activity;
    }

    public void load(AdInfo info) {
        AdLoadTask task = info.getSource() == AdInfo.SOURCE_GDT
                ? new GdtNativeTask(this, info) : new BdApiTask(this, info, handler);
        task.run();
    }

    public void onAdLoaded(final AdLoadTask task) {
        // The image is fetched off the main thread, because Android forbids network access there.
        new Thread(() -> {
            final Bitmap bitmap = ImageLoader.loadBitmap(task.getImageUrl());
            handler.post(() -> {
                // A null bitmap is treated like a failed load, so nothing is added.
                if (bitmap == null) {
                    onAdFailed("image not loaded: " + task.getImageUrl());
                    return;
                }
                ImageView view = new ImageView(activity);
                view.setImageBitmap(bitmap);
                view.setOnClickListener(task::onClick);
                container.addView(view);
                // Exposure is reported only after the view is added to the container.
                task.onExposure(view);
                Logger.log("native ad shown: " + task.getImageUrl());
            });
        }).start();
    }

    public void onAdFailed(String error) {
        Logger.log("native ad failed: " + error);
    }
}
