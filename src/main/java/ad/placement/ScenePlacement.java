package ad.placement;

import dalnerex.ads.AdType;
import dalnerex.ad.ui.card.CommonNativeAdCardView;
import dalnerex.ad.ui.card.FbNativeAdCardView;
import ultra.vpn.ss.fre.R;

/**
 * The placement of one AdScene: it turns the rotator's callbacks into NavigationMessages carrying
 * the scene name. A banner or native reports msg_ad_common_scene_loaded, a rewarded interstitial
 * msg_ad_in_reward_loaded, any other ad msg_ad_interstitial_loaded and msg_ad_handler_loaded.
 * A shown ad is dropped on its close, and a slot whose "preload" switch is on then loads again.
 */
public class ScenePlacement extends AdPlacement {

    public ScenePlacement(dalnerex.base.app.AppBase app, int id, String sceneName) {
        super(app, id, sceneName);
    }

    public final void post(int msgId) {
        app.postEvent(new NavigationMessage(msgId, key));
    }

    @Override
    public boolean load(boolean force) {
        if (!enabled) {
            return false;
        }
        forceLoad = force;
        return tryLoad(getCurrentAd());
    }

    @Override
    public void show() {
        if (currentAd != null && state != 3) {
            currentAd.show();
        }
    }

    /** Frees the loaded ad, e.g. the banner that is taken off the screen. */
    public void release() {
        reset();
    }

    public boolean isPreload() {
        AdSlot slot = getCurrentAd();
        return slot != null && slot.getSwitch("preload");
    }

    @Override
    public CommonNativeAdCardView createCardView() {
        return new CommonNativeAdCardView(app);
    }

    @Override
    public FbNativeAdCardView createFbCardView() {
        return new FbNativeAdCardView(app);
    }

    @Override
    public CardController createCardController() {
        return null;
    }

    @Override
    public void onAdShowing(AdType adType) {
    }

    @Override
    public void onAdRequested(AdType adType) {
    }

    @Override
    public void onAdSuccess(AdType adType) {
    }

    @Override
    public void onAdPrepared(AdType adType) {
    }

    @Override
    public void onAdReady(AdType adType) {
        if (currentAd instanceof BaseBannerAd || currentAd instanceof BaseNativeAd) {
            post(R.id.msg_ad_common_scene_loaded);
        } else if (currentAd instanceof AmRewardedInterstitialAd) {
            post(R.id.msg_ad_in_reward_loaded);
        } else {
            post(R.id.msg_ad_interstitial_loaded);
            post(R.id.msg_ad_handler_loaded);
        }
        if (autoShow) {
            show();
        }
    }

    @Override
    public void onAdClosed(AdType adType) {
        reset();
        post(R.id.msg_ad_interstitial_closed);
        if (isPreload()) {
            load(false);
        }
    }

    @Override
    public void onAdCompleted() {
        post(R.id.msg_ad_in_reward_reward);
    }

    @Override
    public void onAdFailed(AdType adType, int errorCode) {
    }

    /** Reached only through resetAll, i.e. when every entry of the slot has failed. */
    @Override
    public void clearState() {
        super.clearState();
        post(R.id.msg_ad_interstitial_all_failed);
    }
}
