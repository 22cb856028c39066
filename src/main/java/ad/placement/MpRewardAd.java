/*
 * Acts as MoPub's rewarded listener itself. load creates a MoPubRewardedAd with this object as its
 * listener. SDK callbacks become RewardedAdCallback events: load success or failure, start as
 * shown, completion as the reward, and close as dismissed.
 */
package ad.placement;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedAd;

/**
 * MoPub rewarded ad; it is shown once.
 */
public class MpRewardAd extends BaseRewardAd implements MoPubRewardedAd.RewardedAdListener {
    public MoPubRewardedAd ad;
    public RewardedAdCallback listener;

    public MpRewardAd(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public String getPlatform() {
        return "mp";
    }

    /**
     * Ready only when an ad object exists and the SDK reports it ready; destroy nulls ad, so this
     * then returns false.
     */
    public boolean isLoaded() {
        return ad != null && ad.isReady();
    }

    public void setListener(RewardedAdCallback listener) {
        this.listener = listener;
    }

    @Override
    public void load() {
        loading = true;
        ad = new MoPubRewardedAd(unitId, this);
        ad.load();
    }

    @Override
    public void show() {
        // show does nothing unless the ad is ready.
        if (isLoaded()) {
            ad.show();
        }
    }

    @Override
    public void onRewardedAdLoadSuccess(String adUnitId) {
        loading = false;
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    @Override
    public void onRewardedAdLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
        loading = false;
        if (listener != null) {
            listener.onAdFailed(this, errorCode.getIntCode(), errorCode.toString());
        }
    }

    @Override
    public void onRewardedAdStarted(String adUnitId) {
        if (listener != null) {
            listener.onAdShown(this);
        }
    }

    /**
     * Completion, not close, is what grants the reward.
     */
    @Override
    public void onRewardedAdCompleted(String adUnitId) {
        if (listener != null) {
            listener.onRewarded(this);
        }
    }

    @Override
    public void onRewardedAdClosed(String adUnitId) {
        if (listener != null) {
            listener.onAdDismissed(this);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        ad = null;
        // With the listener cleared, SDK callbacks that arrive after destroy report nothing.
        listener = null;
    }
}
