/*
 * Holds modules by name, each first stored as a ModuleConfig and replaced by the built AppModule
 * on first request, or at once when the config is not lazy. Building loads the named dependencies
 * first, then creates and initialises the module. A read-write lock guards the module map, and
 * contexts map names to the app, falling back to a default entry.
 */
package dalnerex.base.app;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ad.placement.ModuleConfig;

public class ModuleRegistry {
    public Map<String, AppBase> m_contexts = new HashMap<>();
    /**
     * Each value is either a ModuleConfig not yet built or the AppModule built from it.
     */
    public HashMap<String, Object> m_modules = new HashMap<>();
    public ReadWriteLock m_lock = new ReentrantReadWriteLock();

    public ModuleRegistry(AppBase defaultContext) {
        addContext(defaultContext, "default_imContext");
    }

    public final AppModule initModule(AppModule module) throws Exception {
        if(module != null)
            module.init();
        return module;
    }

    /**
     * Unknown names fall back to the app registered in the constructor.
     */
    public final AppBase getContext(String moduleName) {
        AppBase ctx = m_contexts.get(moduleName);
        if (ctx == null) {
            ctx = m_contexts.get("default_imContext");
        }
        return ctx;
    }

    public AppModule getModule(String name) {

        AppModule appModule = null;
        m_lock.readLock().lock();
        try {
            Object module = m_modules.get(name);

            if (module != null) {
                if (module instanceof AppModule) {
                    appModule = (AppModule) module;
                }
                // lazy-loading: swap the read lock for the write lock while the module is created
                else if (module instanceof ModuleConfig) {

                    // A ReentrantReadWriteLock read hold cannot be upgraded, so it is released
                    // first; another thread may build the module in that gap, and loadModule then
                    // just returns the stored AppModule.
                    m_lock.readLock().unlock();
                    m_lock.writeLock().lock();
                    try {
                        appModule = loadModule(name);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // Taking the read lock again before releasing the write lock is a
                        // permitted downgrade, and it leaves the read hold that the outer finally
                        // releases.
                        m_lock.readLock().lock();
                        m_lock.writeLock().unlock();
                    }
                }
            }
        } catch (Exception ex) {
            // Failures are printed and null is returned to the caller.
            ex.printStackTrace();
        } finally {
            m_lock.readLock().unlock();
        }
        return appModule;
    }

    public final AppModule loadModule(String name) throws Exception {

        Object module = m_modules.get(name);
        if (module != null) {
            if (module instanceof AppModule) {
                return (AppModule) module;
            } else if(module instanceof ModuleConfig) {
                ModuleConfig config = (ModuleConfig) module;
                // Each dependency is built before this module; a name with no entry returns null,
                // and that result is not checked.
                for(String dependenceName : config.getDependencies())
                    loadModule(dependenceName);
                module = config.createModule();
                AppModule initialized = initModule((AppModule) module);
                if (initialized != null) {
                    m_modules.put(name, initialized);
                }
                return initialized;
            }
        }
        return null;
    }

    public void addContext(AppBase ctx, String moduleName) {
        m_contexts.put(moduleName, ctx);
    }

    public void putModule(String name, ModuleConfig module) {

        m_lock.writeLock().lock();
        try {
            m_modules.put(name, module);

            // The write lock is still held here, which works because its holder may also take the
            // read lock and re-enter the write lock inside getModule.
            if (!module.isLazy()) {
                AppBase ctx = getContext(name);
                ctx.getModule(name);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            m_lock.writeLock().unlock();
        }
    }

}
