/*
 * Robolectric tests that a setting stored by one part of the app is read back by another. An old
 * syllables map is moved into the three per-mode keys. The language is derived from the default
 * locale and then picks the German word list. The describe cue setting changes which cue buttons
 * show. Each test starts from setUpApp and writes preferences with commit, so each write has
 * finished before the code under test reads it.
 */
package com.zennedex.namingtherappy;

import static com.zennedex.namingtherappy.NtTestSupport.*;
import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.zennedex.namingtherappy.screens.play.PlayActivity;
import com.zennedex.namingtherappy.utils.PrefUtils;
import com.zennedex.namingtherappy.utils.UpdateUtil;
import com.zennedex.namingtherappy.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Locale;

/** Settings written under one key are read under the same key by the screens that use them. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceKeysTest {

    @Before
    public void setUp() {
        setUpApp();
    }

    /**
     * Looks up the application's default shared preferences on every call, so edits and reads in
     * one test go through the same store.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    @Test
    public void oldSyllablesSettingMovesToEveryMode() {
        // Entries 0 and 2 are true, and each mode is expected to hold "1, 3": each true index plus
        // one, joined by a comma and a space.
        prefs().edit().putString("num_of_syll", "{\"0\":true,\"1\":false,\"2\":true,\"3\":false,\"4\":false}").commit();
        UpdateUtil.updateNumOfSyllables(context());
        assertEquals("1, 3", PrefUtils.getNumOfSyllables(context(), "nt_number_of_syllables_practice"));
        assertEquals("1, 3", PrefUtils.getNumOfSyllables(context(), "nt_number_of_syllables_describe"));
        assertEquals("1, 3", PrefUtils.getNumOfSyllables(context(), "nt_number_of_syllables_flashcards"));
    }

    @Test
    public void languageFromTheLocaleOrTheSettingChoosesTheWords() {
        Locale saved = Locale.getDefault();
        try {
            // The language key is removed before each call, so the stored language can only come
            // from the locale set just before it.
            prefs().edit().remove(context().getString(R.string.settings_language_key)).commit();
            Locale.setDefault(Locale.UK);
            Util.setDefaultLanguage(context());
            assertEquals("uk", PrefUtils.getLanguage(context()));
            prefs().edit().remove(context().getString(R.string.settings_language_key)).commit();
            Locale.setDefault(Locale.GERMANY);
            Util.setDefaultLanguage(context());
            assertEquals("de", PrefUtils.getLanguage(context()));
        } finally {
            // The default locale is process-wide, so it is restored even when an assertion fails;
            // otherwise later tests would run under the German locale.
            Locale.setDefault(saved);
        }
        // The stored language is still "de" here, so the complete-word cue must show one of the
        // German test words.
        PlayActivity play = startPlay(R.id.namingPracticeBtn);
        play.findViewById(R.id.practice_cue_completeword).performClick();
        String word = ((TextView) play.findViewById(R.id.naming_name)).getText().toString();
        assertTrue(word, Arrays.asList("Apfel", "Hund", "Stuhl", "Ball").contains(word));
    }

    @Test
    public void describeCueModeHidesTheSoundCues() {
        // Cue mode "1" keeps cue1 visible and hides cue7 for the first trial.
        prefs().edit().putString(context().getString(R.string.describe_mode_cues), "1").commit();
        PlayActivity play = startPlay(R.id.describeBtn);
        assertEquals(View.VISIBLE, play.findViewById(R.id.cue1).getVisibility());
        assertEquals(View.INVISIBLE, play.findViewById(R.id.cue7).getVisibility());

        // Both groups again from the next trial on.
        prefs().edit().putString(context().getString(R.string.describe_mode_cues), PrefUtils.DEFAULT_DESCRIBE_MODE).commit();
        // The new cue mode only shows once the next trial is built, which is why the check follows
        // Next and idle.
        play.findViewById(R.id.nextBtn).performClick();
        idle();
        assertEquals(View.VISIBLE, play.findViewById(R.id.cue7).getVisibility());
    }
}
