package ad.placement;

/**
 * A rewarded ad. Each subclass declares its own setListener (AmRewardAd and MpRewardAd take a
 * RewardedAdCallback), so a call on UnityRewardedAd still reaches its setListener(Object).
 */
public abstract class BaseRewardAd extends BaseAd {
}
