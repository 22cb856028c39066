/*
 * Presents a Unity Ads rewarded placement through the shared rewarded API, forwarding SDK load and
 * show events to a RewardedAdCallback. A boolean flag becomes true only when the SDK reports a
 * load. It is cleared when a new load starts and again as soon as show is called. Completion
 * states are mapped to reward, skip or failure callbacks. Each show must be preceded by a load for
 * isLoaded to report true.
 */
package dalnerex.ad.bean.reward;

import android.app.Activity;
import android.content.Context;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import dalnerex.base.app.AppBase;

import ad.placement.BaseRewardAd;
import ad.placement.RewardedAdCallback;

public class UnityRewardedAd extends BaseRewardAd {
    public String placementId;
    /**
     * True only between a successful load callback and the next load or show call.
     */
    public boolean loaded = false;
    public RewardedAdCallback listener;

    public UnityRewardedAd(String placementId) {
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

    /**
     * Has no body; nothing needs to be set up per instance before load.
     */
    @Override
    public void initialize(Context context) {}

    public boolean isLoaded() {
        return this.loaded;
    }

    public boolean isClickable() {
        return false;
    }

    /**
     * The argument is cast to RewardedAdCallback. Null clears the listener, and an object of
     * another type throws ClassCastException.
     */
    public void setListener(Object listener) {
        this.listener = (RewardedAdCallback)listener;
    }

    @Override
    public void load() {
        super.load();
        this.loaded = false;

        UnityAds.load(placementId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                // The flag is set before the listener is notified, so isLoaded is already true
                // inside onAdLoaded.
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(UnityRewardedAd.this);
                }
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                if (listener != null) {
                    // The error code is the enum ordinal, so its value depends on the declaration
                    // order of UnityAdsLoadError.
                    listener.onAdFailed(UnityRewardedAd.this, error.ordinal(), message);
                }
            }
        });
    }

    @Override
    public void show() {
        showAd(AppBase.getInstance().getAppOpenManager().getCurrentActivity());
    }

    public void showAd(Activity activity) {
        // A placement shows once; it must load again before the next show.
        this.loaded = false;
        // A null activity is passed straight to UnityAds.show; unlike the interstitial's showAd,
        // there is no fallback here.
        UnityAds.show(activity, placementId, new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                if (listener != null) {
                    // As with load failures, the code is the ordinal of the show error enum.
                    listener.onAdFailed(UnityRewardedAd.this, error.ordinal(), message);
                }
            }

            @Override
            public void onUnityAdsShowStart(String placementId) {
                if (listener != null) {
                    listener.onVideoStarted(UnityRewardedAd.this);
                    // Both start events come from the show-start event, with onVideoStarted
                    // before onAdShown.
                    listener.onAdShown(UnityRewardedAd.this);
                }
            }

            @Override
            public void onUnityAdsShowClick(String placementId) {
                if (listener != null) {
                    listener.onAdClicked(UnityRewardedAd.this);
                }
            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                // SKIPPED sends onVideoSkipped and then onAdDismissed. COMPLETED sends onRewarded
                // before onAdDismissed, so the reward is reported before dismissal. Any other
                // state sends only onAdFailed, with code 6501 and the state's name, and no
                // dismissal.
                if (state == UnityAds.UnityAdsShowCompletionState.SKIPPED) {
                    if (listener != null) {
                        listener.onVideoSkipped(UnityRewardedAd.this);
                        listener.onAdDismissed(UnityRewardedAd.this);
                    }
                } else if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                    if (listener != null) {
                        listener.onRewarded(UnityRewardedAd.this);
                        listener.onAdDismissed(UnityRewardedAd.this);
                    }
                } else {
                    if (listener != null) {
                        listener.onAdFailed(UnityRewardedAd.this, 6501, state.toString());
                    }
                }
            }
        });
    }
}
