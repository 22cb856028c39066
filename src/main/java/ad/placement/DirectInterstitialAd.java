package ad.placement;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * House interstitial from the config: it is ready once it has a url (nothing is fetched); show
 * reports shown, then dismissed.
 */
public class DirectInterstitialAd extends BaseInterstitialAd {
    public final String url;
    public boolean fallback;
    public boolean loaded;
    public InterstitialAdCallback listener;

    public DirectInterstitialAd(String unitId, String url) {
        this.unitId = unitId;
        this.url = url;
    }

    @Override
    public String getPlatform() {
        return "direct";
    }

    public void setFallback(boolean fallback) {
        this.fallback = fallback;
    }

    public void setListener(InterstitialAdCallback listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = !TextUtils.isEmpty(url);
            if (listener == null) {
                return;
            }
            if (loaded) {
                listener.onAdLoaded(this);
            } else {
                listener.onAdFailed(this, -1, "No url");
            }
        });
    }

    @Override
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (listener != null) {
                listener.onAdShown(this);
            }
        });
        handler.post(() -> {
            if (listener != null) {
                listener.onAdDismissed(this);
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        loaded = false;
        listener = null;
    }
}
