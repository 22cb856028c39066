/*
 * Holds the app and one AdsConfigCache created with the manager, so every getAdsConfigCache call
 * returns that same cache.
 */
package ad.placement;

import dalnerex.base.app.AppBase;

/**
 * Holds the ad module's config cache.
 */
public class AdsBeanManager {
    public final AppBase app;
    public final AdsConfigCache adsConfigCache = new AdsConfigCache();

    public AdsBeanManager(AppBase app) {
        this.app = app;
    }

    public AdsConfigCache getAdsConfigCache() {
        return adsConfigCache;
    }
}
