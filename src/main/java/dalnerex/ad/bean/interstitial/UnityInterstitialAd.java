/*
 * Presents a Unity Ads interstitial through the shared placement API. Unity Ads identifies ads by
 * placement id alone, so this class holds no SDK ad object. Load and show are issued by id, and a
 * boolean flag backs isLoaded.
 */
package dalnerex.ad.bean.interstitial;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import ad.placement.BaseInterstitialAd;
import ad.placement.InterstitialAdCallback;
import dalnerex.base.app.AppBase;

public class UnityInterstitialAd extends BaseInterstitialAd {
    public String placementId;
    /**
     * Reset to false at the start of every load and on destroy. isLoaded returns it directly.
     */
    public boolean loaded = false;

    public UnityInterstitialAd(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return this.placementId;
    }

    @Override
    public String getPlatform() {
        return "unity";
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public boolean isClickable() {
        return false;
    }

    public void setListener(InterstitialAdCallback listener) {
    }

    @Override
    public void destroy() {
        // Base teardown runs first, then the flag is reset.
        super.destroy();
        this.loaded = false;
    }

    @Override
    public void load() {
        super.load();
        // Reset before the request is issued, so an earlier result is not reported while the new
        // load is pending.
        this.loaded = false;

        // The load is keyed only by the placement id string; nothing is stored on this instance.
        UnityAds.load(placementId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {

            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {

            }
        });
    }

    @Override
    public void show() {
        // Shows in the current foreground activity, as tracked by the app-open manager.
        showAd(AppBase.getInstance().getAppOpenManager().getCurrentActivity());
    }

    public void showAd(Activity activity) {
        // fall back to the current foreground activity
        if (activity == null) {
            activity = AppBase.getInstance().getAppOpenManager().getCurrentActivity();
        }

        // The ad to display is chosen by placement id, so it must match the id used in load.
        UnityAds.show(activity, placementId, new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {

            }

            @Override
            public void onUnityAdsShowStart(String placementId) {

            }

            @Override
            public void onUnityAdsShowClick(String placementId) {

            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {

            }
        });
    }
}
