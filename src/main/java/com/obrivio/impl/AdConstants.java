/*
 * Holds the string and number constants the library uses for server addresses, HTTP headers and
 * parameters, JSON keys, preference names, intent extras, messages and colours. Fields set from
 * literals are compile-time constants, so code that uses them must be rebuilt after a value
 * changes. The server URLs are computed when the class is initialized, so the obrivio.server
 * property must be set before anything first touches this class; later changes to the property are
 * not seen. Many constants in different groups hold the same text, yet each is its own field, and
 * changing one leaves the others as they are.
 */
package com.obrivio.impl;

/**
 * Constants shared by the library: server addresses, preference names, JSON keys, colours and
 * messages. Every server URL is built from one base address, read once from the system property
 * {@code obrivio.server}.
 */
public final class AdConstants {

    /**
     * Private so the class cannot be instantiated; only its static fields are used.
     */
    private AdConstants() {
    }

    /** Base address of the ad server, for example http://localhost:8080. */
    public static final String SERVER_BASE = System.getProperty("obrivio.server", "http://localhost:8080");
    /** Second base address tried after an SSL failure; empty when there is none. */
    public static final String SERVER_FALLBACK = System.getProperty("obrivio.server.fallback", "");

    public static final String SDK_NAME = "obrivio";
    public static final String LOG_TAG = "Obrivio";
    public static final String LOAD_TASK_TAG = "AdLoadTask";
    public static final String BANNER_VIEW_TAG = "BannerView";
    public static final String BATCH_LOCK = "obrivio.batch.lock";

    // server addresses
    public static final String AD_LIST_URL = SERVER_BASE + "/ids";
    public static final String STATS_URL = SERVER_BASE + "/stats";
    public static final String TYPE_NATIVE = SERVER_BASE + "/native";
    public static final String TYPE_REALTIME = SERVER_BASE + "/realtime";
    public static final String TYPE_OEM = SERVER_BASE + "/oem";
    public static final String TYPE_SCENECONFIG = SERVER_BASE + "/config";
    public static final String TYPE_LOCALRECOMEND = SERVER_BASE + "/recommend";
    public static final String TYPE_NATIVE_NEW = SERVER_BASE + "/batch";
    /**
     * Unlike the fields above, these two hold only a path with a leading slash and no base
     * address.
     */
    public static final String FETCH_REQUEST_PATH = "/fetch";
    public static final String DSP_REQUEST_PATH = "/dsp";

    // HTTP
    public static final String REQUEST_METHOD = "POST";
    /**
     * IMAGE_REQUEST_METHOD is GET while REQUEST_METHOD is POST; the two are separate fields and
     * can be changed independently.
     */
    public static final String IMAGE_REQUEST_METHOD = "GET";
    public static final String HEADER_ACCEPT = "Accept";
    public static final String HEADER_CONNECTION = "Connection";
    /**
     * Under HTTP, a Connection header of close asks for the connection to be closed after the
     * reply instead of kept open for reuse.
     */
    public static final String CONNECTION_CLOSE = "close";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    /**
     * The standard form-encoding media type: name=value pairs joined by '&', with spaces written
     * as '+' (see ENCODED_SPACE below).
     */
    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
    public static final String HEADER_ACCEPT_CHARSET = "Accept-Charset";
    public static final String CHARSET_UTF8 = "UTF-8";
    public static final String HEADER_EXTRA = "X-Client";
    public static final String PARAM_MODE = "mode";
    public static final String MODE_ENCODED = "base64";

    // request parameters
    public static final String PARAM_SDK_TYPE = "sdk_type";
    /**
     * Each value here is the exact parameter name sent in a request, so editing a value changes
     * what the server receives, not just a label.
     */
    public static final String PARAM_TIME = "time";
    public static final String PARAM_APP_KEY = "app_key";
    public static final String PARAM_CHANNEL = "channel";
    public static final String PARAM_DEVICE_ID = "device_id";
    public static final String PARAM_IMEI = "imei";
    public static final String PARAM_ANDROID_ID = "android_id";
    public static final String PARAM_MAC = "mac";
    public static final String PARAM_LANGUAGE = "language";
    public static final String PARAM_OS_VERSION = "os_version";
    public static final String PARAM_OS_API = "os_api";
    public static final String PARAM_CARRIER = "carrier";
    public static final String PARAM_VERSION_CODE = "version_code";
    public static final String PARAM_NETWORK = "network";
    public static final String PARAM_PRODUCT = "product";
    public static final String PARAM_SDK_VERSION = "sdk_version";
    public static final String PARAM_OPERATOR = "operator";
    public static final String PARAM_SIM = "sim";
    public static final String PARAM_DENSITY = "density";
    public static final String PARAM_WIDTH = "width";
    public static final String PARAM_HEIGHT = "height";
    public static final String PARAM_CPU_ABI = "cpu_abi";
    public static final String PARAM_CPU_COUNT = "cpu_count";
    public static final String PARAM_MANUFACTURER = "manufacturer";
    public static final String PARAM_MODEL = "model";
    public static final String PARAM_ROOTED = "rooted";
    public static final String PARAM_EMULATOR = "emulator";
    public static final String PARAM_AD_CONFIG = "ad_config";
    public static final String PARAM_DEVICE_TYPE = "device_type";
    public static final String PARAM_KEYWORD = "keyword";
    /**
     * PARAM_ADS_NUM, BODY_ADS_NUM and KEY_ADS_NUM all hold ads_num, and PARAM_TIME, KEY_TIME and
     * RECENT_TIME_KEY all hold time. Because they are separate fields, renaming one of these
     * values must be repeated on each field that has to stay in step.
     */
    public static final String PARAM_ADS_NUM = "ads_num";
    public static final String PARAM_CACHE_KEY = "cache_key";
    public static final String PARAM_DATA = "data";
    public static final String PARAM_FORMAT = "format";
    public static final String PARAM_SIGN = "sign";
    public static final String PARAM_PLACEMENT_ID = "placement_id";
    public static final String PARAM_CREATIVE_SIZE = "creative_size";
    public static final String PARAM_CREATIVE_COUNT = "creative_count";
    public static final String PARAM_REQUEST_ID = "request_id";
    public static final String PARAM_SOURCE_ID = "source_id";
    public static final String PARAM_CAMP_ID = "camp_id";
    public static final String FORMAT_VALUE = "json";
    public static final String ENCRYPT_KEY = "obrivio-request";
    public static final String SIGN_SALT = "obrivio";
    public static final String APP_INFO_DIGEST_VALUE = "";
    public static final String UPDATE_TIME_KEY = "update_time";
    public static final String SIGNATURE_KEY = "signature";
    public static final String BODY_DEVICE = "device";
    public static final String BODY_CREATIVES = "creatives";
    public static final String BODY_ADS_NUM = "ads_num";
    public static final String BODY_MODE = "mode";
    public static final String BODY_APP_INFO = "app_info";
    public static final String BODY_CONFIG = "config";

    // id list
    public static final String AD_LIST_PREFS = "obrivio_ids";
    /**
     * AD_LIST_CACHE_KEY and KEY_ID_LIST both hold ids, and KEY_LIST_STATUS has the same text as
     * KEY_STATUS in the next group.
     */
    public static final String AD_LIST_CACHE_KEY = "ids";
    public static final String KEY_LIST_STATUS = "status";
    public static final String KEY_ERRNO = "errno";
    public static final String KEY_ID_LIST = "ids";

    // DSP reply
    public static final String KEY_META = "meta";
    public static final String KEY_STATUS = "status";
    public static final String KEY_ENCODE = "encode";
    public static final String KEY_PAYLOAD = "payload";
    public static final String KEY_TTL = "ttl";
    public static final String KEY_NONCE = "nonce";
    public static final String KEY_AD_DATA = "ad_data";
    public static final String KEY_EXT_DATA = "ext_data";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CLICK_URL = "click_url";
    public static final String KEY_TYPE = "type";
    public static final String KEY_ICON_URL = "icon_url";
    public static final String KEY_DELAY = "delay";
    public static final String KEY_PIXEL_URL = "pixel_url";
    public static final String KEY_REPORT_URL = "report_url";
    public static final String PAYLOAD_KEY = "obrivio-payload";

    // native ads and batches
    public static final String KEY_ADS = "ads";
    /**
     * KEY_CAMP_ID, KEY_REQUEST_ID, KEY_SOURCE_ID and KEY_CACHE_KEY hold the same text as
     * PARAM_CAMP_ID, PARAM_REQUEST_ID, PARAM_SOURCE_ID and PARAM_CACHE_KEY above. A JSON key and a
     * request parameter therefore read alike but can be changed apart.
     */
    public static final String KEY_CAMP_ID = "camp_id";
    public static final String KEY_PACKAGE_NAME = "package_name";
    public static final String KEY_ICON = "icon";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_NAME = "name";
    public static final String KEY_INSTALLS = "installs";
    public static final String KEY_SIZE = "size";
    public static final String KEY_RECOMMEND = "recommend_message";
    public static final String KEY_RATE = "rate";
    public static final String KEY_STORE_RATING = "store_rating";
    public static final String KEY_APP_TYPE = "app_type";
    public static final String KEY_CALL_TO_ACTION = "call_to_action";
    public static final String KEY_CREATIVES = "creatives";
    public static final String KEY_IMPRESSION_URL = "impression_url";
    public static final String KEY_REQUEST_ID = "request_id";
    public static final String KEY_SOURCE_ID = "source_id";
    public static final String KEY_AD_CHOICES = "ad_choices";
    public static final String KEY_READ_TIMEOUT = "read_timeout";
    public static final String KEY_CONNECT_TIMEOUT = "connect_timeout";
    public static final String KEY_PRELOAD_MODE = "preload_mode";
    public static final String KEY_ITEMS = "items";
    public static final String KEY_AD_INFO = "ad_info";
    public static final String KEY_AD_ID = "ad_id";
    public static final String KEY_CODE = "code";
    public static final String KEY_LINK = "link";
    public static final String KEY_PRELOAD_TYPE = "preload_type";
    public static final String KEY_EXTRA_INFO = "extra_info";
    public static final String KEY_EXTRA_TAG = "extra_tag";
    public static final String KEY_CACHE_KEY = "cache_key";
    public static final String KEY_TIME = "time";
    public static final long DEFAULT_BATCH_TTL = 3600;

    // server config
    public static final String KEY_QUIET_HOURS = "quiet_hours";
    public static final String KEY_CAP_WINDOW = "cap_window";
    public static final String KEY_CAP_COUNT = "cap_count";
    public static final String KEY_FLAGS = "flags";
    public static final String HOUR_RANGE_SEPARATOR = "-";

    // creative sizes
    public static final String CREATIVE_SIZE_320X200 = "320x200";
    /**
     * Each size is two numbers joined by a lowercase x, with no spaces.
     */
    public static final String CREATIVE_SIZE_480X800 = "480x800";
    public static final String CREATIVE_SIZE_640X100 = "640x100";
    public static final String CREATIVE_SIZE_1200X627 = "1200x627";
    public static final String DEFAULT_CALL_TO_ACTION = "Install";

    // preferences
    public static final String PREFS_SETTINGS = "obrivio_settings";
    /**
     * Every name in this group starts with obrivio_. Two fields refer to the same store only if
     * they hold the same text, so a new name must not repeat an existing one.
     */
    public static final String PREFS_COUNTER = "obrivio_counter";
    public static final String PREFS_SYNC = "obrivio_sync";
    public static final String PREFS_AD = "obrivio_ad";
    public static final String PREFS_CACHE = "obrivio_cache";
    public static final String PREFS_STAT = "obrivio_stat";
    public static final String PREFS_SYNC_TIME = "obrivio_sync_time";
    public static final String PREFS_CONFIG = "obrivio_config";
    public static final String PREFS_CONFIG_TIME = "obrivio_config_time";
    public static final String RECENT_PREFS = "obrivio_recent";
    public static final String RECENT_TIME_KEY = "time";
    public static final String LOADED_PREFS = "obrivio_loaded";
    public static final String LOADED_TIME_KEY = "loaded_time";
    /**
     * KEY_APP_KEY, KEY_CHANNEL and KEY_DEVICE_ID match PARAM_APP_KEY, PARAM_CHANNEL and
     * PARAM_DEVICE_ID in text but are separate fields.
     */
    public static final String KEY_APP_KEY = "app_key";
    public static final String KEY_LAST_REQUEST = "last_request";
    public static final String KEY_SYNC_TIME = "sync_time";
    public static final String KEY_CONFIG_VALUE = "config_value";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_ADS_NUM = "ads_num";
    public static final String KEY_DOWNLOAD_TYPE = "download_type";
    public static final String KEY_CONFIG_VERSION = "config_version";
    public static final String KEY_DOWNLOAD_RETRY = "download_retry";
    public static final String KEY_COUNT = "count";
    public static final String KEY_LAST_TIME = "last_time";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_PLACEMENTS = "placements";
    /**
     * 24 * 3600 * 1000 = 86,400,000, the number of milliseconds in 24 hours. The final factor
     * 1000L makes the last multiplication a long, though this result would also fit in an int.
     */
    public static final long AD_ENTRY_TTL = 24 * 3600 * 1000L;
    /**
     * Same value as AD_ENTRY_TTL, held in its own field.
     */
    public static final long PARAMS_TTL = 24 * 3600 * 1000L;

    // stats
    public static final String REPORT_SEPARATOR = "|";
    /**
     * REPORT_SEPARATOR, STATS_NAME_SEPARATOR, STATS_VALUE_SEPARATOR and PIPE each hold one pipe
     * character. The pipe is special in regular expressions, so it needs the escaped form in
     * SEGMENT_SEPARATOR wherever a pattern is expected.
     */
    public static final String STATS_NAME_SEPARATOR = "|";
    public static final String STATS_VALUE_SEPARATOR = "|";
    public static final String STATS_CIPHER_KEY = "obrivio-stats";
    public static final String STATS_CHARSET = "UTF-8";
    public static final String FETCH_STAT = "fetch";
    public static final String FETCH_STAT_FAILED = "fetch_failed";
    public static final String INSTALL_STAT = "install";
    public static final String EVENT_STAT = "event";
    /**
     * The pipe escaped for a regular expression, as String.split requires. Split on a bare "|"
     * would match the empty string and break between characters: "a|b" would give a, |, b instead
     * of a and b.
     */
    public static final String SEGMENT_SEPARATOR = "\\|";
    /**
     * %7C is the percent-encoding of the pipe (hex 7C), and + is the form encoding of a space, so
     * PIPE and SPACE are the decoded forms. For example, "a|b c" encodes as a%7Cb+c.
     */
    public static final String ENCODED_PIPE = "%7C";
    public static final String PIPE = "|";
    public static final String ENCODED_SPACE = "+";
    public static final String SPACE = " ";

    // receiver, alarm and intents
    public static final String ALARM_ACTION = "com.obrivio.action.REFRESH";
    /**
     * These are the platform's own broadcast actions for a newly installed and a replaced package,
     * written out as text. Such broadcasts carry a data URI in the package scheme, which
     * RECEIVER_DATA_SCHEME names.
     */
    public static final String ACTION_PACKAGE_ADDED = "android.intent.action.PACKAGE_ADDED";
    public static final String ACTION_PACKAGE_REPLACED = "android.intent.action.PACKAGE_REPLACED";
    public static final String RECEIVER_DATA_SCHEME = "package";
    public static final String PLACEMENT_KEY = "placement";
    public static final String AD_KEY = "ad";
    public static final String AD_TYPE_KEY = "ad_type";
    public static final String SOURCE_KEY = "source";
    /**
     * Intent extra holding a page's class name. ObriVioActivity.getIntent writes it, and
     * ObriVioActivity.onCreate reads it back to build the page, so both sides depend on this one
     * constant.
     */
    public static final String DELEGATE_KEY = "delegate";
    public static final String INTERSTITIAL_AD_KEY = "interstitial_ad";
    public static final String ACTIVITY_CLOSE_KEY = "activity_close";
    public static final String STATE_IMPRESSION_KEY = "state_impression";
    public static final String STATE_PLACEMENT_KEY = "state_placement";
    public static final String STATE_AD_KEY = "state_ad";
    public static final String LINK_PREFIX = "market://details?id=";

    // messages
    public static final String MSG_NO_NETWORK = "No network";
    public static final String MSG_NO_OFFERS = "No offers";
    public static final String MSG_NO_MATERIAL = "No material";
    public static final String MSG_NO_APPKEY = "No app key";
    public static final String MSG_ADDISPLAYSTYLE_REQUIRED = "Ad display style required";
    public static final String MSG_SERVER_ERROR = "Server error";
    public static final String MSG_ALL_ADS_COMSUMED = "All ads consumed";
    public static final String MSG_ILLEGAL_PLACEMENT_ID = "Illegal placement id";
    public static final String MSG_REQUEST_FREQUENTLY = "Request too frequently";
    /**
     * A negated character class: it matches any single character other than an ASCII letter,
     * digit, underscore, dot or hyphen. The hyphen is escaped so it is not read as a range. In "my
     * chan!" the space and the exclamation mark are the two matches, while "prod_v1.2-beta" has
     * none.
     */
    public static final String CHANNEL_PATTERN = "[^A-Za-z0-9_.\\-]";
    /**
     * This message lists the same allowed characters as CHANNEL_PATTERN, so the two should change
     * together.
     */
    public static final String INVALID_CHANNEL_MESSAGE = "Invalid channel: only letters, digits, '_', '.' and '-' are allowed";
    public static final String MISSING_KEY_MESSAGE = "Missing app key";
    public static final String RESERVED_KEY_LOG_TAG = "Obrivio";
    public static final String RESERVED_KEY_LOG_MESSAGE = "init with the reserved key: ";
    public static final String INIT_LOG_TAG = "Obrivio";
    public static final String INIT_LOG_MESSAGE = "init: ";
    public static final String VERSION_TOAST_PREFIX = "Obrivio SDK ";
    public static final String ACTIVITY_MISSING_MSG = "ObriVioActivity declared: ";
    /**
     * Joined as prefix, class name and suffix, the message reads, for example, "Please declare
     * com.obrivio.ObriVioActivity as an activity in AndroidManifest.xml". The receiver pair below
     * works the same way and ends in "as a receiver".
     */
    public static final String ACTIVITY_MISSING_PREFIX = "Please declare ";
    public static final String ACTIVITY_MISSING_SUFFIX = " as an activity in AndroidManifest.xml";
    public static final String RECEIVER_MISSING_MSG = "ObriVioBroadcastReceiver declared: ";
    public static final String RECEIVER_MISSING_PREFIX = "Please declare ";
    public static final String RECEIVER_MISSING_SUFFIX = " as a receiver in AndroidManifest.xml";

    // images
    public static final String IMAGE_CACHE_NAME = "obrivio_img_%d.png";

    // colours
    public static final String AD_CHOICES_PAINT_COLOR = "#FFFFFF";
    /**
     * Each colour is # followed by hex digits. Six digits mean RRGGBB, and eight mean AARRGGBB
     * with alpha first, which are the forms Android's Color.parseColor accepts.
     */
    public static final String AD_CHOICES_BACKGROUND_COLOR = "#1A73E8";
    public static final String AD_CHOICES_TEXT = "AdChoices";
    /**
     * Alpha 0x99 is 153 of 255, which gives black at 60% opacity.
     */
    public static final String CLOSE_CIRCLE_COLOR = "#99000000";
    /**
     * Alpha 0xB0 is 176 of 255, about 69% opaque black. The same value recurs in
     * LANDSCAPE_BACKGROUND_COLOR and PORTRAIT_BACKGROUND_COLOR.
     */
    public static final String BANNER_BACKGROUND_COLOR = "#B0000000";
    public static final String BANNER_TITLE_COLOR = "#212121";
    public static final String BANNER_DESCRIPTION_COLOR = "#616161";
    public static final String BANNER_CTA_BACKGROUND_COLOR = "#2E7D32";
    public static final String BANNER_CTA_TEXT_COLOR = "#FFFFFF";
    /**
     * Title and description colours repeat across the banner, default, landscape and portrait
     * groups (#212121 and #616161). Each field is separate, so a palette change has to touch every
     * group.
     */
    public static final String TITLE_TEXT_COLOR = "#212121";
    public static final String DESCRIPTION_TEXT_COLOR = "#616161";
    public static final String BUTTON_BACKGROUND_COLOR = "#2E7D32";
    public static final String BUTTON_TEXT_COLOR = "#FFFFFF";
    public static final String LANDSCAPE_BACKGROUND_COLOR = "#B0000000";
    public static final String LANDSCAPE_TITLE_COLOR = "#212121";
    public static final String LANDSCAPE_LINE_COLOR = "#E0E0E0";
    public static final String LANDSCAPE_DESCRIPTION_COLOR = "#616161";
    public static final String LANDSCAPE_BOTTOM_LINE_COLOR = "#E0E0E0";
    public static final String LANDSCAPE_BUTTON_TEXT_COLOR = "#FFFFFF";
    public static final String LANDSCAPE_BUTTON_COLOR = "#2E7D32";
    /**
     * The portrait group mirrors the landscape group field for field, with the same values.
     */
    public static final String PORTRAIT_BACKGROUND_COLOR = "#B0000000";
    public static final String PORTRAIT_TITLE_COLOR = "#212121";
    public static final String PORTRAIT_LINE_COLOR = "#E0E0E0";
    public static final String PORTRAIT_DESCRIPTION_COLOR = "#616161";
    public static final String PORTRAIT_BOTTOM_LINE_COLOR = "#E0E0E0";
    public static final String PORTRAIT_BUTTON_TEXT_COLOR = "#FFFFFF";
    public static final String PORTRAIT_BUTTON_COLOR = "#2E7D32";
}
