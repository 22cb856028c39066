/*
 * Application class that, in the main process only, starts the ads module, billing, the server
 * list task and a cache, and turns app-wide events into changes to the VPN expiry time and the
 * ad-unlock flag. createComponent builds the AppBeanManager that beanManager, floatWindowManager
 * and rocketPrefs unwrap with !!, so those must not be read before it runs. A connection sets an
 * expiry time, a reward extends it, and a later expiry event stops the VPN only if its payload
 * still equals the stored time. Billing callbacks store the subscription flag and SKU list, then
 * post messages for screens.
 */
package com

import android.content.Context
import android.content.Intent
import androidx.multidex.MultiDex
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import dalnerex.ads.AdSdkInitializer
import dalnerex.base.app.AppBase
import ad.placement.NavigationMessage
import ad.placement.AppBeanManager
import ad.placement.AppMessage
import ad.placement.AuthMessage
import ad.placement.AppComponent
import ad.placement.BillingListener
import ad.placement.BillingManager
import ad.placement.CharShift
import ad.placement.CorTaskSign
import ad.placement.VpnDomainTask
import ad.placement.EncodingUtil
import ad.placement.FloatWindowManager
import ad.placement.Prefs
import ad.placement.ModuleConfig
import ad.placement.OverlayPermission
import ad.placement.ProcessUtil
import ad.placement.RocketSharedPrefManager
import ad.placement.SdkManager
import ad.placement.CorTaskListener
import ad.placement.VpnCache
import ad.placement.VpnListTask
import ad.placement.VpnManager
import ultra.vpn.ss.fre.R

class UltraApp : AppBase(), CorTaskListener<Any> {
    /**
     * Null until createComponent runs; every accessor that reads it throws if called earlier.
     */
    private var mAppBeanManager: AppBeanManager? = null
    /**
     * Kept in memory only: set by the unlock reward, cleared each time the state update reports 2,
     * and false again in every new process.
     */
    private var adUnlocked = false
    fun getAdsModule(): AdSdkInitializer {
        // The key matches the name registered in getModuleConfigs, and the cast assumes that
        // module is an AdSdkInitializer.
        return getModule("ad_m") as AdSdkInitializer
    }

    override fun getModuleConfigs(): ArrayList<ModuleConfig> {
        val configs = ArrayList<ModuleConfig>()
        val config = ModuleConfig("ad_m", AdSdkInitializer(this, "ad_m"))
        config.setLazyLoad(false)
        configs.add(config)
        return configs
    }

    val beanManager: AppBeanManager
        get() = mAppBeanManager!!
    val floatWindowManager: FloatWindowManager
        get() = beanManager.floatWindowManager
    val rocketPrefs: RocketSharedPrefManager
        get() = mAppBeanManager!!.rocketSharedPrefManager
    val skuDetails: List<SkuDetails>
        get() = mSkuDetails
    fun setSkuDetails(list: List<SkuDetails>) {
        mSkuDetails = list
    }

    var uploadedBytes: Long = 0

    var downloadedBytes: Long = 0

    var uploadSpeed: Long = 0

    var downloadSpeed: Long = 0

    /**
     * Clears only the byte totals; uploadSpeed and downloadSpeed keep their values.
     */
    fun resetTrafficTotals() {
        downloadedBytes = 0L
        uploadedBytes = 0L
    }

    /**
     * Assigned only in initialize on the main process, so reading it in another process throws
     * UninitializedPropertyAccessException.
     */
    lateinit var vpnCache: VpnCache
    private var mSkuDetails: List<SkuDetails> = ArrayList()

    private var mVpnManager: VpnManager? = null
    /**
     * Created on the first call; isVpnConnected reads mVpnManager directly and throws if this has
     * never run.
     */
    fun getVpnManager(): VpnManager {
            if (mVpnManager == null) {
                mVpnManager = VpnManager()
            }
            return mVpnManager!!
    }

    override fun onCreate() {
        super.onCreate()
        if (!ProcessUtil.isMainProcess()) {
            return
        }
        // Each start of the main process clears the stored expiry time, so a connection window
        // from an earlier run is dropped.
        rocketPrefs.setExpireTime(0L)
    }

    @Throws(Exception::class)
    override fun initialize() {
        // Set before the process check, so it applies in every process; it is the negated package
        // hash, the same value subtracted per char in getCloudUrl and getVpnDomain and passed as
        // the ads init mode.
        CharShift.setShift(-getPackageHash())
        if (!ProcessUtil.isMainProcess()) {
            return
        }
        SdkManager.getInstance().init(this, false)
        super.initialize()
        vpnCache = VpnCache()
        // When a task named loadvpn or fetch_vpn finishes, onFinish posts msg_app_vpn_list_loaded.
        VpnListTask(this).execute(null)
        initAdsAndBilling()
    }

    fun initAdsAndBilling() {
        val adsModule = getAdsModule()
        val config = AdSdkInitializer.AdInitConfig()
        config.withAppKey("uvpn")
            .withHostUrl(getCloudUrl())
            .withEnabled(true)
            .withInitMode(-getPackageHash())
            .withDebug(false)
            .withPangleKey("0000000")
            .withAdmobKey("ca-app-pub-0000000000000000~0000000000")
        adsModule.init(config)
        // The listener is registered before startQuery, so the first query results reach it.
        BillingManager.setListener(object : BillingListener {
            override fun onSubscriptionState(subscribed: Boolean) {
                setSubscribed(subscribed)
                // A false result is still stored, but only true posts msg_app_subscription_on.
                if (subscribed) {
                    postCode(R.id.msg_app_subscription_on)
                }
                this@UltraApp.onSubscriptionChecked()
            }

            override fun onSkuDetailsList(list: List<SkuDetails>) {
                setSkuDetails(list)
                val event = AppMessage(R.id.msg_app_vpn_sku_list_loaded, null)
                postEvent(event)
            }

            override fun onBillingClientReady(billingClient: BillingClient) {}
            override fun onPurchaseFailed(code: Int) {}
            override fun onPurchaseSuccess() {}
            override fun onPurchaseCanceled() {}
            override fun onBillingDisconnected() {}
        })
        BillingManager.startQuery("subs")
    }

    fun showStartupAd() {
        // Holds the last run time in milliseconds; 0 means it has never run.
        val lastInterstitial = Prefs.get("f_s_l", 0L) as Long
        val time = System.currentTimeMillis() - lastInterstitial
        // The limit is 14,400,000 ms (4 h). A last run 3 h ago gives 10,800,000 and is skipped; 5
        // h ago passes, and the time is stamped right after the task starts, whatever it returns.
        if (lastInterstitial == 0L || time > 4 * 60 * 60 * 1000) {
            VpnDomainTask(this, getVpnDomain()).execute(null)
            Prefs.put("f_s_l", System.currentTimeMillis())
        }
    }

    override fun setSubscribed(subscribed: Boolean) {
        super.setSubscribed(subscribed)
    }

    fun onSubscriptionChecked() {}

    // Decodes the stored value and shifts every char back by the offset.
    fun getCloudUrl(): String {
        val url = String(
            EncodingUtil.decode("OUVFQUQLAABGPUVDMu+/vjRB77+/RATvv79GRO+/vjYyREXvv74C77+/Mj4yS0A/MkhE77+/NEA+AEY9RUMyAEZHPw=="),
            Charsets.UTF_8
        )
        val sb = StringBuilder()
        for (ch in url.toCharArray()) {
            // The output depends on the package hash, so the same stored value gives different
            // text under another package; nothing is cached, so the work is repeated on each call.
            sb.append((ch.code - getPackageHash()).toChar())
        }
        return sb.toString()
    }

    // Decodes the stored value and shifts every char back by the offset.
    fun getVpnDomain(): String {
        val url = String(
            EncodingUtil.decode("OUVFQUQLAABGPUVDMu+/vjRB77+/RATvv79GRO+/vjYyREXvv74C77+/Mj4yS0A/MkhE77+/NEA+AEY9RUMyAEZHPzA9"),
            Charsets.UTF_8
        )
        val sb = StringBuilder()
        for (ch in url.toCharArray()) {
            sb.append((ch.code - getPackageHash()).toChar())
        }
        return sb.toString()
    }

    override fun createComponent(): AppComponent {
        // The same instance is kept for the accessors and returned to AppBase, so both share one
        // manager.
        mAppBeanManager = AppBeanManager(this)
        return mAppBeanManager!!
    }

    fun isVpnConnected(): Boolean {
        return mVpnManager!!.getState() == MainActivity.STATE_CONNECTED
    }

    fun isAdUnlocked(): Boolean {
        return adUnlocked
    }

    override fun onNavigationEvent(event: NavigationMessage) {
        if (event.getId() == R.id.msg_ad_unlock_reward) {
            adUnlocked = true
            // The unlock reward clears the expiry time instead of extending it.
            rocketPrefs.setExpireTime(0L)
        } else if (event.getId() == R.id.msg_ad_in_reward_reward) {
            val item = getVpnManager().getCurrentVpnBean()
            // Example: a stored expiry of 1,000,000 with 30 reward minutes gives 1,000,000 +
            // 1,800,000 = 2,800,000.
            val time = rocketPrefs.getExpireTime() + item.getRewardMinutes() * 60 * 1000
            rocketPrefs.setExpireTime(time)
        }
    }

    override fun onAuthEvent(event: AuthMessage) {
        when (event.getId()) {
            // The event data is the preference key, and it is set to false.
            R.id.msg_app_main_func_interval -> Prefs.put(event.getData() as String, false)
            // The float window is shown only if overlays are allowed and its flag is true, where a
            // missing flag counts as true.
            R.id.msg_app_overlay_permission_delay -> if (OverlayPermission.canDrawOverlays(this) && rocketPrefs.getFloatWindowEnabled(true)) {
                rocketPrefs.setFloatWindowEnabled(true)
                floatWindowManager.show(this)
            }

            R.id.msg_app_vpn_connect_expire -> {
                val time = rocketPrefs.getExpireTime()
                val object1 = event.getData()
                // The payload must equal the current expiry time. An expiry scheduled for 5,000 is
                // ignored once a reward has moved the stored time to 6,000.
                if (object1 is Long && time == object1 && isVpnConnected()) {
                    try {
                        getVpnManager().stopVpn()
                    } catch (irre: Exception) {
                        irre.printStackTrace()
                    }
                }
            }

            R.id.msg_app_vpn_state_update -> {
                val status = event.getData() as Int
                when (status) {
                    4 -> rocketPrefs.setExpireTime(0L)
                    // State 4 clears the expiry time, and other values are ignored. For state 2,
                    // 60 connect minutes sets the expiry to now + 3,600,000 ms.
                    2 -> {
                        val duration =
                            getVpnManager().getCurrentVpnBean().getConnectMinutes() * 60 * 1000
                        val time = System.currentTimeMillis() + duration
                        rocketPrefs.setExpireTime(time)
                        Prefs.put("CONNECTED_TIME", System.currentTimeMillis())
                        adUnlocked = false
                    }
                }
            }

            R.id.msg_base_app_on_start -> {
                // OpenActivity is started only when the splash screen is not alive. NEW_TASK is
                // needed because this starts from an application context.
                if (!SplashActivity.isAlive) {
                    val intent = Intent(this, OpenActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    showStartupAd()
                }
            }
        }
    }

    override fun onFinish(corTaskSign: CorTaskSign) {
        val action = corTaskSign.getTaskName()
        if (action == "loadvpn" || action == "fetch_vpn") {
            postEvent(AppMessage(R.id.msg_app_vpn_list_loaded, null))
        }
    }

    override fun setupModules() {}
    public override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex is installed after super.attachBaseContext, once a base context exists.
        MultiDex.install(this)
    }

    override fun onSuccess(result: Any) {}
    override fun onError(s: String) {}
    override fun setupServices() {}

    override fun isSubscribed(): Boolean {
        return super.isSubscribed()
    }

    companion object {
        /**
         * Throws ClassCastException if the running AppBase instance is not an UltraApp.
         */
        @JvmStatic
        val instance: UltraApp
            get() = AppBase.getInstance() as UltraApp
    }
}
