/*
 * Contract that a channel implementation fulfils for AndroidSdk. It covers startup with the
 * config's data section and the builder, login and logout, ads by placement id, payment by product
 * index, and event tracking in four forms. It also covers forwarding of activity lifecycle calls
 * and activity results, and screen recording with sharing.
 */
package com.android.client;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import java.util.Map;

/** A channel's implementation of the SDK (ads, payment, account, lifecycle). */
public interface SdkFacade {
    /**
     * Called by AndroidSdk.onCreate with the config's data section, which is an empty object when
     * the file has none.
     */
    void onCreate(Activity activity, JSONObject oConfig, AndroidSdk.Builder builder);

    void login(UserCenterListener delegate);

    void logout();

    boolean isLogin();

    void pauseGame();

    void onQuit();

    JSONObject getConfig();

    void query(int productIdx);

    int pay(int productIdx);

    void loadFullAd(String placeId, AdListener listener);

    void showFullAd(String placeId, AdListener listener);

    void showRewardAd(String placeId, AdListener listener);

    void showBanner(String placeId, int position);

    void closeBanner();

    void track(String event);

    void track(String category, String action, String label, int value);

    void track(String event, String value);

    void track(String event, Map<String, Object> data);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onNewIntent(Intent intent);

    void onRestart(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean isRecordingSupported();

    boolean isRecording();

    /**
     * Start, stop and share each take a TaskFeedback for their outcome.
     */
    void startRecording(TaskFeedback taskFeedback);

    void pauseRecording();

    void continueRecording();

    void stopRecording(TaskFeedback taskFeedback);

    void shareRecentRecordVideo(TaskFeedback taskFeedback);

    boolean hasPhotoWritePermission();

    void requestPhotoWritePermission();

    void openSettingPage();
}
