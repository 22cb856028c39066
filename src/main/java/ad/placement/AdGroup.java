package ad.placement;

import java.util.List;

/**
 * A group of ads within a slot, with its own try count and offset.
 */
public class AdGroup {
    public int maxTryCount = 10;
    public int offset;
    public List<BaseAd> ads;

    public void setMaxTryCount(int maxTryCount) {
        this.maxTryCount = maxTryCount;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setAds(List<BaseAd> ads) {
        this.ads = ads;
    }
}
