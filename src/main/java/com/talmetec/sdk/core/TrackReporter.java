/*
 * Queues each URL on one shared background thread, so hits go out one at a time in the order they
 * were queued. Only the response code or the IOException is logged; nothing is retried, and a null
 * list sends nothing.
 */
package com.talmetec.sdk.core;

import android.content.Context;

import com.talmetec.sdk.common.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Sends tracking URLs off the main thread, one GET each. The last argument is unused: callers pass null. */
public class TrackReporter {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void reportUrls(List<String> urls, Context context, Object unused) {
        for (int i = 0; urls != null && i < urls.size(); i++) {
            reportUrl(urls.get(i), context, unused);
        }
    }

    public static void reportUrl(final String url, Context context, Object unused) {
        executor.execute(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // getResponseCode is what sends the request, as a plain GET.
                Logger.log("track " + conn.getResponseCode() + " " + url);
                conn.disconnect();
            } catch (IOException e) {
                Logger.log("track failed " + url + ": " + e);
            }
        });
    }
}
