/*
 * Wraps the app's default SharedPreferences in static getters and setters. It also supplies
 * parallel arrays of keys, icons, help texts, titles and container ids that a settings screen
 * indexes by section: 0 is general, and 1 to 4 are phrase matching, phrase completion, sentence
 * matching and sentence completion. Every per-section lookup uses that order, so the arrays must
 * stay aligned. Per-mode trial count, field size and read-aloud values are stored as strings and
 * parsed on read. addDefault seeds defaults and folds legacy keys into per-mode keys, and
 * changePreference keeps the previous field size for getFieldSizeOld.
 */
package com.zennedex.readingtherapy.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zennedex.readingtherapy.R;
import com.zennedex.therappylib.TherapyApplication;

import java.util.Locale;

@SuppressWarnings("deprecation")
public class PrefUtil {
    /**
     * Legacy keys that held one value for all modes; addDefault copies their values into the
     * matching per-mode keys and then deletes them.
     */
    private static final String NUMBER_TRIALS_DOWNGRADE = "rt_number_trials";
    private static final String NUMBER_CHOICES_DOWNGRADE = "rt_field_size";
    private static final String READ_ALOUD_DOWNGRADE = "rt_read_aloud";
    public static final String RT_INCLUDE_RECORDINGS = "rt_include_recordings";
    public final static String NUMBER_TRIALS_PHRASE_MATCHING = "number_trials_phrase_matching";
    public final static String FIELD_SIZE_PHRASE_MATCHING = "field_size_phrase_matching";
    public final static String READ_ALOUD_PHRASE_MATCHING = "read_aloud_phrase_matching";
    public final static String NUMBER_TRIALS_PHRASE_COMPLETION = "number_trials_phrase_completion";
    public final static String FIELD_SIZE_PHRASE_COMPLETION = "field_size_phrase_completion";
    public final static String READ_ALOUD_PHRASE_COMPLETION = "read_aloud_phrase_completion";
    public final static String NUMBER_TRIALS_SENTENCE_MATCHING = "number_trials_sentence_matching";
    public final static String FIELD_SIZE_SENTENCE_MATCHING = "field_size_sentence_matching";
    public final static String READ_ALOUD_SENTENCE_MATCHING = "read_aloud_sentence_matching";
    public final static String NUMBER_TRIALS_SENTENCE_COMPLETION = "number_trials_sentence_completion";
    public final static String FIELD_SIZE_SENTENCE_COMPLETION = "field_size_sentence_completion";
    public final static String READ_ALOUD_SENTENCE_COMPLETION = "read_aloud_sentence_completion";
    public final static String LANGUAGE = "rt_language";
    public final static String EMAIL_RESULTS_TO = "rt_email_results_to";
    public final static String CUSTOMIZE_DATABASE = "rt_customize_database";
    public final static String SPEECH_RATE = "rt_speech_rate";
    public final static String RT_SHOW_SCORE = "rt_show_score";
    public static final String AUTO_ADVANCE = "rt_auto_advance";
    public static final String CHILD_FRIENDLY_MODE = "rt_child_friendly_mode";
    /**
     * Flags read and set by isOverlayShow, each recording whether that overlay has already been
     * displayed once.
     */
    public static final String OVERLAY_SHOWS_COMPLETE_SENTENCE = "OVERLAY_SHOWS_COMPLETE_SENTENCE";
    public static final String OVERLAY_SHOWS_MATCHING_SENTENCE = "OVERLAY_SHOWS_MATCHING_SENTENCE";
    public static final String OVERLAY_SHOWS_COMPLETE_PHRASES_PLAY = "OVERLAY_SHOWS_COMPLETE_PHRASES_PLAY";
    public static final String OVERLAY_SHOWS_MATCHING_PHRASES_PLAY = "OVERLAY_SHOWS_MATCHING_PHRASES_PLAY";
    public static final String OVERLAY_SHOWS_COMPLETE_SENTENCE_PLAY = "OVERLAY_SHOWS_COMPLETE_SENTENCE_PLAY";
    public static final String OVERLAY_SHOWS_MATCHING_SENTENCE_PLAY = "OVERLAY_SHOWS_MATCHING_SENTENCE_PLAY";
    public static final String OVERLAY_SHOWS_COMPLETE_PHRASES = "OVERLAY_SHOWS_COMPLETE_PHRASES";
    public static final String OVERLAY_SHOWS_MATCHING_PHRASES = "OVERLAY_SHOWS_MATCHING_PHRASES";
    /**
     * Holds the what's-new version last written by setWhatsNewVersion.
     */
    public final static String RT_WHATS_NEW_VERSION_KEY = "RT_WHATS_NEW_VERSION_KEY";
    public final static String RT_SOUND_HINT_SHOWED = "RT_SOUND_HINT_SHOWED";
    public final static String RT_SOUND_DONT_SHOW_ENABLED = "RT_SOUND_DONT_SHOW_ENABLED";

    private final static String RT_WHATS_NEW_VERSION_SEEN = "RT_WHATS_NEW_VERSION_SEEN";
    /**
     * Session counter: increaseSessions adds to it and clearSessions resets it to 0.
     */
    private final static String RT_NUMBER_SESSIONS = "RT_NUMBER_SESSIONS";
    private final static String RT_REVIEW_SHOWED = "RT_REVIEW_SHOWED";
    /**
     * Holds the field size in force before the last changePreference on a field-size key; one slot
     * is shared by all four modes.
     */
    private static final String FIELD_SIZE_OLD = "rt_field_size_old";

    /**
     * Sentinel default passed to getInt or getString so an absent value can be told apart from a
     * stored one.
     */
    public final static int NOT_SET = -1;
    /**
     * Field size returned by getFieldSize when nothing is stored for the key.
     */
    public final static int FIELD_SIZE_AUTO = 0;
    public final static int MAX_FIELD_SIZE = 4;

    /**
     * Current what's-new version; setWhatsNewVersion compares the stored version with it and then
     * stores it.
     */
    public final static int RT_WHATS_NEW_VERSION_VALUE = 1;
    /**
     * Read-aloud values; READ_AS_HINT is what getReadAloud returns when the key is absent.
     */
    public final static int READ_AS_HINT = 1;
    public final static int READ_ALWAYS_ON = 2;

    public static boolean isChildMode(Context context){
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        return shared.getBoolean(CHILD_FRIENDLY_MODE, false);
    }

    /**
     * Trial counts are stored as strings, so a stored value goes through Integer.parseInt, which
     * throws NumberFormatException if it is not a decimal integer. An absent key yields the
     * integer resource default instead.
     */
    public static int getNumberTrials(Context context, String key) {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        String value = shared.getString(key, null);

        if(value == null){
            return context.getResources().getInteger(R.integer.rt_pref_default_number_trials);
        }else{
            return Integer.parseInt(value);
        }
    }

    /**
     * Same parsing as getNumberTrials, but an absent key gives FIELD_SIZE_AUTO (0) rather than a
     * resource value; a stored "3" returns 3.
     */
    public static int getFieldSize(Context context, String key) {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        String value = shared.getString(key, null);

        if(value == null){
            return FIELD_SIZE_AUTO;
        } else {
            return Integer.parseInt(value);
        }
    }

    /**
     * Returns null when no address has been saved.
     */
    public static String getEmailResultsTo(Context context) {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        return shared.getString(EMAIL_RESULTS_TO, null);
    }

    public static boolean isAutoAdvance(Context context){
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        return shared.getBoolean(AUTO_ADVANCE, true);
    }

    /**
     * Defaults to "us"; getLocale and getTtsText branch on these codes.
     */
    public static String getLanguage(Context context){
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        return shared.getString(LANGUAGE, "us");
    }

    /**
     * Uses commit, which writes to disk synchronously before returning.
     */
    public static void setLanguage(Context context, String language){
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        shared.edit().putString(LANGUAGE, language).commit();
    }

    /**
     * Returns whether the overlay for this key was already marked shown, then marks it shown. The
     * first call per key therefore returns false and every later call returns true. The read must
     * stay before the write, or the first call would also return true.
     */
    public static boolean isOverlayShow(final Context context, String overlay_key) {
        final SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isShown = shared.getBoolean(overlay_key, false);
        shared.edit().putBoolean(overlay_key, true).commit();
        return isShown;
    }

    /**
     * Compares the stored version with RT_WHATS_NEW_VERSION_VALUE before overwriting it. An absent
     * version (-1) or one equal to 1 marks what's new as seen, while any other stored value, such
     * as 0, marks it unseen. The current value is then stored, so the next call finds 1 and marks
     * it seen.
     */
    public static void setWhatsNewVersion(final Context context){
        final SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        final int version = shared.getInt(RT_WHATS_NEW_VERSION_KEY, NOT_SET);
        setWhatsNewSeen(version < 0 || version == RT_WHATS_NEW_VERSION_VALUE, context);
        shared.edit().putInt(RT_WHATS_NEW_VERSION_KEY, RT_WHATS_NEW_VERSION_VALUE).commit();
    }

    public static void setWhatsNewSeen(boolean isTrue, Context context){
        final SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        shared.edit().putBoolean(RT_WHATS_NEW_VERSION_SEEN, isTrue).commit();
    }

    /**
     * Defaults to true, so what's new counts as seen until setWhatsNewSeen stores false.
     */
    public static boolean isWhatsNewSeen(Context context){
        final SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        return shared.getBoolean(RT_WHATS_NEW_VERSION_SEEN, true);
    }

    /**
     * Stored as an int with default 50, unlike the string-valued mode settings.
     */
    public static int getSpeechRate(Context context){
        SharedPreferences shared = getSharedPreferences(context);
        return shared.getInt(SPEECH_RATE, 50);
    }

    /**
     * Maps the stored rate to a multiplier of rate/100 plus 0.01; the default 50 gives 0.51, and a
     * stored 0 gives 0.01 rather than zero.
     */
    public static float calculateSpeechRate(Context context){
        return getSpeechRate(context) / 100.0f + 0.01f;
    }

    private static SharedPreferences getSharedPreferences(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Read-aloud is a string preference parsed to int, and an absent key gives READ_AS_HINT (1). A
     * non-numeric stored value makes Integer.valueOf throw NumberFormatException.
     */
    public static int getReadAloud(Context context, String key){
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.valueOf(shared.getString(key, String.valueOf(READ_AS_HINT)));
    }

    /**
     * Reads through the TherapyApplication instance instead of a caller's Context, and defaults to
     * true.
     */
    public static boolean isDontShowEnabled(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TherapyApplication.getInstance());
        return prefs.getBoolean(RT_SOUND_DONT_SHOW_ENABLED, true);
    }

    public static void setDontShowEnabled(boolean isEnabled){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TherapyApplication.getInstance());
        prefs.edit().putBoolean(RT_SOUND_DONT_SHOW_ENABLED, isEnabled).commit();
    }

    /**
     * Stores whether the sound hint has been shown; isSoundHintShowed defaults to false.
     */
    public static void setSoundHintShowed(boolean shouldShowed) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TherapyApplication.getInstance());
        prefs.edit().putBoolean(RT_SOUND_HINT_SHOWED, shouldShowed).commit();
    }

    public static boolean isSoundHintShowed(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TherapyApplication.getInstance());
        return prefs.getBoolean(RT_SOUND_HINT_SHOWED, false);
    }

    /**
     * Resolves the stored language code through getLocale(String).
     */
    public static Locale getLocale(){
        return getLocale(getLanguage(TherapyApplication.getInstance()));
    }

    /**
     * Unrecognised codes fall back to Locale.US, and a null code throws NullPointerException
     * because equals is called on it. Spain is built from language and country because Locale has
     * no constant for it. "fr" yields a language-only Locale with no country.
     */
    public static Locale getLocale(String lang){
        Locale locale;
        if(lang.equals("us")){
            locale = Locale.US;
        }else if(lang.equals("de")){
            locale = Locale.GERMANY;
        }else if(lang.equals("es")){
            locale = new Locale("es", "ES");
        }else if(lang.equals("fr")){
            locale = Locale.FRENCH;
        }else if(lang.equals("uk")){
            locale = Locale.UK;
        }else{
            locale = Locale.US;
        }
        return locale;
    }

    /**
     * Stores an int setting as a string, matching how the getters parse it. For the four
     * field-size keys, the current value is first saved to FIELD_SIZE_OLD, so it must be read
     * before the new value is written; changing phrase matching from 3 to 4 leaves 3 as the old
     * size. The write uses apply, so it reaches disk asynchronously.
     */
    public static void changePreference(Context context, String key, int value){
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);

        if(isFieldSize(key)) {
            setFieldSizeOld(context, getFieldSize(context, key));
        }
        shared.edit().putString(key, String.valueOf(value)).apply();
    }

    /**
     * True only for the four per-mode field-size keys; equals is called on the constants, so a
     * null key gives false.
     */
    private static boolean isFieldSize(String key) {
        return FIELD_SIZE_PHRASE_COMPLETION.equals(key) || FIELD_SIZE_PHRASE_MATCHING.equals(key)
                || FIELD_SIZE_SENTENCE_COMPLETION.equals(key) || FIELD_SIZE_SENTENCE_MATCHING.equals(key);
    }

    /**
     * Returns the field size saved before the last change, falling back to the current size for
     * key when none was ever saved. The slot is shared, so it reflects whichever mode changed
     * last.
     */
    public static int getFieldSizeOld(Context context, String key) {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        int result = Integer.parseInt(shared.getString(FIELD_SIZE_OLD, String.valueOf(NOT_SET)));
        if(PrefUtil.NOT_SET == result){
            result = PrefUtil.getFieldSize(context, key);
        }
        return result;
    }

    /**
     * Stored as a string like the other size settings, so getFieldSizeOld can parse it.
     */
    public static void setFieldSizeOld(Context context, int size){
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        shared.edit().putString(FIELD_SIZE_OLD, Integer.toString(size)).commit();
    }

    /**
     * Returns the string resource id of the text-to-speech test text for the stored language; "uk"
     * and unknown codes use the same resource as "us".
     */
    public static int getTtsText() {
        String lang = PrefUtil.getLanguage(TherapyApplication.getInstance());
        int text;
        if(lang.equals("us")){
            text = R.string.settings_test;
        }else if(lang.equals("de")){
            text = R.string.settings_test_de;
        }else if(lang.equals("es")){
            text = R.string.settings_test_es;
        }else if(lang.equals("fr")){
            text = R.string.settings_test_fr;
        }else if(lang.equals("uk")){
            text = R.string.settings_test;
        }else{
            text = R.string.settings_test;
        }
        return text;
    }

    /**
     * Preference keys grouped by section: row 0 holds the eight general keys, and rows 1 to 4 hold
     * each mode's trial, field-size and read-aloud keys. Row and column order must match
     * getSettingImages, getSettingMessages, getGeneralDialogTitles and getDialogTitles.
     */
    public static String[][] getAllFragments(){
        return new String[][] {{EMAIL_RESULTS_TO, RT_INCLUDE_RECORDINGS, LANGUAGE, CUSTOMIZE_DATABASE, SPEECH_RATE, RT_SHOW_SCORE, AUTO_ADVANCE, CHILD_FRIENDLY_MODE},
                {NUMBER_TRIALS_PHRASE_MATCHING, FIELD_SIZE_PHRASE_MATCHING, READ_ALOUD_PHRASE_MATCHING},
                {NUMBER_TRIALS_PHRASE_COMPLETION, FIELD_SIZE_PHRASE_COMPLETION, READ_ALOUD_PHRASE_COMPLETION},
                {NUMBER_TRIALS_SENTENCE_MATCHING, FIELD_SIZE_SENTENCE_MATCHING, READ_ALOUD_SENTENCE_MATCHING},
                {NUMBER_TRIALS_SENTENCE_COMPLETION, FIELD_SIZE_SENTENCE_COMPLETION, READ_ALOUD_SENTENCE_COMPLETION}};
    }

    /**
     * Icons aligned with the keys of getAllFragments for that section; sections 1 to 4 share one
     * set, and any other number returns an empty array.
     */
    public static int[] getSettingImages(int selectedKey){
        switch (selectedKey) {
            case 0:
                return new int[]{R.drawable.rtsettingsiconemail, R.drawable.rtsettingsiconattach,
                        R.drawable.rtsettingsiconlanguage, R.drawable.rtsettingsiconcustomize,
                        R.drawable.rtsettingsiconspeechrate, R.drawable.rtsettingsiconscore,
                        R.drawable.rtsettingsiconadvance, R.drawable.rtsettingsiconchild};
            case 1:
            case 2:
            case 3:
            case 4:
                return new int[]{R.drawable.rtsettingsicontrials, R.drawable.rtsettingsiconfield, R.drawable.rtsettingsiconreadaloud};
        }
        return new int[0];
    }

    /**
     * Container ids indexed by section 0 to 4, matching the rows of getAllFragments.
     */
    public static int[] getFragmentContainers(){
        return new int[]{R.id.settings_fragment_1, R.id.settings_fragment_2, R.id.settings_fragment_3, R.id.settings_fragment_4, R.id.settings_fragment_5};
    }

    /**
     * Section headers in the same order as getFragmentContainers.
     */
    public static int[] getActivityTitles(){
        return new int[]{R.id.general_title, R.id.phrase_matching_title, R.id.phrase_completion_title, R.id.sentence_matching_title, R.id.sentence_completion_title};
    }

    /**
     * Help text ids aligned with the section's keys; sections outside 0 to 4 give an empty array.
     */
    public static int[] getSettingMessages(int key){
        switch (key) {
            case 0:
                return new int[]{R.string.rt_setting_help_email, R.string.rt_setting_help_include_recordings, R.string.rt_setting_help_language, R.string.rt_setting_help_customize_database, R.string.rt_settings_help_speech_rate, R.string.rt_setting_help_show_score, R.string.rt_setting_help_auto_advance, R.string.rt_settings_help_child_friendly_mode};
            case 1:
            case 2:
            case 3:
            case 4:
                return new int[]{R.string.rt_setting_help_number_trials, R.string.rt_setting_help_field_size, R.string.rt_settings_help_read_aloud};
        }
        return new int[0];
    }

    /**
     * Dialog titles for a mode section's three keys, in getAllFragments column order.
     */
    public static int[] getDialogTitles(){
        return new int[]{R.string.rt_settings_number_trials, R.string.settings_number_choices, R.string.rt_settings_read_aloud};
    }

    /**
     * Dialog titles for the eight general keys, in row 0 order.
     */
    public static int[] getGeneralDialogTitles(){
        return new int[]{R.string.rt_settings_email_results_to, R.string.include_recordings, R.string.rt_settings_language, R.string.rt_settings_customize_database, R.string.rt_settings_speech_rate, R.string.settings_show_score, R.string.rt_settings_auto_advance, R.string.rt_settings_child_friendly_mode};
    }

    public static boolean isKeyFieldSize(String key){
        return key.equals(FIELD_SIZE_PHRASE_COMPLETION)||key.equals(FIELD_SIZE_PHRASE_MATCHING)||key.equals(FIELD_SIZE_SENTENCE_COMPLETION)||key.equals(FIELD_SIZE_SENTENCE_MATCHING);
    }

    /**
     * Sections 1 to 4 map to the field-size key of phrase matching, phrase completion, sentence
     * matching and sentence completion. Section 0 and any other value return null.
     */
    public static String getFieldMode(int selectedKey){
        switch (selectedKey) {
            case 1:
                return FIELD_SIZE_PHRASE_MATCHING;
            case 2:
                return FIELD_SIZE_PHRASE_COMPLETION;
            case 3:
                return FIELD_SIZE_SENTENCE_MATCHING;
            case 4:
                return FIELD_SIZE_SENTENCE_COMPLETION;
        }
        return null;
    }

    /**
     * Same section mapping as getFieldMode, for the trial-count key.
     */
    public static String getModeNumber(int selectedKey){
        switch (selectedKey) {
            case 1:
                return NUMBER_TRIALS_PHRASE_MATCHING;
            case 2:
                return NUMBER_TRIALS_PHRASE_COMPLETION;
            case 3:
                return NUMBER_TRIALS_SENTENCE_MATCHING;
            case 4:
                return NUMBER_TRIALS_SENTENCE_COMPLETION;
        }
        return null;
    }

    /**
     * Same section mapping as getFieldMode, for the read-aloud key.
     */
    public static String getModeRead(int selectedKey){
        switch (selectedKey) {
            case 1:
                return READ_ALOUD_PHRASE_MATCHING;
            case 2:
                return READ_ALOUD_PHRASE_COMPLETION;
            case 3:
                return READ_ALOUD_SENTENCE_MATCHING;
            case 4:
                return READ_ALOUD_SENTENCE_COMPLETION;
        }
        return null;
    }

    public static boolean isShowScore(Context context) {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        return shared.getBoolean(RT_SHOW_SCORE, true);
    }

    /**
     * Key names for each mode's selection state, in the same 1 to 4 order; other values give null.
     */
    public static String getSelectedKey(int key){
        switch (key){
            case 1:return "PHRASE_MATCHING_selected";
            case 2:return "PHRASE_COMPLETION_selected";
            case 3:return "SENTENCE_MATCHING_selected";
            case 4:return "SENTENCE_COMPLETION_selected";
        }
        return null;
    }

    /**
     * Defaults to true, and is read through the application instance.
     */
    public static boolean isAttachRecord() {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(TherapyApplication.getInstance());
        return shared.getBoolean(RT_INCLUDE_RECORDINGS, true);
    }

    /**
     * Subset of general settings offered during play; getPlayTitles, getSettingPlayImages and
     * getSettingPlayMessages follow this same order.
     */
    public static String[] getPlayFragments(){
        return new String[]{SPEECH_RATE, RT_SHOW_SCORE, AUTO_ADVANCE};
    }

    public static int[] getPlayTitles(){
        return new int[]{R.string.rt_settings_speech_rate, R.string.settings_show_score, R.string.rt_settings_auto_advance};
    }

    public static int[] getSettingPlayImages(){
        return new int[]{R.drawable.rtsettingsiconspeechrate, R.drawable.rtsettingsiconscore, R.drawable.rt_ic_settings_icon_auto};
    }

    public static int[] getSettingPlayMessages(){
        return new int[]{R.string.rt_settings_help_speech_rate, R.string.rt_setting_help_show_score, R.string.rt_setting_help_auto_advance};
    }

    /**
     * Applies the XML defaults from rt_pref_general with readAgain true, then migrates the three
     * legacy keys. Each non-null legacy value is copied to all four mode keys, except field size,
     * which is skipped when isAdded is true. All edits go into one editor and are written by a
     * single commit. Reads go through shared, not the editor, so they see values from before this
     * batch.
     */
    public static void addDefault(Context context, boolean isAdded){
        androidx.preference.PreferenceManager.setDefaultValues(context, R.xml.rt_pref_general, true);
        SharedPreferences shared = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = shared.edit();

        String number_trials = shared.getString(PrefUtil.NUMBER_TRIALS_DOWNGRADE, null);
        String field_size = shared.getString(PrefUtil.NUMBER_CHOICES_DOWNGRADE, null);
        String read_aloud = shared.getString(PrefUtil.READ_ALOUD_DOWNGRADE, null);

        if (null != read_aloud) {
            editor.putString(PrefUtil.READ_ALOUD_PHRASE_COMPLETION, read_aloud);
            editor.putString(PrefUtil.READ_ALOUD_PHRASE_MATCHING, read_aloud);
            editor.putString(PrefUtil.READ_ALOUD_SENTENCE_COMPLETION, read_aloud);
            editor.putString(PrefUtil.READ_ALOUD_SENTENCE_MATCHING, read_aloud);
        }
        if (null != field_size && !isAdded) {
            editor.putString(PrefUtil.FIELD_SIZE_PHRASE_COMPLETION, field_size);
            editor.putString(PrefUtil.FIELD_SIZE_PHRASE_MATCHING, field_size);
            editor.putString(PrefUtil.FIELD_SIZE_SENTENCE_COMPLETION, field_size);
            editor.putString(PrefUtil.FIELD_SIZE_SENTENCE_MATCHING, field_size);
        }
        if (null != number_trials) {
            editor.putString(PrefUtil.NUMBER_TRIALS_PHRASE_COMPLETION, number_trials);
            editor.putString(PrefUtil.NUMBER_TRIALS_PHRASE_MATCHING, number_trials);
            editor.putString(PrefUtil.NUMBER_TRIALS_SENTENCE_COMPLETION, number_trials);
            editor.putString(PrefUtil.NUMBER_TRIALS_SENTENCE_MATCHING, number_trials);
        }

        // getInt with NOT_SET detects a missing rate; any rate already stored is kept.
        if (NOT_SET == shared.getInt(SPEECH_RATE, NOT_SET)) {
            editor.putInt(SPEECH_RATE, 50);
        }
        // Removing the legacy keys means a later call finds them null and copies nothing again.
        editor.remove(PrefUtil.READ_ALOUD_DOWNGRADE);
        editor.remove(PrefUtil.NUMBER_CHOICES_DOWNGRADE);
        editor.remove(PrefUtil.NUMBER_TRIALS_DOWNGRADE);
        editor.commit();
    }

    /**
     * Adds one to the stored count, starting from 0 when absent, so the first call stores 1.
     */
    public static void increaseSessions() {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(TherapyApplication.getInstance());
        int currentCount = shared.getInt(RT_NUMBER_SESSIONS, 0);
        shared.edit().putInt(RT_NUMBER_SESSIONS, ++currentCount).commit();
    }

    public static void clearSessions() {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(TherapyApplication.getInstance());
        shared.edit().putInt(RT_NUMBER_SESSIONS, 0).commit();
    }

    /**
     * Nothing in this class clears this flag once it is set.
     */
    public static void setReviewShowed(){
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(TherapyApplication.getInstance());
        shared.edit().putBoolean(RT_REVIEW_SHOWED, true).commit();
    }

    /**
     * Defaults to false until setReviewShowed runs.
     */
    public static boolean getRTReviewShowed(){
        return PreferenceManager.getDefaultSharedPreferences(TherapyApplication.getInstance()).getBoolean(RT_REVIEW_SHOWED, false);
    }

    /**
     * Defaults to 0 before the first increaseSessions.
     */
    public static int getRTNumberSessions(){
        return PreferenceManager.getDefaultSharedPreferences(TherapyApplication.getInstance()).getInt(RT_NUMBER_SESSIONS, 0);
    }
}
