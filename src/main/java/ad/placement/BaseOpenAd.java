package ad.placement;

/**
 * An app-open ad reporting to an OpenAdCallback.
 */
public abstract class BaseOpenAd extends BaseAd {
}
