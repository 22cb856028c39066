/*
 * Loads an AdMob RewardedAd for an activity the caller passes and shows it once, reporting to an
 * InRewardCallback whose methods carry no ad reference. A failed load and a failed show both
 * arrive as onError with the SDK code and message, the earned reward arrives as onAdPlayFinish,
 * and dismissal as onClose. Only load(Activity) starts a request; the inherited no-argument load
 * does nothing here.
 */
package ad.placement;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;

import dalnerex.base.app.AppBase;

/**
 * AdMob rewarded interstitial, loaded for the current activity; the reward is reported as
 * onAdPlayFinish. It is shown once.
 */
public class AmRewardedInterstitialAd extends BaseAd {
    public RewardedAd ad;
    public InRewardCallback listener;

    public AmRewardedInterstitialAd(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public String getPlatform() {
        return "am";
    }

    public boolean isLoaded() {
        return ad != null;
    }

    public void setListener(InRewardCallback listener) {
        this.listener = listener;
    }

    /**
     * The given activity is used only for the request; show later displays on the activity that
     * AppOpenManager reports as current.
     */
    public void load(Activity activity) {
        // Cleared by either load callback, so isLoading is true only while the request is pending.
        loading = true;
        RewardedAd.load(activity, unitId, new AdRequest.Builder().build(), new AdLoadCallback<RewardedAd>() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                loading = false;
                ad = rewardedAd;
                if (listener != null) {
                    listener.onAdLoaded(AmRewardedInterstitialAd.this);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                loading = false;
                if (listener != null) {
                    listener.onError(error.getCode(), error.getMessage());
                }
            }
        });
    }

    @Override
    public void show() {
        if (ad == null) {
            return;
        }
        // Clearing the field before display makes the ad single-use: a second show returns
        // immediately and isLoaded is false from this point.
        RewardedAd shown = ad;
        ad = null;
        shown.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                if (listener != null) {
                    listener.onError(adError.getCode(), adError.getMessage());
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        // onAdPlayFinish fires from the SDK's earned-reward callback, independently of onClose.
        shown.show(AppBase.getInstance().getAppOpenManager().getCurrentActivity(), () -> {
            if (listener != null) {
                listener.onAdPlayFinish();
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        ad = null;
        // Dropping the listener silences callbacks that arrive after destroy.
        listener = null;
    }
}
