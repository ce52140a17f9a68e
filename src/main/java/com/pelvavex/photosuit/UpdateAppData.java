/*
 * A Runnable that GETs the given URL with 10-second connect and read timeouts, reads the whole
 * body into memory as UTF-8 and hands it on through a LocalBroadcastManager intent. The action is
 * "<package>.UPDATE_ACTION" and the body goes in "<package>.SPLASH_DATA". On any IOException it
 * logs and broadcasts nothing. It does blocking network work, so it belongs on a background
 * thread.
 */
package com.pelvavex.photosuit;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.pelvavex.photosuit.utils.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Reads the app data from the server and hands it to the screens as UPDATE_ACTION; run it off the main thread. */
public class UpdateAppData implements Runnable {
    private final Context context;
    private final String url;

    public UpdateAppData(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // For HttpURLConnection, getInputStream throws an IOException on an error status, so a
            // failed request leads to the catch below and no broadcast.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            } finally {
                // The connection is closed in finally, whether or not reading succeeds.
                connection.disconnect();
            }
            String packageName = context.getPackageName();
            // Both names carry the package prefix, and receivers must build them the same way, as
            // the test's receive helper does.
            Intent intent = new Intent(packageName + ".UPDATE_ACTION");
            intent.putExtra(packageName + ".SPLASH_DATA", new String(body.toByteArray(), StandardCharsets.UTF_8));
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (IOException e) {
            AppLog.log(e);
        }
    }
}
