package ad.placement;

import android.view.View;

/**
 * A banner: getAdView gives its view once loaded, else null; the same view may be shown again.
 */
public abstract class BaseBannerAd extends BaseAd {
    public BannerCallback listener;

    public abstract View getAdView();

    public void setListener(BannerCallback listener) {
        this.listener = listener;
    }
}
