/*
 * Runs the whole launch path under Robolectric. It builds whatever activity the manifest names as
 * launcher and lets the main looper run for 7 s of clock time. It then builds the activity that
 * one started and waits up to 10 s for a log line starting "native ad shown".
 */
package com.ivy.example;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import testing.Async;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test (README's start command): launches the app as Android would, with the
 * stub ad server, and prints what happens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Async.server();
        Application app = RuntimeEnvironment.getApplication();
        // the player has allowed what the splash asks for
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launching " + launch.getComponent().getClassName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // idleFor advances the looper clock, so delayed posts due within 7 s run. If no activity
        // has been started by then, getNextStartedActivity gives null and the next line throws.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        Intent main = shadowOf(app).getNextStartedActivity();
        System.out.println("the splash opened " + main.getComponent().getClassName());
        Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main)
                .setup().pause().stop().resume();
        Async.until(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("native ad shown")));
    }
}
