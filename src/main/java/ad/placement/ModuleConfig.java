package ad.placement;

import java.util.Collections;

import dalnerex.base.app.AppModule;

/**
 * A module entry of the ModuleRegistry: its name, the module and whether it loads on first use
 * (lazy) or when it is put.
 */
public class ModuleConfig {

    private final String name;
    private final AppModule module;
    private boolean lazy = true;

    public ModuleConfig(String name, AppModule module) {
        this.name = name;
        this.module = module;
    }

    public void setLazyLoad(boolean lazy) {
        this.lazy = lazy;
    }

    public boolean isLazy() {
        return lazy;
    }

    public String getName() {
        return name;
    }

    /** Names of the modules to load first: none. */
    public Iterable<String> getDependencies() {
        return Collections.emptyList();
    }

    public Object createModule() {
        return module;
    }
}
