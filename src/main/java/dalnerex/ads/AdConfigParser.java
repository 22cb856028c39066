/*
 * Turns a JSON ad configuration into a list of AdSlot placements. load decodes UTF-8 bytes, checks
 * for a code of 200 and passes the object to parseConfig, which builds each placement with
 * parsePlacement. A placement holds either a flat ad list or groups built by parseAdGroup, and
 * each ad entry goes through parseAdEntry, which picks a per-format method by type; that method
 * then switches on the platform id. The testMode flag set by load swaps some unit ids for string
 * resources, while outside test mode "am" entries are kept only when matchesFilter accepts them,
 * so setFilterKey must be called before load for those entries to survive.
 */
package dalnerex.ads;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ad.placement.AdGroup;
import ad.placement.AmRewardedInterstitialAd;
import ad.placement.AmNativeAd;
import ad.placement.AmRewardAd;
import ad.placement.AdSlot;
import ad.placement.PangleBannerAd;
import ad.placement.PangleInterstitialAd;
import ad.placement.DirectInterstitialAd;
import ad.placement.AmBannerAd;
import ad.placement.DirectBannerAd;
import ad.placement.DirectNativeAd;
import ad.placement.WebInterstitialAd;
import ultra.vpn.ss.fre.R;
import ad.placement.BaseAd;
import ad.placement.FbBannerAd;
import ad.placement.BaseBannerAd;
import ad.placement.FbNativeAd;
import ad.placement.GameAd;
import ad.placement.AmAppOpenAd;
import ad.placement.BaseInterstitialAd;
import ad.placement.MpBannerAd;
import ad.placement.BaseNativeAd;
import ad.placement.MpNativeAd;
import ad.placement.BaseOpenAd;
import ad.placement.MpRewardAd;
import ad.placement.BaseRewardAd;
import dalnerex.base.app.AppBase;

public class AdConfigParser {
    /**
     * Stays null until a load finds a data.placements array, and is replaced only then, so
     * getPlacements can return null or the result of an earlier load.
     */
    public List<AdSlot> placements;
    /**
     * Overwritten by each load call before parsing starts, so every parse method sees the mode of
     * the current load.
     */
    public boolean testMode = false;
    /**
     * The empty default makes matchesFilter reject every id, so outside test mode no "am" entry is
     * created until setFilterKey supplies a key.
     */
    public String filterKey = "";
    /**
     * Holds -1 until parseConfig runs, then the configured timeout or 10000 when the key is
     * absent.
     */
    public int timeoutMillis = -1;

    public AdConfigParser() {
        // Runs once per parser, before any parse method reads the AdConfigKeys constants.
        AdConfigKeys.init();
    }

    // Outside test mode, a unit id is only accepted if it contains the part of the filter key after its 11-character prefix.
    public final boolean matchesFilter(String value) {
        // An unset key rejects everything, so "am" entries are dropped rather than accepted
        // unchecked.
        if (filterKey.isEmpty()) {
            return false;
        }
        // A non-empty key needs at least 11 characters or substring throws. Example: key
        // "ABCDEFGHIJK123~456" gives "123~456" after the prefix, split on "~" keeps "123", so
        // "unit/123" passes and "unit/999" does not.
        return value.contains(filterKey.substring(11).split("~")[0]);
    }

    public List<AdSlot> getPlacements() {
        return placements;
    }

    public String loadString(int i) {
        return AppBase.getInstance().getString(i);
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public final AdGroup parseAdGroup(JSONObject groupObj, String placementId) throws Exception {
        // Defaults apply per group when the keys are missing: 10 tries and an offset of 0; optInt
        // truncates a fractional offset.
        int maxTryCount = groupObj.optInt(AdConfigKeys.KEY_MAX_TRY_COUNT, 10);
        int offset = groupObj.optInt(AdConfigKeys.KEY_OFFSET, 0);
        JSONArray adListJson = groupObj.getJSONArray(AdConfigKeys.KEY_ADS);
        ArrayList<BaseAd> parsedAdList = new ArrayList<>();
        // No per-entry try here, so one malformed entry fails the whole group, which in turn fails
        // the placement in parsePlacement and gets it dropped by parseConfig.
        for (int i = 0; i < adListJson.length(); i++) {
            BaseAd adInfo = parseAdEntry(adListJson.getJSONObject(i));
            // A null result means the type or platform was not recognized or the filter rejected
            // it; such entries are skipped silently.
            if (adInfo != null) {
                adInfo.setPlacementId(placementId);
                parsedAdList.add(adInfo);
            }
        }
        AdGroup parsedGroup = new AdGroup();
        parsedGroup.setMaxTryCount(maxTryCount);
        parsedGroup.setOffset(offset);
        parsedGroup.setAds(parsedAdList);
        return parsedGroup;
    }

    public final BaseBannerAd parseBanner(JSONObject json) throws Exception {
        BaseBannerAd ad = null;
        String platformId = json.getString(AdConfigKeys.KEY_PLATFORM);
        String unitId = json.getString(AdConfigKeys.KEY_UNIT_ID);
        // optString yields an empty string when the token is absent, whereas a missing platform or
        // unit id throws.
        String token = json.optString(AdConfigKeys.KEY_TOKEN);
        switch (platformId) {
            case "am":
                // The test id replaces the real one only when the real one is non-empty, so an
                // empty id stays empty even in test mode.
                if (!TextUtils.isEmpty(unitId) && testMode) {
                    unitId = loadString(R.string.am_banner_test);
                }
                // Outside test mode the filter decides; a rejected id returns the still-null ad.
                if (!testMode) {
                    if (matchesFilter(unitId)) {
                        ad = new AmBannerAd(unitId, token);
                    }
                    return ad;
                }
                ad = new AmBannerAd(unitId, token);
                return ad;
            case "pangle":
                // pangle ids are neither swapped in test mode nor filtered.
                ad = new PangleBannerAd(unitId, token);
                return ad;
            case "direct":
                // A direct banner requires a url; fallback defaults to false and the package name
                // to an empty string.
                String fileUrl = json.getString(AdConfigKeys.KEY_URL);
                boolean adFallback = json.optBoolean(AdConfigKeys.KEY_FALLBACK, false);
                String targetPackage = json.optString(AdConfigKeys.KEY_PACKAGE);
                DirectBannerAd directAd = new DirectBannerAd(unitId, fileUrl);
                directAd.setPackageName(targetPackage);
                directAd.setFallback(adFallback);
                ad = directAd;
                return ad;
            case "fb":
                String facebookUnitId = unitId;
                if (!TextUtils.isEmpty(facebookUnitId) && testMode) {
                    // The test id is prefixed to the real id with a "#" separator instead of
                    // replacing it, keeping the configured id inside the value.
                    facebookUnitId = loadString(R.string.fb_banner_test) + "#" + facebookUnitId;
                }
                return new FbBannerAd(facebookUnitId, token);
            case "mp":
                String mopubUnitId = unitId;
                if (!TextUtils.isEmpty(mopubUnitId) && testMode) {
                    mopubUnitId = loadString(R.string.mp_banner_test);
                }
                return new MpBannerAd(mopubUnitId, token);
            default:
                // Unknown platforms yield null, which callers treat as "skip this entry".
                return null;
        }
    }

    public final AdSlot parsePlacement(JSONObject placementObj) throws Exception {
        // The id is read before the type check, so an entry without an id throws even if its type
        // would have been ignored.
        String placementId = placementObj.getString(AdConfigKeys.KEY_ID);
        AdSlot placement = null;
        // Only entries of the placement type produce a slot; any other type ends at the null check
        // below.
        if (placementObj.getString(AdConfigKeys.KEY_TYPE).equals(AdConfigKeys.TYPE_PLACEMENT)) {
            // A non-numeric id throws NumberFormatException, which drops this placement in
            // parseConfig.
            placement = new AdSlot(Long.parseLong(placementId));
            // A flat ads array takes precedence; groups are read only when ads is absent, and a
            // placement with neither still gets created with no ads.
            if (placementObj.has(AdConfigKeys.KEY_ADS)) {
                JSONArray adListJson = placementObj.getJSONArray(AdConfigKeys.KEY_ADS);
                ArrayList<BaseAd> parsedAdList = new ArrayList<>();
                for (int i = 0; i < adListJson.length(); i++) {
                    // Unlike parseAdGroup, each entry is guarded separately, so one bad ad is
                    // logged and the rest of the list is kept.
                    try {
                        BaseAd adInfo = parseAdEntry(adListJson.getJSONObject(i));
                        if (adInfo != null) {
                            adInfo.setPlacementId(placementId);
                            parsedAdList.add(adInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                placement.setAds(parsedAdList);
            } else if (placementObj.has(AdConfigKeys.KEY_GROUPS)) {
                JSONArray groupListJson = placementObj.getJSONArray(AdConfigKeys.KEY_GROUPS);
                ArrayList<AdGroup> parsedGroups = new ArrayList<>();
                for (int i2 = 0; i2 < groupListJson.length(); i2++) {
                    parsedGroups.add(parseAdGroup(groupListJson.getJSONObject(i2), placementId));
                }
                placement.setGroups(parsedGroups);
            }
        }
        if (placement == null) {
            return null;
        }
        placement.setName(placementObj.optString(AdConfigKeys.KEY_NAME));
        // Every value in the switches object must be a boolean (or "true"/"false" string),
        // otherwise getBoolean throws and the whole placement is dropped.
        JSONObject extra1 = placementObj.optJSONObject(AdConfigKeys.KEY_SWITCHES);
        if (extra1 != null) {
            Iterator keys = extra1.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                placement.putSwitch(key, extra1.getBoolean(key));
            }
        }
        JSONObject extra2 = placementObj.optJSONObject(AdConfigKeys.KEY_RATES);
        if (extra2 != null) {
            Iterator keys2 = extra2.keys();
            while (keys2.hasNext()) {
                String key2 = (String) keys2.next();
                // Rates are read as doubles and narrowed to float, so a value like 0.1 is stored
                // with float precision.
                placement.putRate(key2, (float) extra2.getDouble(key2));
            }
        }
        // Interval, offset, max try count and extra are only set when present, leaving AdSlot's
        // own defaults otherwise; the placement offset is read as a float, unlike the integer
        // group offset.
        if (placementObj.has(AdConfigKeys.KEY_INTERVAL)) {
            placement.setInterval(placementObj.getInt(AdConfigKeys.KEY_INTERVAL));
        }
        if (placementObj.has(AdConfigKeys.KEY_OFFSET)) {
            placement.setOffset((float) placementObj.getDouble(AdConfigKeys.KEY_OFFSET));
        }
        if (placementObj.has(AdConfigKeys.KEY_MAX_TRY_COUNT)) {
            placement.setMaxTryCount(placementObj.getInt(AdConfigKeys.KEY_MAX_TRY_COUNT));
        }
        if (placementObj.has(AdConfigKeys.KEY_EXTRA)) {
            placement.setExtra(placementObj.getString(AdConfigKeys.KEY_EXTRA));
        }
        return placement;
    }

    public final GameAd parseGameAd(JSONObject json) throws Exception {
        String platformId = json.getString(AdConfigKeys.KEY_PLATFORM);
        String unitId = json.getString(AdConfigKeys.KEY_UNIT_ID);
        // Only the "game" platform yields an ad; any other platform under this type returns null.
        return "game".equals(platformId) ? new GameAd(unitId) : null;
    }

    public final AmRewardedInterstitialAd parseAmInReward(JSONObject json) throws Exception {
        String platformId = json.getString(AdConfigKeys.KEY_PLATFORM);
        String unitId = json.getString(AdConfigKeys.KEY_UNIT_ID);
        // The test id swap happens before the platform check, so for non-"am" platforms it has no
        // effect because null is returned anyway.
        if (!TextUtils.isEmpty(unitId) && testMode) {
            unitId = loadString(R.string.am_in_reward_test);
        }
        if ("am".equals(platformId)) {
            // Test mode skips the filter; outside it a rejected id falls through to null.
            if (testMode) {
                return new AmRewardedInterstitialAd(unitId);
            }
            if (matchesFilter(unitId)) {
                return new AmRewardedInterstitialAd(unitId);
            }
        }
        return null;
    }

    public final BaseInterstitialAd parseInterstitial(JSONObject json) throws Exception {
        String mopubUnitId;
        BaseInterstitialAd ad = null;
        String platformId = json.getString(AdConfigKeys.KEY_PLATFORM);
        String unitId = json.getString(AdConfigKeys.KEY_UNIT_ID);
        switch (platformId) {
            case "am":
                if (!TextUtils.isEmpty(unitId) && testMode) {
                    unitId = loadString(R.string.am_in_test);
                }
                // Same rule as the "am" banner: filtered outside test mode, test id used
                // unfiltered in test mode.
                if (!testMode) {
                    if (matchesFilter(unitId)) {
                        ad = new dalnerex.ad.bean.interstitial.AdMobInterstitialAd(unitId);
                    }
                    return ad;
                }
                ad = new dalnerex.ad.bean.interstitial.AdMobInterstitialAd(unitId);
                return ad;
            case "pangle":
                ad = new PangleInterstitialAd(unitId);
                return ad;
            case "fb":
                String facebookUnitId = unitId;
                if (!TextUtils.isEmpty(facebookUnitId) && testMode) {
                    facebookUnitId = loadString(R.string.fb_in_test) + "#" + facebookUnitId;
                }
                return new dalnerex.ad.bean.interstitial.FacebookInterstitialAd(facebookUnitId);
            case "mp":
                // The test id replaces a non-empty mp id; an empty one is passed on unchanged.
                if (!TextUtils.isEmpty(unitId) && testMode) {
                    mopubUnitId = loadString(R.string.mp_in_test);
                } else {
                    mopubUnitId = unitId;
                }
                return new dalnerex.ad.bean.interstitial.MoPubInterstitialAd(mopubUnitId);
            case "unity":
                // unity ids are used as given, with no test swap and no filter.
                return new dalnerex.ad.bean.interstitial.UnityInterstitialAd(unitId);
            case "direct":
                // A direct interstitial requires a url; fallback defaults to false.
                String fileUrl = json.getString(AdConfigKeys.KEY_URL);
                boolean adFallback = json.optBoolean(AdConfigKeys.KEY_FALLBACK, false);
                DirectInterstitialAd directAd = new DirectInterstitialAd(unitId, fileUrl);
                directAd.setFallback(adFallback);
                ad = directAd;
                return ad;
            case "game":
                // The "game" platform under the interstitial type builds a web-based interstitial
                // and requires a url.
                String gameUrl = json.getString(AdConfigKeys.KEY_URL);
                return new WebInterstitialAd(unitId, gameUrl);
            default:
                return null;
        }
    }

    public final BaseNativeAd parseNative(JSONObject json) throws Exception {
        BaseNativeAd ad;
        String platformId = json.getString(AdConfigKeys.KEY_PLATFORM);
        String adId = json.getString(AdConfigKeys.KEY_UNIT_ID);
        switch (platformId) {
            case "am":
                String advancedNativeId = adId;
                // Unlike the other formats, the test id is used here even when the configured id
                // is empty.
                if (testMode) {
                    advancedNativeId = loadString(R.string.am_native_adv_test);
                }
                if (!testMode) {
                    if (matchesFilter(advancedNativeId)) {
                        ad = new AmNativeAd(advancedNativeId);
                        return ad;
                    }
                    return null;
                }
                ad = new AmNativeAd(advancedNativeId);
                return ad;
            case "direct":
                DirectNativeAd nativeAd = new DirectNativeAd(adId);
                // Title and description are required and throw when missing; every other field
                // falls back to an empty string or false.
                String title = json.getString(AdConfigKeys.KEY_TITLE);
                String description = json.getString(AdConfigKeys.KEY_DESCRIPTION);
                String imageUrl = json.optString(AdConfigKeys.KEY_IMAGE_URL);
                String iconUrl = json.optString(AdConfigKeys.KEY_ICON_URL);
                String targetApp = json.optString(AdConfigKeys.KEY_TARGET_APP);
                boolean fallback = json.optBoolean(AdConfigKeys.KEY_FALLBACK);
                String appUrl = json.optString(AdConfigKeys.KEY_URL);
                String adCall = json.optString(AdConfigKeys.KEY_CALL_TO_ACTION);
                String targetPackage = json.optString(AdConfigKeys.KEY_PACKAGE);
                nativeAd.setTitle(title);
                nativeAd.setDescription(description);
                nativeAd.setPackageName(targetPackage);
                nativeAd.setTargetApp(targetApp);
                nativeAd.setImageUrl(imageUrl);
                nativeAd.setAppUrl(appUrl);
                nativeAd.setCallToAction(adCall);
                nativeAd.setIconUrl(iconUrl);
                nativeAd.setFallback(fallback);
                ad = nativeAd;
                return ad;
            case "fb":
                // In test mode the id is prefixed with the test string and "#" even when empty, so
                // an empty id becomes the test string followed by "#".
                String source = testMode ? loadString(R.string.fb_native_test) + "#" + adId : adId;
                return new FbNativeAd(source);
            case "mp":
                if (!TextUtils.isEmpty(adId) && testMode) {
                    adId = loadString(R.string.mp_native_test);
                }
                return new MpNativeAd(adId);
            default:
                return null;
        }
    }

    public final BaseOpenAd parseAppOpen(JSONObject json) throws Exception {
        String platformId = json.getString(AdConfigKeys.KEY_PLATFORM);
        String unitId = json.getString(AdConfigKeys.KEY_UNIT_ID);
        // Only "am" yields an app-open ad; other platforms return null.
        if ("am".equals(platformId)) {
            if (!TextUtils.isEmpty(unitId) && testMode) {
                unitId = loadString(R.string.am_open_test);
            }
            if (testMode) {
                return new AmAppOpenAd(unitId);
            }
            if (matchesFilter(unitId)) {
                return new AmAppOpenAd(unitId);
            }
        }
        return null;
    }

    public final BaseRewardAd parseReward(JSONObject json) throws Exception {
        BaseRewardAd ad;
        String platformId = json.getString(AdConfigKeys.KEY_PLATFORM);
        String adId = json.getString(AdConfigKeys.KEY_UNIT_ID);
        switch (platformId) {
            case "am":
                String admobUnitId = adId;
                if (!TextUtils.isEmpty(admobUnitId) && testMode) {
                    admobUnitId = loadString(R.string.am_reward_test);
                }
                // Outside test mode the filter decides; a rejected id returns null.
                if (!testMode) {
                    if (matchesFilter(admobUnitId)) {
                        ad = new AmRewardAd(admobUnitId);
                        return ad;
                    }
                    return null;
                }
                ad = new AmRewardAd(admobUnitId);
                return ad;
            case "mp":
                String mopubUnitId = adId;
                if (!TextUtils.isEmpty(mopubUnitId) && testMode) {
                    mopubUnitId = loadString(R.string.mp_reward_test);
                }
                return new MpRewardAd(mopubUnitId);
            case "unity":
                // unity ids are used as given, with no test swap and no filter.
                return new dalnerex.ad.bean.reward.UnityRewardedAd(adId);
            default:
                return null;
        }
    }

    public final BaseAd parseAdEntry(JSONObject adJson) throws Exception {
        BaseAd ad = null;
        // The type string is compared exactly and case-sensitively; an unknown type leaves ad null
        // so the caller skips the entry.
        String format = adJson.getString(AdConfigKeys.KEY_TYPE);
        if (format.equals(AdConfigKeys.TYPE_NATIVE)) {
            ad = parseNative(adJson);
        } else if (format.equals(AdConfigKeys.TYPE_BANNER)) {
            ad = parseBanner(adJson);
        } else if (format.equals(AdConfigKeys.TYPE_INTERSTITIAL)) {
            ad = parseInterstitial(adJson);
        } else if (format.equals(AdConfigKeys.TYPE_REWARD)) {
            ad = parseReward(adJson);
        } else if (format.equals(AdConfigKeys.TYPE_APP_OPEN)) {
            ad = parseAppOpen(adJson);
        } else if (AdConfigKeys.TYPE_GAME.equals(format)) {
            ad = parseGameAd(adJson);
        } else if (AdConfigKeys.TYPE_REWARDED_INTERSTITIAL.equals(format)) {
            ad = parseAmInReward(adJson);
        }
        return ad;
    }

    public final void parseConfig(JSONObject json) throws Exception {
        // Read before the data check, so the timeout is updated even when the payload carries no
        // placements.
        this.timeoutMillis = json.optInt(AdConfigKeys.KEY_TIMEOUT, 10000);
        JSONObject dataJson = json.optJSONObject(AdConfigKeys.KEY_DATA);
        // A missing data object or placements array returns without touching the placements field,
        // keeping the previous list or null.
        if (dataJson == null) {
            return;
        }
        JSONArray placementListJson = dataJson.optJSONArray(AdConfigKeys.KEY_PLACEMENTS);
        if (placementListJson == null) {
            return;
        }
        // The list is replaced before the loop, so a reload discards the slots from an earlier
        // load.
        this.placements = new ArrayList<>();
        for (int i = 0; i < placementListJson.length(); i++) {
            // This read is outside the try, so a non-object element ends parsing with only the
            // placements gathered so far.
            JSONObject placementJson = placementListJson.getJSONObject(i);
            // Each placement is guarded separately; a failing one is logged and the others are
            // still added.
            try {
                AdSlot placement = parsePlacement(placementJson);
                if (placement != null) {
                    this.placements.add(placement);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void load(byte[] jsonBytes, boolean testMode) {
        try {
            // Set before decoding, so testMode changes even if the bytes turn out not to be valid
            // JSON.
            this.testMode = testMode;
            JSONObject json = new JSONObject(new String(jsonBytes, StandardCharsets.UTF_8));
            // A missing or non-integer code throws and is caught below; any code other than 200
            // leaves timeout and placements untouched.
            if (json.getInt("code") == 200) {
                parseConfig(json);
            }
        } catch (Exception e) {
            // All failures are only logged, so callers cannot tell a failed load from an empty one
            // except by inspecting placements.
            e.printStackTrace();
        }
    }

    public void setFilterKey(String filterKey) {
        // Must be called before load to affect parsing, because the filter is applied while the
        // entries are built, not later.
        this.filterKey = filterKey;
    }
}
