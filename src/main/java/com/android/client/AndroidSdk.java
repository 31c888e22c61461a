/*
 * Static entry point the game calls. onCreate stores the activity in SdkEnv, starts the Baidu
 * facade with the application, then passes the facade the config's data section and the builder.
 * Every other static method passes its arguments unchanged to the facade held in the static field,
 * and returns the facade's result where there is one.
 */
package com.android.client;

import android.app.Activity;

import com.android.common.SdkEnv;
import com.sdk.SdkConfig;
import com.support.module.baidu.BaiduFacade;

/** The game's entry to the SDK: it starts the channel facade and forwards the game's calls to it. */
public class AndroidSdk {
    /**
     * Results of a pay call, each carrying the bill id that the facade reports.
     */
    public interface PaymentResultListener {
        void onPaymentSuccess(int billId);

        void onPaymentFail(int billId);

        void onPaymentCanceled(int billId);
    }

    public static class Builder {
        public PaymentResultListener paymentResultListener;

        /**
         * Returns this, so setters can chain, as in new Builder().setPaymentResultListener(l).
         */
        public Builder setPaymentResultListener(PaymentResultListener listener) {
            paymentResultListener = listener;
            return this;
        }
    }

    private static final SdkFacade facade = BaiduFacade.Instance();

    public static void onCreate(Activity activity, Builder builder) {
        // Set first, so SdkEnv.getActivity and SdkEnv.context already work for any code the facade
        // runs while starting; an absent data section reaches the facade as an empty object.
        SdkEnv.setActivity(activity);
        BaiduFacade.Instance().sdkInitialized(activity.getApplication());
        facade.onCreate(activity, SdkConfig.config().getConf("data"), builder);
    }

    public static void showFullAd(String placeId, AdListener listener) {
        facade.showFullAd(placeId, listener);
    }

    public static void showRewardAd(String placeId, AdListener listener) {
        facade.showRewardAd(placeId, listener);
    }

    public static void showBanner(String placeId, int position) {
        facade.showBanner(placeId, position);
    }

    public static void closeBanner() {
        facade.closeBanner();
    }

    public static int pay(int productIdx) {
        return facade.pay(productIdx);
    }

    public static void query(int productIdx) {
        facade.query(productIdx);
    }

    public static void pauseGame() {
        facade.pauseGame();
    }

    public static void onQuit() {
        facade.onQuit();
    }

    public static void onPause(Activity activity) {
        facade.onPause(activity);
    }

    public static void onResume(Activity activity) {
        facade.onResume(activity);
    }

    public static void onDestroy(Activity activity) {
        facade.onDestroy(activity);
    }
}
