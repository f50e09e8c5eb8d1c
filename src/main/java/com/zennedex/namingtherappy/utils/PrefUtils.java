/*
 * Reads and writes the naming sub-app's settings and UI flags in the default SharedPreferences. It
 * also supplies the parallel arrays the settings screens are built from. getAllFragments,
 * getDialogTitles, getSettingImages and getSettingMessages share one mode index. For each index
 * they must keep the same length and order, so that key i lines up with title, icon and help text
 * i. The play-screen getters form a second parallel set of two. addDefault stores the same
 * fallbacks the readers use when a key is absent, and every write uses commit, so it finishes
 * before the method returns.
 */
package com.zennedex.namingtherappy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zennedex.namingtherappy.R;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.ui.view.preferences.ListValuesHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings of the naming sub-app. Mode index: 0 general, 1 naming practice, 2 describe,
 * 3 flashcards. List settings are stored as strings, multi-select ones packed by ListValuesHelper.
 */
@SuppressWarnings("deprecation")
public class PrefUtils {
    /**
     * Public keys serve as preference keys for the settings screens. getAllFragments groups them
     * by mode.
     */
    public static final String EMAIL_RESULTS_TO = "nt_email_results_to";
    public static final String INCLUDE_RECORDINGS = "nt_include_recordings";
    public static final String LANGUAGE = "nt_language";
    public static final String CUSTOMIZE_DATABASE = "nt_customize_database";
    public static final String AUTO_ADVANCE = "nt_auto_advance";
    /**
     * Reuses the key from Constants, so both names read and write one stored value.
     */
    public static final String CHILD_FRIENDLY_MODE = Constants.CHILD_FRIENDLY_KEY;
    public static final String PRACTICE_CUES = "nt_practice_cues";
    public static final String DESCRIBE_MODE_CUES = "nt_describe_mode_cues";

    public static final String NUMBER_TRIALS_PRACTICE = "nt_number_trials_practice";
    public static final String NUMBER_TRIALS_DESCRIBE = "nt_number_trials_describe";
    public static final String NUMBER_TRIALS_FLASHCARDS = "nt_number_trials_flashcards";
    public static final String SYLLABLES_PRACTICE = "nt_number_of_syllables_practice";
    public static final String SYLLABLES_DESCRIBE = "nt_number_of_syllables_describe";
    public static final String SYLLABLES_FLASHCARDS = "nt_number_of_syllables_flashcards";

    /**
     * The overlay, explanation, what's-new and session keys are private and are reached only
     * through the methods below.
     */
    private static final String OVERLAY_PRACTICE = "NT_OVERLAY_SEEN_PRACTICE";
    private static final String OVERLAY_DESCRIBE = "NT_OVERLAY_SEEN_DESCRIBE";
    private static final String OVERLAY_FLASHCARDS = "NT_OVERLAY_SEEN_FLASHCARDS";
    private static final String OVERLAY_TEST = "NT_OVERLAY_SEEN_TEST";
    /**
     * The mode string is appended as is. For example, a mode of "test" uses the key
     * NT_EXPLANATION_ENABLED_test.
     */
    private static final String EXPLANATION_PREFIX = "NT_EXPLANATION_ENABLED_";
    private static final String NT_WHATS_NEW_VERSION_KEY = "NT_WHATS_NEW_VERSION_KEY";
    private static final String NT_WHATS_NEW_VERSION_SEEN = "NT_WHATS_NEW_VERSION_SEEN";
    private static final String NT_NUMBER_SESSIONS = "NT_NUMBER_SESSIONS";
    private static final String NT_REVIEW_SHOWED = "NT_REVIEW_SHOWED";

    /**
     * Marks a what's-new version that was never stored. setWhatsNewVersion treats any negative
     * value as not set.
     */
    public static final int NOT_SET = -1;
    /**
     * Raising this number makes the screen due again. Example: stored 1, new value 2. Then 1 is
     * neither below 0 nor equal to 2, so seen is set to false.
     */
    public static final int NT_WHATS_NEW_VERSION_VALUE = 1;
    /**
     * Stored as text and parsed with Integer.parseInt on read, so a stored value must be a plain
     * integer string.
     */
    public static final String DEFAULT_NUMBER_TRIALS = "10";
    public static final String DEFAULT_DESCRIBE_MODE = "3";
    /**
     * The order of these arrays fixes the order of joinSelected's output, whatever order the
     * values were stored in.
     */
    private static final String[] ALL_SYLLABLES = {"1", "2", "3", "4", "5"};
    private static final String[] ALL_CUES = {"1", "2", "3", "4", "5", "6"};

    /**
     * Each call fetches the app-wide default preferences, so the values are shared with any other
     * code that uses PreferenceManager defaults.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Row i holds the keys of mode i, in the same positions as the entries of getDialogTitles(i),
     * getSettingImages(i) and getSettingMessages(i). Row 0 and its arrays have six entries, rows 1
     * and 2 have three, and row 3 has two.
     */
    public static String[][] getAllFragments() {
        return new String[][]{
                {EMAIL_RESULTS_TO, INCLUDE_RECORDINGS, LANGUAGE, CUSTOMIZE_DATABASE, AUTO_ADVANCE, CHILD_FRIENDLY_MODE},
                {NUMBER_TRIALS_PRACTICE, SYLLABLES_PRACTICE, PRACTICE_CUES},
                {NUMBER_TRIALS_DESCRIBE, SYLLABLES_DESCRIBE, DESCRIBE_MODE_CUES},
                {NUMBER_TRIALS_FLASHCARDS, SYLLABLES_FLASHCARDS}};
    }

    /**
     * Any index outside 0..3 returns an empty array rather than throwing.
     */
    public static int[] getDialogTitles(int index) {
        switch (index) {
            case 0:
                return new int[]{R.string.nt_settings_email_results_to, R.string.nt_settings_include_recordings,
                        R.string.nt_settings_language, R.string.nt_settings_customize_database,
                        R.string.nt_settings_auto_advance, R.string.nt_settings_child_friendly_mode};
            case 1:
                return new int[]{R.string.nt_settings_number_trials, R.string.nt_settings_number_syllables, R.string.nt_settings_practice_cues};
            case 2:
                return new int[]{R.string.nt_settings_number_trials, R.string.nt_settings_number_syllables, R.string.nt_settings_describe_mode};
            case 3:
                return new int[]{R.string.nt_settings_number_trials, R.string.nt_settings_number_syllables};
        }
        return new int[0];
    }

    public static int[] getSettingImages(int index) {
        switch (index) {
            case 0:
                return new int[]{R.drawable.nt_settings_icon_email, R.drawable.nt_settings_icon_attach,
                        R.drawable.nt_settings_icon_language, R.drawable.nt_settings_icon_customize,
                        R.drawable.nt_settings_icon_advance, R.drawable.nt_settings_icon_child};
            case 1:
                return new int[]{R.drawable.nt_settings_icon_trials, R.drawable.nt_settings_icon_syllables, R.drawable.nt_settings_icon_cues};
            case 2:
                // The describe mode's third setting reuses the cues icon, keyed by
                // DESCRIBE_MODE_CUES.
                return new int[]{R.drawable.nt_settings_icon_trials, R.drawable.nt_settings_icon_syllables, R.drawable.nt_settings_icon_cues};
            case 3:
                return new int[]{R.drawable.nt_settings_icon_trials, R.drawable.nt_settings_icon_syllables};
        }
        return new int[0];
    }

    public static int[] getSettingMessages(int index) {
        switch (index) {
            case 0:
                return new int[]{R.string.nt_setting_help_email, R.string.nt_setting_help_include_recordings,
                        R.string.nt_setting_help_language, R.string.nt_setting_help_customize_database,
                        R.string.nt_setting_help_auto_advance, R.string.nt_setting_help_child_friendly_mode};
            case 1:
                return new int[]{R.string.nt_setting_help_number_trials, R.string.nt_setting_help_number_syllables, R.string.nt_setting_help_practice_cues};
            case 2:
                return new int[]{R.string.nt_setting_help_number_trials, R.string.nt_setting_help_number_syllables, R.string.nt_setting_help_describe_mode};
            case 3:
                return new int[]{R.string.nt_setting_help_number_trials, R.string.nt_setting_help_number_syllables};
        }
        return new int[0];
    }

    /**
     * Four ids, one per mode, in the same order as the mode index. getFragmentContainers follows
     * the same order.
     */
    public static int[] getActivityTitles() {
        return new int[]{R.id.nt_general_title, R.id.nt_practice_title, R.id.nt_describe_title, R.id.nt_flashcards_title};
    }

    public static int[] getFragmentContainers() {
        return new int[]{R.id.nt_settings_fragment_1, R.id.nt_settings_fragment_2, R.id.nt_settings_fragment_3, R.id.nt_settings_fragment_4};
    }

    /**
     * Index 0 and any index not listed fall through to the flashcards layout. No general layout is
     * returned here.
     */
    public static int getFragmentLayout(int index) {
        switch (index) {
            case 1:
                return R.xml.nt_settings_practice;
            case 2:
                return R.xml.nt_settings_describe;
            default:
                return R.xml.nt_settings_flashcards;
        }
    }

    /**
     * The two play settings line up by position with getPlayTitles, getSettingPlayImages and
     * getSettingPlayMessages.
     */
    public static String[] getPlayFragments() {
        return new String[]{PRACTICE_CUES, AUTO_ADVANCE};
    }

    public static int[] getPlayTitles() {
        return new int[]{R.string.nt_settings_practice_cues, R.string.nt_settings_auto_advance};
    }

    public static int[] getSettingPlayImages() {
        return new int[]{R.drawable.nt_settings_icon_cues, R.drawable.nt_settings_icon_advance};
    }

    public static int[] getSettingPlayMessages() {
        return new int[]{R.string.nt_setting_help_practice_cues, R.string.nt_setting_help_auto_advance};
    }

    /**
     * Codes us, uk, de, es, fr; a missing value means "us". The key is the one Util writes.
     */
    public static String getLanguage(Context context) {
        return prefs(context).getString(context.getString(R.string.settings_language_key), "us");
    }

    public static void setLanguage(Context context, String language) {
        // commit rather than apply, so the language is on disk before the caller goes on.
        prefs(context).edit().putString(context.getString(R.string.settings_language_key), language).commit();
    }

    /**
     * The default false matches what addDefault stores.
     */
    public static boolean isChildMode(Context context) {
        return prefs(context).getBoolean(CHILD_FRIENDLY_MODE, false);
    }

    /**
     * The selected word lengths "1".."5" joined by ", " in order ("5" means five or more), or ""
     * when none is selected.
     */
    public static String getNumOfSyllables(Context context, String key) {
        // A key never stored gives null, which joinSelected turns into all lengths, "1, 2, 3, 4,
        // 5".
        return joinSelected(prefs(context).getString(key, null), ALL_SYLLABLES);
    }

    /**
     * 0 means no limit.
     */
    public static int getNumberOfTrials(Context context, String key) {
        // Falls back to "10" when absent. A stored "0" parses to 0, which means no limit.
        return Integer.parseInt(prefs(context).getString(key, DEFAULT_NUMBER_TRIALS));
    }

    /**
     * The enabled practice cues "1".."6" joined by ", " in ascending order, or "" for none.
     */
    public static String getPracticeCues(Context context) {
        return joinSelected(prefs(context).getString(PRACTICE_CUES, null), ALL_CUES);
    }

    /**
     * 1 meaning cues only, 2 sound cues only, 3 both.
     */
    public static int getModeCues(Context context) {
        // Falls back to "3", both cue kinds, when the key is absent.
        return Integer.parseInt(prefs(context).getString(DESCRIBE_MODE_CUES, DEFAULT_DESCRIBE_MODE));
    }

    /**
     * If packed is null, every value of order is returned. Otherwise the stored set is unpacked,
     * and only the values of order that appear in it are kept, in order's sequence. Stored values
     * outside order are dropped. Example: a packed value holding "3" and "1" gives "1, 3". An
     * empty stored set gives "".
     */
    private static String joinSelected(String packed, String[] order) {
        if (packed == null) {
            return TextUtils.join(", ", order);
        }
        List<CharSequence> stored = Arrays.asList(ListValuesHelper.unpack(packed));
        List<String> selected = new ArrayList<>();
        for (String value : order) {
            if (stored.contains(value)) {
                selected.add(value);
            }
        }
        return TextUtils.join(", ", selected);
    }

    /**
     * Takes no Context and uses the application instance, so it works only once that instance
     * exists. The default true matches addDefault.
     */
    public static boolean isAttachRecord() {
        return prefs(TherapyApplication.getInstance()).getBoolean(INCLUDE_RECORDINGS, true);
    }

    public static boolean isAutoAdvance() {
        return prefs(TherapyApplication.getInstance()).getBoolean(AUTO_ADVANCE, true);
    }

    /**
     * Defaults to true, so each mode's explanation shows until it is turned off for that mode.
     */
    public static boolean isExplanationEnabled(Context context, String mode) {
        return prefs(context).getBoolean(EXPLANATION_PREFIX + mode, true);
    }

    public static void setExplanationEnabled(Context context, String mode, boolean enabled) {
        prefs(context).edit().putBoolean(EXPLANATION_PREFIX + mode, enabled).commit();
    }

    /**
     * The overlay flags start false. Their setters only ever store true, and nothing here clears
     * them.
     */
    public static boolean getOverlaySeenPractice(Context context) {
        return prefs(context).getBoolean(OVERLAY_PRACTICE, false);
    }

    public static void setOverlaySeenPractice(Context context) {
        prefs(context).edit().putBoolean(OVERLAY_PRACTICE, true).commit();
    }

    public static boolean getOverlaySeenDescribe(Context context) {
        return prefs(context).getBoolean(OVERLAY_DESCRIBE, false);
    }

    public static void setOverlaySeenDescribe(Context context) {
        prefs(context).edit().putBoolean(OVERLAY_DESCRIBE, true).commit();
    }

    public static boolean getOverlaySeenFlashcards(Context context) {
        return prefs(context).getBoolean(OVERLAY_FLASHCARDS, false);
    }

    public static void setOverlaySeenFlashcards(Context context) {
        prefs(context).edit().putBoolean(OVERLAY_FLASHCARDS, true).commit();
    }

    /**
     * Reads the same key that setOverlaySeenTest writes, despite the different verb in its name.
     */
    public static boolean getOverlayShownTest(Context context) {
        return prefs(context).getBoolean(OVERLAY_TEST, false);
    }

    public static void setOverlaySeenTest(Context context) {
        prefs(context).edit().putBoolean(OVERLAY_TEST, true).commit();
    }

    /**
     * A missing version or the current one counts as seen; any other stored version makes the
     * what's-new screen due once.
     */
    public static void setWhatsNewVersion(Context context) {
        // Example: no stored key gives -1, so seen is true; a stored value equal to the current
        // one also gives seen true. After that, the current version is written, so a second call
        // always marks seen true. The flag must be read before setWhatsNewVersion runs again.
        int version = prefs(context).getInt(NT_WHATS_NEW_VERSION_KEY, NOT_SET);
        setWhatsNewSeen(version < 0 || version == NT_WHATS_NEW_VERSION_VALUE, context);
        prefs(context).edit().putInt(NT_WHATS_NEW_VERSION_KEY, NT_WHATS_NEW_VERSION_VALUE).commit();
    }

    public static void setWhatsNewSeen(boolean isTrue, Context context) {
        prefs(context).edit().putBoolean(NT_WHATS_NEW_VERSION_SEEN, isTrue).commit();
    }

    public static boolean isWhatsNewSeen(Context context) {
        // A flag never written counts as seen.
        return prefs(context).getBoolean(NT_WHATS_NEW_VERSION_SEEN, true);
    }

    /**
     * Writes the defaults of settings not yet stored: every word length and cue selected, so the
     * syllables settings are never empty after a fresh start.
     */
    public static void addDefault(Context context, boolean isLite) {
        // Uses one editor and one commit at the end, so all defaults are written together. A key
        // is written only when absent, which keeps the user's earlier choices.
        SharedPreferences shared = prefs(context);
        SharedPreferences.Editor editor = shared.edit();
        // Packs the list with ListValuesHelper, so joinSelected's unpack reads it back as the full
        // set.
        String allSyllables = ListValuesHelper.join(Arrays.asList(ALL_SYLLABLES), ListValuesHelper.DEFAULT_SEPARATOR);
        for (String key : new String[]{SYLLABLES_PRACTICE, SYLLABLES_DESCRIBE, SYLLABLES_FLASHCARDS}) {
            if (!shared.contains(key)) {
                editor.putString(key, allSyllables);
            }
        }
        for (String key : new String[]{NUMBER_TRIALS_PRACTICE, NUMBER_TRIALS_DESCRIBE, NUMBER_TRIALS_FLASHCARDS}) {
            if (!shared.contains(key)) {
                editor.putString(key, DEFAULT_NUMBER_TRIALS);
            }
        }
        if (!shared.contains(PRACTICE_CUES)) {
            editor.putString(PRACTICE_CUES, ListValuesHelper.join(Arrays.asList(ALL_CUES), ListValuesHelper.DEFAULT_SEPARATOR));
        }
        if (!shared.contains(DESCRIBE_MODE_CUES)) {
            editor.putString(DESCRIBE_MODE_CUES, DEFAULT_DESCRIBE_MODE);
        }
        if (!shared.contains(INCLUDE_RECORDINGS)) {
            editor.putBoolean(INCLUDE_RECORDINGS, true);
        }
        if (!shared.contains(AUTO_ADVANCE)) {
            editor.putBoolean(AUTO_ADVANCE, true);
        }
        if (!shared.contains(CHILD_FRIENDLY_MODE)) {
            editor.putBoolean(CHILD_FRIENDLY_MODE, false);
        }
        editor.commit();
    }

    public static void increaseSessions() {
        SharedPreferences shared = prefs(TherapyApplication.getInstance());
        // An absent counter reads as 0, so the first call stores 1.
        shared.edit().putInt(NT_NUMBER_SESSIONS, shared.getInt(NT_NUMBER_SESSIONS, 0) + 1).commit();
    }

    public static int getNTNumberSessions() {
        return prefs(TherapyApplication.getInstance()).getInt(NT_NUMBER_SESSIONS, 0);
    }

    /**
     * Only ever stores true, and nothing here resets it.
     */
    public static void setReviewShowed() {
        prefs(TherapyApplication.getInstance()).edit().putBoolean(NT_REVIEW_SHOWED, true).commit();
    }

    public static boolean getNTReviewShowed() {
        return prefs(TherapyApplication.getInstance()).getBoolean(NT_REVIEW_SHOWED, false);
    }
}
