/*
 * Wraps an AdMob NativeAd: load requests one with the app context, keeps it on success and reports
 * to the NativeCallback set on BaseNativeAd. The text getters read the stored ad and return an
 * empty string until an ad has loaded, and again after destroy.
 */
package ad.placement;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import dalnerex.base.app.AppBase;

/**
 * AdMob native advanced ad.
 */
public class AmNativeAd extends BaseNativeAd {
    public NativeAd ad;

    public AmNativeAd(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public String getPlatform() {
        return "am";
    }

    @Override
    public void load() {
        // Both load callbacks clear the flag, so it stays true only while the request is pending.
        loading = true;
        NativeAd.load(AppBase.getInstance(), unitId, new AdRequest.Builder().build(), new AdLoadCallback<NativeAd>() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                loading = false;
                // A later successful load replaces the stored ad, so the getters then read the
                // newer one.
                ad = nativeAd;
                if (listener != null) {
                    listener.onAdLoaded(AmNativeAd.this);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                loading = false;
                if (listener != null) {
                    listener.onAdLoadFailed(AmNativeAd.this, error.getCode(), error.getMessage());
                }
            }
        });
    }

    @Override
    public String getTitle() {
        return ad == null ? "" : ad.getHeadline();
    }

    @Override
    public String getBody() {
        return ad == null ? "" : ad.getBody();
    }

    @Override
    public String getCallToAction() {
        return ad == null ? "" : ad.getCallToAction();
    }

    /**
     * The mediation adapter that served the ad, or "error" when none is loaded.
     */
    public String getAdSource() {
        return ad == null ? "error" : ad.getResponseInfo().getMediationAdapterClassName();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Dropping the ad returns the getters to empty strings and getAdSource to "error".
        ad = null;
    }
}
