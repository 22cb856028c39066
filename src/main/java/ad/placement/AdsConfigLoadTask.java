package ad.placement;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import dalnerex.ads.AdConfigParser;
import dalnerex.ads.AdSdkInitializer;
import okio.BufferedSource;
import okio.Okio;

/**
 * Loads the ad config kept on the device (the last fetched one, else the bundled asset) into the
 * module's cache. It reports source "local", status 0 when the config gave placements.
 */
public class AdsConfigLoadTask {
    /** Prefs key of the last fetched config. */
    public static final String KEY_CONFIG = "AD_CONFIG";
    public final AdSdkInitializer module;
    public final CorTaskListener<Object> listener;

    public AdsConfigLoadTask(AdSdkInitializer module, CorTaskListener<Object> listener) {
        this.module = module;
        this.listener = listener;
    }

    public void execute(Boolean... args) {
        String name = "load_ad_config";
        listener.onTaskStart(new CorTaskSign(name, 0, "local"));
        int status = 1;
        try {
            String json = (String) Prefs.get(KEY_CONFIG, null);
            byte[] bytes = json != null ? json.getBytes(StandardCharsets.UTF_8)
                    : readAll(module.app.getAssets().open("ad_config.json"));
            List<AdSlot> slots = parse(module, bytes);
            if (slots != null) {
                status = 0;
                listener.onResult(slots);
            } else {
                listener.onError("no placements");
            }
        } catch (Exception e) {
            listener.onError(String.valueOf(e));
        }
        listener.onTaskComplete(new CorTaskSign(name, status, "local"));
    }

    /** Parses a config with the module's AdMob key as filter; the slots replace the cached ones. */
    public static List<AdSlot> parse(AdSdkInitializer module, byte[] bytes) {
        AdConfigParser parser = new AdConfigParser();
        parser.setFilterKey(module.getAdInitConfig().getAdmobKey());
        parser.load(bytes, module.getAdInitConfig().isDebug());
        List<AdSlot> slots = parser.getPlacements();
        if (slots != null) {
            module.getAdsConfigCache().setAdBeans(slots);
        }
        return slots;
    }

    public static byte[] readAll(InputStream in) throws Exception {
        try (BufferedSource source = Okio.buffer(Okio.source(in))) {
            return source.readByteArray();
        }
    }
}
