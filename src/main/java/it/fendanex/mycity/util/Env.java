/*
 * Central constants for the app: API roots and paths, preference keys, OAuth grant type names,
 * date patterns, tutorial keys, activity request codes, link relation names, intent extra keys,
 * and module ids with their icons and web slugs. Five values are not written here: the static
 * initializer loads a native library and fills those final fields from its native methods when the
 * class is initialized. Fields left non-final, such as the base URLs, endpoint paths, grant names
 * and the command extra key, can be reassigned at run time by any caller. The final fields stay
 * fixed once the class has loaded.
 */
package it.fendanex.mycity.util;

import it.fendanex.mycity.R;

public class Env {
    public static final String DIRECTORY = "MyCity";

    public static final String LOG_TAG = "MYCITY";
    /**
     * This final field has no initializer, so Java requires the static block below to assign it
     * exactly once; the same holds for GOOGLE_API_KEY and the three OAUTH_ fields that follow.
     */
    public static final String PREFERENCES_PASSWORD;

    public static final String GOOGLE_API_KEY;

    /**
     * Because these are not final, a caller can reassign them at run time, and any code that reads
     * them afterwards sees the new value; the endpoint paths begin with a slash.
     */
    public static String BASE_URL = "https://api.townhub.example/";
    public static String BASE_URL_INDEED = "https://api.indeed.com/";
    public static String ENDPOINT_PRIVACY = "/privacymobile";
    public static String ENDPOINT_USER_POLICY = "/note-legali";
    public static String ENDPOINT_RECOVERY_PASSWORD = "/password/reset";
    /**
     * These keys name entries in stored preferences, so renaming one makes values already saved
     * under the old name unreachable on installed devices.
     */
    public static final String PREFERENCE_KEY_TOKEN = "TOKEN";
    public static final String PREFERENCE_KEY_USER = "USER";
    public static final String PREFERENCE_KEY_IS_USER_GUEST = "IS_USER_GUEST";
    public static final String PREFERENCE_KEY_LAST_PRIVACY_ACCEPTED = "LAST_PRIVACY_ACCEPTED";
    public static final String PREFERENCE_KEY_CITY = "CITY";
    public static final String PREFERENCE_KEY_FCM_TOKEN = "FCM_TOKEN";
    public static final String PREFERENCE_KEY_MYCARD_FISCAL_CODE = "MYCARD_FISCAL_CODE";
    public static final String PREFERENCE_KEY_MYCARD_TYPE = "MYCARD_TYPE";
    public static final String PREFERENCE_KEY_MYCARD_SELLER = "MYCARD_SELLER";

    public static final String OAUTH_CLIENT_ID;
    public static final String OAUTH_CLIENT_SECRET;
    public static final String OAUTH_TOKEN_KEY;

    /**
     * These are the grant_type values defined by OAuth 2.0 for the password, client-credentials
     * and refresh-token grants.
     */
    public static String OAUTH_PASSWORD_GRANT = "password";
    public static String OAUTH_CLIENT_CREDENTIALS = "client_credentials";
    public static String OAUTH_REFRESH_TOKEN = "refresh_token";


    /**
     * Sent as strings in device registration: FCMNotificationService sends "2" when both scenario
     * resources are empty and "1" otherwise.
     */
    public static final String APP_TYPE_DEDICATA = "1";
    public static final String APP_TYPE_MULTICOMUNE = "2";
    public static final String PUSH_TYPE = "android";

    /**
     * Date-format letters: E is the short weekday, dd the two-digit day, MMM the short month name
     * and yyyy the four-digit year; the second pattern is a 24-hour timestamp with seconds.
     */
    public static final String PATTERN_DISPLAY_DAYOFWEEK_DAY_MONTH_YEAR = "E, dd MMM yyyy";
    public static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * Keys for stored theme colors (start, end and primary), the install flag and the app
     * background.
     */
    public static final String PREFERENCE_COLOR_START = "COLOR_START";
    public static final String PREFERENCE_COLOR_END = "COLOR_END";
    public static final String PREFERENCE_COLOR_PRIMARY = "COLOR_PRIMARY";
    public static final String PREFERENCE_INSTALL = "INSTALL";
    public static final String PREFERENCE_APP_BACKGROUND = "APP_BACKGROUND";

    /**
     * One key per tutorial, named after the section it belongs to.
     */
    public static final String TUTORIAL_INTRO = "TUTORIAL_INTRO";
    public static final String TUTORIAL_MYCARD = "TUTORIAL_MYCARD";
    public static final String TUTORIAL_REPORTS = "TUTORIAL_REPORTS";
    public static final String TUTORIAL_RECYCLING = "TUTORIAL_RECYCLING";
    public static final String TUTORIAL_SURVEYS = "TUTORIAL_SURVEYS";
    public static final String TUTORIAL_FORMS = "TUTORIAL_FORMS";
    public static final String TUTORIAL_COMPANIES = "TUTORIAL_COMPANIES";
    public static final String TUTORIAL_ASSOCIATIONS = "TUTORIAL_ASSOCIATIONS";
    public static final String TUTORIAL_AGENDA = "TUTORIAL_AGENDA";
    public static final String TUTORIAL_JOBS = "TUTORIAL_JOBS";

    /**
     * A request code tells a result callback which launch the result belongs to, so the ten codes
     * here are all distinct; AUTH and AUTH_SPID sit next to each other at 69 and 70, and every
     * value is below 65536.
     */
    public static final int REQUEST_CODE_AGENDA_DATETIME = 38;
    public static final int REQUEST_CODE_AUTH = 69;
    public static final int REQUEST_CODE_AUTH_SPID = 70;
    public static final int REQUEST_CODE_PICK_FILE = 39;
    public static final int REQUEST_CODE_TRANSACTION = 40;
    public static final int REQUEST_CODE_RADIUS = 22;
    public static final int REQUEST_CODE_SCAN = 42;
    public static final int REQUEST_CODE_SHARE = 545;
    public static final int REQUEST_CODE_PERMISSION = 334;
    public static final int REQUEST_CODE_SURVEY = 772;

    public static final String LINK_REL_ATTACHMENTS = "attachments";
    public static final String LINK_REL_POIS = "pois";
    public static final String LINK_REL_RELATED = "related";
    public static final String LINK_REL_GALLERY = "gallery";

    /**
     * This is the only intent extra key that is not final; if it is reassigned, a sender and a
     * receiver that read it at different times use different keys.
     */
    public static String INTENT_EXTRAS_COMMAND = "COMMAND";
    public static final String INTENT_EXTRAS_INDEX = "INDEX";
    public static final String INTENT_EXTRAS_DEEPLINK = "DEEPLINK";
    /**
     * FCMNotificationService puts the notification callback URL under this key on the intent that
     * opens DeeplinkActivity.
     */
    public static final String INTENT_EXTRAS_NOTIFICATION_CALLBACK = "NOTIFICATION_CALLBACK";
    public static final String INTENT_EXTRAS_MODULE = "MODULE";
    public static final String INTENT_EXTRAS_FISCAL_CODE = "FISCAL_CODE";
    public static final String INTENT_EXTRAS_RECYCLING_TYPE = "RECYCLING_TYPE";
    public static final String INTENT_EXTRAS_RADIUS = "RADIUS";
    public static final String INTENT_EXTRAS_SURVEY = "SURVEY";
    public static final String INTENT_EXTRAS_SURVEY_QUESTION = "SURVEY_QUESTION";
    public static final String INTENT_EXTRAS_SURVEY_IS_OPEN = "IS_OPEN";
    public static final String INTENT_EXTRAS_IMG_FULLSCREEN_MEDIAS = "MEDIAS";
    public static final String INTENT_EXTRAS_IMG_FULLSCREEN_URIS = "URIS";
    public static final String INTENT_EXTRAS_INFO = "INFO";
    public static final String INTENT_EXTRAS_AGENDA_SERVICE = "AGENDA_SERVICE";
    public static final String INTENT_EXTRAS_REQUEST_CODE = "REQUEST_CODE";
    public static final String INTENT_EXTRAS_MYCARD = "MYCARD";
    public static final String INTENT_EXTRAS_MYCARD_SELLER = "MYCARD_SELLER";

    /**
     * Each module has a numeric id and an _ICON drawable, and the web-backed modules also have a
     * _WEB slug. Several modules share ic_moduli_info or ic_moduli_comune. The ids are not
     * declared in numeric order: NEWS (15) follows EVENTS (16), and FINE_MANDATO (21) follows IUC
     * (23).
     */
    public static final int MODULE_CMS = 1;
    public static final int MODULE_CMS_ICON = R.drawable.ic_moduli_comune;
    public static final int MODULE_AMMINISTRAZIONE_TRASPARENTE = 2;
    public static final int MODULE_AMMINISTRAZIONE_TRASPARENTE_ICON = R.drawable.ic_moduli_comune;
    public static final String MODULE_AMMINISTRAZIONE_TRASPARENTE_WEB = "amministrazione-trasparente";
    public static final int MODULE_ALBO_PRETORIO = 3;
    public static final int MODULE_ALBO_PRETORIO_ICON = R.drawable.ic_moduli_info;
    public static final String MODULE_ALBO_PRETORIO_WEB = "albo-pretorio";
    public static final int MODULE_MODULISTICA = 4;
    public static final int MODULE_MODULISTICA_ICON = R.drawable.ic_moduli_info;
    public static final String MODULE_MODULISTICA_WEB = "modulistica";
    public static final int MODULE_REPORTS = 5;
    public static final int MODULE_REPORTS_ICON = R.drawable.ic_moduli_segnalazioni;
    public static final int MODULE_JOBS = 7;
    public static final int MODULE_JOBS_ICON = R.drawable.ic_moduli_lavoro;
    public static final int MODULE_PROCIV = 8;
    public static final int MODULE_PROCIV_ICON = R.drawable.ic_moduli_prociv;
    public static final int MODULE_ASSOCIATIONS = 9;
    public static final int MODULE_ASSOCIATIONS_ICON = R.drawable.ic_moduli_associazioni;
    public static final int MODULE_RECYCLING = 10;
    public static final int MODULE_RECYCLING_ICON = R.drawable.ic_moduli_rifiuti;
    public static final int MODULE_SURVEYS = 11;
    public static final int MODULE_SURVEYS_ICON = R.drawable.ic_moduli_sondaggi;
    public static final int MODULE_EVENTS = 16;
    public static final int MODULE_EVENTS_ICON = R.drawable.ic_moduli_eventi;
    public static final int MODULE_NEWS = 15;
    public static final int MODULE_NEWS_ICON = R.drawable.ic_moduli_notizie;
    public static final int MODULE_ALBUMS = 17;
    public static final int MODULE_ALBUMS_ICON = R.drawable.ic_moduli_album;
    public static final int MODULE_COMPANIES = 18;
    public static final int MODULE_COMPANIES_ICON = R.drawable.ic_moduli_attivita;
    public static final int MODULE_ELEZIONI = 22;
    public static final int MODULE_ELEZIONI_ICON = R.drawable.ic_moduli_info;
    public static final String MODULE_ELEZIONI_WEB = "elezioni";
    public static final int MODULE_IUC = 23;
    public static final int MODULE_IUC_ICON = R.drawable.ic_moduli_info;
    public static final String MODULE_IUC_WEB = "iuc";
    public static final int MODULE_FINE_MANDATO= 21;
    public static final int MODULE_FINE_MANDATO_ICON = R.drawable.ic_moduli_comune;
    public static final String MODULE_FINE_MANDATO_WEB = "fine-mandato";
    public static final int MODULE_BANDI = 24;
    public static final int MODULE_BANDI_ICON = R.drawable.ic_moduli_info;
    public static final String MODULE_BANDI_WEB = "bandi";
    public static final int MODULE_CONCORSI = 25;
    public static final int MODULE_CONCORSI_ICON = R.drawable.ic_moduli_info;
    public static final String MODULE_CONCORSI_WEB = "concorsi";
    public static final int MODULE_FORMS = 26;
    public static final int MODULE_FORMS_ICON = R.drawable.ic_moduli_istanze;
    public static final int MODULE_AGENDAS = 27;
    public static final int MODULE_AGENDAS_ICON = R.drawable.ic_moduli_agenda;
    public static final int MODULE_MYCARD = 28;
    public static final int MODULE_MYCARD_ICON = R.drawable.ic_moduli_mycard;

    /**
     * These five native methods are bound only after the library below is loaded; calling one
     * before that throws UnsatisfiedLinkError.
     */
    private static native String tokenKey();

    private static native String clientId();

    private static native String googleApiKey();

    private static native String clientSecret();

    private static native String preferencesPassword();

    static {
        // The library must load before any native call that follows. If loading fails, Env fails
        // to initialize, and later accesses that need initialization throw NoClassDefFoundError.
        System.loadLibrary("native");
        // Each final field gets its single assignment here; the native calls do not depend on one
        // another, so their order does not matter.
        PREFERENCES_PASSWORD = preferencesPassword();
        OAUTH_CLIENT_ID = clientId();
        OAUTH_CLIENT_SECRET = clientSecret();
        OAUTH_TOKEN_KEY = tokenKey();
        GOOGLE_API_KEY = googleApiKey();
    }

}
