/*
 * Holds the build-wide on/off switches that other framework code reads to decide whether a feature
 * path runs. Most switches are boolean literals, which Java treats as compile-time constants and
 * copies into every class that reads them. The rest are computed once, during class
 * initialization, from SemFloatingFeature, SemCscFeature, AppLockPolicy, Debug or FactoryTest, or
 * from switches declared above them. Several switches are derived from others, such as SAFE_DEBUG,
 * FW_SA_LOGGING, FW_MANAGE_AOD_POLICY and FW_LIMIT_WINDOW_COUNT. Static initialization runs top to
 * bottom, so a source must stay declared above the fields that copy it. A few fields are not final
 * and can be reassigned at runtime by any caller.
 */
package com.samsung.android.rune;

import android.os.Debug;
import android.os.FactoryTest;

import com.android.internal.app.AppLockPolicy;
import com.samsung.android.feature.SemCscFeature;
import com.samsung.android.feature.SemFloatingFeature;

/**
 * Every field is static and there are no methods, so the first read of any field runs the whole
 * initializer, including every feature-store lookup below, in one pass. If any of those calls
 * throws, the first reader gets an ExceptionInInitializerError, and later reads fail with
 * NoClassDefFoundError.
 */
public class CoreRune {
    private static final String TAG = "CoreRune";

    /**
     * Literal flags like this one are constant variables: javac copies the value into each caller
     * and may drop code under an if on a false constant. Changing one therefore takes effect only
     * after the classes that read it are recompiled.
     */
    public static final boolean SUPPORT_IMS = true;
    public static final boolean FEATURE_SF_EFFECTS = true;
    public static final boolean KEYGUARD_DISABLE_LOG = true;
    public static final boolean PAGEBOOST_ENABLED = false;

    public static final boolean DSS_ENABLED = true;
    public static final boolean VIRTUALSPACE_ENABLED = true;
    public static final boolean GALAXY_FRIENDS_ENABLED = true;

    public static final boolean PERFSYS_PREFERRED_APP_ENABLE = true;
    public static final boolean PERFSYS_IOP_ENABLE = true;

    public static final boolean PERFLOG_ENABLE = true;
    public static final boolean FW_ACTIVE_KEY = false;

    public static final String BIXBY_CONFIG_WINK_SERVICE = "com.samsung.android.bixby.agent/com.samsung.android.bixby.WinkService";
    public static final boolean SUPPORT_BIXBY = true;
    public static final boolean WEARABLE_HMT_ENABLED = true;
    public static final boolean BARTENDER_ENABLED = true;

    /**
     * Read once at class initialization with an empty default. The three FW_NAVBAR_* theme flags
     * further down search it as plain text, so it must stay declared above them; a static
     * initializer may not use a field declared later by its simple name.
     */
    private static final String FLOATING_FEATURE_NAVBAR = SemFloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_FRAMEWORK_CONFIG_NAVIGATION_BAR_THEME", "");
    /**
     * The parse makes this a runtime value rather than a compile-time constant: "6" parses to 6,
     * and 6 > 0 gives true. Callers read the field instead of having true copied in, and
     * FW_SELECTIVE_POKE_DRAW_LOCK copies this result.
     */
    public static final boolean FW_MANAGE_AOD_POLICY = Integer.parseInt("6") > 0;

    /**
     * Evaluated once at class load. The field is final, so it keeps whatever the first lookup
     * returned for the life of the process.
     */
    public static final boolean SEC_APP_PERMISSION_MONITOR_PORTING
            = SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_APP_PERMISSION_MONITOR");
    /**
     * Decided by one AppLockPolicy call during class initialization. Callers see that result, not
     * a fresh query.
     */
    public static final boolean SUPPORT_APPLOCK = AppLockPolicy.isSupportAppLock();

    /**
     * Source for FW_FORCE_DISPLAY_CUTOUT_MODE, MD_DEBUG_LOG, MD_DEX_EMULATOR and
     * FW_AMS_WHO_LET_THE_DOG_LOG. Because it comes from a method call, those four are runtime
     * values too, and they read false wherever semIsProductDev returned false.
     */
    public static final boolean SAFE_DEBUG = Debug.semIsProductDev();
    public static final boolean FW = true;

    /**
     * The MW_* literals below are independent of one another: a sub-switch such as MW_FREEFORM is
     * not forced off when MW is false, so callers that need both must test both.
     */
    public static final boolean MW = true;
    public static final boolean MW_FREEFORM = true;
    public static final boolean MW_SPLIT = true;
    public static final boolean MW_PIP = true;
    public static final boolean MW_MULTISTAR = true;
    /**
     * The MW_SIDE_SCREEN family is off as a set here. Turning on one sub-switch does not turn on
     * MW_SIDE_SCREEN or its siblings.
     */
    public static final boolean MW_SIDE_SCREEN = false;
    public static final boolean MW_SIDE_SCREEN_SYSTEMUI_VISIBILITY = false;
    public static final boolean MW_SIDE_SCREEN_TASK_SNAPSHOT = false;
    public static final boolean MW_SIDE_SCREEN_SLIDEOVER = false;
    public static final boolean MW_SIDE_SCREEN_MENU = false;
    public static final boolean MW_SIDE_SCREEN_MENU_EDIT_MODE = false;
    public static final boolean MW_CORE_STATE = true;
    public static final boolean MW_DYNAMIC_ENABLED = true;
    public static final boolean MW_TOUCH_REGION = true;
    public static final boolean MW_VISIBLE_TASK = true;
    public static final boolean MW_SUPPORT_MULTI_RESUME = true;
    public static final boolean MW_SUPPORT_SELECTIVE_MULTI_RESUME = true;
    public static final boolean MW_ADJUST_FOR_CLIPBOARD = true;
    public static final boolean MW_ANIMATION = true;
    public static final boolean MW_DENSITY_CHANGE = true;
    public static final boolean MW_SUPPORT_STAY_FOCUS_ACTIVITY = true;
    public static final boolean MW_EVENT_LISTENER = true;

    public static final boolean FW_FOLDER_TYPE_DUAL_LCD = false;
    public static final boolean FW_FOLDER_TYPE = true;
    public static final boolean FW_DUAL_FOLDER_NETWORK_KEY = false;
    public static final boolean FW_PHONE_FALLBACK_KEY = true;
    public static final boolean FW_AUDIO_SPEAKER_LR_SWITCHING = true;
    public static final boolean MW_SPLIT_NAVI_ALPHA = true;
    public static final boolean MW_FREEFORM_NAVI_ALPHA = true;
    public static final boolean MW_SPLIT_MINIMIZE_DARK_STATUSBAR = true;
    public static final boolean MW_SPLIT_SIP_LAYOUT = true;
    public static final boolean MW_FREEFORM_SIP_LAYOUT = true;
    public static final boolean FW_AVOID_DISPLAYING_STATUS_BAR_PANEL_FOR_ALL_USERS = true;
    public static final boolean FW_PREVENT_BUFFER_QUEUE_ABANDON_ON_PRESERVED_SURFACE = true;
    public static final boolean FW_IGNORE_SNAPSHOT_STARTING_WINDOW_IF_SIZE_CHANGED = true;
    public static final boolean FW_FORCED_DISPLAY_SIZE_DENSITY = true;
    public static final boolean FW_IGNORE_HOME_KEY_WHILE_DOZE_DREAM = true;
    public static final boolean FW_DIRECT_ACCESS = true;
    /**
     * Putting the literal first makes the comparison null-safe: if the lookup returns null, equals
     * yields false instead of throwing. The match is case-sensitive, unlike the equalsIgnoreCase
     * checks further down.
     */
    public static final boolean FW_VZW_SETUP_WIZARD = "VZW".equals(
            SemCscFeature.getInstance().getString("CscFeature_Framework_ConfigOpSetupWizard"));

    /**
     * TMO Support Device Reporting
     */
    public static final boolean FW_TMO_DEVICE_REPORTING = SemCscFeature.getInstance().getBoolean("CscFeature_Common_SupportDeviceReporting");
    public static final boolean SUPPORT_RLL = false;

    public static final boolean FW_BUG_FIX = true;

    public static final boolean SUPPORT_APP_DATA_CLEANER = true;
    public static final boolean SUPPORT_APP_CRASH_ANR_HISTORY = true;
    public static final boolean SUPPORT_UDS_FILE_SHARE = true;
    public static final boolean FW_FORCE_ENABLE_LOG = true;
    public static final boolean FW_GET_DISPLAY_INFO_USING_APP_TOKEN = true;
    /**
     * Comparing two identical literals yields true. Because equals is a method call, the field is
     * not a compile-time constant, and FW_HIGH_PERFORMANCE_MODE depends on it being set before its
     * own initializer runs.
     */
    public static final boolean FW_DYNAMIC_RESOLUTION_CONTROL = "WQHD,FHD,HD".equals("WQHD,FHD,HD");
    public static final boolean FW_TAKE_SCREENSHOT_TO_TARGET_WINDOW = true;
    public static final boolean MW_SPLIT_FREE_RESIZE_ZONE = true;
    public static final boolean FW_KILL_PACKAGE_PROCESSES_AND_ACTIVITIES = true;
    public static final boolean FW_KEEP_ALIVE_MOVED_BACKWARD_TASK = true;
    public static final boolean FW_VOICE_WAKE_UP = false;
    /**
     * Takes whatever FW_MANAGE_AOD_POLICY computed, which is true from the parse above. This works
     * only because that field is declared first.
     */
    public static final boolean FW_SELECTIVE_POKE_DRAW_LOCK = FW_MANAGE_AOD_POLICY;
    /**
     * Follows SAFE_DEBUG, so it is on only where Debug.semIsProductDev reported true at class
     * load.
     */
    public static final boolean FW_FORCE_DISPLAY_CUTOUT_MODE = SAFE_DEBUG;
    public static final boolean FW_TASK_WATCHER = true;
    public static final boolean FW_DISABLE_DRAG_CANCEL_ANIMATION = true;
    public static final boolean FW_INTERNAL_PRESENTATION_ONLY = true;

    public static final boolean SUPPORT_KNOX = true;
    public static final boolean KNOX_SUPPORT_SHARED_DEVICES = true;
    public static final boolean KNOX_SUPPORT_CUSTOMIZATION_SDK = true;
    public static final boolean KNOX_SUPPORT_MDM = true;

    public static final boolean SYSPERF_ACTIVITY_MANAGER_PERFORMANCE = true;
    public static final boolean SYSPERF_ACTIVITY_MANAGER_SLUGGISH = true;
    public static final boolean SYSPERF_ACTIVE_APP_LAUNCH = true;
    /**
     * Reads the same floating-feature key as FW_SA_LOGGING through a separate lookup. If the key
     * name changes, both lines need the same edit.
     */
    public static final boolean SYSPERF_SLUGGISH_BIGDATA_REPORT
            = SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE");
    public static final boolean FW_TRIPLE_TAP_POWER_LAUNCH_SAFETY_ASSURANCE = true;
    public static final boolean ODE_IGNORE_POWER_KEY_IN_ENCRYPTING = true;
    public static final boolean FW_REPORT_ERROR_TO_SAMSUNG_MEMBERS = true;
    public static final boolean FW_SET_SUB_LCD_PREFERRED_ROTATION_PORTRAIT = false;
    public static final boolean FW_SHOW_ALWAYS_ACTIVE_APP_LIST_POPUP = true;
    public static final boolean FW_KLMS_LICENSE_AGENT_DUMP_LOG = true;
    public static final boolean FW_APPCORE_LOGGING_TOOL = true;
    public static final boolean FW_DOUBLE_TAP_POWER_LAUNCH_CAMERA = true;

    public static final boolean FW_CUSTOM_BASIC_ANIMATION = true;
    public static final boolean FW_CUSTOM_BASIC_ANIMATION_WITH_DIM = true;
    public static final boolean MD_DISPLAY_LAYOUT = true;
    public static final boolean FW_USAGE_STATS_WATCHER = true;
    public static final boolean FW_META_KEY = true;

    /**
     * All four MD_WINNER_* switches are false, like MD_WINNER_WORKSPACE further down. They are
     * independent literals, so enabling one does not enable the others.
     */
    public static final boolean MD_WINNER_POC_SUB_DISPLAY  = false;
    public static final boolean MD_WINNER_COMPAT_MODE      = false;
    public static final boolean MD_WINNER_FOLDING_POLICY   = false;
    public static final boolean MD_WINNER_KEEP_DISPLAY     = false;

    /**
     * None of the MD_DEX_* or other MD_* switches is derived from MD here; each is set on its own.
     */
    public static final boolean MD = true;
    public static final boolean FW_NAVBAR_FORCE_IMMERSIVE_MODE = false;
    /**
     * A plain contains test with no delimiter parsing, so any value that includes the token
     * counts. For example, a theme value of "SupportForceTouch,SupportCustomBgColor" sets this
     * flag and FW_NAVBAR_CUSTOM_COLOR but leaves FW_NAVBAR_DEFAULT_LIGHT false.
     */
    public static final boolean FW_NAVBAR_FORCE_TOUCH = !FLOATING_FEATURE_NAVBAR.isEmpty() && FLOATING_FEATURE_NAVBAR.contains("SupportForceTouch");
    public static final boolean FW_NAVBAR_DEFAULT_LIGHT = !FLOATING_FEATURE_NAVBAR.isEmpty() && FLOATING_FEATURE_NAVBAR.contains("SupportLightNavigationBar");
    public static final boolean FW_NAVBAR_CUSTOM_COLOR = !FLOATING_FEATURE_NAVBAR.isEmpty() && FLOATING_FEATURE_NAVBAR.contains("SupportCustomBgColor");
    public static final boolean FW_REDUCED_ANIMATION = true;
    public static final boolean FW_STARTED_WAKING_UP_WITH_REASON = true;
    public static final boolean FW_REMOVE_REDUNDANT_UPDATE_OOM_ADJUST = true;
    public static final boolean FW_WAIT_OCCLUDING = true;
    public static final boolean FW_CUSTOM_STARTING_WINDOW = true;
    public static final boolean FW_CUSTOM_STARTING_WINDOW_USING_IMAGE = true;
    public static final boolean FW_CUSTOM_STARTING_WINDOW_USING_RES = true;
    public static final boolean FW_CUSTOM_STARTING_WINDOW_USING_RES_MASS = true;
    public static final boolean FW_CUSTOM_STARTING_WINDOW_USING_RES_REVERSE = true;
    public static final boolean FW_CUSTOM_STARTING_WINDOW_USING_RES_DEFAULT = true;

    public static final boolean FW_SUPPORT_RESUME_WHILE_PAUSING = true;

    public static final boolean FW_PROVIDE_PID_TO_SURFACE_FLINGER = true;

    public static final boolean MW_FREEFORM_MINIMIZE_CONTAINER = true;
    public static final boolean MW_FREEFORM_FORCE_HIDING = true;
    public static final boolean MW_FREEFORM_CORNER_GESTURE = true;
    public static final boolean FW_MOBILE_KEYBOARD = true;

    public static final boolean SYSTEM_SUSTAINED_PERFORMANCE = true;
    public static final boolean FW_IGNORE_PARENT_CROP = true;
    public static final boolean FW_SUPPORT_DELAYED_START_PROFILES_IN_USER = true;
    public static final boolean FW_SUPPORT_SHOW_RESCUE_PARTY_DIALOG = true;
    public static final boolean FW_SUPPORT_INSTALL_ISSUETRACKER_PROVIDER = true;
    /**
     * contains looks for the substring "touch_side". The literal holds "touch_rear" instead, so
     * this evaluates to false at class initialization, and as a method result it is not inlined
     * into callers.
     */
    public static final boolean FW_SIDE_TOUCH_FINGERPRINT = "google_touch_rear_land,swipe_enroll,navi=1".contains("touch_side");

    public static final boolean FW_OBSERVING_DIFFERENT_HDMI_PATH_ACCORDING_TO_CHIPSET = true;
    public static final boolean MW_FREEFORM_BOUNDS_POLICY = true;
    public static final boolean MW_FREEFORM_MIN_MAX_BOUNDS_METADATA_POLICY = true;
    public static final boolean MW_FREEFORM_LAUNCH_POLICY = true;
    public static final boolean MW_SPLIT_PAIR_APPS = true;
    public static final boolean MW_SPLIT_SNAP_WINDOW = true;
    public static final boolean MD_DEX_LABS_POLICY = true;
    public static final boolean MD_DEX_MODE_SWITCH = true;
    public static final boolean MD_DEX_CONFIG_MANAGEMENT = true;
    public static final boolean MD_DEX_POWER_MANAGEMENT = true;
    public static final boolean MD_DEX_METADATA_PRIMARY_DISPLAY = true;
    public static final boolean MD_DEX_METADATA_KEEP_PROCESS_ALIVE = true;
    public static final boolean FW_PORTRAIT_WALLPAPER = true;
    public static final boolean MW_SPLIT_DISMISS_BEHAVIOR = true;
    public static final boolean MW_SPLIT_MINIMIZE_ANIMATION = true;
    public static final boolean FW_LOCK_CURRENT_ROTATION = true;

    /**
     * functional common region
     */
    public static final boolean FW_ACCESSIBILITY_SHORTCUT = true;
    /**
     * Most entries in this region are true literals. The exceptions are the false literals and
     * FW_SET_DRAWS_SYSTEM_BAR_BACKGROUNDS_IN_FACTORY_MODE, which is computed.
     */
    public static final boolean FW_ACCESSORY_KEYBOARD = true;
    public static final boolean FW_ACTIVITY_CONTROLLER_LOG = true;
    public static final boolean FW_ADAPTIVE_DISPLAY_CUTOUT = true;
    public static final boolean FW_ADJUST_WINDOW_OFFSET_FOR_MOTION_EVENT = true;
    public static final boolean FW_ANY_KEY_MODE = true;
    public static final boolean FW_AOD_QUICK_ACCESS = true;
    public static final boolean FW_APP_TRANSITION_IGNORE_UNKNOWN_APPS = true;
    public static final boolean FW_BROADCAST_LOGS = true;
    public static final boolean FW_BROADCAST_LOGS_TO_DROPBOX = true;
    public static final boolean FW_CAMERA_TORCH = false;
    public static final boolean FW_CLIPBOARD = true;
    public static final boolean FW_CONVENTIONAL_MODE = true;
    public static final boolean FW_CORE_STATE = true;
    public static final boolean FW_COVER = true;
    public static final boolean FW_DECOR_ROUNDED_CORNER = true;
    public static final boolean FW_DECOR_ROUNDED_CORNER_FOR_LETTERBOX = true;
    public static final boolean FW_DELETE_USAGE_STATS = true;
    public static final boolean FW_DOUBLE_TAP_HOME_LAUNCH_CAMERA = true;
    public static final boolean FW_DOUBLE_TAP_HOME_LAUNCH_SVOICE = true;
    public static final boolean FW_DOUBLE_TAP_POWER_CURTAIN_MODE = true;
    public static final boolean FW_DO_NOT_SHOW_NFC_AID = true;
    public static final boolean FW_DVFS_BOOSTER = true;
    public static final boolean FW_EASY_MODE = true;
    public static final boolean FW_EDGE_SCREEN = true;
    public static final boolean FW_FACTORY_TEST = true;
    public static final boolean FW_FAKE_FOCUSED_WINDOW = true;
    public static final boolean FW_FAKE_MENU_KEY = true;
    public static final boolean FW_FINGER_PRINT = true;
    public static final boolean FW_FORCE_LAUNCH_WINDOWING_MODE = true;
    public static final boolean FW_GAME_TOOLS = true;
    public static final boolean FW_HANDLE_ORIENTATION_BY_PROXIMITY_SENSOR = true;
    public static final boolean FW_INTERACTION_CONTROL = true;
    public static final boolean FW_INPUT_METHOD_ORDERED_TARGET = true;
    public static final boolean FW_KEYGUARD_GOING_AWAY_SHORT_ANIMATION = true;
    public static final boolean FW_KEY_COMBINATION = true;
    public static final boolean FW_KEY_MULTI_TAP = true;
    public static final boolean FW_LOCALE_CHANGED_HISTORY = true;
    public static final boolean FW_LOCK_TASK_MODE_PINNED = true;
    public static final boolean FW_LOGGING_AM_REQUESTED_ORIENTATION = true;
    public static final boolean FW_METADATA_COLLECTOR = true;
    public static final boolean FW_MHS_DONGLE = false;
    public static final boolean FW_MIRROR_LINK = true;
    public static final boolean FW_NOTIFY_CP_FOLDER_STATE_CHANGED = false;
    public static final boolean FW_ONE_HAND_OPERATION = true;
    public static final boolean FW_PRE_BOOT_COMPLETED = true;
    public static final boolean FW_PREMIUM_WATCH = false;
    public static final boolean FW_POWER_END_CALLS = true;
    public static final boolean FW_QUICK_DIAL = false;
    public static final boolean FW_RECENTS = true;
    public static final boolean FW_REMOTE_ANIMATION_WITH_WALLPAPER = true;
    public static final boolean FW_REMOTE_WINDOW_ANIMATION = false;
    public static final boolean FW_SCREENSHOT = true;
    public static final boolean FW_SCREENSHOT_BIXBY = true;
    public static final boolean FW_SCREENSHOT_DESKTOP = true;
    public static final boolean FW_SCREENSHOT_PALM_SWIPE = true;
    public static final boolean FW_SEC_CAR_MODE = true;
    public static final boolean FW_SEC_HAPTIC_FEEDBACK = true;
    public static final boolean FW_SEC_KEY_SOUND_CONCEPT = true;
    public static final boolean FW_SEC_UNDEFINED_KEY_CONCEPT = true;
    public static final boolean FW_SEND_APP_SYSTEM_KEY = true;
    public static final boolean FW_SEPARATE_TOAST_TOKEN = true;
    /**
     * Factory mode is sampled once through FactoryTest.isFactoryMode when the class initializes. A
     * later change of mode is not reflected in this final field.
     */
    public static final boolean FW_SET_DRAWS_SYSTEM_BAR_BACKGROUNDS_IN_FACTORY_MODE = FactoryTest.isFactoryMode();
    public static final boolean FW_SET_MAX_SNAPSHOT_CACHE = true;
    public static final boolean FW_SUPPORT_API_GET_REQUESTED_ORIENTATION_BY_TASKID = true;
    public static final boolean FW_SUPPORT_API_GET_RESUMED_TASK_THUMBNAIL = true;
    public static final boolean FW_SUPPORT_API_QUERY_REGISTRED_RECEIVER_PACKAGES = true;
    public static final boolean FW_SUPPORT_DISMISS_USER_SWITCHING_DIALOG = true;
    public static final boolean FW_SUPPORT_PERSISTENT_DOWNLOADABLE = true;
    public static final boolean FW_SUPPORT_SINGLE_SKU = true;
    public static final boolean FW_SUPPORT_SURVIVAL_TICKET_IN_RESOLUTION_CHANGING = true;
    public static final boolean FW_SYNCHRONIZED_IM_ANIMATION = false;
    public static final boolean FW_SYSTEM_TIMEOUT_ADJUST = true;
    public static final boolean FW_SYSTEM_UI_VISIBILITY_LOG = true;
    public static final boolean FW_RINGER_MODE = true;
    public static final boolean FW_SMART_EDGE_ZONE = true;
    public static final boolean FW_SPEN = true;
    public static final boolean FW_TORCH_LIGHT = false;
    public static final boolean FW_UPDATE_SCREENSHOT_POLICY = true;
    public static final boolean FW_USER_KEY = true;
    public static final boolean FW_VOICE_ASSISTANT = true;
    public static final boolean FW_VOLUME_UP_ANSWER_CALL = true;
    public static final boolean FW_SAFE_MODE = true;
    public static final boolean FW_SCREENSHOT_HELP_GUIDE = true;
    public static final boolean FW_SCREENSHOT_QUICK_PANEL = true;
    public static final boolean FW_RELEASE_DVFS_LOCK_OF_OVERSCROLLER = true;

    /**
    /** Carrier feature
    **/
    public static final boolean FW_TPHONE_RELAX_MODE = "tphone".equalsIgnoreCase(SemCscFeature.getInstance().getString("CscFeature_Setting_ConfigOperatorCallService"));
    public static final boolean FW_DC_MOTOR_HAPTIC_BY_SYSTEM_UI = SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_COMMON_SUPPORT_DC_MOTOR_HAPTIC");

    /**
     * Common
     */
    public static boolean FW_LIMIT_WINDOW_COUNT = true;
    /**
     * These two are not final. They copy FW_LIMIT_WINDOW_COUNT once at initialization, so
     * assigning FW_LIMIT_WINDOW_COUNT later does not change them and each must be set on its own.
     * Because they are not constants, callers read the current value on every use.
     */
    public static boolean FW_LIMIT_SYSTEM_WINDOW_COUNT_PER_SESSION = FW_LIMIT_WINDOW_COUNT;
    public static boolean FW_LIMIT_CHILD_WINDOW_COUNT_PER_APP_TOKEN = FW_LIMIT_WINDOW_COUNT;
    /**
     * Also non-final, so any code in the process can switch it at runtime, and readers see the
     * change.
     */
    public static boolean FW_TOO_MANY_SURFACES_EXCEPTION_BY_SURFACE_FLINGER = true;

    /**
     * The && short-circuits, so the floating-feature lookup runs only when
     * FW_DYNAMIC_RESOLUTION_CONTROL is true. The literal-first equals is null-safe and
     * case-sensitive, so only an exact "HIGH" enables it. The field is not final and can be
     * reassigned after initialization.
     */
    public static boolean FW_HIGH_PERFORMANCE_MODE = FW_DYNAMIC_RESOLUTION_CONTROL
            && "HIGH".equals(SemFloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_COMMON_CONFIG_DEF_PERFORMANCE_MODE"));

    public static final boolean FW_PTT_KEY_BELL_OPERATOR = false;

    public static final boolean FW_POWER_OFF_NO_CONFIRM = false;
    public static final boolean FW_RESTRICTED_INPUT_IN_LDU = "".contains("RestrictedInput");
    /**
     * Source for MW_FREEFORM_USAGE_LOGGING, MW_SPLIT_USAGE_LOGGING and MD_DEX_USAGE_LOGGING, which
     * copy this value. It must stay declared above them.
     */
    public static final boolean FW_SA_LOGGING = SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE");
    public static final boolean FW_EMERGENCY_MODE = SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_COMMON_SUPPORT_SAFETYCARE");
    public static final boolean FW_ULTRA_POWER_SAVING_MODE = SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_COMMON_SUPPORT_ULTRA_POWER_SAVING");
    public static final boolean FW_BATTERY_CONVERSING_MODE = SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_COMMON_SUPPORT_BATTERY_CONVERSING");
    /**
     * Case-insensitive match. It is null-safe because the literal is the receiver of
     * equalsIgnoreCase.
     */
    public static final boolean FW_TRIPLE_TAP_POWER_LAUNCH_PANIC_CALL = "PanicMode".equalsIgnoreCase(
            SemCscFeature.getInstance().getString("CscFeature_Framework_ConfigActionForMultiPowerPress"));
    /**
     * Read once from the SemCscFeature store. Unlike the string checks above, the store answers
     * the boolean directly, with no text comparison here.
     */
    public static final boolean FW_FIFTH_TAP_POWER_LAUNCH_ONE_TOUCH_REPORT = SemCscFeature.getInstance()
            .getBoolean("CscFeature_Common_EnableOneTouchReport");

    /**
     * MultiWindow Region
     */
    public static final boolean MW_FREEFORM_USAGE_LOGGING = FW_SA_LOGGING;
    /**
     * Copied from FW_SA_LOGGING at initialization, like the freeform switch above it. The two can
     * differ only if one line is edited.
     */
    public static final boolean MW_SPLIT_USAGE_LOGGING    = FW_SA_LOGGING;
    public static final boolean MW_SIDE_SCREEN_SHOW_DIVIDER = false;
    public static final boolean MW_FREEFORM_ANIMATION = true;
    public static final boolean MW_FREEFORM_IGNORE_PARENT_CROP = true;
    public static final boolean MW_FREEFORM_FIX_FOR_THIRD = true;
    public static final boolean MW_FREEFORM_GUIDE_RESIZE = true;
    public static final boolean MW_FREEFORM_ROUND_EFFECT = true;
    public static final boolean MW_FREEFORM_SYSTEMUI_VISIBILITY = true;
    public static final boolean MW_FREEFORM_MAX_VISIBLE_COUNT = true;
    public static final boolean MW_FREEFORM_GHOST_MODE = true;
    public static final boolean MW_FREEFORM_ADJUSTMENT_FOR_POINTER_INPUT = true;
    public static final boolean MW_FREEFORM_ORDER = true;

    public static final boolean FW_ADJUST_TASK_SNAPSHOT_CONVENTIONAL_MODE = true;

    /**
     * MD Region
     */
    public static final boolean MD_DEBUG_CODE = true;
    public static final boolean MD_EXTENSION = true;
    public static final boolean MD_WINNER_WORKSPACE = false;
    public static final boolean MD_DEX = true;
    public static final boolean MD_DEX_APP_MAX_COUNT = true;
    public static final boolean MD_DEX_COMPAT_MODE = true;
    public static final boolean MD_DEX_BACK_KEY_MANAGEMENT = true;
    public static final boolean MD_DEX_STACK_ORDERING = true;
    public static final boolean MD_DEX_DISPLAY_CHOOSER = true;
    public static final boolean MD_DEX_NO_NAVBAR_BACKGROUND = true;
    public static final boolean MD_DEX_COMPAT_CONFIG_ADJUSTMENT = true;

    public static final boolean MD_DEX_COMPAT_LAYOUT = true;
    public static final boolean MD_DEX_COMPAT_BOUNDS_POLICY = true;
    public static final boolean MD_DEX_ANIMATION = true;
    /**
     * Debug logging for this region follows SAFE_DEBUG and is evaluated at class load rather than
     * inlined into callers.
     */
    public static final boolean MD_DEBUG_LOG = SAFE_DEBUG;
    public static final boolean MD_PROCESS_DISPLAY_ADJUSTMENT = true;
    public static final boolean MD_DEX_COMPAT_TRANSLATOR = true;
    public static final boolean MD_DEX_FORCED_SNAPSHOT = true;
    public static final boolean MD_DEX_ANIMATION_FROM_TASKBAR = true;
    public static final boolean MD_DEX_TOAST_LAUOUT_IN_TASK = true;

    public static final boolean MD_DEX_POINTER_ICON = true;
    public static final boolean MD_DEX_SIP_POLICY = true;
    public static final boolean MD_DEX_LAUNCH_POLICY = true;
    public static final boolean FW_BOOT_PROGRESS_LOG = true;
    public static final boolean MD_DEX_WORKSPACE_MANAGEMENT = true;
    public static final boolean MD_DEX_IMMERSIVE = true;
    public static final boolean MD_DEX_COMPAT_DECOR_CAPTION_WIN = true;
    public static final boolean MW_SPLIT_GUIDEVIEW = true;
    public static final boolean MW_SPLIT_DIVIDER_HANDLEVIEW = true;
    public static final boolean MW_SPLIT_DIVIDER_MINIMIZE_CLOSE = true;
    public static final boolean MW_SPLIT_ENSURE_DOCK = true;
    public static final boolean MW_SPLIT_FLEXIBLE_SNAP_ALGORITHM = true;
    public static final boolean MD_DEX_TOUCHPAD = true;
    public static final boolean MD_DEX_BOUNDS_POLICY = true;
    public static final boolean MD_DEX_MINIMIZE_TOGGLE = true;
    public static final boolean MD_DEX_TASK_POSITIONING = true;
    public static final boolean MD_ACTIVITY_LAUNCH = true;
    public static final boolean MD_RUNTIME_ENTRY_POINT = true;
    /**
     * Besides MD_WINNER_WORKSPACE, this is the only false literal in the region. The other entries
     * are true literals or copy SAFE_DEBUG or FW_SA_LOGGING.
     */
    public static final boolean MD_MULTIPLE_BUILT_IN_DISPLAY = false;
    public static final boolean MD_DEX_EXTENSION = true;
    public static final boolean MD_ATTRIBUTE_CACHE_EXTENSION = true;
    public static final boolean MD_DEX_COMPAT_BACKGROUND = true;
    /**
     * Follows FW_SA_LOGGING, the same as the multi-window usage-logging switches.
     */
    public static final boolean MD_DEX_USAGE_LOGGING = FW_SA_LOGGING;
    public static final boolean MD_DEX_META_KEY = true;
    /**
     * Also tied to SAFE_DEBUG, so it is false wherever semIsProductDev returned false.
     */
    public static final boolean MD_DEX_EMULATOR = SAFE_DEBUG;
    public static final boolean MD_DEX_SUPPORT_SYSTEMUI_FEATURE = true;
    public static final boolean MD_DEX_PROCESS_KILL = true;
    public static final boolean MD_VIRTUAL_DISPLAY_MIRRORING = true;
    public static final boolean MD_DISPLAY_FOCUS = true;

    /**
     * Samsung Navibar
     */
    public static final boolean FW_NAVBAR_GESTURE = true;
    /**
     * This and the switches around it are literals. FW_NAVBAR_FORCE_TOUCH, FW_NAVBAR_DEFAULT_LIGHT
     * and FW_NAVBAR_CUSTOM_COLOR above come from the theme string instead, and the two groups are
     * not linked.
     */
    public static final boolean FW_NAVBAR_ONLY_MOVABLE_ON_PHONE = true;
    public static final boolean FW_NAVBAR_SEC_IMMERSIVE_CONFIRMATION = true;
    public static final boolean FW_NAVBAR_SEC_OPACITY_MODE = true;

    public static final boolean FW_NOTIFY_TO_STOP_RENDERING_TO_CHILDREN = true;
    public static final boolean FW_NOTIFY_TO_STOP_RENDERING_TO_CHILDREN_FOR_SYSTEM_WINDOW = true;
    public static final boolean FW_REMOTE_ANIMATION_WITH_REQUESTED_WINDOW = true;

    public static final boolean FW_SUPPORT_FORCE_STOP_WHEN_SUSPENDED = true;

    /**
     * Samsung Pay
     */
    public static final boolean FW_SAMSUNG_PAY_INFO_TO_NAVBAR_GESTURE_HANDLER = true;

    /**
     * A literal, independent of the navbar-gesture switch declared just above it. Callers that
     * need both must check both.
     */
    public static final boolean FW_SAMSUNG_PAY = true;

    public static final boolean FW_ADJUST_TASK_SNAPSHOT_FOR_DISPLAY_CUTOUT = true;
    /**
     * The FW_CONVENTIONAL_MODE_* refinements are separate literals from FW_CONVENTIONAL_MODE
     * declared earlier, and none is derived from it.
     */
    public static final boolean FW_CONVENTIONAL_MODE_GUI = true;
    public static final boolean FW_CONVENTIONAL_MODE_ALIGN_DISPLAY_CUTOUT = true;
    public static final boolean FW_CONVENTIONAL_MODE_FOR_DISPLAY_CUTOUT = true;
    public static final boolean FW_CONVENTIONAL_MODE_CENTER_ALIGN = true;
    public static final boolean FW_CONVENTIONAL_MODE_GUI_FOR_COLOR_VIEW = true;
    public static final boolean FW_CONVENTIONAL_MODE_GUI_SHOW_BAR = true;

    public static final boolean FW_APPLY_ADJUST_RESIZE_SOFT_INPUT_ON_FULLSCREEN_WINDOW = true;
    public static final boolean FW_SLEEP_TOKEN_UPDATE_ONLY_WHEN_KEYGUARDSTATE_CHANGED = true;

    public static final boolean FW_SEP_THINGS_FOR_WINDOW_MANAGER = true;
    public static final boolean FW_SEP_VIEW_DEBUG_LOGGING = true;

    public static final boolean FW_MANAGE_IMMERSIVE_POLICY_CONTROL = true;
    public static final boolean FW_MANAGE_SHOW_WHEN_LOCKED_POLICY = true;

    public static final boolean FW_PREVENT_WAKING_UP_BY_EDGE_LIGHTING = true;

    public static final boolean FW_DISABLE_TASK_SNAPSHOT_STARTING_WINDOW = true;
    public static final boolean FW_DEFER_TO_RESET_UNTIL_ALL_ANIMATIONS_FINISHED = true;
    public static final boolean FW_PREVENT_TO_DESTROY_LEASH_FROM_GC_SUDDENLY = true;
    public static final boolean FW_PREVENT_TO_DESTROY_LEASH_FROM_OTHER_SIDE = true;
    public static final boolean FW_SUPPORT_LOCK_TASK_MODE_CALLBACK = true;

    public static final boolean MW_SPLIT_FOCUSED_FRAMEVIEW = true;

    public static final boolean FW_TEMPORARY_LOG = true;

    /**
     * A true literal, so this log switch is on in every build of this source, unlike the
     * SAFE_DEBUG-driven switch that follows.
     */
    public static final boolean FW_AMS_DEBUG_LOG = true;

    /**
     * WHO LET THE DOG
     */
    public static final boolean FW_AMS_WHO_LET_THE_DOG_LOG = SAFE_DEBUG;

    /**
     * Also a literal, so it does not follow SAFE_DEBUG the way the preceding switch does.
     */
    public static final boolean FW_GATE_MESSAGE_LOG = true;

    /**
     * These temporary-log switches are compile-time constants. Turning one off takes effect only
     * after the classes that read it are recompiled.
     */
    public static final boolean FW_TEMPORARY_LOG_FOR_SOLVING_SURFACE_IS_NOT_VALID = true;
    public static final boolean FW_TEMPORARY_LOG_FOR_SOLVING_NATIVE_CREATE_EXCEPTION = true;
    /**
     * Like most entries here, a constant copied into readers at compile time rather than read from
     * this class at runtime.
     */
    public static final boolean FW_APPLICATION_ENTER_VI = true;

}
