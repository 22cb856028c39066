/*
 * Wraps a MoPubView banner. load creates the view once, sets its unit id, sets a new banner
 * listener and starts a request. Success and failure clear loading and reach the banner listener,
 * with failures carrying the MoPub code and name. destroy releases the view.
 */
package ad.placement;

import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import dalnerex.base.app.AppBase;

/**
 * MoPub banner; the entry's token is not used.
 */
public class MpBannerAd extends BaseBannerAd {
    public MoPubView adView;
    public boolean loaded;

    public MpBannerAd(String unitId, String token) {
        this.unitId = unitId;
    }

    @Override
    public String getPlatform() {
        return "mp";
    }

    @Override
    public View getAdView() {
        // Null until a load succeeds. loaded is not reset on failure, so a failed reload after a
        // success still returns the view.
        return loaded ? adView : null;
    }

    @Override
    public void load() {
        if (adView == null) {
            adView = new MoPubView(AppBase.getInstance());
            adView.setAdUnitId(unitId);
        }
        // The listener is set before loadAd so that this request's result reaches it, and it is
        // replaced on every load.
        adView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                loading = false;
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(MpBannerAd.this);
                }
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                loading = false;
                if (listener != null) {
                    listener.onAdFailedToLoad(MpBannerAd.this, errorCode.getIntCode(), errorCode.toString());
                }
            }
        });
        // loading is raised just before the request, and either callback clears it.
        loading = true;
        adView.loadAd();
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
