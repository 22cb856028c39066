/*
 * Holds the ad config's JSON field names and type values as static strings. Every one stays null
 * until init() assigns it, so any code that builds or reads config JSON with these keys, such as
 * the test helpers that put KEY_ID or TYPE_PLACEMENT, needs init() to have run first. Calling
 * init() again only reassigns the same values.
 */
package dalnerex.ads;

/**
 * The field names and type values of the ad config JSON (see assets/ad_config.json).
 */
public final class AdConfigKeys {
    /**
     * Static and non-final, so a read before init() yields null, and JSONObject.put with a null
     * name throws.
     */
    public static String KEY_ADS, KEY_CALL_TO_ACTION, KEY_DATA, KEY_DESCRIPTION, KEY_EXTRA, KEY_FALLBACK,
            KEY_GROUPS, KEY_ICON_URL, KEY_ID, KEY_IMAGE_URL, KEY_INTERVAL, KEY_MAX_TRY_COUNT, KEY_NAME,
            KEY_OFFSET, KEY_PACKAGE, KEY_PLACEMENTS, KEY_PLATFORM, KEY_RATES, KEY_SWITCHES, KEY_TARGET_APP,
            KEY_TIMEOUT, KEY_TITLE, KEY_TOKEN, KEY_TYPE, KEY_UNIT_ID, KEY_URL;
    public static String TYPE_APP_OPEN, TYPE_BANNER, TYPE_GAME, TYPE_INTERSTITIAL, TYPE_NATIVE, TYPE_PLACEMENT,
            TYPE_REWARD, TYPE_REWARDED_INTERSTITIAL;

    /**
     * Assigns every key and type at once; the config parser's lookups only match the JSON once
     * this has run.
     */
    public static void init() {
        KEY_ADS = "ads";
        KEY_CALL_TO_ACTION = "call_to_action";
        KEY_DATA = "data";
        KEY_DESCRIPTION = "description";
        KEY_EXTRA = "extra";
        KEY_FALLBACK = "fallback";
        KEY_GROUPS = "groups";
        KEY_ICON_URL = "icon_url";
        KEY_ID = "id";
        KEY_IMAGE_URL = "image_url";
        KEY_INTERVAL = "interval";
        KEY_MAX_TRY_COUNT = "max_try_count";
        KEY_NAME = "name";
        KEY_OFFSET = "offset";
        KEY_PACKAGE = "package";
        KEY_PLACEMENTS = "placements";
        KEY_PLATFORM = "platform";
        KEY_RATES = "rates";
        KEY_SWITCHES = "switches";
        KEY_TARGET_APP = "target_app";
        KEY_TIMEOUT = "timeout";
        KEY_TITLE = "title";
        KEY_TOKEN = "token";
        KEY_TYPE = "type";
        KEY_UNIT_ID = "unit_id";
        KEY_URL = "url";
        // The TYPE_ values are compared against an entry's "type" field, while TYPE_PLACEMENT
        // marks the placement objects themselves, as the tests' placement helper shows.
        TYPE_APP_OPEN = "app_open";
        TYPE_BANNER = "banner";
        TYPE_GAME = "game";
        TYPE_INTERSTITIAL = "interstitial";
        TYPE_NATIVE = "native";
        TYPE_PLACEMENT = "placement";
        TYPE_REWARD = "reward";
        TYPE_REWARDED_INTERSTITIAL = "rewarded_interstitial";
    }
}
