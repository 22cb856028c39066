/*
 * Wraps an AdMob RewardedAd that is loaded once, stored, and shown once, reporting each event to a
 * RewardedAdCallback. A failed load and a failed show both arrive as onAdFailed with the SDK code
 * and message, so the listener cannot tell them apart by method. The reward comes through
 * onRewarded from the SDK's earned-reward callback, separately from onAdShown and onAdDismissed.
 */
package ad.placement;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;

import dalnerex.base.app.AppBase;

/**
 * AdMob rewarded ad; it is shown once.
 */
public class AmRewardAd extends BaseRewardAd {
    public RewardedAd ad;
    public RewardedAdCallback listener;

    public AmRewardAd(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public String getPlatform() {
        return "am";
    }

    public boolean isLoaded() {
        return ad != null;
    }

    public void setListener(RewardedAdCallback listener) {
        this.listener = listener;
    }

    @Override
    public void load() {
        // Set before the SDK call and cleared in both load callbacks.
        loading = true;
        RewardedAd.load(AppBase.getInstance(), unitId, new AdRequest.Builder().build(), new AdLoadCallback<RewardedAd>() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                loading = false;
                ad = rewardedAd;
                if (listener != null) {
                    listener.onAdLoaded(AmRewardAd.this);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                loading = false;
                if (listener != null) {
                    listener.onAdFailed(AmRewardAd.this, error.getCode(), error.getMessage());
                }
            }
        });
    }

    @Override
    public void show() {
        if (ad == null) {
            return;
        }
        // Taking the ad out first makes a repeated show a no-op and leaves isLoaded false from
        // here on, even if the display fails.
        RewardedAd shown = ad;
        ad = null;
        shown.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                if (listener != null) {
                    listener.onAdShown(AmRewardAd.this);
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                if (listener != null) {
                    listener.onAdFailed(AmRewardAd.this, adError.getCode(), adError.getMessage());
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                if (listener != null) {
                    listener.onAdDismissed(AmRewardAd.this);
                }
            }
        });
        // The lambda runs when the user earns the reward; it passes this wrapper, because inside a
        // lambda "this" is the enclosing AmRewardAd.
        shown.show(AppBase.getInstance().getAppOpenManager().getCurrentActivity(), () -> {
            if (listener != null) {
                listener.onRewarded(this);
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        ad = null;
        // Without the listener, events the SDK delivers after destroy are dropped.
        listener = null;
    }
}
