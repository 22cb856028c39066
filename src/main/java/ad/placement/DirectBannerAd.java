/*
 * House banner that makes no network call. load posts to the main thread and fails with code -1
 * when url is empty. Otherwise it builds a TextView labelled with packageName, or "Ad", and
 * reports loaded. The view stays until destroy drops it.
 */
package ad.placement;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import dalnerex.base.app.AppBase;

/**
 * House banner from the config: it is ready once it has a url (nothing is fetched); its view
 * names the promoted package.
 */
public class DirectBannerAd extends BaseBannerAd {
    public final String url;
    public String packageName;
    public boolean fallback;
    public TextView adView;

    public DirectBannerAd(String unitId, String url) {
        this.unitId = unitId;
        this.url = url;
    }

    @Override
    public String getPlatform() {
        return "direct";
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setFallback(boolean fallback) {
        this.fallback = fallback;
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public void load() {
        // loading stays true only until the posted task runs, so callers see a pending load even
        // though nothing is fetched.
        loading = true;
        // The result comes on the main thread after load returns, and the TextView can be created
        // there.
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            if (TextUtils.isEmpty(url)) {
                if (listener != null) {
                    listener.onAdFailedToLoad(this, -1, "No url");
                }
                return;
            }
            // The label is built once; a later load keeps the first view, so a packageName set
            // afterwards is not shown.
            if (adView == null) {
                adView = new TextView(AppBase.getInstance());
                adView.setText(TextUtils.isEmpty(packageName) ? "Ad" : packageName);
            }
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        adView = null;
    }
}
