/*
 * Checks the native-ad path from AdLoaderService.load to the screen against the stub ad server.
 * API ads are awaited through the server's tracking hits or the container's children, and GDT ads
 * through the stub SDK's log lines. Each test gets a fresh activity whose content is an empty
 * FrameLayout handed to a new service, so a shown ad is the container's only child. The server
 * stays up across tests and HITS is never cleared here, so each test uses its own last AdInfo
 * argument (501, 502, 503, 601, 602) to keep earlier hits from satisfying later waits.
 */
package com.talmetec.sdk.loader;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.NativeADDataRef;
import com.talmetec.sdk.model.AdInfo;
import com.talmetec.sdk.view.AdLoaderService;
import com.talmetec.sdk.view.WebviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import adserver.StubAdServer;
import testing.Async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {
    /**
     * Must match the port Async.server opens, since expected URLs are built from it; for example,
     * the click page for 502 is SERVER + "page?pos=502".
     */
    private static final String SERVER = "http://127.0.0.1:8765/";
    private Activity activity;
    private FrameLayout container;
    private AdLoaderService service;

    @Before
    public void setUp() throws Exception {
        Async.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        service = new AdLoaderService(activity, container);
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void apiAdIsLoadedShownAndItsExposureTracked() throws Exception {
        service.load(new AdInfo(AdInfo.SOURCE_API, "1", "501"));
        Async.until(() -> StubAdServer.HITS.contains("/track?e=expose&pos=501"));
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void apiAdClickIsTrackedAndOpensItsPage() throws Exception {
        service.load(new AdInfo(AdInfo.SOURCE_API, "1", "502"));
        Async.until(() -> container.getChildCount() == 1);
        container.getChildAt(0).performClick();
        Async.until(() -> StubAdServer.HITS.contains("/track?e=click&pos=502"));
        // The click page is started for result, so it is read from the for-result queue rather
        // than from getNextStartedActivity.
        Intent page = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, page).setup().get();
        WebView view = (WebView) ((FrameLayout) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(SERVER + "page?pos=502", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void badApiAnswerFailsTheAd() {
        // Feeds the callback "{}" directly, with no network, so the answer lacks every field that
        // the stub server's /ad answer carries.
        new LoadCallback(new BdApiTask(service, new AdInfo(AdInfo.SOURCE_API, "1", "503"), null)).onSuccess("{}");
        assertTrue(logged("native ad failed: bad ad answer"));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void gdtAdIsLoadedAndHandsOnExposureAndClick() throws Exception {
        service.load(new AdInfo(AdInfo.SOURCE_GDT, "1", "601"));
        Async.until(() -> container.getChildCount() == 1);
        assertTrue(logged("exposure recorded: " + SERVER + "img.png?pos=601&ad=0"));
        container.getChildAt(0).performClick();
        assertTrue(logged("click recorded: " + SERVER + "img.png?pos=601&ad=0"));
    }

    @Test
    public void gdtImageFallsBackToTheFirstListImage() {
        GdtNativeTask task = new GdtNativeTask(service, new AdInfo(AdInfo.SOURCE_GDT, "1", "602"));
        // imgUrl is "short" and the list holds two URLs; the test expects the first list entry,
        // not imgUrl.
        task.adDataRef = new NativeADDataRef("short", Arrays.asList(SERVER + "a.png", SERVER + "b.png"));
        assertEquals(SERVER + "a.png", task.getImageUrl());
    }

    @Test
    public void loadBitmapGivesTheImageOrNull() {
        assertNotNull(ImageLoader.loadBitmap(SERVER + "img.png"));
        // The stub server answers missing.png with 404 and no body, which loadBitmap is expected
        // to turn into null.
        assertNull(ImageLoader.loadBitmap(SERVER + "missing.png"));
    }
}
