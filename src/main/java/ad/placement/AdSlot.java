package ad.placement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One placement of the ad config: its ads (or groups), switches, rates, interval, offset, try
 * count and extra. A slot built from groups only has no ad list, so it loads nothing.
 */
public class AdSlot {
    public final long id;
    public String name;
    public String channel;
    public List<BaseAd> ads;
    public List<AdGroup> groups;
    public final Map<String, Boolean> switches = new HashMap<>();
    public final Map<String, Float> rates = new HashMap<>();
    public int interval;
    public float offset;
    public int maxTryCount;
    public String extra;

    public AdSlot(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public List<BaseAd> getAds() {
        return ads;
    }

    public void setAds(List<BaseAd> ads) {
        this.ads = ads;
    }

    public void setGroups(List<AdGroup> groups) {
        this.groups = groups;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void putSwitch(String key, boolean on) {
        switches.put(key, on);
    }

    /** False when the config does not name the switch. */
    public boolean getSwitch(String key) {
        return Boolean.TRUE.equals(switches.get(key));
    }

    public void putRate(String key, float rate) {
        rates.put(key, rate);
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setMaxTryCount(int maxTryCount) {
        this.maxTryCount = maxTryCount;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** Destroys the slot's ads. */
    public void destroy() {
        if (ads != null) {
            for (BaseAd ad : ads) {
                ad.destroy();
            }
        }
    }
}
