// Stand-in for AppUpdater (com.king.app.updater): only the members this app calls.
package com.king.app.updater;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update file at a URL on a background thread into the app's external files dir
 * (internal files dir when there is none), named after the URL's last path segment. It does not
 * install it: {@link #getFile()} gives the file once {@link #isDownloaded()} is true.
 */
public class AppUpdater {

    private static final String TAG = "AppUpdater";
    private static final int MAX_REDIRECTS = 5;

    private final Context context;
    private final String url;
    private final File file;
    private volatile boolean started;
    private volatile boolean downloaded;

    public AppUpdater(Context context, String url) {
        this.context = context.getApplicationContext();
        this.url = url;
        File dir = this.context.getExternalFilesDir(null);
        if (dir == null) {
            dir = this.context.getFilesDir();
        }
        String name = url == null ? null : Uri.parse(url).getLastPathSegment();
        this.file = new File(dir, TextUtils.isEmpty(name) ? "update.apk" : name);
    }

    /** Starts the download once; later calls do nothing. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download();
                    downloaded = true;
                    Log.i(TAG, "downloaded " + url + " to " + file);
                } catch (IOException e) {
                    Log.e(TAG, "download failed: " + url, e);
                }
            }
        }, "AppUpdater");
        thread.start();
    }

    /** Where the download goes (complete once isDownloaded()). */
    public File getFile() {
        return file;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    private void download() throws IOException {
        if (url == null) {
            throw new IOException("no URL");
        }
        HttpURLConnection connection = open(new URL(url));
        File part = new File(file.getPath() + ".part");
        try (InputStream in = connection.getInputStream();
             OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot replace " + file);
        }
        if (!part.renameTo(file)) {
            throw new IOException("cannot rename " + part + " to " + file);
        }
    }

    /** Opens a GET, following redirects (also between http and https). */
    private static HttpURLConnection open(URL target) throws IOException {
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            HttpURLConnection connection = (HttpURLConnection) target.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(false);
            int code = connection.getResponseCode();
            if (code >= 300 && code < 400) {
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                if (location == null) {
                    throw new IOException("redirect without Location from " + target);
                }
                target = new URL(target, location);
                continue;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new IOException("HTTP " + code + " from " + target);
            }
            return connection;
        }
        throw new IOException("too many redirects");
    }
}
