/*
 * Loads the ad configuration and then starts up to five ad SDKs: AdMob, MoPub, Audience Network,
 * Unity Ads and Pangle. onLoad builds the bean manager and the ad controller. init stores the
 * AdInitConfig, starts the local config load task and, through launchInit, a network fetch task.
 * Both tasks report to this object as listener. On a successful task, onComplete posts a finish
 * message, stamps every slot with the channel, initializes each SDK, sets ready and asks the
 * controller to preload. onLoad has to run before anything reads the config cache, and init has to
 * run before anything reads the AdInitConfig.
 */
package dalnerex.ads;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.logging.MoPubLog;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import java.util.List;

import ad.placement.AdSlot;
import ad.placement.AdController;
import ad.placement.AdsBeanManager;
import ad.placement.AdsConfigCache;
import ad.placement.AdsConfigFetchTask;
import ad.placement.AdsConfigLoadTask;
import ad.placement.AppMessage;
import kotlin.jvm.internal.Intrinsics;
import ad.placement.CorTaskListener;
import ad.placement.CorTaskSign;
import ad.placement.NavigationMessage;
import ad.placement.Prefs;
import ultra.vpn.ss.fre.R;
import dalnerex.base.app.AppBase;
import dalnerex.base.app.AppModule;

/**
 * 加载广告配置并初始化各广告 SDK
 */

public final class AdSdkInitializer extends AppModule implements CorTaskListener<Object> {

    /**
     * Only checks that the result is non-null; the work for a finished task happens in onComplete.
     */
    @Override
    public void onResult(Object obj) {
        Intrinsics.checkNotNullParameter(obj, "o");
    }

    /**
     * Holds the settings passed to init. Each with- setter returns this so that calls can chain.
     * String fields start empty, which initUnity and initPangle treat as not configured. initMode
     * starts at -1.
     */
    public static final class AdInitConfig {
        public boolean enabled;
        public boolean debug;
        public String pangleKey = "";
        public String unityGameId = "";
        public int initMode = -1;
        public String appKey = "";
        public String hostUrl = "";
        public String admobKey = "";
        public final int getInitMode() { return this.initMode; }
        public final AdInitConfig withInitMode(int mode) { this.initMode = mode; return this; }

        public final boolean isEnabled() { return this.enabled; }
        public final AdInitConfig withEnabled(boolean enabled) { this.enabled = enabled; return this; }
        public final boolean isDebug() { return this.debug; }
        public final AdInitConfig withDebug(boolean debug) { this.debug = debug; return this; }
        public final String getAppKey() { return this.appKey; }
        public final AdInitConfig withAppKey(String key) { Intrinsics.checkNotNullParameter(key, "appKey"); this.appKey = key; return this; }
        public final String getHostUrl() { return this.hostUrl; }
        public final AdInitConfig withHostUrl(String url) { Intrinsics.checkNotNullParameter(url, "hostUrl"); this.hostUrl = url; return this; }
        public final String getPangleKey() { return this.pangleKey; }
        public final AdInitConfig withPangleKey(String key) { Intrinsics.checkNotNullParameter(key, "pangleKey"); this.pangleKey = key; return this; }
        public final String getUnityGameId() { return this.unityGameId; }
        public final AdInitConfig withAdmobKey(String key) { Intrinsics.checkNotNullParameter(key, "admobKey"); this.admobKey = key; return this; }
        public final String getAdmobKey() { return this.admobKey; }
    }

    public AdSdkInitializer(AppBase app, String name) {
        super(app, name);
    }

    /**
     * Created in onLoad; getAdsConfigCache fails with an exception until then.
     */
    public AdsBeanManager beanManager;
    public AdInitConfig initConfig;
    /**
     * Set to true at the end of onComplete and back to false in onFinish.
     */
    public boolean ready;
    /**
     * Set to true only by the MoPub completion callback, and checked by initMoPub to skip a second
     * initialization.
     */
    public boolean mopubInit;

    public final void initAdMob() {
        if (!getAdsConfigCache().isAdmobEnabled()) {
            return;
        }
        // When AdMob finishes, onAdMobInitFinished posts msg_ad_sdk_init_finish to the app.
        MobileAds.initialize(this.app, status -> onAdMobInitFinished(this, status));
    }

    public final boolean getReady() { return this.ready; }

    public final void postEvent(AppMessage message) {
        this.app.postEvent(message);
    }

    @Override
    public void onLoad() {
        this.beanManager = new AdsBeanManager(this.app);
        AdController.getInstance().init(this.app, false);//广告设置
    }

    @Override
    public void onError(String error)
    {
        Intrinsics.checkNotNullParameter(error, "errorMessage");
    }

    @Override
    public void onComplete(CorTaskSign corTaskSign)
    {
        Intrinsics.checkNotNullParameter(corTaskSign, "corTaskSign");
        // 任务未成功则不处理
        if (corTaskSign.getStatus() != 0) {
            return;
        }
        // 区分本地加载与网络获取的配置
        if (Intrinsics.areEqual(corTaskSign.getSource(), "local")) {
            AppMessage message = new NavigationMessage();
            message.setWhat(R.id.msg_ad_load_finish);
            this.app.postEvent(message);
        } else {
            AppMessage message = new NavigationMessage();
            message.setWhat(R.id.msg_ad_fecth_finish);
            this.app.postEvent(message);
        }
        // Every slot gets the current channel before the SDKs start and before preload uses the
        // slots.
        String channel = getChannel();
        List<AdSlot> slots = getAdsConfigCache().getAdBeans();
        if (slots != null) {
            for (AdSlot bean : slots) {
                bean.setChannel(channel);
            }
        }
        // Each SDK start sits in its own try block, so an exception from one, such as AdMob, still
        // lets MoPub, Audience Network, Unity and Pangle be attempted in that order.
        try {
            initAdMob();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            initMoPub();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            initFacebookAds();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            initUnity();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            initPangle();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Set after all five attempts whether or not any of them threw. Preload then runs against
        // the stamped slots.
        this.ready = true;
        AdController.getInstance().preload();
    }
//渠道
    public final String getChannel() {
        // Reads the stored channel under the key held in R.string.channel_key. It falls back to
        // "organic" when no value has been stored.
        Object channel = Prefs.get(this.app.getString(R.string.channel_key), "organic");
        Intrinsics.checkNotNullExpressionValue(channel, "get(getString(R.string.channel_key), \"organic\")");
        return (String) channel;
    }
    //通过id找到广告
    public final AdSlot findAdById(long id) {
        List<AdSlot> slots = getAdsConfigCache().getAdBeans();
        if (slots != null) {
            for (AdSlot bean : slots) {
                if (bean.getId() == id) {
                    return bean;
                }
            }
        }
        return null;
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onFinish() {
        this.ready = false;
    }
//广告初始配置
    public final void init(AdInitConfig initConfig) {
        Intrinsics.checkNotNullParameter(initConfig, "initConfig");
        this.initConfig = initConfig;
        // A mode of 0 is replaced by the app's package hash. The default of -1 and any other value
        // are kept as given.
        if (getAdInitConfig().getInitMode() == 0) {
            getAdInitConfig().withInitMode(this.app.getPackageHash());
        }
        // The local load task is started before launchInit starts the network fetch.
        new AdsConfigLoadTask(this, this).execute(null);
        launchInit();
    }

    public final AdInitConfig getAdInitConfig() {
        AdInitConfig initConfig = this.initConfig;
        if (initConfig != null) {
            return initConfig;
        }
        // Throws when init has not been called yet, so every SDK start that reads the config
        // depends on init.
        Intrinsics.throwUninitializedProperty("adInitConfig");
        throw null;
    }

    public static final void onAdMobInitFinished(AdSdkInitializer initializer, InitializationStatus it) {
        Intrinsics.checkNotNullParameter(initializer, "this$0");
        AppMessage message = new NavigationMessage();
        message.setWhat(R.id.msg_ad_sdk_init_finish);
        initializer.app.postEvent(message);
    }

    public static final void onMoPubInitFinished(AdSdkInitializer initializer) {
        Intrinsics.checkNotNullParameter(initializer, "this$0");
        initializer.mopubInit = true;
    }

    public final void initMoPub() {
        // After the completion callback has fired, later calls, for example from a second
        // onComplete, return here at once.
        if (this.mopubInit) {
            return;
        }
        if (!getAdsConfigCache().isMopubEnabled()) {
            return;
        }
        this.mopubInit = false;
        String mopubKey = getAdsConfigCache().getMopubKey();
        // A null or empty key from the cache leaves MoPub uninitialized and the flag false.
        if (mopubKey == null || mopubKey.length() == 0) {
            this.mopubInit = false;
            return;
        }
        try {
            SdkConfiguration.Builder builder = new SdkConfiguration.Builder(mopubKey);
            // The debug flag raises MoPub logging to DEBUG; otherwise the builder's default level
            // is used.
            if (getAdInitConfig().isDebug()) {
                builder.withLogLevel(MoPubLog.LogLevel.DEBUG);
            }
            MoPub.initializeSdk(AppBase.getInstance(), builder.build(), () -> onMoPubInitFinished(this));
        } catch (Exception e) {
            // A synchronous failure leaves the flag false, so a later call may try again.
            this.mopubInit = false;
            e.printStackTrace();
        }
    }

    public final void launchInit() {
        // The network fetch is started only when the config is enabled. The launch time is
        // recorded in every case.
        if (getAdInitConfig() != null && getAdInitConfig().isEnabled()) {
            new AdsConfigFetchTask(this, this).execute(null);
        }
        this.app.recordLaunchTime();
    }

    public final int getMode() {
        return getAdInitConfig().getInitMode();
    }

    public final void initFacebookAds() {
        if (!getAdsConfigCache().isFacebookEnabled()) {
            return;
        }
        AudienceNetworkAds.initialize(this.app);
    }

    public final void initUnity() {
        // An empty game id skips Unity. Otherwise the debug flag is passed as Unity's test-mode
        // argument.
        if ((getAdInitConfig().getUnityGameId().length() == 0)) {
            return;
        }
        UnityAds.initialize(this.app, getAdInitConfig().getUnityGameId(), getAdInitConfig().isDebug(), true, (IUnityAdsInitializationListener) new UnityInitListener());
    }

    public final void initPangle() {
        // An empty key skips Pangle. Otherwise the key is used as the app id, with multi-process
        // support off and a COPPA value of 0.
        if ((getAdInitConfig().getPangleKey().length() == 0)) {
            return;
        }
        TTAdConfig config = new TTAdConfig.Builder().appId(getAdInitConfig().getPangleKey()).supportMultiProcess(false).coppa(0).build();
        TTAdSdk.init(this.app, config, new PangleInitCallback());
    }

    public final AdsConfigCache getAdsConfigCache() {
        // The manager exists only after onLoad; checkNotNull throws when it is still null.
        AdsBeanManager manager = beanManager;
        Intrinsics.checkNotNull(manager);
        AdsConfigCache cache = manager.getAdsConfigCache();
        Intrinsics.checkNotNullExpressionValue(cache, "adsBeanManager!!.adsConfigCache");
        return cache;
    }
}
