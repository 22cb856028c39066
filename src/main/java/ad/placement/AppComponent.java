package ad.placement;

import dalnerex.base.app.AppBase;
import dalnerex.base.app.ModuleRegistry;

/**
 * The app's component: holds the one ModuleRegistry that putModule and getModule share.
 */
public class AppComponent {

    private final ModuleRegistry moduleRegistry;

    public AppComponent(AppBase app) {
        this.moduleRegistry = new ModuleRegistry(app);
    }

    public ModuleRegistry getModuleRegistry() {
        return moduleRegistry;
    }
}
