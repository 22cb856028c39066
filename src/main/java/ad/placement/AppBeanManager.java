/*
 * Extends AppComponent for UltraApp with one FloatWindowManager and one RocketSharedPrefManager
 * created along with the component; each getter returns that same instance.
 */
package ad.placement;

import com.UltraApp;

/**
 * UltraApp's component: also holds the float window and the app-state store.
 */
public class AppBeanManager extends AppComponent {

    private final FloatWindowManager floatWindowManager = new FloatWindowManager();
    private final RocketSharedPrefManager rocketSharedPrefManager = new RocketSharedPrefManager();

    public AppBeanManager(UltraApp app) {
        super(app);
    }

    public FloatWindowManager getFloatWindowManager() {
        return floatWindowManager;
    }

    public RocketSharedPrefManager getRocketSharedPrefManager() {
        return rocketSharedPrefManager;
    }
}
