/*
 * Exercises the app's start-up wiring and core services under Robolectric, using the real
 * application object that AppTestBase prepares. Tests that watch messages call listen() to
 * register for AppMessage posts on the EventBus and collect their ids in seen. Background fetches
 * run on real time, so await sleeps and idles the main looper until a condition holds. connect()
 * brings the first server up through VpnManager and the app's VpnService, and the expiry and
 * reward tests build on it. System properties and static switches such as billing and sign-in
 * results are set inside try blocks and restored in finally, since they outlive a test.
 */
package com;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ultra.bean.VpnServerBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ad.placement.AdSlot;
import ad.placement.AdsConfigLoadTask;
import ad.placement.AuthMessage;
import ad.placement.AppMessage;
import ad.placement.CorTaskListener;
import ad.placement.CorTaskSign;
import ad.placement.ModuleConfig;
import ad.placement.NavigationMessage;
import ad.placement.Prefs;
import ad.placement.UltraVpnService;
import ad.placement.VpnDomainTask;
import ad.placement.VpnListTask;
import ad.placement.VpnManager;
import dalnerex.ads.AdSdkInitializer;
import dalnerex.base.app.AppModule;
import dalnerex.base.app.ModuleRegistry;
import ultra.vpn.ss.fre.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app's start and core wiring, each job from the app's own start. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest extends AppTestBase {

    /**
     * Synchronized because EventBus calls a subscriber with no thread mode on the posting thread,
     * which for a fetch may not be the test thread.
     */
    private final List<Integer> seen = Collections.synchronizedList(new ArrayList<>());
    /**
     * Completed task signs in arrival order; awaiting signs.size() counts completions across
     * tasks.
     */
    private final List<CorTaskSign> signs = new ArrayList<>();

    @Subscribe
    public void onMessage(AppMessage message) {
        seen.add(message.getId());
    }

    /**
     * Left to each test, so message counting starts where the test chooses. AppTestBase drops the
     * bus after every test, so each test registers anew.
     */
    private void listen() {
        EventBus.getDefault().register(this);
    }

    /** Runs the looper until done holds (background fetches need real time). */
    private static void await(BooleanSupplier done) throws Exception {
        // At most 100 rounds of 50 ms, about 5 s of real time. Each round idles the main looper so
        // results posted there are delivered, and the final assert fails the test if the condition
        // never held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private String firstServer() {
        return app.getVpnCache().getAllVpnServerList().get(0).getName();
    }

    private CorTaskListener<Object> recorder() {
        return new CorTaskListener<Object>() {
            @Override
            public void onTaskComplete(CorTaskSign sign) {
                signs.add(sign);
            }
        };
    }

    /** Connects the first server through VpnManager and the app's VpnService. */
    private VpnManager connect() throws Exception {
        // run(1) first lets the server list load, as job 4 shows. startVpn only asks for the
        // service, so the test builds UltraVpnService from the recorded intent and runs its start
        // command, then idles to deliver the result before checking state 2.
        run(1);
        VpnManager vpn = app.getVpnManager();
        vpn.init(app);
        vpn.setCurrentVpnBean(app.getVpnCache().getAllVpnServerList().get(0));
        vpn.startVpn();
        Robolectric.buildService(UltraVpnService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, vpn.getState());
        return vpn;
    }

    @Test
    public void job1AppStartWiresThePartsAndLoadsTheAdModule() {
        // Each assertion checks one part start-up wires: the package hash, the app's bus
        // registration, a network callback, the ad module under "ad_m" marked initialized, a
        // stored "F_R" value and the app-open manager.
        assertEquals(-47, app.getPackageHash());
        assertTrue(EventBus.getDefault().isRegistered(app));
        assertFalse(shadowOf((ConnectivityManager) app.getSystemService("connectivity")).getNetworkCallbacks().isEmpty());
        Object adModule = app.getModuleRegistry().m_modules.get("ad_m");
        assertTrue(adModule instanceof AdSdkInitializer && ((AppModule) adModule).initialized);
        assertTrue((Long) Prefs.get("F_R", 0L) > 0);
        assertNotNull(app.getAppOpenManager());
    }

    @Test
    public void job2AppMessagesReachTheAppAndTheOpenScreens() throws Exception {
        // Taken before connecting, so the expected expiry is now plus the server's free minutes.
        // With 30 connect minutes that is now + 1,800,000 ms, checked within 2,000 ms.
        long now = System.currentTimeMillis();
        VpnServerBean server = connect().getCurrentVpnBean();
        assertEquals(now + server.getConnectMinutes() * 60000L, app.getRocketPrefs().getExpireTime(), 2000);
        assertTrue((Long) Prefs.get("CONNECTED_TIME", 0L) > 0);

        // Checked right after postEvent with no looper step, so the app handles this message
        // before postEvent returns. The unlock clears the stored expire time to 0.
        app.postEvent(new NavigationMessage(R.id.msg_ad_unlock_reward, "unlock_server"));
        assertTrue(app.isAdUnlocked());
        assertEquals(0L, app.getRocketPrefs().getExpireTime());

        // The delayed overlay message only enables the float window when drawing overlays is
        // allowed. The finally puts the static setting back for later tests.
        ShadowSettings.setCanDrawOverlays(true);
        try {
            app.postDelayed(R.id.msg_app_overlay_permission_delay, 10);
            await(() -> app.getRocketPrefs().getFloatWindowEnabled(false));
        } finally {
            ShadowSettings.setCanDrawOverlays(false);
        }
    }

    @Test
    public void job3AdConfigLoadsLocallyThenFromTheCloud() throws Exception {
        AdSdkInitializer ads = app.getAdsModule();
        // Slot 110 reads "5" from the shipped config before the cloud fetch, and "8" after it.
        assertEquals("5", slot(ads, 110).getExtra());
        listen();
        await(() -> seen.contains(R.id.msg_ad_fecth_finish) && seen.contains(R.id.msg_ad_sdk_init_finish));
        String served = new String(Files.readAllBytes(Paths.get("stubs/cloud/ad_config.json")), "UTF-8");
        // The stored config is the served file's exact text, not a re-serialised copy.
        assertEquals(served, Prefs.get(AdsConfigLoadTask.KEY_CONFIG, null));
        assertEquals("8", slot(ads, 110).getExtra());
        for (AdSlot slot : ads.getAdsConfigCache().getAdBeans()) {
            assertEquals("organic", slot.channel);
        }
        // The next local load takes the last fetched config.
        seen.clear();
        // Completes within execute, since load_finish is checked with no wait. It reads the last
        // fetched config, so 110 stays "8".
        new AdsConfigLoadTask(ads, ads).execute();
        assertTrue(seen.contains(R.id.msg_ad_load_finish));
        assertEquals("8", slot(ads, 110).getExtra());
        // The dev menu's "fetch cloud" runs the same fetch.
        Prefs.put(AdsConfigLoadTask.KEY_CONFIG, "{}");
        Robolectric.buildActivity(InnerTestActivity.class).setup().get().fetchCloud();
        await(() -> served.equals(Prefs.get(AdsConfigLoadTask.KEY_CONFIG, null)));
    }

    private static AdSlot slot(AdSdkInitializer ads, long id) {
        return ads.findAdById(id);
    }

    @Test
    public void job4ServerListLoadsTheBundledThenTheFetchedList() throws Exception {
        listen();
        run(1);
        assertTrue(seen.contains(R.id.msg_app_vpn_list_loaded));
        assertEquals("United States", firstServer());

        // The fetch reports task "fetch_vpn" with status 0 and replaces the bundled list, whose
        // first server was "United States".
        new VpnDomainTask(recorder(), app.getVpnDomain()).execute(null);
        await(() -> signs.size() == 1);
        assertEquals("fetch_vpn", signs.get(0).getTaskName());
        assertEquals(0, signs.get(0).getStatus());
        assertEquals("Cloud United States", firstServer());
        // The stored list is what the next start loads.
        app.getVpnCache().setAllVpnServerList(Collections.emptyList());
        new VpnListTask(recorder()).execute(null);
        await(() -> signs.size() == 2);
        assertEquals("Cloud United States", firstServer());
    }

    @Test
    public void job5ReturnToForegroundOpensOpenActivityUnlessSplashIsAlive() throws Exception {
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // isAlive is static, so the test saves it and restores it in finally.
        boolean splashAlive = SplashActivity.isAlive;
        SplashActivity.isAlive = false;
        try {
            returnToForeground(process);
        } finally {
            SplashActivity.isAlive = splashAlive;
        }
    }

    private void returnToForeground(LifecycleRegistry process) throws Exception {
        run(1);
        listen();
        // Once the process is started, a newly set-up activity becomes the manager's current
        // activity; ON_STOP clears it and posts on_stop.
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        Activity shown = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(shown, app.getAppOpenManager().getCurrentActivity());

        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        assertNull(app.getAppOpenManager().getCurrentActivity());
        assertTrue(seen.contains(R.id.msg_base_app_on_stop));
        seen.clear();
        // Cleared so the check below sees only the activity started by this return.
        shadowOf(app).clearNextStartedActivities();
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(seen.contains(R.id.msg_base_app_on_start));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenActivity.class.getName(), open.getComponent().getClassName());
        // The return also fetches the server list.
        await(() -> firstServer().startsWith("Cloud"));

        // With the splash marked alive, a stop and start pair starts no activity.
        SplashActivity.isAlive = true;
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void job6SubscriptionOnlyThroughAPurchase() throws Exception {
        run(1);
        assertFalse(app.isSubscribed());
        UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        listen();
        // The first click runs with the default billing result, which leaves the user unsubscribed
        // and the screen open.
        screen.findViewById(R.id.tv_upgrade_bg_best).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.isSubscribed());
        assertFalse(screen.isFinishing());
        try {
            // Only a successful purchase subscribes, posts subscription_on and finishes the
            // screen; the static result is restored in finally.
            BillingClient.setPurchaseResponse(BillingClient.OK);
            screen.findViewById(R.id.tv_upgrade_bg_best).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            BillingClient.setPurchaseResponse(BillingClient.ERROR);
        }
        assertTrue(app.isSubscribed());
        assertTrue(seen.contains(R.id.msg_app_subscription_on));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void job7GoogleSignInReachesFirebase() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser before = auth.getCurrentUser();
        // By default sign-in fails, so the current user is the same object as before.
        app.postEvent(new AuthMessage(R.id.msg_sign_in_success, "token"));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(before, auth.getCurrentUser());
        try {
            // With sign-in set to succeed, the same message yields a new, non-null user.
            FirebaseAuth.setSignInSucceeds(true);
            app.postEvent(new AuthMessage(R.id.msg_sign_in_success, "token"));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            FirebaseAuth.setSignInSucceeds(false);
        }
        assertNotNull(auth.getCurrentUser());
        assertNotSame(before, auth.getCurrentUser());
    }

    @Test
    public void lazyModuleLoadsOnFirstUseOnceAndAModuleLoadedTwiceThrows() throws Exception {
        // An array so the anonymous module can count onLoad calls despite captured locals being
        // effectively final.
        int[] loads = {0};
        AppModule lazy = new AppModule(app, "lazy") {
            public void onPrepare() {
            }

            public void onLoad() {
                loads[0]++;
            }

            public void onFinish() {
            }
        };
        ModuleRegistry registry = app.getModuleRegistry();
        // Registering does not load the module; the first getModule loads it, the second reuses
        // it, so onLoad runs once.
        registry.putModule("lazy", new ModuleConfig("lazy", lazy));
        assertEquals(0, loads[0]);
        assertSame(lazy, app.getModule("lazy"));
        assertSame(lazy, app.getModule("lazy"));
        assertEquals(1, loads[0]);
        // An unregistered name gives null rather than an exception.
        assertNull(app.getModule("unknown"));
        try {
            // ad_m is already loaded at start-up, so initializing it again throws with "twice" in
            // the message.
            registry.initModule(app.getModule("ad_m"));
            fail();
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("twice"));
        }
    }

    @Test
    public void failingServerListFetchKeepsTheListInUse() throws Exception {
        run(1);
        List<VpnServerBean> inUse = app.getVpnCache().getAllVpnServerList();
        try {
            // Neither URL yields a server list. Each fetch reports a nonzero status, keeps the
            // same list object in use and stores nothing under "vpn_list".
            for (String file : new String[]{"missing.json", "ad_config.json"}) {
                System.setProperty("ultra.vpn.url", cloud.url(file));
                signs.clear();
                new VpnDomainTask(recorder(), app.getVpnDomain()).execute(null);
                await(() -> signs.size() == 1);
                assertNotEquals(0, signs.get(0).getStatus());
                assertSame(inUse, app.getVpnCache().getAllVpnServerList());
                assertNull(Prefs.get("vpn_list", null));
            }
        } finally {
            // System properties are process-wide, so the server-list URL is put back for later
            // tests.
            System.setProperty("ultra.vpn.url", cloud.url("servers.json"));
        }
    }

    @Test
    public void freeTimeExpiryActsOnlyWhileItIsStillTheStoredOne() throws Exception {
        VpnManager vpn = connect();
        long first = app.getRocketPrefs().getExpireTime();
        // The reward pushes the stored expiry later by the server's reward minutes, for example 10
        // minutes adds 600,000 ms.
        app.postEvent(new NavigationMessage(R.id.msg_ad_in_reward_reward, "add_time"));
        long later = app.getRocketPrefs().getExpireTime();
        assertEquals(first + vpn.getCurrentVpnBean().getRewardMinutes() * 60000L, later);

        // Advances the clock 1 s past the first expiry. Its timer no longer matches the stored
        // expiry, so the state stays 2.
        shadowOf(Looper.getMainLooper()).idleFor(first - System.currentTimeMillis() + 1000, TimeUnit.MILLISECONDS);
        assertEquals(2, vpn.getState());
        // Advances the rest of the way to the later, stored expiry, which changes the state to 4.
        shadowOf(Looper.getMainLooper()).idleFor(later - first, TimeUnit.MILLISECONDS);
        assertEquals(4, vpn.getState());
    }
}
