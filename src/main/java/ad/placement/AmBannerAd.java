/*
 * Wraps an AdMob AdView banner whose events go to the BannerCallback inherited from BaseBannerAd.
 * The view is created on the first load and reused by later loads, and each load sets adSize and a
 * new listener before it sends its request. getAdView exposes the view only after a load has
 * succeeded, and destroy releases it, so the next load builds a new one.
 */
package ad.placement;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import dalnerex.base.app.AppBase;

/**
 * AdMob banner. The entry's token is its size type: "CUSTOM" loads at full width x 50, any other
 * as a standard banner.
 */
public class AmBannerAd extends BaseBannerAd {
    public final String sizeType;
    /**
     * Standard banner size until setAdSize replaces it; load applies whatever size is set at that
     * moment.
     */
    public AdSize adSize = AdSize.BANNER;
    public AdView adView;
    /**
     * Set by a successful load and cleared only by destroy, so a later failed reload still leaves
     * the earlier view available through getAdView.
     */
    public boolean loaded;

    public AmBannerAd(String unitId, String token) {
        this.unitId = unitId;
        this.sizeType = token;
    }

    @Override
    public String getPlatform() {
        return "am";
    }

    public String getSizeType() {
        return sizeType;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    @Override
    public View getAdView() {
        return loaded ? adView : null;
    }

    @Override
    public void load() {
        if (adView == null) {
            adView = new AdView(AppBase.getInstance());
            adView.setAdUnitId(unitId);
        }
        adView.setAdSize(adSize);
        // Each load installs a new listener that replaces the previous one on the same view.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loading = false;
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(AmBannerAd.this);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                loading = false;
                if (listener != null) {
                    listener.onAdFailedToLoad(AmBannerAd.this, error.getCode(), error.getMessage());
                }
            }

            @Override
            public void onAdClicked() {
                if (listener != null) {
                    listener.onAdClicked(AmBannerAd.this);
                }
            }

            @Override
            public void onAdImpression() {
                if (listener != null) {
                    listener.onAdImpressed(AmBannerAd.this);
                }
            }
        });
        // Raised just before the request; only the loaded and failed callbacks lower it, while
        // click and impression events leave it unchanged.
        loading = true;
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The mediation adapter that served the banner, or "error" when none is loaded.
     */
    public String getAdSource() {
        // Without a view, or without a response from the SDK, there is no adapter to report.
        if (adView == null || adView.getResponseInfo() == null) {
            return "error";
        }
        return adView.getResponseInfo().getMediationAdapterClassName();
    }

    @Override
    public void destroy() {
        super.destroy();
        loaded = false;
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }
}
