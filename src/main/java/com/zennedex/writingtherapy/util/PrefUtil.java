/*
 * Reads and writes the app's settings in the default SharedPreferences, supplying a fallback for
 * each key that has never been stored. Choices such as difficulty, letter style, keyboard style,
 * sounds and trial counts are kept as decimal strings and parsed back to int on every read. The
 * four exercise modes are numbered 1 to 4, with 0 for general settings. The key, icon, help-text
 * and title arrays returned here are parallel lists that a settings screen indexes together. The
 * general lists drop the keyboard-style entry whenever isKeyboardStyleEnabled is false, and
 * addDefault moves older shared keys into the per-mode keys.
 */
package com.zennedex.writingtherapy.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.ui.view.preferences.MultiSelectListPreference;
import com.zennedex.writingtherapy.R;

import java.util.Arrays;
import java.util.Locale;

public class PrefUtil {
  public static final String WT_SHOW_SCORE = "wt_show_score";

  public static final String AUTO_ADVANCE = "wt_auto_advance";

  /**
   * Single slot shared by all modes. changePreference writes the mode's previous difficulty here
   * before a difficulty key is overwritten. A value of "-1", or no value at all, makes
   * getDifficultyLevelOld fall back to the current level.
   */
  public static final String DIFFICULTY_OLD = "wt_difficulty_old";

  /**
   * general settings
   */
  public static final String EMAIL_RESULTS_TO = "wt_email_results_to";
  public static final String LANGUAGE = "wt_language";
  public static final String CUSTOMIZE_DATABASE = "wt_customize";
  /**
   * Older key holding one difficulty for every mode. addDefault copies its value into the four
   * per-mode difficulty keys and then removes it; the older letters and trials keys follow the
   * same pattern.
   */
  private static final String DIFFICULTY_DOWNGRADE = "wt_difficulty";
  public static final String DIFFICULTY_FILL = "difficulty_fill";
  public static final String DIFFICULTY_COPY = "difficulty_copy";
  public static final String DIFFICULTY_SEE = "difficulty_see";
  public static final String DIFFICULTY_HEAR = "difficulty_hear";
  public static final String LETTER_STYLE = "wt_letter_style";
  public static final String KEYBOARD_STYLE = "wt_keyboard_style";
  public static final String SOUNDS = "wt_sounds";
  public static final String CHILD_FRIENDLY_MODE = "wt_child_friendly_mode";

  /**
   * multi
   */
  private static final String NUMBER_LETTERS_DOWNGRADE = "wt_number_letters";
  /**
   * Per-mode keys hold whatever string the letters preference saved. getNumberLetters reads them
   * raw and hands them to MultiSelectListPreference.unpack.
   */
  public static final String NUMBER_LETTERS_FILL = "number_letters_fill";
  public static final String NUMBER_LETTERS_COPY = "number_letters_copy";
  public static final String NUMBER_LETTERS_SEE = "number_letters_see";
  public static final String NUMBER_LETTERS_HEAR = "number_letters_hear";
  private static final String NUMBER_TRIALS_DOWNGRADE = "wt_number_trials";
  /**
   * Stored as a decimal string and parsed by getNumberTrials, which falls back to the
   * wt_pref_default_number_trials integer resource when the key is absent.
   */
  public static final String NUMBER_TRIALS_FILL = "number_trials_fill";
  public static final String NUMBER_TRIALS_COPY = "number_trials_copy";
  public static final String NUMBER_TRIALS_SEE = "number_trials_see";
  public static final String NUMBER_TRIALS_HEAR = "number_trials_hear";
  public static final String WT_WHATS_NEW_VERSION_KEY = "WT_WHATS_NEW_VERSION_KEY";

  /**
   * setWhatsNewVersion compares this against the number stored under WT_WHATS_NEW_VERSION_KEY.
   * Changing it makes any user whose stored number is non-negative and different get seen set to
   * false on the next call.
   */
  public static final int WT_WHATS_NEW_VERSION_VALUE = 1;

  public static final String WT_WHATS_NEW_SEEN = "wt_whats_nes_version_seen";

  /**
   * Whether or not to attach the recordings to the results.
   */
  public static final String WT_INCLUDE_RECORDINGS = "wt_include_recordings";

  /**
   * The number of completed sessions.
   */
  private static final String WT_NUMBER_SESSIONS = "WT_NUMBER_SESSIONS";

  /**
   * Whether the review request has been shown.
   */
  private static final String WT_REVIEW_SHOWED = "WT_REVIEW_SHOWED";

  /**
   * Fragments.
   */
  private static String[] FILL_FRAGMENTS = {DIFFICULTY_FILL, NUMBER_LETTERS_FILL, NUMBER_TRIALS_FILL};
  /**
   * Each per-mode array lists the difficulty, letters and trials keys. They are in the same order
   * as the three icons from getSettingImages and the three messages from getSettingMessages for
   * modes 1 to 4.
   */
  private static String[] COPY_FRAGMENTS = {DIFFICULTY_COPY, NUMBER_LETTERS_COPY, NUMBER_TRIALS_COPY};
  private static String[] SEE_FRAGMENTS = {DIFFICULTY_SEE, NUMBER_LETTERS_SEE, NUMBER_TRIALS_SEE};
  private static String[] HEAR_FRAGMENTS = {DIFFICULTY_HEAR, NUMBER_LETTERS_HEAR, NUMBER_TRIALS_HEAR};
  /**
   * Ten keys, matched one-for-one by the mode 0 icons, help messages and getGeneralDialogTitles
   * when the keyboard style is enabled. GENERAL_NO_KEYBOARD is the same list without
   * KEYBOARD_STYLE, so every later index shifts down by one.
   */
  private static String[] GENERAL_FULL = {EMAIL_RESULTS_TO, WT_INCLUDE_RECORDINGS, LANGUAGE, CUSTOMIZE_DATABASE, LETTER_STYLE, KEYBOARD_STYLE, SOUNDS,
      WT_SHOW_SCORE, AUTO_ADVANCE, CHILD_FRIENDLY_MODE};
  private static String[] GENERAL_NO_KEYBOARD = {EMAIL_RESULTS_TO, WT_INCLUDE_RECORDINGS, LANGUAGE, CUSTOMIZE_DATABASE, LETTER_STYLE, SOUNDS, WT_SHOW_SCORE,
      AUTO_ADVANCE, CHILD_FRIENDLY_MODE};

  /**
   * Difficulty levels.
   */
  public static final int DIFFICULTY_NOT_SET = -1;
  /**
   * These values double as indices into the wt_settings_difficulty_list_titles string array in
   * getDifficultyLevelString, so stored levels have to stay within that array's bounds.
   */
  public static final int DIFFICULTY_EASY = 0;
  public static final int DIFFICULTY_MEDIUM = 1;
  public static final int DIFFICULTY_HARD = 2;

  public static final String OVERLAY_SEEN_FITB = "overlay_seen_fitb";
  public static final String OVERLAY_SEEN_COPY = "overlay_seen_copy";
  public static final String OVERLAY_SEEN_SPELL_SEE = "overlay_seen_spell_see";
  public static final String OVERLAY_SEEN_SPELL_HEAR = "overlay_seen_spell_hear";

  /**
   * Letter styles.
   */
  public static final int LETTER_STYLE_LOWERCASE = 1;
  /**
   * Stored as "0" or "1" and used as an index into wt_settings_letter_style_list_titles. Capital
   * is also the fallback when nothing is stored.
   */
  public static final int LETTER_STYLE_CAPITAL = 0;

  /**
   * Keyboard styles.
   */
  public static final int KEYBOARD_STYLE_ALPHABETICAL = 0;
  public static final int KEYBOARD_STYLE_QWERTY = 1;

  /**
   * Sound types.
   */
  public static final int SOUNDS_NONE = 0;
  public static final int SOUNDS_CLICKS = 1;
  public static final int SOUNDS_LETTER = 2;

  /**
   * check or not user mode is child
   *
   * @param context
   * @return
   */
  public static boolean isChildMode(Context context) {
    // An unset key means child-friendly mode is off.
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(CHILD_FRIENDLY_MODE, false);
  }

  /**
   * check or not show score
   *
   * @param context
   * @return
   */
  public static boolean isShowScore(Context context) {
    // Unlike child mode, the score is shown until the user turns it off.
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(WT_SHOW_SCORE, true);
  }

  /**
   * get number of trials
   *
   * @param context
   * @param mode
   * @return
   */
  public static int getNumberTrials(Context context, String mode) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // A null fallback lets an absent key be told apart from a stored value. A stored string that
    // is not an integer makes Integer.parseInt throw NumberFormatException.
    String tmp = prefs.getString(mode, null);
    if (tmp == null)
      return context.getResources().getInteger(R.integer.wt_pref_default_number_trials);
    return Integer.parseInt(tmp);
  }

  public static String getNumberLetters(Context context, String mode) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    String tmp = prefs.getString(mode, null);
    // The raw value, null when never stored, goes straight to MultiSelectListPreference.unpack,
    // and the resulting items are joined with ", " for display.
    return MultiSelectListPreference.join(Arrays.asList(MultiSelectListPreference.unpack(tmp)), ", ");
  }

  public static String getEmailResultsTo(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getString(PrefUtil.EMAIL_RESULTS_TO, null);
  }

  public static void setDifficultyLevel(Context context, int difficulty, String mode) {
    // mode is a preference key such as DIFFICULTY_FILL, not a mode number from 1 to 4. commit
    // writes to disk before returning, unlike the apply used by the overlay setters.
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString(mode, Integer.toString(difficulty))
        .commit();
  }

  /**
   * get difficulty
   *
   * @param context
   * @param mode
   * @return PrefUtil.DIFFICULTY_EASY, PrefUtil.DIFFICULTY_MEDIUM, or PrefUtil.DIFFICULTY_HARD
   */
  public static int getDifficultyLevel(Context context, String mode) {
    // Easy is the fallback when the mode has no stored level, so a fresh install returns 0.
    String easy = String.valueOf(PrefUtil.DIFFICULTY_EASY);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return Integer.parseInt(prefs.getString(mode, easy));
  }

  /**
   * get difficulty string
   *
   * @param context
   * @param mode
   * @return
   */
  public static String getDifficultyLevelString(Context context, String mode) {
    int difficulty = getDifficultyLevel(context, mode);
    // The level is used directly as an array index, so level 2 selects the third title.
    return context.getResources().getStringArray(R.array.wt_settings_difficulty_list_titles)[difficulty];
  }

  /**
   * get or not auto advance
   *
   * @param context
   * @return
   */
  public static boolean isAutoAdvance(Context context) {
    // Auto-advance is on until the user turns it off.
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(AUTO_ADVANCE, true);
  }

  /**
   * get current language
   *
   * @param context
   * @return
   */
  public static String getLanguage(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // Falls back to "us" when no language has been chosen.
    return prefs.getString(LANGUAGE, "us");
  }

  /**
   * set current language
   *
   * @param context
   * @param language
   */
  public static void setLanguage(Context context, String language) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString(LANGUAGE, language)
        .commit();
  }

  /**
   * get letter style
   *
   * @param context
   * @return
   */
  public static int getLetterStyle(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // "0" equals LETTER_STYLE_CAPITAL.
    String capital = "0";
    return Integer.parseInt(prefs.getString(LETTER_STYLE, capital));
  }

  /**
   * get letter style string
   *
   * @param context
   * @return
   */
  public static String getLetterStyleString(Context context) {
    int letterStyle = getLetterStyle(context);
    // Letter style 1 (lowercase) selects the second title in the array.
    return context.getResources().getStringArray(R.array.wt_settings_letter_style_list_titles)[letterStyle];
  }

  /**
   * get keyboard style, alphabetical is the default
   *
   * @param context
   * @return
   */
  public static int getKeyboardStyle(Context context) {
    // When the style cannot be chosen, a stored QWERTY value is ignored and alphabetical is
    // returned.
    if (!isKeyboardStyleEnabled(context)) {
      return KEYBOARD_STYLE_ALPHABETICAL;
    }

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // "0" equals KEYBOARD_STYLE_ALPHABETICAL.
    String alpha = "0";
    return Integer.parseInt(prefs.getString(KEYBOARD_STYLE, alpha));
  }

  /**
   * Is keyboard style enabled? Only on tablets with an English locale
   *
   * @param context
   * @return
   */
  public static boolean isKeyboardStyleEnabled(Context context) {
    boolean tablet = context.getResources().getBoolean(R.bool.tablet_screen);
    // Reads the default locale on each call, so a locale change between calls can change the
    // length of the general lists built from this result. Lists meant to be indexed together
    // should be fetched under the same conditions.
    boolean isEnglish = Locale.getDefault().getLanguage().equalsIgnoreCase("en");
    return tablet && isEnglish;
  }

  /**
   * get sound settings
   *
   * @param context
   * @return
   */
  public static int getSounds(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // Letter sounds are the fallback, so an unset key yields 2.
    String letters = String.valueOf(PrefUtil.SOUNDS_LETTER);
    return Integer.parseInt(prefs.getString(SOUNDS, letters));
  }

  /**
   * has the fill-in-the-blank overlay been seen?
   *
   * @param context
   * @return
   */
  public static boolean getOverlaySeenFITB(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OVERLAY_SEEN_FITB, false);
  }

  public static void setOverlaySeenFITB(Context context) {
    // apply updates memory at once and writes to disk in the background. The copy, spell-see and
    // spell-hear setters follow the same pattern, each with its own key that reads false until
    // set.
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(OVERLAY_SEEN_FITB, true)
        .apply();
  }

  /**
   *
   * copy overlay
   */
  public static boolean getOverlaySeenCopy(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OVERLAY_SEEN_COPY, false);
  }

  public static void setOverlaySeenCopy(Context context) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(OVERLAY_SEEN_COPY, true)
        .apply();
  }

  /**
   *
   * spell see overlay
   */
  public static boolean getOverlayShownSpellSee(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OVERLAY_SEEN_SPELL_SEE, false);
  }

  public static void setOverlaySeenSpellSee(Context context) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(OVERLAY_SEEN_SPELL_SEE, true)
        .apply();
  }

  /**
   *
   * spell hear overlay
   */
  public static boolean getOverlaySeenSpellHear(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OVERLAY_SEEN_SPELL_HEAR, false);
  }

  public static void setOverlaySeenSpellHear(Context context) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(OVERLAY_SEEN_SPELL_HEAR, true)
        .apply();
  }

  /**
   * marks "what's new" as seen unless the stored version differs from the current one
   */
  public static void setWhatsNewVersion(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // -1 marks a first run with no version stored yet.
    int oldVersion = prefs.getInt(WT_WHATS_NEW_VERSION_KEY, -1);
    // Seen is true on a first run or when the stored version matches. For example, stored 1 with
    // current 1 gives true, while stored 0 gives false so the prompt can appear.
    setWhatsNewSeen(context, oldVersion < 0 || oldVersion == WT_WHATS_NEW_VERSION_VALUE);

    // This is written only after the comparison. The next call therefore finds an equal version
    // and sets seen back to true.
    prefs.edit().putInt(WT_WHATS_NEW_VERSION_KEY, WT_WHATS_NEW_VERSION_VALUE).commit();
  }

  public static boolean isWhatsNewSeen(Context context) {
    // Defaults to true, so the prompt stays hidden until setWhatsNewVersion has stored false.
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(WT_WHATS_NEW_SEEN, true);
  }

  public static void setWhatsNewSeen(Context context, boolean newSeen) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(WT_WHATS_NEW_SEEN, newSeen)
        .apply();
  }

  /**
   * change preference, if the key is a difficulty, the current difficulty of mode is first stored under DIFFICULTY_OLD.
   */
  public static void changePreference(Context context, String key, int value, String mode) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // Consider difficulty_fill stored as "1" and a call with key and mode both DIFFICULTY_FILL and
    // value 2. It first saves "1" under DIFFICULTY_OLD, then the put below stores "2".
    if (isKeyDifficulty(key))
      setDifficultyLevelOld(context, getDifficultyLevel(context, mode));

    // Every value, difficulty or not, is stored as a string because the getters parse strings.
    prefs.edit().putString(key, String.valueOf(value)).apply();
  }

  public static int getDifficultyLevelOld(Context context, String key) {
    // -1 means no old level has been recorded.
    String notSeen = String.valueOf(-1);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    int oldValue = Integer.parseInt(prefs.getString(DIFFICULTY_OLD, notSeen));
    // With nothing recorded, the current level of the given key is returned, so old and current
    // read the same.
    if (-1 == oldValue)
      return getDifficultyLevel(context, key);
    return oldValue;
  }

  public static void setDifficultyLevelOld(Context context, int difficulty) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString(DIFFICULTY_OLD, Integer
        .toString(difficulty)).commit();
  }

  public static String getDifficultyLevelOldString(Context context, String mode) {
    int difficulty = getDifficultyLevelOld(context, mode);
    // Same indexing as getDifficultyLevelString, applied to the recorded level instead of the
    // current one.
    return context.getResources().getStringArray(R.array.wt_settings_difficulty_list_titles)[difficulty];
  }

  public static String[][] getAllFragments(Context context) {
    // Choosing the array here keeps the general group in step with getSettingImages,
    // getSettingMessages and getGeneralDialogTitles, which branch on the same check.
    String[] general = isKeyboardStyleEnabled(context) ? GENERAL_FULL : GENERAL_NO_KEYBOARD;
    // Five groups in mode order 0 to 4, matching getFragmentContainers and getActivityTitles by
    // index.
    return new String[][]{general, FILL_FRAGMENTS, COPY_FRAGMENTS, SEE_FRAGMENTS, HEAR_FRAGMENTS};
  }

  /**
   * get images of settings
   * mode: 0 general, 1 fill in the blank, 2 copy, 3 spell see, 4 spell hear
   *
   * @param mode
   * @param context
   * @return
   */
  public static int[] getSettingImages(int mode, Context context) {
    // mode follows the group order of getAllFragments; any value outside 0 to 4 gives an empty
    // array.
    switch (mode) {
      case 0:
        if (isKeyboardStyleEnabled(context)) {
          return new int[]{R.drawable.wtsettingsiconemail, R.drawable.wtsettingsiconattach,
              R.drawable.wtsettingsiconlanguage, R.drawable.wtsettingsiconcustomize,
              R.drawable.wtsettingsiconstyle, R.drawable.wtsettingsiconkeyboard, R.drawable.wtsettingsiconsounds,
              R.drawable.wtsettingsiconscore, R.drawable.wtsettingsiconadvance, R.drawable.wtsettingsiconchild};
        } else {
          return new int[]{R.drawable.wtsettingsiconemail, R.drawable.wtsettingsiconattach,
              R.drawable.wtsettingsiconlanguage, R.drawable.wtsettingsiconcustomize,
              R.drawable.wtsettingsiconstyle, R.drawable.wtsettingsiconsounds,
              R.drawable.wtsettingsiconscore, R.drawable.wtsettingsiconadvance, R.drawable.wtsettingsiconchild};
        }
      case 1:
      case 2:
      case 3:
      case 4:
        // All four exercise modes share the same three icons, for difficulty, letters and trials.
        return new int[]{R.drawable.wtsettingsiconlevel, R.drawable.wtsettingsiconletters,
            R.drawable.wtsettingsicontrials};
      default:
        return new int[0];
    }
  }

  /**
   * get all containers of fragments
   *
   * @return
   */
  public static int[] getFragmentContainers() {
    // One container per group from getAllFragments, in the same order.
    return new int[]{R.id.settings_fragment_1, R.id.settings_fragment_2, R.id.settings_fragment_3,
        R.id.settings_fragment_4, R.id.settings_fragment_5};
  }

  /**
   * titles of all tabs
   *
   * @return
   */
  public static int[] getActivityTitles() {
    return new int[]{R.id.general_title, R.id.fill_title, R.id.copy_title, R.id.see_title, R.id.hear_title};
  }

  /**
   * get messages of settings
   *
   * @param mode
   * @return
   */
  public static int[] getSettingMessages(int mode, Context context) {
    switch (mode) {
      case 0:
        // Same branching and order as getSettingImages, so icon i and message i describe the same
        // setting.
        if (isKeyboardStyleEnabled(context)) {
          return new int[]{R.string.wt_settings_help_email_results_to,
              R.string.wt_setting_help_include_recordings, R.string.wt_settings_help_language,
              R.string.wt_settings_help_customize_wordlist, R.string.wt_settings_help_letter_style,
              R.string.wt_settings_help_keyboard_style, R.string.wt_settings_help_sounds,
              R.string.wt_setting_help_show_score, R.string.wt_settings_help_auto_advance,
              R.string.wt_settings_help_child_friendly_mode};
        } else {
          return new int[]{R.string.wt_settings_help_email_results_to,
              R.string.wt_setting_help_include_recordings, R.string.wt_settings_help_language,
              R.string.wt_settings_help_customize_wordlist, R.string.wt_settings_help_letter_style,
              R.string.wt_settings_help_sounds, R.string.wt_setting_help_show_score,
              R.string.wt_settings_help_auto_advance, R.string.wt_settings_help_child_friendly_mode};
        }
      case 1:
      case 2:
      case 3:
      case 4:
        return new int[]{R.string.wt_settings_help_difficulty, R.string.wt_settings_help_number_letters,
            R.string.wt_settings_help_number_trials};
      default:
        return new int[0];
    }
  }

  /**
   * titles of all dialogs for all preferences
   *
   * @return
   */
  public static int[] getDialogTitles() {
    // The first three follow the difficulty, letters and trials order of the per-mode key arrays.
    return new int[]{R.string.settings_difficulty, R.string.wt_settings_number_letters,
        R.string.wt_settings_number_trials, R.string.wt_settings_auto_advance};
  }

  public static int[] getGeneralDialogTitles(Context context) {
    // Order matches GENERAL_FULL or GENERAL_NO_KEYBOARD under the same keyboard check.
    if (isKeyboardStyleEnabled(context)) {
      return new int[]{R.string.wt_settings_email_results_to, R.string.include_recordings,
          R.string.wt_settings_language, R.string.wt_settings_customize_wordlist,
          R.string.wt_settings_letter_style, R.string.wt_settings_keyboard_style, R.string.wt_settings_sounds,
          R.string.settings_show_score, R.string.wt_settings_auto_advance,
          R.string.wt_settings_child_friendly_mode};
    } else {
      return new int[]{R.string.wt_settings_email_results_to, R.string.include_recordings,
          R.string.wt_settings_language, R.string.wt_settings_customize_wordlist,
          R.string.wt_settings_letter_style, R.string.wt_settings_sounds, R.string.settings_show_score,
          R.string.wt_settings_auto_advance, R.string.wt_settings_child_friendly_mode};
    }
  }

  /**
   * is this key denotes difficulty
   *
   * @param key
   * @return
   */
  public static boolean isKeyDifficulty(String key) {
    // Only the four per-mode keys count; DIFFICULTY_OLD and the older shared difficulty key give
    // false.
    return DIFFICULTY_FILL.equals(key) || DIFFICULTY_COPY.equals(key) || DIFFICULTY_SEE.equals(key)
        || DIFFICULTY_HEAR.equals(key);
  }

  /**
   * get difficulty key
   *
   * @param mode
   * @return
   */
  public static String getDifficultyLevelKey(int mode) {
    // Maps mode numbers 1 to 4 to keys; 0 (general) and any other value give null, as in
    // getLettersKey and getNumberTrialsKey.
    switch (mode) {
      case 1:
        return DIFFICULTY_FILL;
      case 2:
        return DIFFICULTY_COPY;
      case 3:
        return DIFFICULTY_SEE;
      case 4:
        return DIFFICULTY_HEAR;
      default:
        return null;
    }
  }

  /**
   * get number of letters key
   *
   * @param mode
   * @return
   */
  public static String getLettersKey(int mode) {
    switch (mode) {
      case 1:
        return NUMBER_LETTERS_FILL;
      case 2:
        return NUMBER_LETTERS_COPY;
      case 3:
        return NUMBER_LETTERS_SEE;
      case 4:
        return NUMBER_LETTERS_HEAR;
      default:
        return null;
    }
  }

  public static String getNumberTrialsKey(int mode) {
    switch (mode) {
      case 1:
        return NUMBER_TRIALS_FILL;
      case 2:
        return NUMBER_TRIALS_COPY;
      case 3:
        return NUMBER_TRIALS_SEE;
      case 4:
        return NUMBER_TRIALS_HEAR;
      default:
        return null;
    }
  }

  public static boolean isAttachRecord() {
    // Uses the application instance instead of a passed Context. Recordings are attached unless
    // turned off.
    return PreferenceManager.getDefaultSharedPreferences(TherapyApplication.getInstance())
        .getBoolean(WT_INCLUDE_RECORDINGS, true);
  }

  /**
   * fragments in play mode
   *
   * @return
   */
  public static String[] getPlayFragments() {
    // Order matches getPlayTitles, getSettingPlayImages and getSettingPlayMessages by index.
    return new String[]{SOUNDS, WT_SHOW_SCORE, AUTO_ADVANCE, LETTER_STYLE};
  }

  public static int[] getPlayTitles() {
    return new int[]{R.string.wt_settings_sounds, R.string.settings_show_score, R.string.wt_settings_auto_advance,
        R.string.wt_settings_letter_style};
  }

  public static int[] getSettingPlayImages() {
    return new int[]{R.drawable.wtsettingsiconsounds, R.drawable.wtsettingsiconscore,
        R.drawable.wt_settings_icon_advance, R.drawable.wtsettingsiconstyle};
  }

  public static int[] getSettingPlayMessages() {
    return new int[]{R.string.wt_settings_help_sounds, R.string.wt_setting_help_show_score,
        R.string.wt_settings_help_auto_advance, R.string.wt_settings_help_letter_style};
  }

  /**
   * apply default values and move the old shared difficulty, letters and trials values to every mode
   *
   * @param context
   * @param skipLetters if true, the old number of letters is not copied
   */
  public static void addDefault(Context context, boolean skipLetters) {
    // With readAgain true, the XML defaults are applied to any key still missing, and stored
    // values are not overwritten. This method uses androidx.preference.PreferenceManager, unlike
    // the rest of the class.
    androidx.preference.PreferenceManager.setDefaultValues(context, R.xml.wt_pref_general, true);
    SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
    // Values of the older shared keys, null when absent; only present ones are copied.
    String difficulty = prefs.getString(DIFFICULTY_DOWNGRADE, null);
    String letters = prefs.getString(NUMBER_LETTERS_DOWNGRADE, null);
    String trials = prefs.getString(NUMBER_TRIALS_DOWNGRADE, null);
    if (difficulty != null) {
      editor.putString(DIFFICULTY_COPY, difficulty);
      editor.putString(DIFFICULTY_FILL, difficulty);
      editor.putString(DIFFICULTY_SEE, difficulty);
      editor.putString(DIFFICULTY_HEAR, difficulty);
    }
    // When skipLetters is true, the per-mode letter values stay untouched even if an old value
    // exists.
    if (letters != null && !skipLetters) {
      editor.putString(NUMBER_LETTERS_COPY, letters);
      editor.putString(NUMBER_LETTERS_FILL, letters);
      editor.putString(NUMBER_LETTERS_SEE, letters);
      editor.putString(NUMBER_LETTERS_HEAR, letters);
    }
    if (trials != null) {
      editor.putString(NUMBER_TRIALS_COPY, trials);
      editor.putString(NUMBER_TRIALS_FILL, trials);
      editor.putString(NUMBER_TRIALS_SEE, trials);
      editor.putString(NUMBER_TRIALS_HEAR, trials);
    }
    // The old keys are removed whether or not they existed, so a second call copies nothing and
    // only reapplies defaults.
    editor.remove(DIFFICULTY_DOWNGRADE);
    editor.remove(NUMBER_LETTERS_DOWNGRADE);
    editor.remove(NUMBER_TRIALS_DOWNGRADE);
    // All copies and removals land in one commit.
    editor.commit();
  }

  public static void increaseSessions() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TherapyApplication.getInstance());
    // Starts from 0 when unset, so the third call stores 3.
    int sessions = prefs.getInt(WT_NUMBER_SESSIONS, 0);
    prefs.edit().putInt(WT_NUMBER_SESSIONS, sessions + 1).commit();
  }

  public static void clearSessions() {
    PreferenceManager.getDefaultSharedPreferences(TherapyApplication.getInstance()).edit()
        .putInt(WT_NUMBER_SESSIONS, 0).commit();
  }

  public static void setReviewShowed() {
    PreferenceManager.getDefaultSharedPreferences(TherapyApplication.getInstance()).edit()
        .putBoolean(WT_REVIEW_SHOWED, true).commit();
  }

  public static boolean getWTReviewShowed() {
    return PreferenceManager.getDefaultSharedPreferences(TherapyApplication.getInstance())
        .getBoolean(WT_REVIEW_SHOWED, false);
  }

  public static int getWTNumberSessions() {
    return PreferenceManager.getDefaultSharedPreferences(TherapyApplication.getInstance())
        .getInt(WT_NUMBER_SESSIONS, 0);
  }

}
