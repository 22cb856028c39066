package ad.placement;

import android.app.Activity;
import android.content.Context;

import dalnerex.base.app.AppBase;

/**
 * One entry of a slot's ad list. The wrappers override what their SDK does; the members here are
 * the concrete targets of their super calls. placementId is the slot id the parser sets; a wrapper
 * sets unitId, the SDK unit it loads, in its constructor and getPlacementId returns that (the
 * dalnerex.ad.bean wrappers keep their own field).
 */
public abstract class BaseAd {
    /** Last SDK event code a wrapper recorded (e.g. 9004 loaded, 6603 failed). */
    public int lastEvent;
    /** True while a request is in flight; the wrappers set and clear it. */
    public boolean loading;
    public String placementId;
    public String unitId;

    public void load() {
    }

    public void loadWithActivity(Activity activity) {
    }

    public void show() {
    }

    public void destroy() {
        loading = false;
    }

    public void initialize(Context context) {
    }

    public String getPlatform() {
        return "";
    }

    public String getPlacementId() {
        return unitId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public boolean isLoading() {
        return loading;
    }

    public String getString(int resId) {
        return AppBase.getInstance().getString(resId);
    }
}
