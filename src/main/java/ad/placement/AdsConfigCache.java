package ad.placement;

import java.util.List;

/**
 * The slots of the last parsed ad config. An SDK is enabled when some ad of the config uses its
 * platform; the MoPub key is the unit id of the first MoPub ad.
 */
public class AdsConfigCache {
    public List<AdSlot> adBeans;

    public List<AdSlot> getAdBeans() {
        return adBeans;
    }

    public void setAdBeans(List<AdSlot> adBeans) {
        this.adBeans = adBeans;
    }

    public final BaseAd findPlatform(String platform) {
        if (adBeans != null) {
            for (AdSlot slot : adBeans) {
                if (slot.getAds() != null) {
                    for (BaseAd ad : slot.getAds()) {
                        if (platform.equals(ad.getPlatform())) {
                            return ad;
                        }
                    }
                }
            }
        }
        return null;
    }

    public boolean isAdmobEnabled() {
        return findPlatform("am") != null;
    }

    public boolean isMopubEnabled() {
        return findPlatform("mp") != null;
    }

    public String getMopubKey() {
        BaseAd ad = findPlatform("mp");
        return ad == null ? null : ad.getPlacementId();
    }

    public boolean isFacebookEnabled() {
        return findPlatform("fb") != null;
    }
}
