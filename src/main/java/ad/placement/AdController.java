package ad.placement;

import dalnerex.base.app.AppBase;

/**
 * Ad settings: once a config is loaded, the scenes whose slot has the "preload" switch on start
 * loading, so their ads are ready when a screen asks.
 */
public class AdController {
    private static final AdController INSTANCE = new AdController();
    public AppBase app;

    public static AdController getInstance() {
        return INSTANCE;
    }

    public void init(AppBase app, boolean debug) {
        this.app = app;
    }

    public void preload() {
        for (AdScene scene : AdScene.values()) {
            ScenePlacement placement = scene.getScene();
            if (placement.isPreload() && !placement.hasAd()) {
                placement.load(false);
            }
        }
    }
}
