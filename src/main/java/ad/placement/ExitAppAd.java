package ad.placement;

/**
 * The exit-app interstitial; Main keeps it disabled unless it is on screen.
 */
public class ExitAppAd extends ScenePlacement {

    public ExitAppAd(dalnerex.base.app.AppBase app, int id, String sceneName) {
        super(app, id, sceneName);
    }

    public boolean isShowing() {
        return state == 3;
    }
}
