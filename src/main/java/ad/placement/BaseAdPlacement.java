package ad.placement;

import android.view.View;

import dalnerex.base.app.AppBase;

/**
 * An ad placement: the slot id of the ad config it loads from and its key (the scene name). A
 * disabled placement starts no load; without auto-show a loaded ad waits for show().
 */
public abstract class BaseAdPlacement {
    public AppBase app;
    public int id;
    public String key;
    public boolean enabled = true;
    public boolean autoShow;

    public BaseAdPlacement(AppBase app, int id, String key) {
        this.app = app;
        this.id = id;
        this.key = key;
    }

    public abstract View createView();

    public abstract CardController createCardController();

    public abstract AdSlot getCurrentAd();

    public abstract boolean hasAd();

    public abstract void reset();

    /** Starts the slot's rotation; false when nothing could start. */
    public abstract boolean load(boolean force);

    public abstract void show();

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }
}
