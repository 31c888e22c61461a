/*
 * Loads a bitmap from a URL with a blocking HTTP request and returns null on any failure;
 * getInstance lazily creates one shared instance under a class lock.
 */
package com.talmetec.sdk.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader {
    private ImageLoader() {}

    /**
     * Does network I/O on the calling thread, so it must not be called from the Android main
     * thread. A stream that BitmapFactory cannot decode also yields null.
     */
    public static Bitmap loadBitmap(String url) {
        URL aURL;
        BufferedInputStream in = null;
        HttpURLConnection conn = null;
        try {
            aURL = new URL(url);
            conn = (HttpURLConnection) aURL.openConnection();
            in = new BufferedInputStream(conn.getInputStream());
            in.mark(in.available());
            Bitmap bMap = BitmapFactory.decodeStream(in);
            conn.disconnect();
            return bMap;
        } catch (Exception e) {
            e.printStackTrace();
            if (conn != null) {
                conn.disconnect();
            }
        } finally {
            // The stream is closed on every path, including after a successful return.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return null;
    }

    private static boolean initialized = false;
    private static ImageLoader instance;

    /**
     * The second check inside the lock keeps two threads that race past the first check from both
     * creating an instance.
     */
    public static ImageLoader getInstance() {
        if (instance == null || !initialized) {
            synchronized (ImageLoader.class) {
                if (instance == null || !initialized) {
                    instance = new ImageLoader();
                    initialized = true;
                }
            }
        }
        return instance;
    }

}
