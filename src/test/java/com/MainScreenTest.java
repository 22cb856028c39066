/*
 * Drives MainActivity under Robolectric through server picking, connect and disconnect, VIP
 * unlocking, free-time expiry, traffic display, banners, entry points, tap throttling and the VPN
 * permission prompt. Each test reaches the screen with launchToMain and then steps the main looper
 * through the private helpers. tap clicks and idles, runService runs the UltraVpnService the app
 * queued, and connect combines the two and requires the VPN manager to end in state 2. Started
 * activities are drained through lastStarted, which keeps only the newest, so tests also call it
 * just to empty the queue before looking for a new start. Dialogs are read and pressed through
 * alert, which picks the topmost showing AlertDialog.
 */
package com;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.ultra.bean.VpnServerBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ad.placement.AdScene;
import ad.placement.AdsConfigLoadTask;
import ad.placement.AppMessage;
import ad.placement.BaseBannerAd;
import ad.placement.CountryFlags;
import ad.placement.Prefs;
import ad.placement.UltraVpnService;
import ad.placement.VpnDomainTask;
import ad.placement.VpnListTask;
import ultra.vpn.ss.fre.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen and the VPN, one test a job (started from the launcher as the app
 * starts it), then the rules on connect taps, VIP picks, expiry and the VPN permission.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    @Before
    public void grantVpn() {
        // A null prepare result tells the app that no VPN consent is needed, so every test starts
        // with the permission already granted; the permission test replaces it with an intent
        // before it launches the screen.
        ShadowVpnService.setPrepareResult(null);
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving the clock, so work posted
        // by a click lands before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        // Upper-cases the label, so expectations such as "CLOUD UNITED STATES" match whatever
        // casing the server name or the string resource has.
        return ((TextView) a.findViewById(id)).getText().toString().toUpperCase();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Lets the 1.5 s tap guard pass. */
    private static void later(MainActivity main) {
        // Moves the stored time of the last action 1500 ms into the past. A tap at time t stores
        // t; after this call it reads t - 1500, so the next tap counts as outside the guard.
        main.setLastActionTime(main.getLastActionTime() - 1500);
    }

    private int vpnState() {
        // The state codes, as StateLog's records show them: 1 connecting, 2 connected, 3
        // disconnecting, 4 no connection.
        return app.getVpnManager().getState();
    }

    /** The host's part: runs the service the app started, then lets the tunnel report. */
    private void runService() {
        // getNextStartedService pops the oldest queued service start, and the assert checks that
        // it was the VPN service and not some other service.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UltraVpnService.class.getName(), service.getComponent().getClassName());
        // Building the service from the app's own intent and calling startCommand runs onCreate
        // and onStartCommand as the system would. The idle then lets the service's state reports
        // reach the screen.
        Robolectric.buildService(UltraVpnService.class, service).create().startCommand(0, 1);
        idle();
    }

    private void connect(MainActivity main) {
        tap(main, R.id.iv_btn_connection);
        runService();
        // One more step after the service lets the rest of the connect flow, such as the ad step,
        // finish. The assert below is the precondition that every caller of connect relies on.
        run(1);
        assertEquals(2, vpnState());
    }

    /** The topmost alert dialog that is showing. */
    private static AlertDialog alert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // getShownDialogs keeps show order and still holds dismissed dialogs. Walking backwards
        // and checking isShowing lets the newest live alert win over earlier ones, such as the
        // startup dialog.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog && dialogs.get(i).isShowing()) {
                return (AlertDialog) dialogs.get(i);
            }
        }
        return null;
    }

    private static void press(int button) {
        // Clicks the given DialogInterface button of the topmost alert and idles, so that the
        // button's listener work runs before the caller asserts.
        alert().getButton(button).performClick();
        idle();
    }

    /** The last activity started since the previous call. */
    private Intent lastStarted() {
        Intent last = null;
        // Drains the whole started-activity queue. It returns null when nothing was started since
        // the previous drain, which tests use to assert that no page opened.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    private static void assertStarted(Intent intent, Class<?> type) {
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void galleryShowsServersAndSelectionMakesCurrent() throws Exception {
        MainActivity main = launchToMain();
        RecyclerView rv = main.findViewById(R.id.rv_server);
        List<VpnServerBean> servers = app.getVpnCache().getAllVpnServerList();
        // fetch_vpn brought the cloud's list; its last default server is current
        assertEquals("Cloud United States", servers.get(0).getName());
        assertEquals(servers.size(), rv.getAdapter().getItemCount());
        VpnServerBean current = app.getVpnManager().getCurrentVpnBean();
        // Id 11 is the default server that the fetch made current. The row checks below compare
        // each row against this instance.
        assertEquals(11, current.getId());
        assertEquals("CLOUD UNITED STATES", text(main, R.id.tv_name));
        // At least one row must be laid out, otherwise the loop below would check nothing.
        assertTrue(rv.getChildCount() > 0);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // Maps each child back to its adapter position, because recycled children need not sit
            // at the index equal to their position.
            VpnServerBean s = servers.get(rv.getChildAdapterPosition(row));
            assertEquals(s.getName(), ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            assertEquals(CountryFlags.getFlagRes(s.getCountry()), resId(row, R.id.iv_country));
            assertEquals(s.isVip(), row.findViewById(R.id.iv_upgrade).getVisibility() == View.VISIBLE);
            // The check drawable goes only to the row whose bean is the current instance; every
            // other row gets the normal shape.
            assertEquals(s == current ? R.drawable.ic_server_check : R.drawable.shape_server_check_normal,
                    resId(row, R.id.iv_check));
        }
        // a non-VIP pick becomes current at once
        rv.smoothScrollToPosition(1);
        // One step lets the smooth scroll settle, so the snapped position 1 (id 12) becomes the
        // selection.
        run(1);
        assertEquals(12, app.getVpnManager().getCurrentVpnBean().getId());
        assertEquals("CLOUD CANADA", text(main, R.id.tv_name));
        // the stored list reloaded ("loadvpn" -> msg_app_vpn_list_loaded) rebuilds the gallery
        Prefs.put("vpn_list", "[{\"id\":7,\"name\":\"Only\",\"country\":\"us\",\"default\":true}]");
        // The stored list now has a single server, id 7, marked default, so after the reload it is
        // both the only row and the current server.
        new VpnListTask(app).execute(null);
        run(1);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(7, app.getVpnManager().getCurrentVpnBean().getId());
        // the screen's own "fetch_vpn" brings the cloud's list back
        new VpnDomainTask(main, app.getVpnDomain()).execute(null);
        // The fetch finishes asynchronously, so this polls up to 50 steps and stops as soon as the
        // count leaves 1.
        for (int i = 0; i < 50 && rv.getAdapter().getItemCount() == 1; i++) {
            run(1);
        }
        // The cloud list gives back five rows, and its default, id 11, is current again, replacing
        // the single stored server.
        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals(11, app.getVpnManager().getCurrentVpnBean().getId());
    }

    @Test
    public void aShorterListFetchedOnReturnToForegroundRebuildsTheGallery() throws Exception {
        MainActivity main = launchToMain();
        RecyclerView rv = main.findViewById(R.id.rv_server);
        // Appends a sixth server, id 20, to the stored list, so that a later list of five is
        // visibly shorter.
        JSONArray six = new JSONArray((String) Prefs.get("vpn_list", null)).put(new JSONObject("{id:20,name:Extra,country:us}"));
        Prefs.put("vpn_list", six.toString());
        new VpnListTask(app).execute(null);
        run(1);
        assertEquals(6, rv.getAdapter().getItemCount());
        // the splash has finished (the host never destroyed it); the return fetches the cloud's five servers
        SplashActivity.isAlive = false;
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // ON_START, ON_STOP, ON_START plays a trip to the background and back. The second start is
        // the return to the foreground that triggers the fetch.
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // Polls until the count leaves 6, which happens once the fetched list has rebuilt the
        // gallery.
        for (int i = 0; i < 50 && rv.getAdapter().getItemCount() == 6; i++) {
            run(1);
        }
        assertEquals(5, rv.getAdapter().getItemCount());
        // Position 4 is the last of the five rows. Picking it gives id 15, which shows that the
        // screen's pick reads the new list and not the stale list of six.
        rv.smoothScrollToPosition(4);
        run(1);
        assertEquals(15, main.getCurServer().getId());
    }

    private static int resId(View row, int id) {
        // Reads the resource that the row's drawable was inflated from, so rows are compared by
        // resource id instead of by bitmap.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void connectGoesConnectingThenConnectedAndOpensLink() throws Exception {
        MainActivity main = launchToMain();
        assertEquals("NO CONNECTION", text(main, R.id.tv_connection_state));
        // Checks that the manifest guards the service with BIND_VPN_SERVICE, which the system
        // requires before it will bind a VpnService.
        assertEquals("android.permission.BIND_VPN_SERVICE", app.getPackageManager()
                .getServiceInfo(new ComponentName(app, UltraVpnService.class), 0).permission);
        // Registered after launch, so the log holds only this connect's states.
        StateLog log = new StateLog(main);
        tap(main, R.id.iv_btn_connection);
        // Before the service runs, the tap alone shows the connecting animation and a dialog.
        assertTrue(shown(main, R.id.lav_connecting));
        assertTrue(main.getDialog().isShowing());
        runService();
        // With the CONNECTED ad enabled, the label still reads CONNECTING... at state 2 and turns
        // CONNECTED only after the ad step below. In the disconnect test, where that scene is off,
        // state 2 reads CONNECTED at once.
        assertEquals(Arrays.asList("1 CONNECTING...", "2 CONNECTING..."), log.seen);
        run(1);
        // the CONNECTED interstitial loaded: LinkActivity opens to show it
        Intent link = lastStarted();
        assertStarted(link, LinkActivity.class);
        // WITH_IN true with WITH_STATE 0 opens Link as the connected page that has an ad to show.
        assertTrue(link.getBooleanExtra("WITH_IN", false));
        assertEquals(0, link.getIntExtra("WITH_STATE", -1));
        assertEquals("CONNECTED", text(main, R.id.tv_connection_state));
        assertFalse(shown(main, R.id.lav_connecting));
        // The dialog reference is cleared to null, not just hidden.
        assertNull(main.getDialog());
        assertTrue(AdScene.CONNECTED.isReady());
        // Opening Link shows the loaded CONNECTED ad, so the scene stops being ready.
        Activity page = launch(link);
        run(1);
        assertFalse(AdScene.CONNECTED.isReady());
        // ends Link's real-time add-time countdown, which would show the next test's ad
        page.finish();
        // a repeated connected report draws the connected page and opens no second Link
        main.onConnectStateChanged(2);
        // The repeated state 2 report starts nothing, so lastStarted finds the queue empty.
        assertNull(lastStarted());
        assertTrue(shown(main, R.id.iv_location));
    }

    @Test
    public void vipServerUnlocksThroughRewardThenConnects() throws Exception {
        MainActivity main = launchToMain();
        RecyclerView rv = main.findViewById(R.id.rv_server);
        // Position 3 is a VIP server, Cloud Singapore with id 14.
        rv.smoothScrollToPosition(3);
        run(1);
        // the VIP pick is shown but held: the current server stays until connect
        assertEquals("CLOUD SINGAPORE", text(main, R.id.tv_name));
        assertEquals(11, app.getVpnManager().getCurrentVpnBean().getId());
        tap(main, R.id.iv_btn_connection);
        // The tap turns the held VIP pick into the current server and asks with an alert titled
        // with its name. No service starts until the unlock.
        assertEquals(14, app.getVpnManager().getCurrentVpnBean().getId());
        assertEquals("Cloud Singapore", title(alert()));
        assertEquals("CONNECTING...", text(main, R.id.tv_connection_state));
        assertNull(shadowOf(app).getNextStartedService());
        // cancelling: the dialog's dismiss brings the idle UI back
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("NO CONNECTION", text(main, R.id.tv_connection_state));
        assertFalse(shown(main, R.id.lav_connecting));
        // The guard must pass before the row tap below, or the tap would be ignored.
        later(main);
        rv.getChildAt(0).findViewById(R.id.root).performClick();
        run(1);
        // After the row tap, the positive button leads into the reward flow. The asserts below
        // show that the server ending up connected is still the held id 14.
        press(DialogInterface.BUTTON_POSITIVE);
        run(1);
        // the reward unlocked the server and its close connected
        assertTrue(app.isAdUnlocked());
        // The held pick is cleared once it has been handed to the VPN manager.
        assertNull(main.getCurServer());
        // State 1 before runService shows that the reward's close alone started the connect.
        assertEquals(1, vpnState());
        assertEquals("CONNECTING...", text(main, R.id.tv_connection_state));
        runService();
        assertEquals(2, vpnState());
        assertEquals(14, app.getVpnManager().getCurrentVpnBean().getId());
    }

    @Test
    public void disconnectAsksThenStopsWithOrWithoutTheAd() throws Exception {
        MainActivity main = launchToMain();
        connect(main);
        // Created after connect, so the log starts at the first disconnect.
        StateLog log = new StateLog(main);
        later(main);
        tap(main, R.id.iv_btn_connection);
        press(DialogInterface.BUTTON_NEGATIVE);
        // The negative button keeps the tunnel up, so the state stays 2.
        assertEquals(2, vpnState());
        // the DISCONNECTED ad was preloaded: it shows, and its close opens Link and stops
        later(main);
        // Drains the starts left by connect, so the next lastStarted sees only what the disconnect
        // opens.
        lastStarted();
        tap(main, R.id.iv_btn_connection);
        assertTrue(AdScene.DISCONNECTED.isReady());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent link = lastStarted();
        assertStarted(link, LinkActivity.class);
        // WITH_STATE 1 asks Link for the disconnected page.
        assertEquals(1, link.getIntExtra("WITH_STATE", -1));
        // no CONNECTED ad to load: Link opens at once
        AdScene.CONNECTED.getScene().setEnabled(false);
        later(main);
        // With the CONNECTED scene off there is nothing to wait for, so Link starts during connect
        // and no dialog is left.
        connect(main);
        assertStarted(lastStarted(), LinkActivity.class);
        assertNull(main.getDialog());
        // no DISCONNECTED ad ready (its scene is off while connected): the VPN stops at once
        assertFalse(AdScene.DISCONNECTED.isReady());
        later(main);
        tap(main, R.id.iv_btn_connection);
        press(DialogInterface.BUTTON_POSITIVE);
        // With no ad to show, this disconnect opens no Link and just stops the tunnel.
        assertNull(lastStarted());
        // The middle "2 CONNECTED" entry differs from the first test's "2 CONNECTING..." because
        // the CONNECTED scene was off for that connect.
        assertEquals(Arrays.asList("3 DISCONNECTING...", "4 NO CONNECTION", "1 CONNECTING...",
                "2 CONNECTED", "3 DISCONNECTING...", "4 NO CONNECTION"), log.seen);
    }

    @Test
    public void connectedAndAddTimeAdsThatFailFallBack() throws Exception {
        MainActivity main = launchToMain();
        // CONNECTED and ADD_TIME_2 get one entry each, whose blank unit id fails in the stand-in
        // (the ad cache is this app's own: a fresh one each test)
        JSONObject config = new JSONObject((String) Prefs.get(AdsConfigLoadTask.KEY_CONFIG, null));
        JSONArray slots = config.getJSONObject("data").getJSONArray("placements");
        for (int i = 0; i < slots.length(); i++) {
            // matches needs the whole id to equal 105 or 106, so an id such as 1050 would be left
            // alone.
            if (slots.getJSONObject(i).getString("id").matches("105|106")) {
                slots.getJSONObject(i).put("ads", new JSONArray("[{type:interstitial,platform:mp,unit_id:''}]"));
            }
        }
        // Parsing the edited bytes straight into the ads module replaces its placements without
        // any network fetch.
        AdsConfigLoadTask.parse(app.getAdsModule(), config.toString().getBytes(StandardCharsets.UTF_8));
        connect(main);
        // Nothing opens right after connect, because the screen is still waiting for the CONNECTED
        // ad.
        assertNull(lastStarted());
        // no CONNECTED ad came: 20 s on, Link opens without it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        Intent link = lastStarted();
        assertStarted(link, LinkActivity.class);
        // WITH_IN false tells Link that no interstitial came with it.
        assertFalse(link.getBooleanExtra("WITH_IN", true));
        assertEquals("CONNECTED", text(main, R.id.tv_connection_state));
        assertTrue(shown(main, R.id.layout_add_time));
        // every ADD_TIME_2 entry failed: the add button is enabled again, with no time added
        long expiry = app.getRocketPrefs().getExpireTime();
        // A bare performClick without idling checks the disabled state before the ad failures come
        // back. run(1) then delivers them and re-enables the button.
        main.findViewById(R.id.tv_add_time).performClick();
        assertFalse(main.findViewById(R.id.tv_add_time).isEnabled());
        run(1);
        assertTrue(main.findViewById(R.id.tv_add_time).isEnabled());
        assertEquals(expiry, app.getRocketPrefs().getExpireTime());
    }

    /** Records each VPN state posted, with the screen's label once the screen has taken it. */
    public static class StateLog {
        /**
         * Entries are kept in post order as "state label", for example "1 CONNECTING...".
         */
        final List<String> seen = new ArrayList<>();
        final MainActivity main;

        StateLog(MainActivity main) {
            this.main = main;
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void on(AppMessage m) {
            // Many kinds of AppMessage are posted; only VPN state updates are logged.
            if (m.getId() == R.id.msg_app_vpn_state_update) {
                // getData is the state code, and the label is read at the moment this subscriber
                // receives the post.
                seen.add(m.getData() + " " + text(main, R.id.tv_connection_state));
            }
        }
    }

    @Test
    public void freeTimeRunsOutAndAddTimeExtendsIt() throws Exception {
        MainActivity main = launchToMain();
        // Taken before connect, so the expiry can be bracketed between two clock readings.
        long before = System.currentTimeMillis();
        connect(main);
        long expiry = app.getRocketPrefs().getExpireTime();
        // The free session lasts 60 minutes from connect. A connect at t ms gives an expiry of t +
        // 3,600,000, so it must lie between before + 60 min and now + 60 min.
        assertTrue(expiry >= before + 60 * 60_000L && expiry <= System.currentTimeMillis() + 60 * 60_000L);
        assertTrue((Long) Prefs.get("CONNECTED_TIME", 0L) >= before);
        assertTrue(text(main, R.id.tv_time).startsWith("LAST TIME"));
        tap(main, R.id.tv_add_time);
        // The add button turns off at once while its ad is in flight.
        assertFalse(main.findViewById(R.id.tv_add_time).isEnabled());
        run(2);
        // ADD_TIME_2 showed and closed: 30 more minutes and the countdown to "Add"
        assertEquals(expiry + 30 * 60_000L, app.getRocketPrefs().getExpireTime());
        // The " S" suffix marks the seconds countdown that runs before the button offers Add
        // again.
        assertTrue(text(main, R.id.tv_add_time).endsWith(" S"));
        // the expiry disconnects (that a changed one is not acted on: CoreTest)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(91));
        assertEquals(4, vpnState());
        assertEquals("NO CONNECTION", text(main, R.id.tv_connection_state));
    }

    @Test
    public void trafficFieldsComeFromTheTunnelAndShowWhileConnected() throws Exception {
        MainActivity main = launchToMain();
        assertFalse(shown(main, R.id.tv_speed_download));
        // Seeds stale speeds of 5000, so the zeros asserted below prove that the VPN layer
        // overwrote them.
        app.setDownloadSpeed(5000L);
        app.setUploadSpeed(5000L);
        connect(main);
        run(2);
        // the stand-in tunnel moves no bytes: the VPN layer wrote 0 over the stale speeds
        assertEquals(0L, app.getDownloadSpeed());
        assertEquals(0L, app.getUploadSpeed());
        // "0B /S" is the upper-cased form of the zero rate.
        assertEquals("0B /S", text(main, R.id.tv_speed_download));
        assertEquals("0B /S", text(main, R.id.tv_speed_up));
        // Stops the tunnel directly, bypassing the disconnect dialog, to check that the fields
        // hide again.
        app.getVpnManager().stopVpn();
        idle();
        assertFalse(shown(main, R.id.tv_speed_download));
        assertFalse(shown(main, R.id.tv_speed_up));
    }

    @Test
    public void bannersMainWhileIdleOnlineOnceConnected() throws Exception {
        MainActivity main = launchToMain();
        ViewGroup container = main.findViewById(R.id.layout_ad_container);
        // Exactly one child, here and after connect, shows that the banner is swapped and not
        // stacked.
        assertEquals(1, container.getChildCount());
        assertSame(banner(AdScene.MAIN_BANNER), container.getChildAt(0));
        connect(main);
        assertEquals(1, container.getChildCount());
        assertSame(banner(AdScene.MAIN_BANNER_ONLINE), container.getChildAt(0));
        // Once the online banner replaces it, the idle banner is no longer ready.
        assertFalse(AdScene.MAIN_BANNER.isReady());
    }

    private static View banner(AdScene scene) {
        // The view of the scene's current banner ad. assertSame then checks that this very
        // instance sits in the container.
        return ((BaseBannerAd) scene.getScene().currentAd).getAdView();
    }

    @Test
    public void entryPointsOpenTheirPages() throws Exception {
        MainActivity main = launchToMain();
        // StartupDialog once per page
        assertEquals("Go VIP", title(alert()));
        // The menu icon opens About, and the settings label opens SettingActivity.
        tap(main, R.id.iv_menu);
        assertStarted(lastStarted(), AboutActivity.class);
        tap(main, R.id.tv_setting);
        assertStarted(lastStarted(), SettingActivity.class);
        tap(main, R.id.iv_upgrade);
        // The upgrade icon goes through a dialog, and only its positive button opens
        // UpgradeActivity.
        press(DialogInterface.BUTTON_POSITIVE);
        assertStarted(lastStarted(), UpgradeActivity.class);
        // the speed test page, asked to boost while idle, returns auto_con, which connects
        tap(main, R.id.tv_speed_test);
        Intent test = lastStarted();
        assertStarted(test, SpeedBoostActivity.class);
        // ACTION 1 is what the speed test label sends while idle; the boost label sends 0 while
        // connected.
        assertEquals(1, test.getIntExtra("ACTION", -1));
        SpeedBoostActivity page = launch(test);
        tap(page, R.id.tv_boost_up);
        assertTrue(page.isFinishing());
        // Hands the finished page's result code and intent back to Main, as the system would
        // deliver onActivityResult.
        shadowOf(main).receiveResult(test, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        idle();
        // State 1 shows that the auto_con result started a connect.
        assertEquals(1, vpnState());
        runService();
        run(1);
        // Drains the Link start from that connect, so the boost tap's intent is the newest.
        lastStarted();
        tap(main, R.id.tv_boost);
        Intent boost = lastStarted();
        assertStarted(boost, SpeedBoostActivity.class);
        // While idle, tv_boost connects (see the throttling test); while connected it opens the
        // boost page with ACTION 0.
        assertEquals(0, boost.getIntExtra("ACTION", -1));
    }

    private static String title(AlertDialog d) {
        // AppCompat's AlertDialog places its title in the view with id alertTitle.
        return ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void connectTapsWithin1500msOrWhileBusyAreIgnored() throws Exception {
        MainActivity main = launchToMain();
        // tv_boost while idle connects
        tap(main, R.id.tv_boost);
        // While idle, tv_boost starts a connect (state 1) and never opens a page.
        assertEquals(1, vpnState());
        later(main);
        tap(main, R.id.iv_btn_connection);
        runService();
        // Only one service start was queued, so the connection tap made during connecting started
        // nothing.
        assertNull(shadowOf(app).getNextStartedService());
        run(1);
        assertEquals(2, vpnState());
        // Counts dialogs before the tap while connected. That tap adds exactly one, the disconnect
        // question.
        int shown = ShadowDialog.getShownDialogs().size();
        tap(main, R.id.iv_btn_connection);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        alert().dismiss();
        // later was not called since the previous tap, so this one falls inside the 1500 ms guard
        // and adds no dialog.
        tap(main, R.id.iv_btn_connection);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void vpnPermissionRefusedStartsNothingGrantedConnects() throws Exception {
        // A non-null prepare result means consent is needed, so the connect tap must start this
        // intent for a result.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        MainActivity main = launchToMain();
        tap(main, R.id.iv_btn_connection);
        IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.net.vpn.PREPARE", asked.intent.getAction());
        // The pending flag stays set while the system consent page is open.
        assertTrue(main.getVpnPermissionPending());
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(main.getVpnPermissionPending());
        assertNull(shadowOf(app).getNextStartedService());
        // Refusal leaves the state at 4 and starts no service.
        assertEquals(4, vpnState());
        later(main);
        tap(main, R.id.iv_btn_connection);
        asked = shadowOf(main).getNextStartedActivityForResult();
        // RESULT_OK lets the connect go on: state 1, then 2 once the service runs.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(1, vpnState());
        runService();
        assertEquals(2, vpnState());
    }
}
