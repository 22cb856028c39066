package ad.placement;

import dalnerex.ads.AdType;
import ultra.vpn.ss.fre.R;

/**
 * The rewarded ad that unlocks a VIP server: it posts msg_ad_unlock_reward on the reward and
 * msg_ad_unlock_close on its close; isRewarded tells whether this showing earned the reward.
 */
public class UnlockServerAd extends ScenePlacement {
    public boolean rewarded;

    public UnlockServerAd(dalnerex.base.app.AppBase app, int id, String sceneName) {
        super(app, id, sceneName);
    }

    public boolean isRewarded() {
        return rewarded;
    }

    @Override
    public boolean load(boolean force) {
        rewarded = false;
        return super.load(force);
    }

    @Override
    public void onAdCompleted() {
        rewarded = true;
        post(R.id.msg_ad_unlock_reward);
    }

    @Override
    public void onAdClosed(AdType adType) {
        reset();
        post(R.id.msg_ad_unlock_close);
    }
}
