/*
 * Does a blocking fetch meant for a worker thread. Each connection gets 10-second connect and read
 * timeouts, and any status other than 200 is rejected. The whole body is read as UTF-8, and the
 * callback is posted through the handler, so it runs on that handler's looper. Any exception,
 * including an empty body, ends in onFailure.
 */
package com.talmetec.sdk.core;

import android.os.Handler;

import com.talmetec.sdk.loader.LoadCallback;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Runs one ad API request and hands the answer, or the failure, to the callback on the handler's thread. */
public class VideoRunnable implements Runnable {
    private final Handler handler;
    private final String request;
    private final LoadCallback callback;

    public VideoRunnable(Handler handler, String request, LoadCallback callback) {
        this.handler = handler;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(request).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // The \A delimiter reads the whole body as one token.
            final String answer = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            conn.disconnect();
            handler.post(() -> callback.onSuccess(answer));
        } catch (final Exception e) {
            handler.post(() -> callback.onFailure("ad request failed: " + e));
        }
    }
}
