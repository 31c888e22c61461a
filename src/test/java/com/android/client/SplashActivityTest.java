/*
 * Robolectric tests of the splash screen. Each test builds SplashActivity, steps simulated time
 * with idle, and reads the next started intent to see what opened: the game activity, the
 * permission request or the settings page. splashWithAd swaps the config's splashad entry through
 * reflection only while the activity is set up.
 */
package com.android.client;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.sdk.SdkConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Class name of the startup activity that the splash is expected to open.
     */
    private static final String GAME = "com.ivy.example.GameActivity";
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
    private final Application app = RuntimeEnvironment.getApplication();

    private String started() {
        // Each call consumes the next started intent: explicit intents give the class name,
        // implicit ones give the action, and null means none was started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the splash with the config's splash ad id replaced (null: none). */
    private ActivityController<SplashActivity> splashWithAd(String splashId) throws Exception {
        Field field = SdkConfig.class.getDeclaredField("json");
        field.setAccessible(true);
        JSONObject json = (JSONObject) field.get(SdkConfig.config());
        // remove returns the old value, and putOpt with null leaves the key absent.
        Object configured = json.remove("splashad");
        try {
            json.putOpt("splashad", splashId);
            return Robolectric.buildActivity(SplashActivity.class).setup();
        } finally {
            // Restored even if setup throws; a null old value leaves the key absent again.
            json.put("splashad", configured);
        }
    }

    @Test
    public void withoutSplashAdOpensTheStartupActivity() throws Exception {
        SplashActivity splash = splashWithAd(null).get();
        assertEquals(GAME, started());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void shownAdWaitsPastTheTimeoutForItsClose() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With permissions granted and the configured ad shown, nothing opens at 4500 ms, and the
        // game opens by 6000 ms.
        idle(4500);
        assertNull(started());
        idle(1500);
        assertEquals(GAME, started());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void adFailureOpensTheStartupActivityOnce() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Ad id 0 is expected to fail, so the game opens within 600 ms.
        ActivityController<SplashActivity> splash = splashWithAd("0");
        idle(600);
        assertEquals(GAME, started());
        splash.pause().stop().destroy();
        // After the activity is destroyed, 4000 more ms must not open the game a second time.
        idle(4000);
        assertNull(started());
    }

    @Test
    public void timeoutOpensTheStartupActivityWhenNoAdShows() {
        // the permissions are asked for and not yet answered, so no ad loads
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started());
        // The game opens between 3900 and 4100 ms after the permission request.
        idle(3900);
        assertNull(started());
        idle(200);
        assertEquals(GAME, started());
    }

    @Test
    public void deniedPermissionsOpenTheSettingsPage() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Request code 1024 with one denied result is expected to show a toast, open the app's
        // settings page and finish the splash.
        splash.onRequestPermissionsResult(1024, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowToast.getTextOfLatestToast().contains("权限"));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started());
        assertTrue(splash.isFinishing());
    }
}
