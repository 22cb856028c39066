package ad.placement;

/**
 * A native ad; a card view shows its title, body and call to action.
 */
public abstract class BaseNativeAd extends BaseAd {
    public NativeCallback listener;

    public void setListener(NativeCallback listener) {
        this.listener = listener;
    }

    public String getTitle() {
        return "";
    }

    public String getBody() {
        return "";
    }

    public String getCallToAction() {
        return "";
    }
}
