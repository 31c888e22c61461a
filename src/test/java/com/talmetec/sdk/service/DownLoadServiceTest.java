/*
 * Drives DownLoadService from one start command through download, install prompt and install
 * tracking, counting hits on the stub ad server. Each tracking extra is a one-URL list carrying
 * __ACTION_ID__ and __CLICK_ID__. The test expects these filled in the install and installed hits
 * (a=5 or a=6, and c=42 from clickid), but left as they are in the downloaded hit. Package-added
 * broadcasts are sent once before the start and twice after the install hit, and only one of them
 * may yield an installed hit.
 */
package com.talmetec.sdk.service;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.talmetec.sdk.core.TrackReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import adserver.StubAdServer;
import testing.Async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownLoadServiceTest {
    private static final String SERVER = "http://127.0.0.1:8765/";

    /**
     * Returns an ArrayList because putStringArrayListExtra takes one; track("install") gives a
     * list holding SERVER + "track?e=install&a=__ACTION_ID__&c=__CLICK_ID__".
     */
    private static ArrayList<String> track(String event) {
        return new ArrayList<String>(Collections.singletonList(SERVER + "track?e=" + event + "&a=__ACTION_ID__&c=__CLICK_ID__"));
    }

    @Test
    public void startDownloadsTheApkAndTheNextInstallIsTrackedOnce() throws Exception {
        Async.server();
        Application app = RuntimeEnvironment.getApplication();
        Intent packageAdded = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.ad"));
        ServiceController<DownLoadService> service = Robolectric.buildService(DownLoadService.class,
                new Intent(app, DownLoadService.class).putExtra("clickUrl", SERVER + "app.apk")
                        .putExtra("clickid", "42").putExtra("apkName", "Ad game")
                        .putStringArrayListExtra("arrDownloadedTrakUrl", track("downloaded"))
                        .putStringArrayListExtra("arrIntallTrackUrl", track("install"))
                        .putStringArrayListExtra("arrIntalledTrackUrl", track("installed"))).create();
        // Sent and delivered before startCommand, so a package added before any download must not
        // be tracked; the assertFalse below checks that.
        app.sendBroadcast(packageAdded);
        shadowOf(Looper.getMainLooper()).idle();
        service.startCommand(0, 1);
        Async.until(() -> StubAdServer.HITS.contains("/track?e=install&a=5&c=42"));
        assertTrue(StubAdServer.HITS.contains("/track?e=downloaded&a=__ACTION_ID__&c=__CLICK_ID__"));
        assertFalse(StubAdServer.HITS.stream().anyMatch(hit -> hit.startsWith("/track?e=installed")));
        // The file is named from clickid (42.apk), and its Uri is the data of the activity the
        // service starts.
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "42.apk");
        assertTrue(apk.length() > 0);
        assertEquals(Uri.fromFile(apk), shadowOf(app).getNextStartedActivity().getData());
        app.sendBroadcast(packageAdded);
        Async.until(() -> StubAdServer.HITS.contains("/track?e=installed&a=6&c=42"));
        app.sendBroadcast(packageAdded);
        shadowOf(Looper.getMainLooper()).idle();
        // A later report is sent and awaited, so the third broadcast's handling has had a network
        // round trip's time before the installed hits are counted.
        TrackReporter.reportUrl(SERVER + "track?e=later", app, null);
        Async.until(() -> StubAdServer.HITS.contains("/track?e=later"));
        assertEquals(1, StubAdServer.HITS.stream().filter(hit -> hit.startsWith("/track?e=installed")).count());
        service.destroy();
    }
}
