/*
 * Robolectric tests that drive the SDK only through AndroidSdk's static calls. Every ad and
 * payment callback is recorded as a string in one events list, so each test asserts the exact
 * order of outcomes. Before each test a fresh activity is built and passed to onCreate, and the
 * main looper is advanced by hand with idle to release posted and delayed work. After each test
 * the billing platform's paid flag is reset, so payment outcomes do not carry over.
 */
package com.android.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.duoku.platform.single.DKPlatform;
import com.sdk.SdkConfig;
import com.support.module.baidu.BaiduFacade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AndroidSdkTest {
    /**
     * Ad callbacks add fixed words, and payment callbacks add the word with the bill id, for
     * example "paid 2".
     */
    private final List<String> events = new ArrayList<String>();
    private final AdListener listener = new AdListener() {
        public void onAdShow() { events.add("show"); }
        public void onAdClicked() { events.add("click"); }
        public void onAdShowFails() { events.add("showFails"); }
        public void onAdLoadFails() { events.add("loadFails"); }
        public void onAdReward(boolean skip) { events.add("reward"); }
    };
    private final AndroidSdk.PaymentResultListener payments = new AndroidSdk.PaymentResultListener() {
        public void onPaymentSuccess(int billId) { events.add("paid " + billId); }
        public void onPaymentFail(int billId) { events.add("failed " + billId); }
        public void onPaymentCanceled(int billId) { events.add("canceled " + billId); }
    };
    private Activity activity;
    private ViewGroup decor;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        decor = (ViewGroup) activity.getWindow().getDecorView();
        AndroidSdk.onCreate(activity, new AndroidSdk.Builder().setPaymentResultListener(payments));
        // Runs work posted during onCreate before the test body starts.
        idle(0);
    }

    @After
    public void unpaid() {
        // The platform instance is shared across tests, and some tests set it to paid.
        DKPlatform.getInstance().setPaid(false);
    }

    private static void idle(long ms) {
        // Runs tasks that fall due within ms of simulated time; 0 runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean logged(String text) {
        // True if any captured log message contains the text.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void startInitsThePlatformOnceAndBuildsTheInterstitialFromTheConfig() throws Exception {
        // Clears the private flag through reflection, then starts twice and expects "bdgameInit
        // success" to be logged once.
        Field initialized = BaiduFacade.class.getDeclaredField("bdgameInitialized");
        initialized.setAccessible(true);
        initialized.set(BaiduFacade.Instance(), false);
        start();
        start();
        assertEquals(1, ShadowLog.getLogs().stream().filter(log -> log.msg.equals("bdgameInit success")).count());
        // The unknown id 9999 is expected to give no callback at all, so 2001 alone adds "show".
        AndroidSdk.showFullAd("9999", listener);
        AndroidSdk.showFullAd("2001", listener);
        idle(0);
        assertEquals(Collections.singletonList("show"), events);
        // The newest decor child is taken to be the interstitial; clicking it must record "click".
        decor.getChildAt(decor.getChildCount() - 1).performClick();
        assertTrue(events.contains("click"));
    }

    @Test
    public void videoInterstitialShowsAndCompletes() {
        // The video interstitial 2002 adds one decor child and is expected to be gone after 3000
        // ms of simulated time.
        int children = decor.getChildCount();
        AndroidSdk.showFullAd("2002", listener);
        idle(0);
        assertEquals(Collections.singletonList("show"), events);
        assertEquals(children + 1, decor.getChildCount());
        idle(3000);
        assertEquals(children, decor.getChildCount());
    }

    @Test
    public void adFailuresAreReported() {
        // Registers placement 0 under noSeat in both maps, then runs onCreate again through
        // start().
        SdkConfig.AdEntity.PlacementEntity noSeat = new SdkConfig.AdEntity.PlacementEntity();
        noSeat.placeId = "0";
        SdkConfig.AdEntity entity = new SdkConfig.AdEntity();
        entity.ads.add(noSeat);
        SdkConfig.config().fulls.put("noSeat", entity);
        SdkConfig.config().videos.put("noSeat", entity);
        try {
            start();
            AndroidSdk.showFullAd("0", listener);
            AndroidSdk.showRewardAd("0", listener);
            idle(0);
            // Expected order: the full ad fails to show, then the reward ad fails to load and to
            // show.
            assertEquals(Arrays.asList("showFails", "loadFails", "showFails"), events);
        } finally {
            // SdkConfig is a process-wide singleton, so the entries are removed for the tests that
            // follow.
            SdkConfig.config().fulls.remove("noSeat");
            SdkConfig.config().videos.remove("noSeat");
        }
    }

    @Test
    public void rewardedVideoRewardsOnCompletionAndReportsFailureTwice() {
        AndroidSdk.showRewardAd("3001", listener);
        idle(0);
        // At 2900 ms nothing is recorded; the reward arrives within the next 100 ms.
        idle(2900);
        assertEquals(Collections.emptyList(), events);
        idle(100);
        assertEquals(Collections.singletonList("reward"), events);
        AndroidSdk.showRewardAd("9999", listener);
        idle(0);
        // An unknown reward id reports loadFails followed by showFails.
        assertEquals(Arrays.asList("reward", "loadFails", "showFails"), events);
    }

    @Test
    public void bannerIsShownAtItsPositionInOneContainerAndClosed() {
        // Position 1 is expected to map to TOP|LEFT and position 7 to BOTTOM|RIGHT. One container
        // tagged ad_banner is reused (assertSame), hidden by closeBanner, shown again, and holds a
        // single child each time.
        AndroidSdk.showBanner("4001", 1);
        idle(0);
        ViewGroup banner = decor.findViewWithTag("ad_banner");
        assertEquals(Gravity.TOP | Gravity.LEFT, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(1, banner.getChildCount());
        AndroidSdk.closeBanner();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        AndroidSdk.showBanner("4001", 7);
        idle(0);
        assertSame(banner, decor.findViewWithTag("ad_banner"));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void payReachesTheBillingPlatformAndTheListener() {
        // An unknown product index returns -1 at once and adds no event.
        assertEquals(-1, AndroidSdk.pay(99));
        AndroidSdk.pay(1);
        AndroidSdk.pay(2);
        AndroidSdk.pay(2);
        idle(0);
        // While unpaid, both calls for product 2 are expected to be canceled, and product 1 to
        // fail after them.
        assertEquals(Arrays.asList("canceled 2", "canceled 2", "failed 1"), events);
        DKPlatform.getInstance().setPaid(true);
        AndroidSdk.pay(2);
        idle(0);
        assertEquals(Arrays.asList("canceled 2", "canceled 2", "failed 1", "paid 2"), events);
        // Once a payment succeeds, no pending entry may remain in pay_request_ids.
        assertTrue(activity.getSharedPreferences("pay_request_ids", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void queryReportsACachedRequestOnceItIsPaid() {
        // Seeds a pending entry under key "1:req-7"; query reports nothing while unpaid, reports
        // "paid 1" once paid, and clears the preferences.
        activity.getSharedPreferences("pay_request_ids", Context.MODE_PRIVATE).edit().putBoolean("1:req-7", false).commit();
        AndroidSdk.query(1);
        idle(0);
        assertEquals(Collections.emptyList(), events);
        DKPlatform.getInstance().setPaid(true);
        AndroidSdk.query(1);
        idle(0);
        assertEquals(Collections.singletonList("paid 1"), events);
        assertTrue(activity.getSharedPreferences("pay_request_ids", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void pauseStatisticsDestroyAndQuit() {
        AndroidSdk.pauseGame();
        AndroidSdk.onPause(activity);
        AndroidSdk.onResume(activity);
        idle(0);
        // Checks that pauseGame, onPause and onResume each leave their log message.
        assertTrue(logged("Game paused") && logged("statistics paused") && logged("statistics resumed"));
        int children = decor.getChildCount();
        AndroidSdk.showBanner("4001", 0);
        AndroidSdk.showFullAd("2001", listener);
        idle(0);
        AndroidSdk.onDestroy(activity);
        // After onDestroy the banner container is expected to be empty, with one more decor child
        // than before the ads were shown.
        assertEquals(0, ((ViewGroup) decor.findViewWithTag("ad_banner")).getChildCount());
        assertEquals(children + 1, decor.getChildCount());
        // onQuit is expected to show a dialog whose positive button kills the process.
        AndroidSdk.onQuit();
        idle(0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
