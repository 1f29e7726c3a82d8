/*
 * Gathers the app's build flags, SKU checks, screen-launch helpers and every value kept in the
 * default SharedPreferences behind static methods. Each getter fetches the default preferences
 * through CustomApplication's context and reads one key with a fallback. For list-style settings,
 * the getter parses the stored string into an int, which other methods map to audio streams,
 * intervals or display names through paired string-array resources. Setters write one key and call
 * commit, so the value is on disk when they return. The only fields are static finals, so calls
 * need no order, but every preference or resource read needs CustomApplication.getContext() to
 * return a usable context.
 */
package airborne.cfhalloween;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps all of the shared prefs and some related methods in one place
 */
public class Prefs {

    /*
     * ****************************************************************************** * DEBUGGING
     * VARIABLES
     * ******************************************************************************
     */
    // Master debugging flags. In checkin, make MASTER_DEBUG to FALSE
    // For any logs related to this project, always put it on an if statement
    // related to use
    private static final String PROJECT_LOGCAT_PREFIX = "CF_HWN-";
    /**
     * Being compile-time constants, these flags let javac drop the body of an if that tests them
     * while they are false, and flipping one needs a rebuild.
     */
    public static final boolean MASTER_DEBUG = false;
    // Adds and removes features that are meant to help during debugging, but
    // should be removed in a released version
    public static final boolean ENABLE_TESTING_FEATURES = false;
    /**
     * Fixed at false in this build, like the flags above; no method in this class reads them.
     */
    public static final boolean SHOW_FPS = false;
    public static final boolean SHOW_DRAW_CALLS = false;
    public static final boolean EMULATE_FORCE_PORTRAIT = false;
    /**
     * Only the raw resource id is held here; nothing in this class opens or parses the resource.
     */
    public static final int SOUND_LIST_JSON_RAW = R.raw.sound_list; 	
    /*
     * ****************************************************************************** SKU NAMES
     */
    public static final String SKU_MK = "mk"; // Handset, sold via google
                                              // play (market), packaged with
                                              // support for in-app billing
    public static final String SKU_VZ = "vz"; // Handset, sold via VZW,
                                              // packaged without support for
                                              // in-app billing
    public static final String SKU_AZ = "az"; // Amazon market version, sold via
                                              // amazon, packaged without
                                              // support for in-app billing
    public static final boolean ENABLE_ULTIMATE_UNLOCK = false || Prefs.ENABLE_TESTING_FEATURES;
    /**
     * Literal copy of the package name, which stays fixed even if the class moves, unlike
     * PACKAGE_NAME, which is read from the class at runtime.
     */
    public static final String LIVE_MARKET_PACKAGE_NAME = "airborne.cfhalloween";
    /**
     * Used as the pub: query of the market search URI that openMarket builds for non-Amazon SKUs.
     */
    public static final String PUBLISHER_NAME = "Syvavo Studios";
    /**
     * Resolved from this class's package when the class loads, so it equals PACKAGE_NAME;
     * openMarket puts it in the p= parameter of the Amazon link.
     */
    public static final String BASE_AZ_SHOW_ALL_PACKAGENAME = Prefs.class.getPackage().getName();
    /**
     * By Android convention, a file with this name in a folder tells the media scanner to skip
     * that folder.
     */
    public static final String NO_MEDIA_FILENAME = ".nomedia";
    public static final String TEMP_PREFIX = "temp_";


    /**
     * Evaluates to the prefix followed by "Prefs". This works during static initialization because
     * PROJECT_LOGCAT_PREFIX is a compile-time constant, so it is inlined rather than read from a
     * field that might not be set yet.
     */
    private static final String LOGTAG = Prefs.createLogtag(Prefs.class.getSimpleName());

    /**
     * Computed once at class load from the external storage root, with a trailing slash so a file
     * name can be appended directly.
     */
    public static final String PUBLIC_RINGTONES_PATH = Environment.getExternalStorageDirectory()
            + "/Ringtones/";

    // Package name of the apk of the application
    public static final String PACKAGE_NAME = Prefs.class.getPackage().getName();
    /**
     * Codes of the audio_manager_stream_type list preference, stored as strings;
     * getRealSoundStream maps each to an AudioManager stream, and ST_DISABLED, like any unmatched
     * code, maps to -1.
     */
    public static final int ST_DISABLED = 0;
    public static final int ST_RING = 1;
    public static final int ST_MUSIC = 2;
    public static final int ST_NOTIFICATION = 3;
    public static final int ST_SYSTEM = 4;

    /**
     * Holds no state; every member is static, so an instance adds nothing.
     */
    public Prefs() {                
    }

    /*
     * Builds a log tag made of the project prefix and the given class tag
     */
    public static String createLogtag(String classTag) {
        // For example, createLogtag("Prefs") returns "CF_HWN-Prefs".
        return String.format("%s%s", PROJECT_LOGCAT_PREFIX, classTag);
    }

    /**
     * The SKU is chosen per build through the sku_name string resource, not in code; each call
     * reads the resource again and nothing is cached.
     */
    public static String getSkuName() {
        Context context = CustomApplication.getContext();
        return context.getString(R.string.sku_name);
    }

    /**
     * Exact, case-sensitive match; a sku_name other than the three constants makes isMkSku,
     * isVzSku and isAzSku all return false.
     */
    public static boolean isMkSku() {
        return getSkuName().equals(SKU_MK);
    }

    public static boolean isVzSku() {
        return getSkuName().equals(SKU_VZ);
    }

    public static boolean isAzSku() {
        return getSkuName().equals(SKU_AZ);
    }

    public static final void openStorefront(Context context) {
        Intent intent = new Intent(context, StorefrontActivity.class);
        // Needed when the context is not an Activity, such as the application or a service
        // context; without it, startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openSettingsActivity(Context context) {
        Intent intent = new Intent(context, Settings.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openTutorialActivity(Context context) {
        Intent intent = new Intent(context, TutorialActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean deviceHandlesMarketUris() {
        // The id value only makes a well-formed details URI for the query; the intent is never
        // started.
        final Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=dummy"));
        PackageManager manager = CustomApplication.getContext().getPackageManager();
        List<ResolveInfo> list = manager.queryIntentActivities(market, 0);

        // A null or empty list means no installed activity takes market links, and openMarket then
        // returns false.
        return list != null && list.size() > 0;
    }
    
    // returns true if market was able to be opened, false otherwise
    public static boolean openMarket(Context context) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);

        // Amazon builds always get the web link, with no check that anything can open it; the
        // other SKUs use the market search only when deviceHandlesMarketUris finds a handler.
        if (Prefs.isAzSku()) {
            marketIntent
                    .setData(Uri
                            .parse(String
                                    .format("http://www.amazon.com/gp/mas/dl/android?p=%s&showAll=1",
                                            Prefs.BASE_AZ_SHOW_ALL_PACKAGENAME)));
        } else if (deviceHandlesMarketUris()) {
            marketIntent.setData(Uri.parse(String.format("market://search?q=pub:%s",
                    Prefs.PUBLISHER_NAME)));
        } else {
        	// Non-Amazon build with no market handler: nothing is started.
        	return false;
        }
        // Started with the caller's context as given; no flags are added here, unlike the
        // open*Activity helpers.
        context.startActivity(marketIntent);
        return true;
    }

    public static void openUrl(Context context, String url) {
        // Hands the URL to whatever app handles ACTION_VIEW for it; if no app does, startActivity
        // throws ActivityNotFoundException, which is not caught here.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static boolean skuSupportsInAppBilling() {
        // Only the market SKU bills in-app; vz, az and any other sku_name give false.
        return Prefs.isMkSku();
    }

    public static Date getCurrentDate() {
        // Uses a calendar in the default time zone, but the Date it returns carries no zone, so it
        // is the same instant new Date() would give.
        Calendar cal = Calendar.getInstance();
        return cal.getTime();
    }

    /**
     * Given a string in one of the value arrays find the respective string in the corresponding
     * name array. When the provided string is found in the values array, the name at the
     * corresponding index will be returned.
     * 
     * NOTE: If the same value appears more than once in the values array, the name returned will
     * always be that at the last occurrence. So, when creating your options arrays, make sure that
     * each value appears only once, or that the last occurrence is the one that you want to be
     * named.
     * 
     * @param namesArrayResId
     *            The resource id of the array that stores the names to return
     * @param valuesArrayResId
     *            The resource id of the array that stores values that the names map to, the values
     *            must be a string-array, not an integer-array
     * @param valueToFindInMap
     *            The value searching for in the valuesArray to match to an index
     * @return The string from the names text array that maps to the provided string pref value, if
     *         the string does not map to a index in the values array, an empty string will be
     *         returned
     */
    public static String getNameFromArrayValues(final int namesArrayResId,
            final int valuesArrayResId, final String valueToFindInMap) {
        // Both arrays are loaded fresh from resources on every call; nothing is cached between
        // lookups.
        String[] names = CustomApplication.getContext().getResources().getStringArray(namesArrayResId);
        String[] values = CustomApplication.getContext().getResources().getStringArray(valuesArrayResId);
        final Map<String, String> hashMappedEntries = new HashMap<String, String>();

        // Pairs entries by index, value to name, and the loop is bounded by the names array. For
        // example, names {"Off","On"} with values {"0","1"} gives the map 0→Off, 1→On, and looking
        // up "1" returns "On".
        for (int index = 0; index < names.length; index++) {
            hashMappedEntries.put(values[index], names[index]);
        }

        // A value that is not in the values array yields null here, which the next step turns into
        // the empty string.
        String valueSearchedFor = hashMappedEntries.get(valueToFindInMap);

        if (valueSearchedFor == null) {
            valueSearchedFor = "";
        }
        return valueSearchedFor;
    }

    /**
     * Flips a throwaway boolean so the stored data always changes, which makes SharedPreferences
     * call every registered OnSharedPreferenceChangeListener even when no real setting moved.
     */
    public static void togglInsignificantPrefToTriggerOnSharedPreferenceChanged() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext());
        String insignificantPrefName = "insignificant_value";
        // Reading the current value first guarantees the new one differs; writing a fixed value
        // would change nothing after the first call and notify no one.
        boolean prefValue = prefs.getBoolean(insignificantPrefName, false);
        boolean newValue = !prefValue;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(insignificantPrefName, newValue);
        editor.commit();
    }

    /**
     * Returns 0 until setNextBgAnimationIndex has stored a value; no range check is done, so the
     * caller must keep the index inside its own list.
     */
    public static int getNextBgAnimationIndex() {
        int nextIndex = 0;
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        nextIndex = prefs.getInt("cl_bg_index", nextIndex);

        return nextIndex;
    }

    public static void setNextBgAnimationIndex(int nextIndex) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        // commit writes to disk before returning; its boolean success result is dropped.
        prefs.edit().putInt("cl_bg_index", nextIndex).commit();
    }

    /**
     * Same pattern as the background index, under its own key cl_fg_index, and also 0 when unset.
     */
    public static int getNextFgAnimationIndex() {
        int nextIndex = 0;
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        nextIndex = prefs.getInt("cl_fg_index", nextIndex);

        return nextIndex;
    }
    
    public static void setNextFgAnimationIndex(int nextIndex) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        prefs.edit().putInt("cl_fg_index", nextIndex).commit();
    }

    // time is stored in mills
    public static long getLastDcwTimeUpdateMillis() {
        // The fallback is -1 when nothing has been stored, which a current clock reading never
        // equals, so callers can tell 'never updated' from a real time.
        long lastUpdate;
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        lastUpdate = prefs.getLong("last_dcw_time_update_millis", -1);
        return lastUpdate;
    }

    public static void setLastDcwTimeUpdateMillis(long timeInMills) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        prefs.edit().putLong("last_dcw_time_update_millis", timeInMills).commit();
    }

    public static long getLastTapToUpdateMillis() {
        // Uses the same -1 fallback as the dcw time when unset.
        long lastUpdate;
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        lastUpdate = prefs.getLong("last_tap_to_update_millis", -1);
        return lastUpdate;
    }

    public static void setLastTapToUpdateMillis(long timeInMills) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        prefs.edit().putLong("last_tap_to_update_millis", timeInMills).commit();
    }

    /**
     * Returns false until setTutorialOverlayShown(true) has been committed.
     */
    public static boolean getTutorialOverlayShownAlready() {
        boolean alreadyShown;
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        alreadyShown = prefs.getBoolean("tutorial_overlay_shown", false);
        return alreadyShown;
    }

    public static void setTutorialOverlayShown(boolean value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        prefs.edit().putBoolean("tutorial_overlay_shown", value).commit();
    }

    /**
     * All four notification sound switches default to true, so a fresh install has them on.
     */
    public static boolean getSmsScreamEnabled() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        return prefs.getBoolean("notif_sms_scream", true);
    }

    public static boolean getSmsBloodEnabled() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        return prefs.getBoolean("notif_sms_blood", true);
    }

    public static boolean getGmailScreamEnabled() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        return prefs.getBoolean("notif_gmail_scream", true);
    }

    public static boolean getGmailBloodEnabled() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        return prefs.getBoolean("notif_gmail_blood", true);
    }

    /**
     * True when at least one source has blood enabled; for example, SMS off and Gmail on still
     * gives true.
     */
    public static boolean getNotificationBloodEnabled() {
        // Be sure to add any new sound sources to this last
        boolean bloodEnabled = getSmsBloodEnabled() || getGmailBloodEnabled();
        return bloodEnabled;
    }

    /**
     * True when either SMS or Gmail has the scream enabled; it is false only when both are off.
     */
    public static boolean getNotificationScreamEnabled() {
        // Be sure to add any new sound sources to this last
        boolean screamEnabled = getSmsScreamEnabled() || getGmailScreamEnabled();
        return screamEnabled;
    }
    
    // ListPreference value is stored as string, I must convert it to int
    private static int getSoundEffectsStreamType() {
        // When the key is unset, the fallback string is "1", which is ST_RING.
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        String prefString = prefs.getString("audio_manager_stream_type",
                String.valueOf(Prefs.ST_RING));
        // A stored string that is not an integer makes parseInt throw NumberFormatException, which
        // is not caught here.
        int prefInt = Integer.parseInt(prefString);
        return prefInt;
    }

    /**
     * Translates the stored ST_* code into an AudioManager stream constant. For example, a stored
     * "2" parses to ST_MUSIC and yields STREAM_MUSIC, while a stored "0" (ST_DISABLED) or any
     * unlisted code falls to the default branch.
     */
    public static int getRealSoundStream() {
        int streamType = getSoundEffectsStreamType();
        switch (streamType) {
            case Prefs.ST_SYSTEM:
                streamType = AudioManager.STREAM_SYSTEM;
                break;

            case Prefs.ST_RING:
                streamType = AudioManager.STREAM_RING;
                break;

            case Prefs.ST_MUSIC:
                streamType = AudioManager.STREAM_MUSIC;
                break;

            case Prefs.ST_NOTIFICATION:
                streamType = AudioManager.STREAM_NOTIFICATION;
                break;

            default:
                // cancel sound playing
                streamType = -1;
                break;
        }
        return streamType;
    }
    // Returns the actual stream name based on the int values set in the audio manager class.
    public static String audioStreamTypeToString(int audioStreamType) {
        // Only five streams are named; the -1 from getRealSoundStream and any other stream
        // constant give "INVALID".
        switch (audioStreamType) {
            case AudioManager.STREAM_ALARM:
                return "STREAM_ALARM";
            case AudioManager.STREAM_MUSIC:
                return "STREAM_MUSIC";
            case AudioManager.STREAM_RING:
                return "STREAM_RING";
            case AudioManager.STREAM_SYSTEM:
                return "STREAM_SYSTEM";
            case AudioManager.STREAM_NOTIFICATION:
                return "STREAM_NOTIFICATION";
            default:
                return "INVALID";
        }
    }
    
    // ListPreference value is stored as string, I must convert it to int
    private static int getLightningFrequency() {

        // When unset, the fallback is "1", LIGHTNING_FREQUENCY_REGULAR; referencing the constant
        // before its declaration is fine because it is a compile-time constant.
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        String prefString = prefs.getString("lightning_frequency",
                String.valueOf(Prefs.LIGHTNING_FREQUENCY_REGULAR));
        // Text that is not an integer makes parseInt throw NumberFormatException, which is not
        // caught.
        int prefInt = Integer.parseInt(prefString);
        return prefInt;
    }

    /**
     * Codes of the lightning_frequency list, stored as strings; getLightningFrequencyMillis maps
     * them to milliseconds, and getLightningFrequencyName maps them to display names through the
     * matching string arrays.
     */
    public static final int LIGHTNING_FREQUENCY_OFF = -1;
    public static final int LIGHTNING_FREQUENCY_SOMETIMES = 0;
    public static final int LIGHTNING_FREQUENCY_REGULAR = 1;
    public static final int LIGHTNING_FREQUENCY_FREQUENTLY = 2;

    public static boolean isLightningEnabled() {
        // Every code except -1 counts as enabled, including codes with no named constant.
        return getLightningFrequency() != Prefs.LIGHTNING_FREQUENCY_OFF;
    }
    
    public static int getLightningFrequencyMillis() {
        int lightningFrequencyType = getLightningFrequency();
        // The mapping runs -1 to 0, 0 to 12000, 2 to 3000, and 1 or any unknown code keeps this
        // 6000; SOMETIMES is thus twice the regular value and FREQUENTLY half of it.
        int lightningMillis = 6000; // default case regular
        switch (lightningFrequencyType) {
            case Prefs.LIGHTNING_FREQUENCY_OFF:
                lightningMillis = 0;
                break;

            case Prefs.LIGHTNING_FREQUENCY_SOMETIMES:
                lightningMillis = 12000;
                break;

            case Prefs.LIGHTNING_FREQUENCY_FREQUENTLY:
                lightningMillis = 3000;
                break;

            case Prefs.LIGHTNING_FREQUENCY_REGULAR:
            default:                
                break;
        }

        return lightningMillis;

    }

    public static String getLightningFrequencyName() {

        // The parsed int is turned back into a string for the lookup, so a stored "2" is looked up
        // as "2"; a code missing from lightning_frequency_values gives an empty name.
        return Prefs.getNameFromArrayValues(R.array.lightning_frequency_names,
                R.array.lightning_frequency_values, String.valueOf(Prefs.getLightningFrequency()));
    }

    // ListPreference value is stored as string, I must convert it to int
    public static final int NOTIF_BLOOD_SPEED_TYPE_OFF = -1;
    /**
     * With OFF at -1, these codes skip 0; getNotificationBloodSpeedEnabled treats every code other
     * than -1 as on.
     */
    public static final int NOTIF_BLOOD_SPEED_TYPE_SLOW = 1;
    public static final int NOTIF_BLOOD_SPEED_TYPE_MEDIUM = 2;
    public static final int NOTIF_BLOOD_SPEED_TYPE_FAST = 3;

    public static int getNotificationBloodSpeedType() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        // When unset, the fallback is "2", MEDIUM; text that is not an integer makes parseInt
        // throw.
        String prefString = prefs.getString("notification_blood_speed_type",
                String.valueOf(Prefs.NOTIF_BLOOD_SPEED_TYPE_MEDIUM));
        int prefInt = Integer.parseInt(prefString);
        return prefInt;
    }

    public static String getNotificationBloodSpeedName() {
        // Same lookup as getLightningFrequencyName: int to string to display name, or empty when
        // the code has no entry in the values array.
        return Prefs.getNameFromArrayValues(R.array.notification_blood_speed_names,
                R.array.notification_blood_speed_values,
                String.valueOf(Prefs.getNotificationBloodSpeedType()));
    }

    public static boolean getNotificationBloodSpeedEnabled() {
        return Prefs.getNotificationBloodSpeedType() != Prefs.NOTIF_BLOOD_SPEED_TYPE_OFF;
    }

    // ListPreference value is stored as string, I must convert it to int
    public static final int CLOCK_TYPE_OFF = -1;
    /**
     * Clock codes also skip 0, and OFF is -1.
     */
    public static final int CLOCK_TYPE_FIRE = 1;
    public static final int CLOCK_TYPE_LIGHTNING = 2;

    public static int getClockType() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        // When unset, the fallback is "1", CLOCK_TYPE_FIRE; text that is not an integer makes
        // parseInt throw.
        String prefString = prefs.getString("clock_type", String.valueOf(Prefs.CLOCK_TYPE_FIRE));
        int prefInt = Integer.parseInt(prefString);
        return prefInt;
    }

    public static String getClockTypeName() {
        return Prefs.getNameFromArrayValues(R.array.clock_type_names, R.array.clock_type_values,
                String.valueOf(Prefs.getClockType()));
    }

    /**
     * Defaults to true, so the link is on until the user turns it off.
     */
    public static boolean getSceneStoreLinkEnabled() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        return prefs.getBoolean("scene_store_link_enabled", true);
    }

    /**
     * Returns false until setUpsellPopupShown(true) has been committed.
     */
    public static boolean hasUpsellPopupBeenShownOnce() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        return prefs.getBoolean("upsell_popup", false);
    }

    public static void setUpsellPopupShown(boolean newValue) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        prefs.edit().putBoolean("upsell_popup", newValue).commit();
    }

    public static void setLastUpsellPopupShownTimeMillis(long time) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        // The time is stored exactly as given; the caller picks the clock and unit.
        prefs.edit().putLong("last_upsell_popup_millis", time).commit();
    }

    public static void setUseLowerQualityImages(boolean value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        prefs.edit().putBoolean("use_lower_quality", value).commit();
    }
    
    /**
     * Defaults to false, so full-quality images are used until setUseLowerQualityImages(true) is
     * committed.
     */
    public static boolean shouldUseLowerQualityImages() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        return prefs.getBoolean("use_lower_quality", false);
    }
    
    /**
     * Defaults to true when unset.
     */
    public static boolean getSmootherAnimationsEnabled() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        return prefs.getBoolean("enable_smoother_animations", true);
    }
    
    /**
     * Returns 0 until setPortraitWidth stores a value, so a read of 0 cannot tell 'never stored'
     * from a stored 0; the other three dimension getters below work the same way under their own
     * keys.
     */
    public static int getPortraitWidth() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        return prefs.getInt("lw_portrait_width", 0);
    }
    
    public static void setPortraitWidth(int value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        prefs.edit().putInt("lw_portrait_width", value).commit();
    }
    
    public static int getPortraitHeight() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        return prefs.getInt("lw_portrait_height", 0);
    }
    
    public static void setPortraitHeight(int value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        prefs.edit().putInt("lw_portrait_height", value).commit();
    }
    
    public static int getLandscapeWidth() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        return prefs.getInt("lw_landscape_width", 0);
    }
    
    public static void setLandscapeWidth(int value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        prefs.edit().putInt("lw_landscape_width", value).commit();
    }
    
    public static int getLandscapeHeight() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        return prefs.getInt("lw_landscape_height", 0);
    }
    
    public static void setLandscapeHeight(int value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CustomApplication.getContext());
        prefs.edit().putInt("lw_landscape_height", value).commit();
    }
}
