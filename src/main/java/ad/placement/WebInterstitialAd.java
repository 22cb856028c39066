package ad.placement;

/**
 * Interstitial of a web (H5) page, the "game" entry of the config; it behaves as a house
 * interstitial.
 */
public class WebInterstitialAd extends DirectInterstitialAd {

    public WebInterstitialAd(String unitId, String url) {
        super(unitId, url);
    }

    @Override
    public String getPlatform() {
        return "game";
    }
}
