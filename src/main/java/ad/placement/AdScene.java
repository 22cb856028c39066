package ad.placement;

import dalnerex.base.app.AppBase;

/**
 * The app's ad scenes. Each ties a scene name (carried by the scene's NavigationMessages) to a
 * placement and to the id of its slot in the ad config. FUNCTION_ADD_TIME_INTERVAL holds no ads:
 * its slot's extra is the add-time countdown in seconds.
 */
public enum AdScene {
    MAIN_BANNER("main_banner", 101, 0, false),
    MAIN_BANNER_ONLINE("main_banner_online", 102, 0, false),
    EXIT_APP("exit_app", 103, 1, false),
    ADD_TIME("add_time", 104, 0, false),
    ADD_TIME_2("add_time_2", 105, 0, true),
    CONNECTED("connected", 106, 0, false),
    DISCONNECTED("disconnected", 107, 0, false),
    DISCONNECT_ASK("disconnect_ask", 108, 0, false),
    UNLOCK_SERVER("unlock_server", 109, 2, false),
    FUNCTION_ADD_TIME_INTERVAL("function_add_time_interval", 110, 0, false),
    SPLASH("splash", 111, 0, false),
    BOOST("boost", 112, 0, false),
    BOOST_NATIVE("boost_native", 113, 0, false),
    ON_TEST("on_test", 114, 0, false),
    OFF_TEST("off_test", 115, 0, false),
    FAKE_PING("fake_ping", 116, 0, false),
    OPEN("open", 117, 3, false);

    private final String sceneName;
    private final int slotId;
    /** 0 ScenePlacement, 1 ExitAppAd, 2 UnlockServerAd, 3 OpenAdScene. */
    private final int kind;
    private final boolean autoShow;
    private ScenePlacement scene;

    AdScene(String sceneName, int slotId, int kind, boolean autoShow) {
        this.sceneName = sceneName;
        this.slotId = slotId;
        this.kind = kind;
        this.autoShow = autoShow;
    }

    public synchronized ScenePlacement getScene() {
        AppBase app = AppBase.getInstance();
        if (scene == null) {
            scene = kind == 1 ? new ExitAppAd(app, slotId, sceneName)
                    : kind == 2 ? new UnlockServerAd(app, slotId, sceneName)
                    : kind == 3 ? new OpenAdScene(app, slotId, sceneName)
                    : new ScenePlacement(app, slotId, sceneName);
            scene.setAutoShow(autoShow);
        }
        return scene;
    }

    public String getSceneName() {
        return sceneName;
    }

    public boolean isReady() {
        return getScene().hasAd();
    }

    public void show() {
        getScene().show();
    }

    public boolean load(boolean force) {
        return getScene().load(force);
    }

    public void release() {
        getScene().release();
    }
}
