/*
 * Downloads an APK on a new thread into the app-specific Downloads directory and compares the
 * bytes written with Content-Length. A short or failed download deletes the partial file and
 * stops, so neither tracking nor the installer follows. On success, the downloaded URLs are queued
 * from the worker thread. A main-thread post then opens the installer and sends each install URL
 * with its placeholders filled.
 */
package com.talmetec.sdk.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.talmetec.sdk.core.TrackReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Downloads an ad's APK into the app's download folder off the main thread. Once the file is whole
 * it reports the downloaded tracking, opens the installer and reports the install tracking.
 */
public class ApkDownloader {
    private final Context context;

    public ApkDownloader(Context context) {
        // The application context is kept so that the thread does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public void download(final String url, final String fileName, final List<String> installTrackUrls,
                         final List<String> downloadedTrackUrls, final String clickId, final String apkName) {
        new Thread(() -> {
            final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // -1 when the server sends no length; the check below then accepts any size.
                long length = conn.getContentLength();
                long written = 0;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Stops when read returns -1 at end of stream, with written holding the total
                    // copied.
                    for (int n; (n = in.read(buffer)) > 0; written += n) {
                        out.write(buffer, 0, n);
                    }
                }
                // Example: length 1000 and written 600 throws "got 600 of 1000 bytes", so the file
                // is deleted and nothing is reported.
                if (length >= 0 && written != length) {
                    throw new IOException("got " + written + " of " + length + " bytes");
                }
            } catch (IOException e) {
                Logger.log("download of " + apkName + " failed: " + e);
                file.delete();
                return;
            }
            Logger.log("downloaded " + apkName + " to " + file);
            TrackReporter.reportUrls(downloadedTrackUrls, context, null);
            new Handler(Looper.getMainLooper()).post(() -> {
                // FLAG_ACTIVITY_NEW_TASK is required because an application context, not an
                // activity, starts the installer.
                context.startActivity(new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                // A null list reports nothing. Example: "...a=__ACTION_ID__&c=__CLICK_ID__" with
                // clickId abc becomes "...a=5&c=abc".
                for (int i = 0; installTrackUrls != null && i < installTrackUrls.size(); i++) {
                    TrackReporter.reportUrl(installTrackUrls.get(i).replace("__ACTION_ID__", "5")
                            .replace("__CLICK_ID__", String.valueOf(clickId)), context, null);
                }
            });
        }).start();
    }
}
