package ad.placement;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * H5 game entry of the config: it is ready once it has a unit id (nothing is fetched).
 */
public class GameAd extends BaseAd {
    public GameAdCallback listener;

    public GameAd(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public String getPlatform() {
        return "game";
    }

    public void setListener(GameAdCallback listener) {
        this.listener = listener;
    }

    @Override
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(unitId)) {
                listener.onAdFailed(this, -1, "No unit id");
            } else {
                listener.onAdLoaded(this);
            }
        });
    }
}
