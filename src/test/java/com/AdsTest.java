/*
 * Drives the app's ad layer under Robolectric and observes it only through the NavigationMessage
 * events it posts on the EventBus, which onAdEvent records as "resource-name scene" strings. Each
 * test first waits in startAds for the start-up config fetch, then installs its own placements
 * through install, which parses a config body into the module's cache. It then loads or shows
 * AdScene values, advances the main looper with run, and compares the recorded events. The
 * rotation, ten-second window and parser tests change the cached slots, and AppTestBase resets the
 * bus, store and scenes after each test.
 */
package com;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ad.placement.AdScene;
import ad.placement.AdSlot;
import ad.placement.AdsConfigLoadTask;
import ad.placement.BaseBannerAd;
import ad.placement.ExitAppAd;
import ad.placement.NavigationMessage;
import ad.placement.OpenAdScene;
import ad.placement.Prefs;
import ad.placement.ScenePlacement;
import ad.placement.UnlockServerAd;
import dalnerex.ad.bean.interstitial.AdMobInterstitialAd;
import dalnerex.ad.ui.card.CommonNativeAdCardView;
import dalnerex.ad.ui.card.SmallNativeAdCardView;
import dalnerex.ads.AdConfigParser;
import dalnerex.ads.AdSdkInitializer;
import ultra.vpn.ss.fre.R;

import static dalnerex.ads.AdConfigKeys.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad layer from the app's own start: scenes, rotation, wrappers over the SDK
 * stand-ins, views, and the ad config parser.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppTestBase {

    /**
     * Prefix for AdMob unit ids. Ids built on it pass the parser's AdMob-key filter, as
     * filterAndTestModeIds shows against a foreign prefix.
     */
    private static final String AM = "ca-app-pub-0000000000000000/";
    /**
     * Filled by onAdEvent and cleared by startAds and inside tests, so each list comparison covers
     * only what followed the last clear.
     */
    private final List<String> events = new ArrayList<>();

    /** Collects the ad events as "message-name scene". */
    @Subscribe
    public void onAdEvent(NavigationMessage message) {
        // Turns the message id back into its resource entry name. For example,
        // R.id.msg_ad_open_loaded with data "open" is recorded as "msg_ad_open_loaded open", and a
        // message with null data ends in " null".
        events.add(app.getResources().getResourceEntryName(message.getId()) + " " + message.getData());
    }

    /** Hears the bus and waits for the start-up fetch from the cloud stand-in. */
    @Before
    public void startAds() {
        // Registration must come before the wait, or the fetch-finished message would be posted to
        // no subscriber. The loop allows up to 20 run(1) rounds, which is 20 seconds of looper
        // time.
        EventBus.getDefault().register(this);
        for (int i = 0; i < 20 && !events.contains("msg_ad_fecth_finish null"); i++) {
            run(1);
        }
        assertTrue(events.contains("msg_ad_fecth_finish null"));
        // Drops the start-up events so tests can compare exact lists.
        events.clear();
    }

    // Job 1: each scene ties its name to its slot and placement; load/isReady/show/release/
    // setEnabled/setAutoShow act on it.
    @Test
    public void scenesActOnTheirSlots() {
        // Each scene's current slot carries the scene's own name, which is why the events end in
        // that name.
        for (AdScene scene : AdScene.values()) {
            assertEquals(scene.getSceneName(), scene.getScene().getCurrentAd().name);
        }
        assertTrue(AdScene.EXIT_APP.getScene() instanceof ExitAppAd);
        assertTrue(AdScene.UNLOCK_SERVER.getScene() instanceof UnlockServerAd);
        assertTrue(AdScene.OPEN.getScene() instanceof OpenAdScene);

        AdScene exit = AdScene.EXIT_APP;
        // A disabled scene refuses the load and returns false; once re-enabled, the same call
        // starts a load and returns true.
        exit.getScene().setEnabled(false);
        assertFalse(exit.load(false));
        exit.getScene().setEnabled(true);
        assertTrue(exit.load(false));
        run(1);
        assertTrue(exit.isReady());
        // Showing consumes the ad, so isReady turns false after the close event. The expected list
        // is exact, in the order loaded, handler loaded, closed.
        exit.show();
        run(1);
        assertFalse(exit.isReady());
        assertEquals(Arrays.asList("msg_ad_interstitial_loaded exit_app", "msg_ad_handler_loaded exit_app",
                "msg_ad_interstitial_closed exit_app"), events);

        events.clear();
        // ADD_TIME_2 is only loaded here and never shown, yet it reports closed, so its load goes
        // on to a show by itself.
        AdScene.ADD_TIME_2.load(false);
        run(1);
        assertTrue(events.contains("msg_ad_interstitial_closed add_time_2"));

        AdScene.BOOST.load(false);
        run(1);
        assertTrue(AdScene.BOOST.isReady());
        // release drops the loaded ad at once, without a looper step, so isReady is false right
        // away.
        AdScene.BOOST.release();
        assertFalse(AdScene.BOOST.isReady());
    }

    // Job 2: the placements' callbacks post the screens' events with the scene name.
    @Test
    public void placementsPostTheirEvents() {
        // All four are loaded in one looper step and shown in the next, so each scene's load event
        // comes before its show events.
        AdScene[] scenes = {AdScene.UNLOCK_SERVER, AdScene.ADD_TIME, AdScene.OPEN, AdScene.BOOST_NATIVE};
        for (AdScene scene : scenes) {
            assertTrue(scene.load(false));
        }
        run(1);
        for (AdScene scene : scenes) {
            scene.show();
        }
        run(1);
        // containsAll rather than a list compare, so the order in which the four scenes report
        // does not matter, and extra events are allowed.
        assertTrue(events.containsAll(Arrays.asList(
                "msg_ad_interstitial_loaded unlock_server", "msg_ad_unlock_reward unlock_server",
                "msg_ad_unlock_close unlock_server",
                "msg_ad_in_reward_loaded add_time", "msg_ad_in_reward_reward add_time",
                "msg_ad_interstitial_closed add_time",
                "msg_ad_open_loaded open", "msg_ad_open_closed open",
                "msg_ad_common_scene_loaded boost_native")));
    }

    // Job 3: the MoPub, Facebook and Pangle wrappers load and show through the stand-ins and
    // reach the placement's callbacks.
    @Test
    public void wrappersLoadAndShowThroughStandIns() throws Exception {
        // Replaces the cached slots with one entry each for MoPub ("mp"), Facebook ("fb") and
        // Pangle. The ids line up with the scenes used below: 106 CONNECTED, 108 DISCONNECT_ASK,
        // 112 BOOST, 109 UNLOCK_SERVER, 113 BOOST_NATIVE, 101 MAIN_BANNER.
        install(placement(106, ad(TYPE_INTERSTITIAL, "mp", "mp_c")),
                placement(108, ad(TYPE_INTERSTITIAL, "fb", "fb_d")),
                placement(112, ad(TYPE_INTERSTITIAL, "pangle", "pangle_b")),
                placement(109, ad(TYPE_REWARD, "mp", "mp_u")),
                placement(113, ad(TYPE_NATIVE, "mp", "mp_n")),
                placement(101, ad(TYPE_BANNER, "mp", "mp_b")));
        AdScene[] shown = {AdScene.CONNECTED, AdScene.DISCONNECT_ASK, AdScene.BOOST, AdScene.UNLOCK_SERVER};
        for (AdScene scene : shown) {
            assertTrue(scene.load(false));
        }
        // The native and banner scenes are only loaded, not shown; their common_scene_loaded
        // events are what is checked for them.
        AdScene.BOOST_NATIVE.load(false);
        AdScene.MAIN_BANNER.load(false);
        run(1);
        for (AdScene scene : shown) {
            assertTrue(scene.isReady());
            scene.show();
        }
        run(1);
        for (String scene : new String[]{"connected", "disconnect_ask", "boost"}) {
            assertTrue(events.contains("msg_ad_interstitial_loaded " + scene));
            assertTrue(events.contains("msg_ad_interstitial_closed " + scene));
        }
        assertTrue(events.containsAll(Arrays.asList("msg_ad_unlock_reward unlock_server",
                "msg_ad_unlock_close unlock_server", "msg_ad_common_scene_loaded boost_native",
                "msg_ad_common_scene_loaded main_banner")));
        // An "mp" native entry makes the scene build the small MoPub card.
        assertTrue(AdScene.BOOST_NATIVE.getScene().createView() instanceof SmallNativeAdCardView);
    }

    // Job 4: a loaded banner becomes Main's ad view; a native becomes a card bound to the ad.
    @Test
    public void bannersAndNativesBecomeViews() {
        // MainActivity is set up before the banner loads, so it is there to take the banner when
        // it arrives. The container then holds exactly one child, the very view the banner wrapper
        // exposes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdScene.MAIN_BANNER_ONLINE.load(false);
        AdScene.BOOST_NATIVE.load(false);
        run(1);
        FrameLayout container = main.findViewById(R.id.layout_ad_container);
        assertEquals(1, container.getChildCount());
        assertSame(((BaseBannerAd) AdScene.MAIN_BANNER_ONLINE.getScene().getAd()).getAdView(),
                container.getChildAt(0));

        // The card's visible texts include the unit id AM + "1113", so createView bound the loaded
        // native's data, not an empty layout.
        View card = AdScene.BOOST_NATIVE.getScene().createView();
        assertTrue(card instanceof CommonNativeAdCardView);
        assertTrue(texts(card).contains(AM + "1113"));
    }

    // Job 5: the cloud's config replaced the shipped one with every field of its placements.
    @Test
    public void configsParseIntoSlots() throws Exception {
        // Every value here comes from the config the cloud served at start-up, not from the
        // shipped asset. Slot 110 reads "5" once the shipped file is parsed again at the end.
        AdSdkInitializer module = app.getAdsModule();
        // The add-time interval slot carries only an extra value, "8", and no ad list.
        AdSlot interval = AdScene.FUNCTION_ADD_TIME_INTERVAL.getScene().getCurrentAd();
        assertEquals(8, Integer.parseInt(interval.getExtra()));
        assertNull(interval.getAds());
        AdSlot connected = module.findAdById(106);
        assertEquals(2, connected.getAds().size());
        assertEquals(30, connected.interval);
        assertEquals(1f, connected.rates.get("show"), 0);
        assertTrue(module.findAdById(104).getSwitch("preload"));
        assertEquals(0.5f, module.findAdById(111).offset, 0);
        // Slot 118 has no flat ad list; its entries sit in groups, the first holding 2 ads with a
        // try limit of 3.
        AdSlot reserve = module.findAdById(118);
        assertNull(reserve.getAds());
        assertEquals(3, reserve.groups.get(0).maxTryCount);
        assertEquals(2, reserve.groups.get(0).ads.size());
        // The fetched body is stored raw under KEY_CONFIG, so its timeout field is still in the
        // JSON text.
        assertTrue(((String) Prefs.get(AdsConfigLoadTask.KEY_CONFIG, null)).contains("\"timeout\":8000"));

        // Runs last because parsing the shipped asset replaces the cached slots. It yields 18
        // slots and puts slot 110's extra back to "5", overwriting the cloud values checked above.
        byte[] shipped = AdsConfigLoadTask.readAll(app.getAssets().open("ad_config.json"));
        assertEquals(18, AdsConfigLoadTask.parse(module, shipped).size());
        assertEquals("5", module.findAdById(110).getExtra());
    }

    // Rotation: entries that fail hand on to the next, in the slot's order.
    @Test
    public void failedEntriesHandOnInOrder() throws Exception {
        // The first two entries have empty unit ids and fail. The AdMob entry at index 2 loads,
        // and the fourth is never tried, so rotator.index stops at 2 and only one loaded/handler
        // pair is posted.
        install(placement(106, ad(TYPE_INTERSTITIAL, "mp", ""), ad(TYPE_INTERSTITIAL, "fb", ""),
                ad(TYPE_INTERSTITIAL, "am", AM + "1"), ad(TYPE_INTERSTITIAL, "mp", "mp_c")));
        assertTrue(AdScene.CONNECTED.load(false));
        run(1);
        ScenePlacement scene = AdScene.CONNECTED.getScene();
        assertTrue(scene.getAd() instanceof AdMobInterstitialAd);
        assertEquals(2, scene.rotator.index);
        assertEquals(Arrays.asList("msg_ad_interstitial_loaded connected", "msg_ad_handler_loaded connected"),
                events);
    }

    // Rotation: when every entry fails the placement resets and reports all_failed.
    @Test
    public void allFailedResets() throws Exception {
        // Both entries have empty ids, so every try fails. The rotator's list is emptied, state
        // returns to 0 and exactly one all_failed event is posted.
        install(placement(106, ad(TYPE_INTERSTITIAL, "mp", ""), ad(TYPE_REWARD, "mp", "")));
        assertTrue(AdScene.CONNECTED.load(false));
        run(1);
        ScenePlacement scene = AdScene.CONNECTED.getScene();
        assertFalse(scene.hasAd());
        assertEquals(0, scene.state);
        assertTrue(scene.rotator.ads.isEmpty());
        assertEquals(Arrays.asList("msg_ad_interstitial_all_failed connected"), events);
    }

    // Rotation: a load within 10 s of a pending one is not repeated unless forced or past 10 s.
    @Test
    public void tenSecondWindow() {
        AdScene boost = AdScene.BOOST;
        // Both calls return true, but the second falls inside the first one's 10 s window, so only
        // one loaded event follows.
        assertTrue(boost.load(false));
        assertTrue(boost.load(false));
        run(1);
        assertEquals(1, events.stream().filter(e -> e.equals("msg_ad_interstitial_loaded boost")).count());

        events.clear();
        boost.load(false);
        // A forced load ignores the pending one, giving two loaded events for the two calls.
        assertTrue(boost.load(true));
        run(1);
        assertEquals(2, events.stream().filter(e -> e.equals("msg_ad_interstitial_loaded boost")).count());

        events.clear();
        boost.load(false);
        // Moving loadTime back by 10,001 ms puts the pending load just past the 10,000 ms window,
        // so the next unforced load runs again.
        boost.getScene().loadTime -= 10_001;
        boost.load(false);
        run(1);
        assertEquals(2, events.stream().filter(e -> e.equals("msg_ad_interstitial_loaded boost")).count());
    }

    // Wrappers: a Unity rewarded entry that fails to load hands on; a show with no activity fails
    // on; a shown one reports its start, reward and close, and loads again before it shows again.
    @Test
    public void unityRewardedReportsEachOutcome() throws Exception {
        // The first Unity entry has an empty id and fails, so the rotator settles on the second,
        // at index 1.
        install(placement(109, ad(TYPE_REWARD, "unity", ""), ad(TYPE_REWARD, "unity", "u_r")));
        AdScene unlock = AdScene.UNLOCK_SERVER;
        unlock.load(false);
        run(1);
        assertTrue(unlock.isReady());
        assertEquals(1, unlock.getScene().rotator.index);
        // No activity exists yet, so the show fails and the placement reports all_failed.
        unlock.show();
        run(1);
        assertTrue(events.contains("msg_ad_interstitial_all_failed unlock_server"));

        // An activity now exists for the show to use.
        Robolectric.buildActivity(Activity.class).setup();
        // Two rounds check that a shown ad is loaded afresh and can be shown a second time.
        for (int i = 0; i < 2; i++) {
            events.clear();
            unlock.load(false);
            run(1);
            unlock.show();
            // After exactly one main-looper task the scene's state is 3; the following run(1) then
            // delivers the reward and close events.
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertEquals(3, unlock.getScene().state);
            run(1);
            assertTrue(events.containsAll(Arrays.asList("msg_ad_unlock_reward unlock_server",
                    "msg_ad_unlock_close unlock_server")));
        }
    }

    // Parser: a bad placement drops only itself, a bad entry only itself.
    @Test
    public void badPlacementDropsOnlyItself() throws Exception {
        // "maybe" is not a boolean, so this whole placement is dropped.
        JSONObject badSwitch = placement(202, ad(TYPE_INTERSTITIAL, "mp", "mp_2"))
                .put(KEY_SWITCHES, new JSONObject().put("preload", "maybe"));
        // An entry with a type but no platform or unit id: only this entry is dropped, not its
        // placement.
        JSONObject badEntry = new JSONObject().put(KEY_TYPE, TYPE_INTERSTITIAL);
        // "x1" is not a numeric id, so that placement is dropped too. Only 203 survives, with its
        // single good entry.
        List<AdSlot> slots = install(placement("x1", ad(TYPE_INTERSTITIAL, "mp", "mp_1")), badSwitch,
                placement(203, badEntry, ad(TYPE_INTERSTITIAL, "mp", "mp_3")));
        assertEquals(1, slots.size());
        assertEquals(203, slots.get(0).getId());
        assertEquals(1, slots.get(0).getAds().size());
    }

    // Parser: outside test mode an AdMob id must match the AdMob key; test mode swaps ids for the
    // bundled test ids.
    @Test
    public void filterAndTestModeIds() throws Exception {
        // Mixes an AdMob id under a foreign prefix, one under AM, an MoPub banner and a Facebook
        // interstitial.
        byte[] body = config(200, placement(201, ad(TYPE_INTERSTITIAL, "am", "ca-app-pub-1111111111111111/1"),
                ad(TYPE_INTERSTITIAL, "am", AM + "2"), ad(TYPE_BANNER, "mp", "mp_b"), ad(TYPE_INTERSTITIAL, "fb", "fb_i")));
        AdConfigParser parser = new AdConfigParser();
        parser.setFilterKey(app.getAdsModule().getAdInitConfig().getAdmobKey());
        // Outside test mode the foreign AdMob id is dropped by the key filter, leaving three ids
        // in order.
        parser.load(body, false);
        assertEquals(Arrays.asList(AM + "2", "mp_b", "fb_i"), ids(parser.getPlacements().get(0)));

        // In test mode all four entries stay, including the AdMob one filtered out before. Each id
        // becomes the bundled test id for its platform and type, and the Facebook one keeps "#"
        // plus its own id.
        parser.load(body, true);
        assertEquals(Arrays.asList(app.getString(R.string.am_in_test), app.getString(R.string.am_in_test),
                app.getString(R.string.mp_banner_test), app.getString(R.string.fb_in_test) + "#fb_i"),
                ids(parser.getPlacements().get(0)));
    }

    // Parser: a body whose code is not 200 is not parsed, and the cached config stays.
    @Test
    public void non200BodyIsNotParsed() throws Exception {
        AdSlot before = app.getAdsModule().findAdById(106);
        // A code of 500 makes parse return null before touching the cache, so slot 106 is still
        // the same object.
        assertNull(AdsConfigLoadTask.parse(app.getAdsModule(), config(500, placement(106, ad(TYPE_INTERSTITIAL, "mp", "mp_c")))));
        assertSame(before, app.getAdsModule().findAdById(106));
    }

    /**
     * Lists a slot's placement ids in entry order, which is the order the parser assertions
     * compare.
     */
    private static List<String> ids(AdSlot slot) {
        List<String> ids = new ArrayList<>();
        slot.getAds().forEach(ad -> ids.add(ad.getPlacementId()));
        return ids;
    }

    /** Parses placements as the app does (its AdMob key as filter) into the module's cache. */
    private List<AdSlot> install(JSONObject... placements) throws Exception {
        // Parses through the module so the slots land in its cache, where AdScene finds them; code
        // 200 is what parse accepts.
        return AdsConfigLoadTask.parse(app.getAdsModule(), config(200, placements));
    }

    /**
     * Builds the response envelope {"code": code, "data": {"placements": [...]}} as UTF-8 bytes.
     */
    private static byte[] config(int code, JSONObject... placements) throws Exception {
        JSONObject data = new JSONObject().put(KEY_PLACEMENTS, new JSONArray(Arrays.asList(placements)));
        return new JSONObject().put("code", code).put(KEY_DATA, data).toString()
                .getBytes(StandardCharsets.UTF_8);
    }

    private static JSONObject placement(Object id, JSONObject... ads) throws Exception {
        // The id is always written as a string, so numeric ids and "x1" both reach the parser as
        // text, and it must convert them.
        return new JSONObject().put(KEY_ID, String.valueOf(id))
                .put(KEY_TYPE, TYPE_PLACEMENT)
                .put(KEY_ADS, new JSONArray(Arrays.asList(ads)));
    }

    /**
     * One ad entry: its format type, a platform such as "mp", "fb", "am", "pangle" or "unity", and
     * its unit id.
     */
    private static JSONObject ad(String type, String platform, String unitId) throws Exception {
        return new JSONObject().put(KEY_TYPE, type).put(KEY_PLATFORM, platform)
                .put(KEY_UNIT_ID, unitId);
    }
}
