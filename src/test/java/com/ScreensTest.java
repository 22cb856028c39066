/*
 * Launches each screen other than Main (splash, link, speed boost, about, dev menu, settings,
 * terms, upgrade, open ad) under Robolectric and checks what it shows and what it hands on. Setup
 * registers the test on the EventBus, so every NavigationMessage is recorded in events, and steps
 * the app until the ad config and the server list have loaded. Teardown clears the splash flag,
 * the About tap counter and any RxJava scheduler overrides. Tests that need exact timers route
 * RxJava's computation and io schedulers to one TestScheduler and advance it with tick. Helpers
 * connect the VPN through the VPN manager and service, or tap a view and pop the activity it
 * started.
 */
package com;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.ultra.bean.VpnServerBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ad.placement.AdScene;
import ad.placement.AdsConfigLoadTask;
import ad.placement.NavigationMessage;
import ad.placement.Prefs;
import ad.placement.UltraVpnService;
import dalnerex.ad.ui.card.FbNativeAdCardView;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import ultra.vpn.ss.fre.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens besides Main, each started with the intent its caller sends, and the rules they rest
 * on. The ad, billing, tunnel and cloud stand-ins answer as the host's part sets them up.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestBase {

    /** The ad events posted during a test, as "id:scene". */
    private final List<String> events = new ArrayList<>();
    /**
     * One TestScheduler backs both computation and io, so a single advanceTimeBy drives every Rx
     * timer the screens create.
     */
    private final TestScheduler rx = new TestScheduler();

    @Before
    public void settle() throws Exception {
        // Splashes launched in tests are never destroyed, so the flag is cleared here, as
        // MainScreenTest does before a return to the foreground.
        SplashActivity.isAlive = false;
        // clickCount is a static field (set with a null target), so it would carry between tests
        // in one JVM; starting from 0 keeps the ten-tap rule exact.
        setClickCount(0);
        EventBus.getDefault().register(this);
        // Start-up loads: the server list and the cloud's ad config.
        for (int i = 0; i < 40 && (Prefs.get("AD_CONFIG", null) == null || app.getVpnCache().getAllVpnServerList().isEmpty()); i++) {
            run(1);
        }
    }

    @After
    public void resetState() throws Exception {
        SplashActivity.isAlive = false;
        setClickCount(0);
        // Removes the handlers set by useTestScheduler, so later tests get the real Rx schedulers
        // back.
        RxJavaPlugins.reset();
    }

    @Subscribe
    public void onAdEvent(NavigationMessage message) {
        // Stored as "id:data", the same string that posted builds to look an event up.
        events.add(message.getId() + ":" + message.getData());
    }

    // 1. Splash
    @Test
    public void splashOpensMainWhenItsAdLoadsAndShowsTheAdOrAfter18Seconds() throws Exception {
        // The package's launch intent resolves to SplashActivity, as a launcher tap would.
        SplashActivity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        run(1);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(posted(R.id.msg_ad_interstitial_closed, "splash"));
        // Further steps open no second Main: once the ad path has opened Main, the fallback timer
        // adds nothing.
        run(18);
        assertNull(shadowOf(app).getNextStartedActivity());

        // With splash_ad false the splash shows no ad and must rely on its timer.
        Prefs.put("splash_ad", false);
        SplashActivity noAd = launch(new Intent(app, SplashActivity.class));
        // Back is ignored: after 14 steps the splash is still open and its animation is loaded.
        noAd.onBackPressed();
        run(14);
        assertFalse(noAd.isFinishing());
        assertNotNull(((LottieAnimationView) noAd.findViewById(R.id.splash_lottie)).getComposition());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Five more steps, 19 in all, pass the 18-second fallback, which opens Main and finishes
        // the splash.
        run(5);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(noAd.isFinishing());
    }

    // A subscriber's splash leaves when the ad SDK has started; its animation ending later opens
    // no second Main.
    @Test
    public void splashOfASubscriberOpensMainOnce() throws Exception {
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        run(1);
        // Lets this one purchase succeed. The finally block sets the response back to ERROR even
        // if the click throws, so no other test buys a subscription.
        BillingClient.setPurchaseResponse(BillingClient.OK);
        try {
            upgrade.findViewById(R.id.tv_upgrade_bg_best).performClick();
            run(1);
        } finally {
            BillingClient.setPurchaseResponse(BillingClient.ERROR);
        }
        // Clears the starts left by the purchase flow, so the only Main seen below comes from the
        // splash.
        shadowOf(app).clearNextStartedActivities();
        SplashActivity paid = launch(new Intent(app, SplashActivity.class));
        // Starting the ad SDK is the subscriber splash's cue to leave.
        app.getAdsModule().initAdMob();
        run(3);
        assertTrue(paid.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A second pop finds nothing, so Main opened only once.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // 2. Link
    @Test
    public void linkShowsConnectedDisconnectedAndTestStates() throws Exception {
        // Routes the add-time countdown to the test clock, so tick alone moves it.
        useTestScheduler();
        pickServer();
        // Preloads the CONNECTED ad so that Link, opened with WITH_IN true, has one to show.
        AdScene.CONNECTED.load(false);
        run(1);
        LinkActivity on = launch(link(0, true));
        run(1);
        // tick(0) moves no time but idles the main looper, so Rx work already due is delivered.
        tick(0);
        assertTrue(posted(R.id.msg_ad_interstitial_closed, "connected"));
        // "8 s" is the countdown's starting value, and the server address is shown with its last
        // part masked.
        assertEquals(Arrays.asList("Link Success", "60 minutes", "192.0.2.***", "8 s"),
                Arrays.asList(text(on, R.id.tv_title), text(on, R.id.tv_last_time), text(on, R.id.tv_server_name), text(on, R.id.tv_add_time)));
        assertEquals(R.drawable.flag_us, shadowOf(((ImageView) on.findViewById(R.id.iv_country)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, on.findViewById(R.id.tv_get).getVisibility());

        // Connected 65,000 ms ago reads as 00:01:05; 2048 bytes reads as 2.0KB and 3 bytes as 3B.
        Prefs.put("CONNECTED_TIME", System.currentTimeMillis() - 65_000L);
        app.setDownloadedBytes(2048L);
        app.setUploadedBytes(3L);
        LinkActivity off = launch(link(1, false));
        assertEquals(Arrays.asList("Service disconnected", "00:01:05", "2.0KB", "3B"),
                Arrays.asList(text(off, R.id.tv_title), text(off, R.id.tv_duration_time), text(off, R.id.tv_download), text(off, R.id.tv_upload)));
        // tv_get finishes the disconnected page and zeroes both byte counters.
        off.findViewById(R.id.tv_get).performClick();
        assertTrue(off.isFinishing());
        assertEquals(0L, app.getDownloadedBytes() + app.getUploadedBytes());

        // WITH_STATE 2 is the test page, whose ad scene is on_test.
        LinkActivity test = launch(new Intent(app, LinkActivity.class).putExtra("WITH_STATE", 2));
        run(1);
        assertTrue(posted(R.id.msg_ad_interstitial_closed, "on_test"));
        assertEquals("Result", text(test, R.id.tv_title));
        ((TextView) test.findViewById(R.id.tv_test_desc)).setText("");
        test.findViewById(R.id.tv_retry_test).performClick();
        assertTrue(text(test, R.id.tv_test_desc).matches("Success! \nHTTPS handshake took \\d+ ms"));

        app.getVpnManager().setCurrentVpnBean(null);
        // With no current server, the connected page finishes at once.
        assertTrue(launch(link(0, true)).isFinishing());
    }

    // 3. SpeedBoost
    @Test
    public void speedBoostShowsBoostAndSpeedTestResults() throws Exception {
        connect();
        SpeedBoostActivity boost = launch(new Intent(app, SpeedBoostActivity.class).putExtra("ACTION", 0));
        run(1);
        // The BOOST ad loaded during the run and was shown; its close brought the result (< 12 s).
        assertTrue(posted(R.id.msg_ad_interstitial_closed, "boost"));
        assertEquals(View.VISIBLE, boost.findViewById(R.id.layout_result_boost).getVisibility());
        assertTrue(((ViewGroup) boost.findViewById(R.id.layout_ad_container)).getChildCount() > 0);

        SpeedBoostActivity test = launch(new Intent(app, SpeedBoostActivity.class).putExtra("ACTION", 1));
        // While connected, the ping reads 50 to 90 ms in the primary colour.
        assertPing(test, R.color.app_color_primary, 50, 90);
        run(1);
        assertEquals(View.VISIBLE, test.findViewById(R.id.layout_result_speed).getVisibility());
        test.findViewById(R.id.tv_test_speed).performClick();
        assertEquals(View.VISIBLE, test.findViewById(R.id.layout_speed_test).getVisibility());
        // After three steps the speed test layout is gone and the result shows again.
        run(3);
        assertEquals(View.GONE, test.findViewById(R.id.layout_speed_test).getVisibility());
        assertEquals(View.VISIBLE, test.findViewById(R.id.layout_result_speed).getVisibility());

        app.getVpnManager().stopVpn();
        run(1);
        test.findViewById(R.id.tv_boost_up).performClick();
        // Once the tunnel is down, the boost button returns RESULT_CANCELED but carries auto_con
        // true, which Main turns into a connect.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(test).getResultCode());
        assertTrue(shadowOf(test).getResultIntent().getBooleanExtra("auto_con", false));
        assertTrue(test.isFinishing());

        SpeedBoostActivity offline = launch(new Intent(app, SpeedBoostActivity.class).putExtra("ACTION", 1));
        // While offline, the ping reads 100 to 140 ms in red, and the result waits between 8 and
        // 13 steps before it shows.
        assertPing(offline, R.color.tt_skip_red, 100, 140);
        run(8);
        assertEquals(View.GONE, offline.findViewById(R.id.layout_result_speed).getVisibility());
        run(5);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.layout_result_speed).getVisibility());
    }

    // 4. About and Protocol
    @Test
    public void aboutShowsVersionOpensPagesMailAndTheDevMenuAfterTenTaps() throws Exception {
        AboutActivity about = launch(new Intent(app, AboutActivity.class));
        assertEquals(Arrays.asList("About", "Free VPN", "Version 1.0"),
                Arrays.asList(text(about, R.id.common_title_txt), text(about, R.id.about_us_name), text(about, R.id.about_us_version)));
        assertEquals("https://policies.example/privacy", loadedUrl(opened(about, R.id.tv_privacy)));
        assertEquals("https://policies.example/terms", loadedUrl(opened(about, R.id.tv_terms)));
        Intent mail = opened(about, R.id.tv_feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());

        // Before dev mode, tapping the version opens nothing.
        assertNull(opened(about, R.id.about_us_version));
        // Nine taps leave dev off and the tenth turns it on: the count goes 0 to 9 without effect,
        // then reaches 10.
        for (int i = 0; i < 9; i++) {
            about.findViewById(R.id.hide).performClick();
        }
        assertFalse(Prefs.getBoolean("dev", false));
        about.findViewById(R.id.hide).performClick();
        assertTrue(Prefs.getBoolean("dev", false));
        assertEquals(InnerTestActivity.class.getName(), opened(about, R.id.about_us_version).getComponent().getClassName());
    }

    // 5. Dev menu
    @Test
    public void devMenuListsItsRowsClearsRateAndRefetchesTheCloudConfig() throws Exception {
        InnerTestActivity dev = launch(new Intent(app, InnerTestActivity.class));
        ListView list = dev.findViewById(R.id.list);
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i));
        }
        assertEquals(Arrays.asList("clear rate", "warning", "show share", "build info", "fetch cloud"), rows);

        Prefs.put("rated", true);
        // Row 0, "clear rate", resets rated to false.
        shadowOf(list).performItemClick(0);
        assertFalse(Prefs.getBoolean("rated", true));

        Object before = app.getAdsModule().getAdsConfigCache().getAdBeans();
        shadowOf(list).performItemClick(4);
        // Polls by identity until the module holds a new bean list object. assertNotSame then
        // shows the refetch replaced the list rather than leaving the old one.
        for (int i = 0; i < 20 && before == app.getAdsModule().getAdsConfigCache().getAdBeans(); i++) {
            run(1);
        }
        assertNotSame(before, app.getAdsModule().getAdsConfigCache().getAdBeans());
    }

    // 6. Settings
    @Test
    public void settingsTogglesIpv6AndTheFloatWindowAskingForOverlayPermission() throws Exception {
        MainActivity main = launchToMain();
        shadowOf(app).clearNextStartedActivities();
        SettingActivity settings = launch(opened(main, R.id.tv_setting));
        View ipv6 = settings.findViewById(R.id.iv_ipv6);
        settings.findViewById(R.id.rl_ipv6_item).performClick();
        // One click sets both the row's selected state and the stored IPv6 flag.
        assertTrue(ipv6.isSelected() && app.getRocketPrefs().isIpv6Enabled());

        View floatRow = settings.findViewById(R.id.rl_float_item);
        assertTrue(floatRow.isSelected());
        floatRow.performClick();
        // Reading with a default of true, a false result proves that false was stored; the float
        // row starts selected.
        assertFalse(floatRow.isSelected() || app.getRocketPrefs().getFloatWindowEnabled(true));
        // With overlays denied, turning the window on still flips the setting but asks for the
        // permission, and no window shows yet.
        ShadowSettings.setCanDrawOverlays(false);
        floatRow.performClick();
        // Reading with a default of false, a true result proves that true was stored.
        assertTrue(floatRow.isSelected() && app.getRocketPrefs().getFloatWindowEnabled(false));
        Intent ask = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertFalse(floatWindowShown());

        ShadowSettings.setCanDrawOverlays(true);
        // The granted result lets one step add the float window; the next click removes it.
        shadowOf(settings).receiveResult(ask, Activity.RESULT_OK, null);
        run(1);
        assertTrue(floatWindowShown());
        floatRow.performClick();
        assertFalse(floatWindowShown());
    }

    // 7. Terms
    @Test
    public void termsOpensPrivacyAgreeStoresPpAndOpensMainCancelCloses() throws Exception {
        TermsActivity terms = launch(new Intent(app, TermsActivity.class));
        assertEquals("https://policies.example/privacy", loadedUrl(opened(terms, R.id.tv_privacy)));
        // Agree stores pp and opens Main with WITH_OPEN_GUIDE, then finishes Terms.
        Intent main = opened(terms, R.id.tv_agree);
        assertTrue(Prefs.getBoolean("pp", false));
        assertTrue(main.getBooleanExtra("WITH_OPEN_GUIDE", false));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(terms.isFinishing());

        Prefs.put("pp", false);
        TermsActivity cancelled = launch(new Intent(app, TermsActivity.class));
        cancelled.findViewById(R.id.tv_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        // Cancel finishes the page without storing pp.
        assertFalse(Prefs.getBoolean("pp", false));
    }

    // 8. Upgrade
    @Test
    public void upgradeOpensFromMainAndShowsTheCataloguePrices() throws Exception {
        MainActivity main = launchToMain();
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.iv_upgrade).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(1);
        UpgradeActivity upgrade = launch(shadowOf(app).getNextStartedActivity());
        run(1);
        // The four labels come from the billing catalogue's SKU prices and periods.
        assertEquals(Arrays.asList("USD35.99 / year", "USD23.99 / 6 months", "USD0.99 first month", "USD9.99 / month from next month."),
                Arrays.asList(text(upgrade, R.id.tv_upgrade_price_2), text(upgrade, R.id.tv_upgrade_price_1),
                        text(upgrade, R.id.tv_upgrade_price_best), text(upgrade, R.id.tv_try)));
    }

    // 9. Open ad
    @Test
    public void openActivityFromReturnToForegroundShowsTheOpenAdAndCloses() throws Exception {
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        // The second ON_START is the return to the foreground that starts OpenActivity.
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenActivity.class.getName(), intent.getComponent().getClassName());
        OpenActivity open = launch(intent);
        run(1);
        assertTrue(open.isFinishing());
        assertTrue(posted(R.id.msg_ad_open_closed, "open"));
    }

    @Test
    public void openActivityClosesAfterSixSecondsWhenTheOpenAdDoesNotLoad() throws Exception {
        // OPEN's one entry has a blank unit id, which fails in the stand-in (the ad cache is this
        // app's own: a fresh one each test)
        AdsConfigLoadTask.parse(app.getAdsModule(), ("{code:200,data:{placements:[{id:'117',type:placement,"
                + "ads:[{type:interstitial,platform:mp,unit_id:''}]}]}}").getBytes(StandardCharsets.UTF_8));
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        OpenActivity open = launch(shadowOf(app).getNextStartedActivity());
        // After five steps the page is still open and the all-failed event is out. The sixth step
        // closes it, and no loaded event was ever posted.
        run(5);
        assertFalse(open.isFinishing());
        assertTrue(posted(R.id.msg_ad_interstitial_all_failed, "open"));
        run(1);
        assertTrue(open.isFinishing());
        assertFalse(posted(R.id.msg_ad_open_loaded, "open"));
    }

    // Rules
    @Test
    public void maskIpHidesTheLastPartAndFormatBytesUsesBinaryUnits() {
        LinkActivity link = Robolectric.buildActivity(LinkActivity.class).get();
        // Only the last dotted part is replaced with ***.
        assertEquals("10.20.30.***", link.maskIp("10.20.30.40"));
        // 1023 stays in bytes; 1024 = 1 KB; 1,572,864 = 1.5 × 1,048,576 gives 1.5MB; 2,147,483,648
        // = 2 × 1,073,741,824 gives 2.0GB.
        assertEquals(Arrays.asList("0B", "1023B", "1.0KB", "1.5MB", "2.0GB"),
                Arrays.asList(link.formatBytes(0), link.formatBytes(1023), link.formatBytes(1024),
                        link.formatBytes(1572864), link.formatBytes(2147483648L)));
    }

    @Test
    public void formatPeriodNamesEachIsoPeriodAndLeavesUnknownOnesBlank() throws Exception {
        UpgradeActivity upgrade = launch(new Intent(app, UpgradeActivity.class));
        List<String> names = new ArrayList<>();
        // Lower-case "p3m" still parses; "P2Y", which has no name, gives an empty string.
        for (String period : new String[]{"P6M", "p3m", "P1Y", "P1M", "P1W", "P2Y"}) {
            names.add(upgrade.formatPeriod(sku(period)));
        }
        assertEquals(Arrays.asList("6 months", "3 months", "year", "month", "week", ""), names);
    }

    @Test
    public void addTimeCountdownRunsToTheConfiguredLimitThenTheRewardAddsMinutes() throws Exception {
        useTestScheduler();
        pickServer();
        // Ten minutes remain, so the reward's 30 minutes should bring the remaining time to about
        // 40.
        app.getRocketPrefs().setExpireTime(System.currentTimeMillis() + 10 * 60_000L);
        // As MainActivity opens it when the connected ad never came (no WITH_STATE: 0). The limit
        // is function_add_time_interval's extra in the cloud config: 8 s.
        LinkActivity link = launch(new Intent(app, LinkActivity.class).putExtra("WITH_IN", false));
        // Seven seconds of an 8 s countdown leave "1 s"; the eighth second finishes the page.
        tick(7);
        assertEquals("1 s", text(link, R.id.tv_add_time));
        assertFalse(link.isFinishing());
        tick(1);
        assertTrue(link.isFinishing());
        run(1);
        assertTrue(posted(R.id.msg_ad_in_reward_reward, "add_time"));
        // The clock keeps running during the test, so 10 + 30 minutes can read as 39 once a minute
        // boundary has passed.
        assertTrue(text(link, R.id.tv_last_time).matches("(39|40) min"));
    }

    @Test
    public void speedBoostShowsItsResultOnceAndTheLaterTimerDoesNothing() throws Exception {
        SpeedBoostActivity boost = launch(new Intent(app, SpeedBoostActivity.class).putExtra("ACTION", 0));
        run(1);
        View result = boost.findViewById(R.id.layout_result_boost);
        assertEquals(View.VISIBLE, result.getVisibility());
        // Hiding the result and running 12 more steps shows that the later timer does not show it
        // a second time.
        result.setVisibility(View.GONE);
        run(12);
        assertEquals(View.GONE, result.getVisibility());
    }

    @Test
    public void speedBoostShowsAFacebookNativeInTheFacebookCard() throws Exception {
        // Placement 113 then holds only a Facebook native entry, so the card must be the Facebook
        // one.
        AdsConfigLoadTask.parse(app.getAdsModule(), ("{code:200,data:{placements:[{id:'113',type:placement,"
                + "ads:[{type:native,platform:fb,unit_id:fb_n}]}]}}").getBytes(StandardCharsets.UTF_8));
        connect();
        SpeedBoostActivity boost = launch(new Intent(app, SpeedBoostActivity.class).putExtra("ACTION", 0));
        run(1);
        assertTrue(((ViewGroup) boost.findViewById(R.id.layout_ad_container)).getChildAt(0) instanceof FbNativeAdCardView);
    }

    @Test
    public void speedBoostWaitsForTheUserToCloseAHouseAd() throws Exception {
        // A direct entry with a URL is shown as a WebView dialog and closes only when the user
        // leaves it.
        AdsConfigLoadTask.parse(app.getAdsModule(), ("{code:200,data:{placements:[{id:'112',type:placement,"
                + "ads:[{type:interstitial,platform:direct,unit_id:house,url:'https://example.com/house'}]}]}}")
                .getBytes(StandardCharsets.UTF_8));
        connect();
        SpeedBoostActivity boost = launch(new Intent(app, SpeedBoostActivity.class).putExtra("ACTION", 0));
        run(1);
        Dialog page = ShadowDialog.getLatestDialog();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/house", shadowOf(web).getLastLoadedUrl());
        // No close event is posted until the back press on the dialog.
        assertFalse(posted(R.id.msg_ad_interstitial_closed, "boost"));
        page.onBackPressed();
        run(1);
        assertTrue(posted(R.id.msg_ad_interstitial_closed, "boost"));
        assertEquals(View.VISIBLE, boost.findViewById(R.id.layout_result_boost).getVisibility());
    }

    private boolean posted(int id, String scene) {
        return events.contains(id + ":" + scene);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a view and returns the activity it started, if any. */
    private Intent opened(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    private String loadedUrl(Intent intent) throws Exception {
        return shadowOf((WebView) launch(intent).findViewById(R.id.web_protocol)).getLastLoadedUrl();
    }

    private void assertPing(SpeedBoostActivity activity, int colour, int min, int max) {
        TextView ping = activity.findViewById(R.id.tv_ping);
        // The label has the form "<n>ms", so stripping "ms" leaves the integer.
        int ms = Integer.parseInt(ping.getText().toString().replace("ms", ""));
        assertTrue(ms >= min && ms <= max);
        assertEquals(app.getResources().getColor(colour), ping.getCurrentTextColor());
    }

    private boolean floatWindowShown() {
        // Shadow.extract exposes the views added to the window manager, where the float window
        // lives.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : wm.getViews()) {
            // The float window is found as a TextView reading "Free VPN".
            if (view instanceof TextView && "Free VPN".contentEquals(((TextView) view).getText())) {
                return true;
            }
        }
        return false;
    }

    private void pickServer() {
        // The first server in the list, which flag_us shows as a US server.
        VpnServerBean us = app.getVpnCache().getAllVpnServerList().get(0);
        app.getVpnManager().setCurrentVpnBean(us);
    }

    /** Connects through VpnManager and the app's VpnService, as MainActivity's connect does. */
    private void connect() throws Exception {
        pickServer();
        // init before startVpn sets up the manager; the service then runs from the intent that
        // startVpn queued.
        app.getVpnManager().init(app);
        app.getVpnManager().startVpn();
        Robolectric.buildService(UltraVpnService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, app.getVpnManager().getState());
    }

    private Intent link(int state, boolean withIn) {
        return new Intent(app, LinkActivity.class).putExtra("WITH_IN", withIn).putExtra("WITH_STATE", state);
    }

    /** Rx timers (the add-time countdown) on a test clock. */
    private void useTestScheduler() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> rx);
        RxJavaPlugins.setIoSchedulerHandler(s -> rx);
    }

    private void tick(int seconds) {
        // Advances the Rx clock and then idles the main looper, so callbacks that timers post to
        // the UI run before the asserts.
        rx.advanceTimeBy(seconds, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SkuDetails sku(String period) throws Exception {
        // SkuDetails is built from JSON through a constructor that is not public, so reflection
        // creates one holding only a "period" key.
        Constructor<SkuDetails> c = SkuDetails.class.getDeclaredConstructor(JSONObject.class);
        c.setAccessible(true);
        return c.newInstance(new JSONObject().put("period", period));
    }

    private static void setClickCount(int count) throws Exception {
        // A static field, so it is set on a null target.
        Field f = AboutActivity.class.getDeclaredField("clickCount");
        f.setAccessible(true);
        f.setInt(null, count);
    }
}
