/*
 * Wraps an Audience Network AdView. load creates the view once for unitId and passes SDK results
 * to the banner listener: errors as their code and message, impressions as onAdImpressed.
 * getAdView keeps the view hidden until a load succeeds. destroy releases the SDK view, so a later
 * load builds a new one.
 */
package ad.placement;

import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;

import dalnerex.base.app.AppBase;

/**
 * Audience Network banner; the entry's token is not used.
 */
public class FbBannerAd extends BaseBannerAd {
    public AdView adView;
    public boolean loaded;

    public FbBannerAd(String unitId, String token) {
        this.unitId = unitId;
    }

    @Override
    public String getPlatform() {
        return "fb";
    }

    @Override
    public View getAdView() {
        // This is null before the first successful load, so callers are not given an empty view.
        // loaded is not reset on error, so a failed reload after a success still returns the view.
        return loaded ? adView : null;
    }

    @Override
    public void load() {
        if (adView == null) {
            adView = new AdView(AppBase.getInstance(), unitId);
        }
        loading = true;
        // The view is reused across loads, and each load passes a new listener.
        adView.loadAd(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                loading = false;
                if (listener != null) {
                    listener.onAdFailedToLoad(FbBannerAd.this, adError.getErrorCode(), adError.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                loading = false;
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(FbBannerAd.this);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (listener != null) {
                    listener.onAdClicked(FbBannerAd.this);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (listener != null) {
                    listener.onAdImpressed(FbBannerAd.this);
                }
            }
        });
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
