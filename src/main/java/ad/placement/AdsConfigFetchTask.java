package ad.placement;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import dalnerex.ads.AdSdkInitializer;

/**
 * Fetches the ad config from the cloud (the URL the system property ultra.cloud.url names, else
 * the module's host URL) on a worker thread, then on the main thread parses it into the cache and
 * stores it for the next local load. It reports source "net"; on a failure the status is not 0 and
 * the config in use is kept.
 */
public class AdsConfigFetchTask {
    public final AdSdkInitializer module;
    public final CorTaskListener<Object> listener;

    public AdsConfigFetchTask(AdSdkInitializer module, CorTaskListener<Object> listener) {
        this.module = module;
        this.listener = listener;
    }

    public void execute(Boolean... args) {
        final String name = "fetch_ad_config";
        final String url = System.getProperty("ultra.cloud.url", module.getAdInitConfig().getHostUrl());
        final Handler main = new Handler(Looper.getMainLooper());
        listener.onTaskStart(new CorTaskSign(name, 0, "net"));
        new Thread(() -> {
            byte[] body = null;
            String error = null;
            try {
                body = fetch(url);
            } catch (Exception e) {
                error = String.valueOf(e);
            }
            final byte[] bytes = body;
            final String failure = error;
            main.post(() -> {
                int status = 1;
                List<AdSlot> slots = bytes == null ? null : AdsConfigLoadTask.parse(module, bytes);
                if (slots != null) {
                    status = 0;
                    Prefs.put(AdsConfigLoadTask.KEY_CONFIG, new String(bytes, StandardCharsets.UTF_8));
                    listener.onResult(slots);
                } else {
                    listener.onError(failure != null ? failure : "no placements");
                }
                listener.onTaskComplete(new CorTaskSign(name, status, "net"));
            });
        }).start();
    }

    /** GETs a URL on the calling thread; any answer but 200 is an error. */
    static byte[] fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + conn.getResponseCode());
            }
            return AdsConfigLoadTask.readAll(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }
}
