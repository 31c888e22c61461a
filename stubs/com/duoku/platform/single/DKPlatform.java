// Stand-in for the DK platform SDK (not served by any registry): game init, pause, the exit dialog,
// statistics and billing, answering through the callbacks on the main thread. Billing answers
// "unpaid"; only a test's own call to setPaid makes it answer "paid".
package com.duoku.platform.single;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.duoku.platform.single.callback.IDKSDKCallBack;

public class DKPlatform {
    private static final String TAG = "DKPlatform";
    private static final DKPlatform instance = new DKPlatform();
    private boolean paid = false;

    public static DKPlatform getInstance() {
        return instance;
    }

    public void init(Activity activity, boolean landscape, DKPlatformSettings.SdkMode mode, IDKSDKCallBack callBack) {
        answer(callBack, "init " + mode);
    }

    public void bdgameInit(Activity activity, IDKSDKCallBack callBack) {
        answer(callBack, "bdgameInit");
    }

    public void bdgamePause(Activity activity, IDKSDKCallBack callBack) {
        answer(callBack, "paused");
    }

    /** Asks the player in a dialog; only "Quit" answers the callback. */
    public void bdgameExit(Activity activity, final IDKSDKCallBack callBack) {
        new AlertDialog.Builder(activity).setMessage("Quit the game?")
                .setPositiveButton("Quit", (dialog, which) -> callBack.onResponse("exit"))
                .setNegativeButton("Stay", null).show();
    }

    public void resumeBaiduMobileStatistic(Activity activity) {
        Log.d(TAG, "statistics resumed: " + activity.getLocalClassName());
    }

    public void pauseBaiduMobileStatistic(Activity activity) {
        Log.d(TAG, "statistics paused: " + activity.getLocalClassName());
    }

    /** Answers the pay request's state: "paid" or "unpaid". */
    public void pay(Activity activity, int price, String productName, String requestId, IDKSDKCallBack callBack) {
        Log.d(TAG, "pay " + productName + " (" + price + ") request " + requestId);
        queryPayState(requestId, callBack);
    }

    public void queryPayState(String requestId, IDKSDKCallBack callBack) {
        answer(callBack, paid ? "paid" : "unpaid");
    }

    /** For tests only. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    private static void answer(final IDKSDKCallBack callBack, final String response) {
        new Handler(Looper.getMainLooper()).post(() -> callBack.onResponse(response));
    }
}
