// Stand-in for the DuoKu ad SDK (not served by any registry). It serves no real ads: each ad is a
// plain solid-colour placeholder view, and every answer reaches the listeners on the main thread.
package com.duoku.alone.ssp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duoku.alone.ssp.entity.ViewEntity;
import com.duoku.alone.ssp.listener.CallBackListener;
import com.duoku.alone.ssp.listener.InitListener;
import com.duoku.alone.ssp.listener.TimeOutListener;

import java.util.HashMap;
import java.util.Map;

public class DuoKuAdSDK {
    private static final String TAG = "DuoKuAdSDK";
    private static final DuoKuAdSDK instance = new DuoKuAdSDK();
    private final Map<ViewEntity, CallBackListener> cachedVideos = new HashMap<ViewEntity, CallBackListener>();
    private View splash, block, banner, video;

    public static DuoKuAdSDK getInstance() {
        return instance;
    }

    public void initApplication(Application application) {
        Log.d(TAG, "application " + application.getPackageName());
    }

    public void setOnline(boolean online, Context context) {
    }

    public void setDebug(boolean debug) {
    }

    public void setChannel(String channel) {
        Log.d(TAG, "channel " + channel);
    }

    public void init(Activity activity, final InitListener listener) {
        later(() -> listener.onBack(0, "success"), 0);
    }

    /** The splash placeholder closes by itself after 5 s, as a splash ad counts down. */
    public void showSplashScreenView(Activity activity, ViewEntity entity, ViewGroup container, TimeOutListener listener) {
        final View shown = splash = show(container, entity, listener, "Splash ad", Color.rgb(0x15, 0x65, 0xC0), true);
        if (shown != null) {
            later(() -> close(shown, listener), 5000);
        }
    }

    public void showBlockView(Activity activity, ViewEntity entity, TimeOutListener listener) {
        block = show(decor(activity), entity, listener, "Interstitial ad", Color.rgb(0x2E, 0x7D, 0x32), true);
    }

    public void showBannerView(Activity activity, ViewEntity entity, ViewGroup container, TimeOutListener listener) {
        container.removeAllViews();
        banner = show(container, entity, listener, "Banner ad", Color.rgb(0xE6, 0x51, 0x00), false);
    }

    public void cacheFullScreenBlockVideo(Activity activity, ViewEntity entity, CallBackListener listener) {
        cacheVideo(activity, entity, listener);
    }

    public void cacheVideo(Activity activity, ViewEntity entity, final CallBackListener listener) {
        if (entity.getSeatId() <= 0) {
            later(() -> listener.onFailMsg("no ad for seat " + entity.getSeatId()), 0);
            return;
        }
        cachedVideos.put(entity, listener);
        later(listener::onReady, 0);
    }

    public void showFullScreenVideoImmediate(Activity activity, ViewEntity entity) {
        showVideoImmediate(activity, entity);
    }

    /** The video placeholder plays for 3 s, then completes and goes away. */
    public void showVideoImmediate(Activity activity, ViewEntity entity) {
        final CallBackListener listener = cachedVideos.remove(entity);
        if (listener == null) {
            return;
        }
        final View shown = video = placeholder(decor(activity), "Video ad", Color.rgb(0x6A, 0x1B, 0x9A), true);
        shown.setOnClickListener(v -> listener.onClick(0));
        later(() -> {
            if (remove(shown)) {
                listener.onComplete();
            }
        }, 3000);
    }

    public void onDestorySplash() {
        remove(splash);
    }

    public void onDestoryBanner() {
        remove(banner);
    }

    public void onDestoryBlock() {
        remove(block);
    }

    public void onDestoryVideo() {
        remove(video);
    }

    /** A seat id of 0 or less names no seat, so that request fails. */
    private View show(ViewGroup parent, final ViewEntity entity, final TimeOutListener listener, String word, int colour, boolean full) {
        if (entity.getSeatId() <= 0) {
            later(() -> listener.onFailed(-1), 0);
            return null;
        }
        View view = placeholder(parent, word, colour, full);
        view.setOnClickListener(v -> {
            listener.onClick(0);
            close(v, listener);
        });
        later(() -> listener.onSuccess(String.valueOf(entity.getSeatId())), 0);
        return view;
    }

    private static void close(View view, TimeOutListener listener) {
        if (remove(view)) {
            listener.onClick(1);
        }
    }

    private static View placeholder(ViewGroup parent, String word, int colour, boolean full) {
        TextView view = new TextView(parent.getContext());
        view.setText(word);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(colour);
        view.setGravity(Gravity.CENTER);
        view.setPadding(32, 16, 32, 16);
        int size = full ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        parent.addView(view, new ViewGroup.LayoutParams(size, size));
        return view;
    }

    private static boolean remove(View view) {
        if (view == null || view.getParent() == null) {
            return false;
        }
        ((ViewGroup) view.getParent()).removeView(view);
        return true;
    }

    private static ViewGroup decor(Activity activity) {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    private static void later(Runnable answer, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(answer, delayMs);
    }
}
