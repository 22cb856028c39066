/*
 * Runs a module's three startup hooks once, in a fixed order, with initialized guarding against a
 * repeat.
 */
package dalnerex.base.app;

public abstract class AppModule {

    public AppBase app;
    public String name;
    public volatile  boolean initialized;
    public AppModule(AppBase app, String moduleName) {
        this.app = app;
        this.name = moduleName;
    }

    public abstract void onPrepare() throws Exception;
    public abstract void onLoad() throws Exception;
    public abstract void onFinish() throws Exception;

    /**
     * If a hook throws, initialized stays false so init can be retried; a second call after
     * success throws.
     */
    public final void init() throws Exception {
        if(initialized) {
            throw new Exception("init module: " + this.name + " twice ?");
        }
        this.onPrepare();
        this.onLoad();
        this.onFinish();
        initialized = true;
    }
}
