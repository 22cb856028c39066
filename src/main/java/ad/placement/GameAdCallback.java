package ad.placement;

/**
 * H5 game ad events; only the load is reported to the placement.
 */
public interface GameAdCallback {
    void onAdLoaded(GameAd ad);

    default void onAdFailed(GameAd ad, int errorCode, String errorMessage) {
    }
}
