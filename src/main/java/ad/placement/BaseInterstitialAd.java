package ad.placement;

/**
 * A full-screen ad reporting to an InterstitialAdCallback.
 */
public abstract class BaseInterstitialAd extends BaseAd {
}
