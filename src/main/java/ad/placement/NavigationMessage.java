package ad.placement;

/**
 * An ad-layer message; its data is the scene name. AppBase hands it to onNavigationEvent.
 */
public class NavigationMessage extends AppMessage {

    public NavigationMessage() {
    }

    public NavigationMessage(int id, Object data) {
        super(id, data);
    }
}
