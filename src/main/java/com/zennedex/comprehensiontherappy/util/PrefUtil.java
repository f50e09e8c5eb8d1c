/*
 * Keeps the app's settings in the default SharedPreferences and supplies the parallel arrays that
 * lay out the settings screens. Most numeric settings are stored as strings and parsed with
 * Integer.parseInt on every read, each getter using its own default when the key is absent.
 * Difficulty, field size and number of trials have one key per mode (listen, read, listen-read).
 * changePreferenceAndSaveOld keeps the previous difficulty or field size in a single shared slot,
 * and addDefault moves legacy combined values into the per-mode keys. Helpers that take no Context
 * reach the preferences through the TherapyApplication instance.
 */
package com.zennedex.comprehensiontherappy.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.zennedex.comprehensiontherappy.R;
import com.zennedex.therappylib.TherapyApplication;

/**
 * 1) Difficulty
 * 2) Number of trials
 * 3) Field size
 */
public class PrefUtil {

    public static final String EMAIL_RESULTS_TO = "ct_email_results_to";
    /**
     * One slot shared by all three difficulty keys, so it holds the value from whichever mode
     * changed last; changePreferenceAndSaveOld writes it.
     */
    private static final String DIFFICULTY_OLD = "ct_difficulty_old"; //just recorded number for previous session, not visible in app
    /**
     * Like DIFFICULTY_OLD, this is one slot for all three field size keys.
     */
    private static final String FIELD_SIZE_OLD =  "ct_field_size_old"; //just a recorded number for previous session, not visible in app

    public static final String CT_SHOW_SCORE = "ct_show_score";

    public static final String CT_INCLUDE_RECORDINGS = "ct_include_recordings";

    private static final String CT_WHATS_NEW_VERSION_SEEN = "CT_WHATS_NEW_VERSION_SEEN";
    public static final String CT_WHATS_NEW_VERSION_KEY = "CT_WHATS_NEW_VERSION";
    /**
     * Current what's-new version: setWhatsNewVersion compares the stored value with it and then
     * stores it.
     */
    public static final int CT_WHATS_NEW_VERSION_VALUE = 1;
    private static final String CT_NUMBER_SESSIONS = "CT_NUMBER_SESSIONS";
    private static final String CT_REVIEW_SHOWED = "CT_REVIEW_SHOWED";

    public static final String MY_WORDS_FOILS = "ct_my_words_foils";
    public static final String LANGUAGE = "ct_language";
    public static final String CUSTOMIZE_WORD_LIST = "ct_customize_wordlist";

    public static final String OVERLAY_SEEN_LISTEN = "OVERLAY_SEEN_LISTEN";
    public static final String OVERLAY_SEEN_READ = "OVERLAY_SEEN_READ";
    public static final String OVERLAY_SEEN_LISTEN_READ = "OVERLAY_SEEN_LISTEN_READ";

    private static final String CT_AUTO_ADVANCE = "ct_auto_advance";

    public static final String CHILD_FRIENDLY_MODE = "ct_child_friendly_mode";

    public static final String DIFFICULTY_LISTEN = "ct_difficulty_listen";
    public static final String DIFFICULTY_READ = "ct_difficulty_read";
    public static final String DIFFICULTY_LISTENREAD = "ct_difficulty_listen_read";

    /**
     * Legacy keys shared by all modes; addDefault copies their values into the per-mode keys and
     * then removes them.
     */
    public static final String DIFFICULTY_DOWNGRADE = "ct_difficulty";
    public static final String NUMBER_TRIALS_DOWNGRADE = "ct_number_trials";

    public static final String NUMBER_TRIALS_LISTEN = "number_trials_listen";
    public static final String NUMBER_TRIALS_READ = "number_trials_read";
    public static final String NUMBER_TRIALS_LISTENREAD = "number_trials_listen_read";

    public static final String FIELD_SIZE_LISTEN = "ct_field_size_listen";
    public static final String FIELD_SIZE_READ = "ct_field_size_read";
    public static final String FIELD_SIZE_LISTENREAD = "ct_field_size_listen_read";

    public static final String FIELD_SIZE_DOWNGRADE = "ct_field_size";
    public static final int MAX_FIELD_SIZE = 6;

    /**
     * Value 0, which is also what getFieldSize returns when the key is absent.
     */
    public static final int FIELD_SIZE_AUTO = 0;

    public static final int DIFFICULTY_EASY = 0;
    public static final int DIFFICULTY_MEDIUM = 1;
    public static final int DIFFICULTY_HARD = 2;

    /**
     * Sentinel for a value that was never stored; the old-value getters read it as a signal to
     * fall back to the current setting.
     */
    public static final int NOT_SET = -1;

    public static final int MY_WORD_FOIL_ANY = 0;
    public static final int MY_WORD_FOIL_LIMITED = 1;

    public static boolean isChildMode(Context context){
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return mPrefs.getBoolean(PrefUtil.CHILD_FRIENDLY_MODE, false);    }

    /**
     * Returns the stored string parsed as an int, or the ct_pref_default_number_trials resource
     * integer when the key is absent; a stored string that is not a number throws
     * NumberFormatException.
     */
    public static int getNumberTrials(Context context, String key) {
        SharedPreferences mPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        String def = mPrefs.getString(key, null);
        if(def == null){
            return context.getResources().getInteger(R.integer.ct_pref_default_number_trials);
        }
        return Integer.parseInt(def);
    }

    /**
     * An absent key yields 0, the same value as FIELD_SIZE_AUTO.
     */
    public static int getFieldSize(Context context, String key) {
        SharedPreferences mPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        String def = mPrefs.getString(key, null);
        if(def == null){
            return 0;
        }
        return Integer.parseInt(def);
    }

    public static String getEmailResultsTo(Context context) {
        SharedPreferences mPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return mPrefs.getString(EMAIL_RESULTS_TO, null);
    }

    /**
     * An absent key falls back to "1", the same value as DIFFICULTY_MEDIUM; a stored string must
     * parse as an int.
     */
    public static int getDifficultyLevel(Context context, String key) {
        SharedPreferences mPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return Integer.parseInt(
            mPrefs.getString(key, "1"));
    }

    /**
     * Uses the difficulty value as an index into the titles array, so it must lie within the
     * array's bounds; for example, the default 1 returns the second title.
     */
    public static String getDifficultyLevelString(Context context, String key) {
        int position = getDifficultyLevel(context, key);
        String[] values = context.getResources().getStringArray(R.array.ct_settings_difficulty_list_titles);
        return values[position];
    }

    public static boolean isAutoAdvance(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return mPrefs.getBoolean(PrefUtil.CT_AUTO_ADVANCE, true);
    }

    /**
     * An absent key yields 0, the same value as MY_WORD_FOIL_ANY.
     */
    public static int getMyWordFoils(Context context){
        SharedPreferences mPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        String def = mPrefs.getString(MY_WORDS_FOILS, null);
        if(def == null){
            return 0;
        }
        return Integer.parseInt(def);
    }

    /**
     * Does the same index lookup as getDifficultyLevelString, against the foil titles array.
     */
    public static String getMyWordFoilsString(Context context) {
        int position =getMyWordFoils(context);
        String[] values = context.getResources().getStringArray(R.array.ct_settings_my_words_foils_list_titles);
        return values[position];
    }

    public static String getLanguage(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return mPrefs.getString(PrefUtil.LANGUAGE, "us");
    }

    /**
     * commit writes synchronously, so the new language is saved before the call returns.
     */
    public static void setLanguage(Context context, String lang){
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefs.edit().putString(PrefUtil.LANGUAGE, lang).commit();
    }

    public static void setOverlaySeen(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, true).commit();
    }

    /**
     * Decides whether the what's-new notice counts as seen, then records the current version. An
     * absent value (NOT_SET, -1) or one equal to CT_WHATS_NEW_VERSION_VALUE marks it seen. Any
     * other stored value, such as 0, marks it unseen, so isWhatsNewSeen returns false. Because the
     * current version is stored afterwards, a later call reads 1 and marks it seen again.
     */
    public static void setWhatsNewVersion(Context context) {
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context);
        int value = defaults.getInt(PrefUtil.CT_WHATS_NEW_VERSION_KEY, PrefUtil.NOT_SET);
        setWhatsNewSeen(value < 0 || value == CT_WHATS_NEW_VERSION_VALUE, context);
        defaults.edit().putInt(PrefUtil.CT_WHATS_NEW_VERSION_KEY, CT_WHATS_NEW_VERSION_VALUE).commit();
    }

    public static void setWhatsNewSeen(boolean seen, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PrefUtil.CT_WHATS_NEW_VERSION_SEEN, seen).commit();
    }

    /**
     * Defaults to true, so until setWhatsNewVersion has run nothing is reported as unseen.
     */
    public static boolean isWhatsNewSeen(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                PrefUtil.CT_WHATS_NEW_VERSION_SEEN, true);
    }

    public static boolean isOverlaySeen(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    /**
     * Before overwriting a difficulty or field size key, copies that key's current value into the
     * matching shared old slot; the read must come before the put, or the old slot would receive
     * the new value. Other keys are written without saving an old value. The new value is stored
     * as a string with apply, which writes asynchronously, while the old slot is written with
     * commit.
     */
    public static void changePreferenceAndSaveOld(Context context, String key, int value) {
        SharedPreferences mPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        if (isKeyDifficulty(key)) {
            setDifficultyLevelOld(context, getDifficultyLevel(context, key));
        } else if(isKeyFieldSize(key)) {
            setFieldSizeOld(context, getFieldSize(context, key));
        }
        mPrefs.edit().putString(key, String.valueOf(value)).apply();
    }

    /**
     * Returns the saved previous field size, or the current value at key when nothing was saved
     * (the stored default parses to NOT_SET); key matters only in that fallback.
     */
    public static int getFieldSizeOld(Context context, String key) {
        SharedPreferences mPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        int result = Integer.parseInt(
                mPrefs.getString(FIELD_SIZE_OLD, String.valueOf(NOT_SET)));
        if (NOT_SET == result) {
            result = getFieldSize(context, key);
        }
        return result;
    }

    public static void setFieldSizeOld(Context context, int result) {
        PreferenceManager
                .getDefaultSharedPreferences(context).edit().putString(FIELD_SIZE_OLD, Integer.toString(result)).commit();
    }

    /**
     * Returns the saved previous difficulty, or the current value at key when nothing was saved.
     */
    public static int getDifficultyLevelOld(Context context, String key) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int result = Integer.parseInt(mPrefs.getString(DIFFICULTY_OLD, String.valueOf(NOT_SET)));
        if (NOT_SET == result) {
            result = getDifficultyLevel(context, key);
        }
        return result;
    }

    public static void setDifficultyLevelOld(Context context, int result) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(DIFFICULTY_OLD, Integer.toString(result)).commit();
    }

    /**
     * Does the same index lookup as getDifficultyLevelString, but on the previous value, so that
     * value must also be a valid index.
     */
    public static String getDifficultyLevelOldString(Context context, String key) {
        int position = getDifficultyLevelOld(context, key);
        String[] values = context.getResources().getStringArray(R.array.ct_settings_difficulty_list_titles);
        return values[position];
    }

    /**
     * Row 0 holds the general setting keys. Rows 1 to 3 hold the keys for listen, read and
     * listen-read, each in the order trials, field size, difficulty. A key's position in its row
     * matches the entry at the same position in getSettingImages, getSettingMessages, and
     * getGeneralDialogTitles or getDialogTitles for that row, so reordering one array means
     * reordering all of them.
     */
    public static String[][] getAllFragments() {
        return new String[][] { {
                PrefUtil.EMAIL_RESULTS_TO,
                PrefUtil.CT_INCLUDE_RECORDINGS,
                PrefUtil.LANGUAGE,
                PrefUtil.CUSTOMIZE_WORD_LIST,
                PrefUtil.MY_WORDS_FOILS,
                PrefUtil.CT_SHOW_SCORE,
                PrefUtil.CT_AUTO_ADVANCE,
                PrefUtil.CHILD_FRIENDLY_MODE }, {
                NUMBER_TRIALS_LISTEN,
                FIELD_SIZE_LISTEN,
                DIFFICULTY_LISTEN }, {
                NUMBER_TRIALS_READ,
                FIELD_SIZE_READ,
                DIFFICULTY_READ }, {
                NUMBER_TRIALS_LISTENREAD,
                FIELD_SIZE_LISTENREAD,
                DIFFICULTY_LISTENREAD }
        };
    }

    /**
     * number is a row index: 0 gets the eight general icons, 1 to 4 get the three per-mode icons,
     * and any other value gets an empty array.
     */
    public static int[] getSettingImages(int number) {
        switch (number) {
            case 0:
                return new int[] {R.drawable.ctsettingsiconemail,
                        R.drawable.ctsettingsiconattach, R.drawable.ctsettingsiconlanguage,
                        R.drawable.ctsettingsiconcustomize, R.drawable.ctsettingsiconfoils,
                        R.drawable.ctsettingsiconscore, R.drawable.ctsettingsiconadvance,
                        R.drawable.ctsettingsiconchild};
            case 1:
            case 2:
            case 3:
            case 4:
                return new int[] {R.drawable.ctsettingsicontrials,
                        R.drawable.ctsettingsiconfield, R.drawable.ctsettingsiconlevel };
            default:
                return new int[] {};
        }
    }

    /**
     * One container id for each of the four getAllFragments rows.
     */
    public static int[] getFragmentContainers() {
        return new int[] { R.id.settings_fragment_1, R.id.settings_fragment_2,
                R.id.settings_fragment_3, R.id.settings_fragment_4 };
    }

    /**
     * One title view id for each of the four getAllFragments rows.
     */
    public static int[] getActivityTitles() {
        return new int[] { R.id.general_title, R.id.fill_title, R.id.copy_title, R.id.see_title };
    }

    /**
     * Row 0 gets the eight general help texts and rows 1 to 3 get the three per-mode texts, in the
     * key order of getAllFragments; any other value gets an empty array.
     */
    public static int[] getSettingMessages(int number) {
        switch (number) {
            case 0:
                return new int[] {R.string.ct_setting_help_email, R.string.ct_setting_help_include_recordings,
                        R.string.ct_setting_help_language,
                        R.string.ct_setting_help_customize_database, R.string.ct_setting_help_my_word_foils,
                        R.string.ct_setting_help_show_score, R.string.ct_setting_help_auto_advance,
                        R.string.settings_help_child_friendly_mode};
            case 1:
            case 2:
            case 3:
                return new int[] { R.string.ct_setting_help_number_trials,
                        R.string.ct_setting_help_field_size, R.string.ct_setting_help_difficulty };
            default:
                return new int[] {};
        }
    }

    /**
     * Titles for a per-mode row, in the order trials, field size, difficulty.
     */
    public static  int[] getDialogTitles() {
        return new int[] { R.string.ct_settings_number_trials,
                R.string.settings_number_choices, R.string.settings_difficulty };
    }

    public static  int[] getGeneralDialogTitles() {
        return new int[] {R.string.ct_settings_email_results_to, R.string.include_recordings,
                R.string.ct_settings_language, R.string.ct_settings_customize_wordlist,
                R.string.ct_settings_my_words_foils, R.string.settings_show_score,
                R.string.ct_settings_auto_advance, R.string.ct_settings_child_friendly_mode };
    }

    /**
     * equals is called on key, so a null key throws NullPointerException here and in
     * isKeyFieldSize.
     */
    public static boolean isKeyDifficulty(String key) {
        return key.equals(DIFFICULTY_READ) || key.equals(DIFFICULTY_LISTEN) || key.equals(DIFFICULTY_LISTENREAD);
    }

    public static boolean isKeyFieldSize(String key) {
        return key.equals(FIELD_SIZE_READ) || key.equals(FIELD_SIZE_LISTEN) || key.equals(FIELD_SIZE_LISTENREAD);
    }

    public static boolean isShowScore(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return mPrefs.getBoolean(PrefUtil.CT_SHOW_SCORE, true);
    }

    /**
     * Maps 1, 2 and 3 to the listen, read and listen-read trial keys; any other value returns
     * null.
     */
    public static String getNumberTrialsKey(int difficultyLevel) {
        switch (difficultyLevel) {
            case 1:
                return NUMBER_TRIALS_LISTEN;
            case 2:
                return NUMBER_TRIALS_READ;
            case 3:
                return NUMBER_TRIALS_LISTENREAD;
        }
        return null;
    }

    /**
     * Reads through the application instance rather than a passed Context and defaults to true
     * when unset.
     */
    public static boolean isAttachRecord() {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(TherapyApplication.getInstance());
        return mPrefs.getBoolean(PrefUtil.CT_INCLUDE_RECORDINGS, true);
    }

    /**
     * The two play-screen keys; getPlayTitles, getSettingPlayImages and getSettingPlayMessages
     * list their entries in this same order.
     */
    public static String[] getPlayFragments() {
        return new String[] {
            PrefUtil.CT_SHOW_SCORE,
            PrefUtil.CT_AUTO_ADVANCE
        };
    }

    public static int[] getPlayTitles() {
        return new int[] { R.string.settings_show_score, R.string.ct_settings_auto_advance };
    }

    public static int[] getSettingPlayImages() {
        return new int[] { R.drawable.ctsettingsiconscore, R.drawable.ic_settings_icon_advance };
    }

    public static int[] getSettingPlayMessages() {
        return new int[] { R.string.ct_setting_help_show_score, R.string.ct_setting_help_auto_advance };
    }

    /**
     * Applies the XML defaults from ct_pref_general, then migrates the legacy combined keys. Each
     * non-null legacy value is copied into all three per-mode keys, overwriting any default just
     * written for them. The field size is copied only when deleted is false.
     */
    public static void addDefault(Context context, boolean deleted) {
        PreferenceManager.setDefaultValues(context, R.xml.ct_pref_general, true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        //copy the old combined settings into the split keys
        String difficulty = prefs.getString(PrefUtil.DIFFICULTY_DOWNGRADE, null);
        String fieldSize = prefs.getString(PrefUtil.FIELD_SIZE_DOWNGRADE, null);
        String numberTrials = prefs.getString(PrefUtil.NUMBER_TRIALS_DOWNGRADE, null);
        if (difficulty != null) {
            editor.putString(PrefUtil.DIFFICULTY_LISTEN, difficulty);
            editor.putString(PrefUtil.DIFFICULTY_READ, difficulty);
            editor.putString(PrefUtil.DIFFICULTY_LISTENREAD, difficulty);
        }
        if (fieldSize != null && !deleted) {
            editor.putString(PrefUtil.FIELD_SIZE_LISTEN, fieldSize);
            editor.putString(PrefUtil.FIELD_SIZE_READ, fieldSize);
            editor.putString(PrefUtil.FIELD_SIZE_LISTENREAD, fieldSize);
        }
        if (numberTrials != null) {
            editor.putString(PrefUtil.NUMBER_TRIALS_LISTEN, numberTrials);
            editor.putString(PrefUtil.NUMBER_TRIALS_READ, numberTrials);
            editor.putString(PrefUtil.NUMBER_TRIALS_LISTENREAD, numberTrials);
        }
        // The legacy keys are removed whether or not a value was copied, so a later call finds
        // nothing to migrate and leaves the per-mode keys unchanged.
        editor.remove(PrefUtil.DIFFICULTY_DOWNGRADE);
        editor.remove(PrefUtil.FIELD_SIZE_DOWNGRADE);
        editor.remove(PrefUtil.NUMBER_TRIALS_DOWNGRADE);
        // All puts and removes go out in one commit, so the copied values and the removals are
        // written together.
        editor.commit();
    }

    /**
     * Reads the count (0 when absent), adds one and writes it back; the pre-increment makes the
     * stored value the new count, so 4 becomes 5.
     */
    public static void increaseSessions() {
        SharedPreferences defaults = android.preference.PreferenceManager.getDefaultSharedPreferences(TherapyApplication.getInstance());
        int sessions = defaults.getInt(PrefUtil.CT_NUMBER_SESSIONS, 0);
        defaults.edit().putInt(PrefUtil.CT_NUMBER_SESSIONS, ++sessions).commit();
    }

    public static void clearSessions() {
        SharedPreferences defaults = android.preference.PreferenceManager.getDefaultSharedPreferences(TherapyApplication.getInstance());
        defaults.edit().putInt(PrefUtil.CT_NUMBER_SESSIONS, 0).commit();
    }

    public static void setReviewShowed() {
        SharedPreferences defaults = android.preference.PreferenceManager.getDefaultSharedPreferences(TherapyApplication.getInstance());
        defaults.edit().putBoolean(PrefUtil.CT_REVIEW_SHOWED, true).commit();
    }

    /**
     * Stays false until setReviewShowed has run; clearSessions does not reset it.
     */
    public static boolean getCTReviewShowed() {
        SharedPreferences defaults = android.preference.PreferenceManager.getDefaultSharedPreferences(TherapyApplication.getInstance());
        return defaults.getBoolean(PrefUtil.CT_REVIEW_SHOWED, false);
    }

    public static int getCTNumberSessions() {
        SharedPreferences defaults = android.preference.PreferenceManager.getDefaultSharedPreferences(TherapyApplication.getInstance());
        return defaults.getInt(PrefUtil.CT_NUMBER_SESSIONS, 0);
    }
}
